/*
 * Loads a bitmap from a disk path off the main thread, scaled to the width and height limits and
 * rotated, then fades it into an ImageView. The constructor tags the view with the path, and when
 * loading ends the bitmap is shown only if the view still exists and still carries this path. A
 * view reused for another image therefore keeps the newer one, and the unused bitmap is recycled.
 */
package pl.velvolin.helpers.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pl.velvolin.helpers.BitmapUtils;

public class LoadImageToImageViewTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Weak, so a pending load does not keep the view alive after its screen is gone.
     */
    private WeakReference<ImageView> imageViewRef;
    private String path;
    private int maxWidthInPx;
    private int maxHeightInPx;
    private BitmapUtils.ImageRotate rotate;

    public LoadImageToImageViewTask(ImageView imageView, String photoDiskPath, int maxSizeInPx){
        // Uses one limit for both width and height, with no rotation.
        this(imageView, photoDiskPath, maxSizeInPx, maxSizeInPx, BitmapUtils.ImageRotate.Degrees_0);
    }

    public LoadImageToImageViewTask(ImageView imageView, String photoDiskPath, int maxSizeInPx, BitmapUtils.ImageRotate rotate){
        this(imageView, photoDiskPath, maxSizeInPx, maxSizeInPx, rotate);
    }

    public LoadImageToImageViewTask(ImageView imageView, String photoDiskPath, int maxWidthSizeInPx, int maxHeightSizeInPx, BitmapUtils.ImageRotate rotate){
        imageViewRef = new WeakReference<ImageView>(imageView);
        // Tagging at construction lets a later task retag the same view, which is how
        // onPostExecute tells whether this load is still the latest one for it.
        imageView.setTag(photoDiskPath);
        this.path = photoDiskPath;
        this.maxWidthInPx = maxWidthSizeInPx;
        this.maxHeightInPx = maxHeightSizeInPx;
        this.rotate = rotate;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap = null;
        try{
            bitmap = BitmapUtils.loadRotatedBitmapFromPathWithOrientationConstraint(path, maxWidthInPx, maxHeightInPx, rotate);
        }catch (OutOfMemoryError e){
            // bitmap stays null
        }catch (Exception e){
            // bitmap stays null
        }

        // A null result makes onPostExecute do nothing.
        return bitmap;

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        ImageView imageView = imageViewRef.get();

        if(bitmap != null){
            if(imageView != null && imageView.getTag().equals(path)){
                // make smooth transition
                createAndStartAlphaAnimation(imageView);
                imageView.setImageBitmap(bitmap);
            }else{
                // recycle bitmap
                bitmap.recycle();
            }
        }
    }

    private void createAndStartAlphaAnimation(View v){
        // Fades from fully transparent to opaque over 500 ms; fill-after keeps the view opaque
        // once the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
}
