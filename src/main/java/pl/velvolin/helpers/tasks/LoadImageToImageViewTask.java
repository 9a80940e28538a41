package pl.velvolin.helpers.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pl.velvolin.helpers.BitmapUtils;

public class LoadImageToImageViewTask extends AsyncTask<String, Void, Bitmap> {

    private WeakReference<ImageView> imageViewRef;
    private String path;
    private int minWidthInPx;
    private int minHeightInPx;
    private BitmapUtils.ImageRotate rotate;

    public LoadImageToImageViewTask(ImageView imageView, String photoDiskPath, int minSizeInPx){
        this(imageView, photoDiskPath, minSizeInPx, minSizeInPx, BitmapUtils.ImageRotate.Degrees_0);
    }

    public LoadImageToImageViewTask(ImageView imageView, String photoDiskPath, int minSizeInPx, BitmapUtils.ImageRotate rotate){
        this(imageView, photoDiskPath, minSizeInPx, minSizeInPx, rotate);
    }

    public LoadImageToImageViewTask(ImageView imageView, String photoDiskPath, int minWidthSizeInPx, int minHeightSizeInPx, BitmapUtils.ImageRotate rotate){
        imageViewRef = new WeakReference<ImageView>(imageView);
        imageView.setTag(photoDiskPath);
        this.path = photoDiskPath;
        this.minWidthInPx = minWidthSizeInPx;
        this.minHeightInPx = minHeightSizeInPx;
        this.rotate = rotate;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap = null;
        try{
            bitmap = BitmapUtils.loadRotatedBitmapFromPathWithOrientationConstraint(path, minWidthInPx, minHeightInPx, rotate);
        }catch (OutOfMemoryError e){
            // bitmap stays null
        }catch (Exception e){
            // bitmap stays null
        }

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
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
}
