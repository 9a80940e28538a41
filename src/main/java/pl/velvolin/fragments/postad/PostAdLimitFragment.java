/*
 * Shows a screen that explains why the user cannot post another ad, then offers ways to leave it.
 * The factory stores a link and a status message in the fragment arguments, and onCreate copies
 * them into fields. onCreateView inflates the layout and puts the message in the body when it is
 * present. It also wires three buttons: one that is hidden, one that returns home with the back
 * stack cleared, and one that opens a page in the browser.
 */
package pl.velvolin.fragments.postad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.config.Config;

/**
 * Displayed when user will try to post another ad then he can
 */
public class PostAdLimitFragment extends Fragment {

	private View mLayout;

	protected Boolean isLogged;
	protected Boolean isEditing;

	protected String url;

	protected String statusDetails;

	protected String mail;

	protected String categoryId;
	private Context context;
	private Activity mActivity;


    @SuppressWarnings("unused")
	public static PostAdLimitFragment newInstance(String url, String statusDetails) {
		// Either value may be null; it is stored in the arguments bundle so it is restored when
		// the system recreates the fragment.
		PostAdLimitFragment f = new PostAdLimitFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("statusDetails", statusDetails);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the home button can launch its activity later without calling getActivity again.
		context = getActivity();

		// Requires an arguments bundle, which newInstance always sets.
		if(getArguments().containsKey("url"))
			url = getArguments().getString("url");

		if(getArguments().containsKey("statusDetails"))
			statusDetails = getArguments().getString("statusDetails");

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_postad_limit, container, false);

		View backToAds = mLayout.findViewById(R.id.backToAds);
		backToAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.startActivityWithRouteToMyOlx(getActivity());
			}
		});
		// The back-to-ads button is wired up but hidden, so users only see the home and browser
		// buttons.
		backToAds.setVisibility(View.GONE);
		View.OnClickListener onClickHomePageLauncher = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.startActivityWithClearTop(context);
			}
		};
		mLayout.findViewById(R.id.backToHP).setOnClickListener(onClickHomePageLauncher);

		// A null or empty message leaves the layout's default text in place.
		if(!TextUtils.isEmpty(statusDetails))
			((TextView) mLayout.findViewById(R.id.messageBody)).setText(statusDetails);

		mLayout.findViewById(R.id.openBrowser).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// A null url falls back to the configured domain.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, (url != null ? Uri.parse(url) :
							Uri.parse(Config.getDomain())));
					// Any failure here, such as no app able to handle the view intent, is caught
					// and ignored, so the tap does nothing.
					startActivity(browserIntent);
				} catch (Exception e) {

				}
			}
		});
		return mLayout;
	}

}
