package pl.velvolin.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Pair;

import java.io.IOException;

/**
 * Decoding of photo files: size, EXIF orientation, and bitmaps scaled to fit a box and turned
 * upright.
 */
public class BitmapUtils {

    /**
     * A rotation chosen by the user, in steps of 90 degrees clockwise.
     */
    public enum ImageRotate {
        Degrees_0(0),
        Degrees_90(90),
        Degrees_180(180),
        Degrees_270(270);

        private final int degrees;

        ImageRotate(int degrees) {
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }

        /**
         * 0 -> 90 -> 180 -> 270 -> 0.
         */
        public ImageRotate rotateRightBy90Degrees() {
            return fromDegrees(degrees + 90);
        }

        /**
         * Any multiple of 90 (e.g. 450 or -90); other values count as 0.
         */
        public static ImageRotate fromDegrees(int degrees) {
            int normalized = ((degrees % 360) + 360) % 360;
            for (ImageRotate rotate : values()) {
                if (rotate.degrees == normalized) {
                    return rotate;
                }
            }
            return Degrees_0;
        }
    }

    /**
     * (width, height) read from the file header only.
     */
    public static Pair<Integer, Integer> getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
    }

    /**
     * ExifInterface.ORIENTATION_* of the file; ORIENTATION_NORMAL when it has none or can't be
     * read.
     */
    public static int getImageOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static int translateExifOrientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap loadRotatedBitmapFromPathWithOrientationConstraint(String path, int maxWidth, int maxHeight) {
        return loadRotatedBitmapFromPathWithOrientationConstraint(path, maxWidth, maxHeight, ImageRotate.Degrees_0);
    }

    /**
     * The photo turned upright by its EXIF orientation, then by the user's rotation, and scaled
     * down (never up) so that the turned picture fits maxWidth x maxHeight.
     */
    public static Bitmap loadRotatedBitmapFromPathWithOrientationConstraint(String path, int maxWidth, int maxHeight, ImageRotate rotate) {
        int degrees = (translateExifOrientationToDegrees(getImageOrientation(path)) + rotate.getDegrees()) % 360;
        return loadScaledAndRotated(path, maxWidth, maxHeight, degrees);
    }

    /**
     * Like loadRotatedBitmapFromPathWithOrientationConstraint, with the degrees it turned the
     * photo by (from the EXIF orientation, which a re-encoded JPEG no longer carries).
     */
    public static Pair<Bitmap, Integer> loadRotatedBitmapFromPathWithRotation(String path, int maxWidth, int maxHeight) {
        int degrees = translateExifOrientationToDegrees(getImageOrientation(path));
        return new Pair<Bitmap, Integer>(loadScaledAndRotated(path, maxWidth, maxHeight, degrees), degrees);
    }

    private static Bitmap loadScaledAndRotated(String path, int maxWidth, int maxHeight, int degrees) {
        Pair<Integer, Integer> size = getBitmapSize(path);
        boolean turned = degrees == 90 || degrees == 270;
        // The box of the unturned picture.
        int boxWidth = turned ? maxHeight : maxWidth;
        int boxHeight = turned ? maxWidth : maxHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size.first / (options.inSampleSize * 2) >= boxWidth && size.second / (options.inSampleSize * 2) >= boxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(boxWidth / (float) bitmap.getWidth(), boxHeight / (float) bitmap.getHeight()));
        if (scale == 1f && degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
