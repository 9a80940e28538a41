/*
 * Initialises the shared Universal Image Loader singleton only when it is not yet initialised,
 * with memory and disk caching on by default and the application context, so the setup outlives
 * the caller.
 */
package pl.velvolin.helpers;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader once, before the first image is shown.
 */
public class ImageLoaderInitializer {

    /**
     * synchronized makes the isInited check and init one step, so two threads cannot both run
     * init.
     */
    public static synchronized void initImageLoaderIfNotInited(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }
}
