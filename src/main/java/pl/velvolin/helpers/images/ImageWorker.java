package pl.velvolin.helpers.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews in the background: processBitmap(data) runs on a worker thread,
 * the result is cached in memory (once addImageCache is called) under String.valueOf(data), and
 * it is shown only if the ImageView still waits for the same data (rows get recycled).
 */
public abstract class ImageWorker {

    private ImageCache imageCache;
    private boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();
    /** The data each ImageView currently waits for. */
    private final Map<ImageView, Object> pending = new WeakHashMap<ImageView, Object>();

    protected ImageWorker(Context context) {
    }

    /**
     * Runs on a worker thread; null when the image can't be loaded.
     */
    protected abstract Bitmap processBitmap(Object data);

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            synchronized (pending) {
                pending.remove(imageView);
            }
            imageView.setImageDrawable(null);
            return;
        }
        Bitmap cached = imageCache != null ? imageCache.get(String.valueOf(data)) : null;
        synchronized (pending) {
            pending.put(imageView, data);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        new LoadTask(data, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While true (e.g. in onPause), waiting loads finish without decoding anything.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * While true (e.g. when flinging a list), loads wait before decoding.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object data;
        private final ImageView imageView;

        LoadTask(Object data, ImageView imageView) {
            this.data = data;
            this.imageView = imageView;
        }

        private boolean stillWanted() {
            synchronized (pending) {
                return data.equals(pending.get(imageView));
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (exitTasksEarly || !stillWanted()) {
                return null;
            }
            Bitmap bitmap = processBitmap(data);
            if (bitmap != null && imageCache != null) {
                imageCache.put(String.valueOf(data), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && !exitTasksEarly && stillWanted()) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
