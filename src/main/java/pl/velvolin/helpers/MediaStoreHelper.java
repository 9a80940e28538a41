/*
 * Looks up an image's MediaStore row id from its file path.
 */
package pl.velvolin.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreHelper {

    /**
     * The path is bound as a LIKE pattern against the DATA column, so '%' or '_' in it act as
     * wildcards. Returns the first matching row's id, or 0 when no row matches.
     */
    public static long getImageIdFromFilePath(String filePath, ContentResolver contentResolver) {
        long imageId = 0;

        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String columnId = MediaStore.Images.Media._ID;

        String[] projection = {columnId};

        Cursor cursor = contentResolver.query(imagesUri,
                projection, MediaStore.Images.Media.DATA + " LIKE ?",
                new String[]{filePath},
                null);

        boolean hasRow = cursor.moveToFirst();

        if(hasRow) {
            int columnIndex = cursor.getColumnIndex(columnId);
            imageId = cursor.getLong(columnIndex);
        }

        cursor.close();

        return imageId;
    }

}
