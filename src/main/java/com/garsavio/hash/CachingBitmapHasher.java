package com.garsavio.hash;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Computes the expensive content hash once per bitmap: the cheap key hasher identifies the bitmap,
 * the content hasher gives the result, which is cached under that key.
 */
public class CachingBitmapHasher implements BitmapHasher {
    final BitmapHasher keyHasher;
    final BitmapHasher contentHasher;
    final Map cache = new HashMap();

    public CachingBitmapHasher(BitmapHasher keyHasher, BitmapHasher contentHasher) {
        this.keyHasher = keyHasher;
        this.contentHasher = contentHasher;
    }

    @Override
    public synchronized Object hash(Bitmap bitmap) {
        Object key = keyHasher.hash(bitmap);
        Object value = cache.get(key);
        if (value == null) {
            value = contentHasher.hash(bitmap);
            cache.put(key, value);
        }
        return value;
    }
}
