/*
 * Pager adapter that shows a list of image URLs as full-size, center-cropped pages, one image view
 * per photo. Views of live pages are kept by position, so pending loads can be cancelled when the
 * photo list is swapped. loadImage and galleryViewPressed are hooks a subclass can override to
 * change when images load and how taps are reported.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.widgets.CustomImageView;

public class BaseGalleryRowPagerAdapter extends PagerAdapter {
    private GalleryRowItemListener listener;

    protected List<String> photos = new ArrayList<>();
    protected Context context;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;
    /**
     * Holds only instantiated pages: entries are added in instantiateItem and removed in
     * destroyItem.
     */
    protected SparseArray<ImageView> imageViews = new SparseArray<>();

    /**
     * Reports only the photo index. ListGalleryRowPagerAdapter declares its own interface of the
     * same name, so its setter is an overload, not an override.
     */
    public interface GalleryRowItemListener {
        public void onGalleryRowItemPressed(int imageIndex);
    }

    public BaseGalleryRowPagerAdapter(Context context, List<String> images, DisplayImageOptions options) {
        this.context = context;
        ImageLoaderInitializer.initImageLoaderIfNotInited(context);
        imageLoader = ImageLoader.getInstance();
        photos = images;
        displayOptions = options;
    }

    /**
     * Does not notify the pager, so the caller must call notifyDataSetChanged or set the adapter
     * again.
     */
    public void setImages(List<String> images) {
        this.photos = images;
    }

    public void setGalleryRowItemPressedListener(GalleryRowItemListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels pending loads for live pages but leaves them in imageViews, since destroyItem still
     * removes them.
     */
    public void stopLoadingImagesTasks() {
        for (int i = 0; i < imageViews.size(); i++) {
            int key = imageViews.keyAt(i);
            ImageView obj = imageViews.get(key);
            imageLoader.cancelDisplayTask(obj);
            obj.clearAnimation();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        CustomImageView image = new CustomImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The load starts before the view is added to the container, through the overridable hook.
        loadImage(photos.get(position), image, position);

        imageViews.put(position, image);
        container.addView(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryViewPressed(v, position);
            }
        });

        return image;
    }

    protected void loadImage(String image, ImageView v, final int position) {
        imageLoader.displayImage(image, v, displayOptions);
    }

    protected void galleryViewPressed(View v, final int position) {
        if (listener != null) {
            listener.onGalleryRowItemPressed(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry keeps stopLoadingImagesTasks away from views that are no longer
        // shown.
        imageViews.remove(position);
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after a data change the pager destroys and rebuilds all
        // of them.
        return POSITION_NONE;
    }

}
