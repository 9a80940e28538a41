package com.garsavio.hash;

import android.graphics.Bitmap;

/**
 * Cheap identity of one bitmap instance: its identity hash and pixel generation, so the key
 * changes when the bitmap's pixels are modified.
 */
public class NativeIdHasher implements BitmapHasher {
    @Override
    public Object hash(Bitmap bitmap) {
        return ((long) System.identityHashCode(bitmap) << 32) | (bitmap.getGenerationId() & 0xffffffffL);
    }
}
