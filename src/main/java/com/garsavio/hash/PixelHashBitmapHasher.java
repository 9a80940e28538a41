package com.garsavio.hash;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Content hash: size plus a hash over all pixels. Equal images give equal keys.
 */
public class PixelHashBitmapHasher implements BitmapHasher {
    @Override
    public Object hash(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return Arrays.asList(w, h, Arrays.hashCode(pixels));
    }
}
