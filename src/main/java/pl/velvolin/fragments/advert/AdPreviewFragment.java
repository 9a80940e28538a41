/*
 * Shows a read-only preview of an advert before it is submitted, using AdDetailsHolder for the
 * details layout. The ad arrives as a parcelable argument. onCreateView inflates the layout and
 * builds the holder, then onActivityCreated renders the ad, sets up the gallery and params, and
 * hides the controls a preview does not use. The back and submit buttons finish the host activity
 * with RESULT_CANCELED or RESULT_OK, so the caller learns the choice through the activity result.
 */
package pl.velvolin.fragments.advert;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.activities.GalleryActivity;
import pl.velvolin.activities.ToolbarHolder;
import pl.velvolin.data.Ad;
import pl.velvolin.fragments.myaccount.TransparentActionBarHelper;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.AdPreviewTrackPage;

public class AdPreviewFragment extends Fragment {

    protected Ad ad;
    protected ArrayList<String> images;
    protected AdDetailsHolder detailsHolder;
    protected TransparentActionBarHelper transparencyActionBarHelper;
    protected View bottomBar;

    public static AdPreviewFragment newInstance(Ad adToPreview) {
        AdPreviewFragment fragment = new AdPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("ad", adToPreview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, ad stays null.
            ad = args.getParcelable("ad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ad_preview, container, false);
        Button backBtn = (Button) v.findViewById(R.id.back);
        Button submitBtn = (Button) v.findViewById(R.id.submit);
        bottomBar = v.findViewById(R.id.bottomBar);

        backBtn.setOnClickListener(btnListener);
        submitBtn.setOnClickListener(btnListener);

        // The holder is built here but filled in onActivityCreated, which runs after this view
        // exists.
        detailsHolder = new AdDetailsHolder(v);
        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageLoaderInitializer.initImageLoaderIfNotInited(getActivity());
        // The host must be an ActionBarActivity for this cast; its action bar background is made
        // transparent.
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getActivity().supportInvalidateOptionsMenu();

        final Activity activity = getActivity();
        // The scroll-driven toolbar helper is set up only when the host exposes its toolbar.
        if (activity instanceof ToolbarHolder) {
            Toolbar toolbar = ((ToolbarHolder) activity).getToolbar();
            transparencyActionBarHelper = new TransparentActionBarHelper(detailsHolder.scrollView, toolbar, getActivity());
        }

        // images must be assigned before the gallery is prepared, because openGalleryListener
        // passes this same list to the gallery activity.
        images = Helpers.getPhotosListFromAd(ad);
        detailsHolder.render(ad, new OnClickListenerForAd(getActivity(), ad));
        detailsHolder.prepareImageViewAdapter(getActivity(), images, ad, openGalleryListener);
        detailsHolder.generateParamsViewsInLayout(LayoutInflater.from(getActivity()), ad);
        // Called after render, so the controls it hides stay hidden whatever render set.
        detailsHolder.setToPreview();

        // The bottom bar's height is known only after layout, so a one-shot global layout listener
        // pads the bottom of the scroll content by that height (a 48 px bar gives 48 px of
        // padding) to keep the last content above the bar. Removing the listener stops the padding
        // from being reapplied on every layout pass.
        ViewTreeObserver vto = bottomBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int buttonsHeight = bottomBar.getHeight();
                detailsHolder.scrollViewInternalLayout.setPadding(0, 0, 0, buttonsHeight);
                ViewUtils.removeOnGlobalLayoutListener(bottomBar, this);
            }
        });

        // Tracks the page only on first creation, not when the fragment is restored from saved
        // state.
        if (savedInstanceState == null) {
            Trackers.track(AdPreviewTrackPage.class, getActivity());
        }
    }

    /**
     * Opens the full-screen gallery at the index of the pressed photo.
     */
    AdDetailsHolder.OpenGalleryListener openGalleryListener = new AdDetailsHolder.OpenGalleryListener() {
        @Override
        public void onPhotoPressed(int position) {
            GalleryActivity.startGalleryActivity(getActivity(), images, position);
        }
    };

    /**
     * Both buttons finish the activity; the result code tells the caller whether the user
     * confirmed submission.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                    break;
                case R.id.submit:
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }
        }
    };
}
