package pl.velvolin.helpers;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names new photo files for the camera to write into; the folder is created if missing.
 */
public class FileUtils {

    public static File getNewPhotoFileOnExternalStorage() {
        return newPhotoFile(Environment.getExternalStorageDirectory());
    }

    public static File getNewPhotoFileOnPicturesDirectory() {
        return newPhotoFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * e.g. IMG_20150412_153012_123.jpg; a name already taken gets a counter.
     */
    private static File newPhotoFile(File dir) {
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file;
    }
}
