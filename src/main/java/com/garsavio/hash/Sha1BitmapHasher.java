/*
 * Hashes a bitmap by content: width, height and every pixel go into one byte array, digested with
 * SHA-1 and returned as hex without leading zeros.
 */
package com.garsavio.hash;

import android.graphics.Bitmap;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Full image comparison: SHA-1 over the size and every pixel, as a hex string.
 */
public class Sha1BitmapHasher implements BitmapHasher {
    @Override
    public Object hash(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 * pixels.length);
        // The int view starts at byte 8, after the two size ints, so the pixels fill the rest
        // exactly.
        buffer.putInt(w).putInt(h).asIntBuffer().put(pixels);
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(buffer.array())).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
