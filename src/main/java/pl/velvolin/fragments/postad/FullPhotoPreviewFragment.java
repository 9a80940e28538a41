/*
 * Shows one photo of a new advert at full size. The photo is decoded in the background to fit the
 * fragment's own laid-out size. newInstance puts the photo in the argument bundle, onCreate reads
 * it back, and setPhotoAndReloadBitmap can swap it later. The first load waits for a global layout
 * pass because the view has no size before then. Only one load task is tracked: each new load
 * cancels the previous one, and onDestroy cancels the one still running.
 */
package pl.velvolin.fragments.postad;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import pl.velvolin.R;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.helpers.tasks.LoadImageToImageViewTask;
import pl.velvolin.helpers.tasks.TasksUtils;

public class FullPhotoPreviewFragment extends Fragment {

    private ImageView image;
    private Button deleteBtn;
    private static final String KEY_PHOTO_DATA = "photo_data";
    private NewAdvertPhoto photo;
    private LoadImageToImageViewTask loadTask;

    /**
     * Stores the photo as a Parcelable in the arguments so it is restored together with the
     * fragment.
     */
    public static FullPhotoPreviewFragment newInstance(NewAdvertPhoto fullItem) {
        FullPhotoPreviewFragment f = new FullPhotoPreviewFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PHOTO_DATA, fullItem);
        f.setArguments(args);

        return f;
    }

    /**
     * Needs the view to exist, because the target size comes from the view's current width and
     * height.
     */
    public void setPhotoAndReloadBitmap(NewAdvertPhoto photo) {
        this.photo = photo;
        loadBitmap(getView().getWidth(), getView().getHeight());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = getArguments().getParcelable(KEY_PHOTO_DATA);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_ad_photo_full, container, false);
        image = (ImageView) root.findViewById(R.id.photo);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //load BitmapDrawable to View once the fragment has been laid out
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = getView().getWidth();
                int height = getView().getHeight();

                if (width > 0) {
                    loadBitmap(width, height);
                }
                // The listener is removed after its first call whatever the width was, so a pass
                // that reports a width of 0 loads nothing.
                removeOnGlobalLayoutListener(getView(), this);
            }
        });
    }

    private void loadBitmap(int width, int height) {
        BitmapUtils.ImageRotate imageRotateDegree = photo.getRotate();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadImageToImageViewTask(image, photo.getLocalPath(), width, height, imageRotateDegree);
        TasksUtils.executeOnExecutorIfNewerAndroid(loadTask);
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older removeGlobalOnLayoutListener method exists.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

}
