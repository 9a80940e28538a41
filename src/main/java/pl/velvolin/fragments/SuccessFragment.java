/*
 * Shows a confirmation screen with a title and body passed as arguments, and a button that starts
 * MainActivity again with clear-top. The texts are read in onCreate, the views are found in
 * onCreateView and are filled in onActivityCreated, once both exist.
 */
package pl.velvolin.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;

public class SuccessFragment extends Fragment {

	protected static final String TITLE = "title";
	protected static final String BODY = "body";
	
	protected View backToHP;
	protected String title;
	protected String body;
	protected TextView titleView;
	protected TextView bodyView;

	public static SuccessFragment newInstance(String title, String body) {
		SuccessFragment fragment = new SuccessFragment();
		Bundle args = new Bundle();
		// Strings added after setArguments still reach the fragment, since the same Bundle object
		// is stored.
		fragment.setArguments(args);
		args.putString(TITLE, title);
		args.putString(BODY, body);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString(TITLE);
		body = getArguments().getString(BODY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mLayout = inflater.inflate(R.layout.fragment_success, container,
				false);
				
		backToHP = mLayout.findViewById(R.id.backToHP);
		titleView = (TextView) mLayout.findViewById(R.id.title);
		bodyView = (TextView) mLayout.findViewById(R.id.body);
		
		return mLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Either text may be null if the matching argument was not given.
		titleView.setText(title);
		bodyView.setText(body);
		
		backToHP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MainActivity.startActivityWithClearTop(getActivity());

			}
		});
	}

	/**
	 * Callback type with a single method for showing the success screen; nothing in this class
	 * calls it.
	 */
	public interface SuccessScreenInterface {
		public void showSuccessScreen();
	}

}
