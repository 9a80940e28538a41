package pl.velvolin.helpers.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the bitmaps an ImageWorker has loaded, sized as a share of the app's memory.
 */
public class ImageCache {

    public static class ImageCacheParams {
        /** Share of the app's maximum memory, e.g. 0.12 for 12%. */
        private float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context) {
        }

        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> memoryCache;

    ImageCache(ImageCacheParams params) {
        int sizeInKb = Math.max(1, Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        memoryCache = new LruCache<String, Bitmap>(sizeInKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    Bitmap get(String key) {
        return memoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    void clear() {
        memoryCache.evictAll();
    }
}
