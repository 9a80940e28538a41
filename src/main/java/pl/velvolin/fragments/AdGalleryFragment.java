/*
 * Shows an ad's photos full screen in a swipeable pager with a page indicator. The photo list and
 * starting page come from the arguments set by newInstance. onCreateView inflates the pager and
 * indicator, and onActivityCreated attaches the adapter, selects the page and then binds the
 * indicator. On recreation the saved page is used instead of the argument.
 */
package pl.velvolin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.adapters.FullscreenGalleryAdapter;
import pl.velvolin.indicator.PageIndicator;
import pl.velvolin.widgets.ExtendedViewPager;

public class AdGalleryFragment extends Fragment {

    private static final String ARGS_PHOTOS_KEY = "photos";
    private static final String ARGS_POSITION_KEY = "currentPosition";

    protected ExtendedViewPager pager;
    protected PageIndicator indicator;
    protected ArrayList<String> photos;
    protected int currentPosition;

    public static AdGalleryFragment newInstance(ArrayList<String> photos, int currentPosition) {
        AdGalleryFragment fragment = new AdGalleryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_PHOTOS_KEY, photos);
        args.putInt(ARGS_POSITION_KEY, currentPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment was built by newInstance; without arguments this dereference fails.
        photos = args.getStringArrayList(ARGS_PHOTOS_KEY);
        // The argument position applies only on first creation; a restore keeps the page the user
        // reached.
        if (savedInstanceState == null) {
            currentPosition = args.getInt(ARGS_POSITION_KEY);
        } else {
            currentPosition = savedInstanceState.getInt(ARGS_POSITION_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the live page so that the position the user reached is restored. Without a view,
        // the last known position is kept.
        if (pager != null) {
            currentPosition = pager.getCurrentItem();
        }
        outState.putInt(ARGS_POSITION_KEY, currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        pager = (ExtendedViewPager) view.findViewById(R.id.gallery2);
        indicator = (PageIndicator) view.findViewById(R.id.circleIndicator);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FullscreenGalleryAdapter galleryAdapter =
                new FullscreenGalleryAdapter(getChildFragmentManager(), photos);
        pager.setAdapter(galleryAdapter);
        pager.setCurrentItem(currentPosition);
        // Bound after setAdapter and setCurrentItem so the indicator starts on the selected page.
        indicator.setViewPager(pager);

    }

}
