/*
 * Shows a set of photo URLs full screen, one fragment per page, each with a zoomable PhotoView.
 * Each fragment gets its URL through its arguments Bundle and sets up the image loader in
 * onCreate. It builds its views in onCreateView and starts the load in onActivityCreated, once
 * both the loader and the views exist. A centred progress spinner shows while the load runs and is
 * hidden when the image arrives.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.helpers.ImageLoaderInitializer;

import uk.co.senab.photoview.PhotoView;

public class FullscreenGalleryAdapter extends FragmentPagerAdapter {
    protected Context context;
    protected ArrayList<String> photos;

    public FullscreenGalleryAdapter(FragmentManager fm, ArrayList<String> images) {
        super(fm);
        this.photos = images;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment per requested position. FragmentPagerAdapter reuses fragments it already
        // holds, so this runs only for positions not yet created.
        return FullZoomablePhotoFragment.newInstance(photos.get(position));
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    public static class FullZoomablePhotoFragment extends Fragment {
        private String url;
        private PhotoView image;
        private ProgressBar progress;

        DisplayImageOptions displayOptions;
        ImageLoader loader;

        /**
         * The URL goes into the arguments rather than a field, so it is still available if the
         * fragment manager recreates the fragment.
         */
        public static FullZoomablePhotoFragment newInstance(String url) {
            FullZoomablePhotoFragment result = new FullZoomablePhotoFragment();

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            result.setArguments(bundle);

            return result;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = getArguments();
            // Fails if the fragment was created without newInstance, because the arguments would
            // be missing.
            url = arguments.getString("url");

            ImageLoaderInitializer.initImageLoaderIfNotInited(getActivity());
            loader = ImageLoader.getInstance();

            // Unlike the list rows, these options have no delay before loading, so the photo
            // starts loading as soon as the page is set up.
            FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250,true,false,false);
            displayOptions = new DisplayImageOptions.Builder()
                    .displayer(displayer)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            FrameLayout root = new FrameLayout(context);
            progress = new ProgressBar(context);
            // The spinner is indeterminate and uses the app's own drawable.
            progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_medium_holo));
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            progress.setLayoutParams(progressParams);

            image = new PhotoView(context);
            image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Order matters: the spinner is added after the image, so it is drawn on top of it.
            root.addView(image);
            root.addView(progress);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Both image and progress already exist here because onCreateView has run.
            loader.displayImage(url, image, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progress.setVisibility(View.VISIBLE);
                }

                // On failure or cancel the listener does nothing, so the views stay as they were.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progress.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }
}
