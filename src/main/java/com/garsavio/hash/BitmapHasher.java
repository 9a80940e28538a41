package com.garsavio.hash;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into a key; two keys are equal when the hasher considers the bitmaps the same.
 */
public interface BitmapHasher {
    Object hash(Bitmap bitmap);
}
