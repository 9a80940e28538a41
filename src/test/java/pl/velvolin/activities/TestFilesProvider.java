/*
 * Serves in-memory test files by content URI. add stores the bytes and MIME type under a name and
 * returns a URI whose last path segment is that name. getType, query and openFile read the name
 * back from that segment and look it up in the two static maps. Because the maps are static,
 * entries outlive any one provider instance. Insert, delete and update change nothing.
 */
package pl.velvolin.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** A document provider of the tests: files picked with ACTION_GET_CONTENT come from here (name, size, type, bytes). */
public class TestFilesProvider extends ContentProvider {
    static final String AUTHORITY = "pl.velvolin.test.files";
    /**
     * FILES and TYPES share the same keys; add writes both, so a name is in both maps or in
     * neither.
     */
    static final Map<String, byte[]> FILES = new HashMap<>();
    static final Map<String, String> TYPES = new HashMap<>();

    static Uri add(String name, String type, byte[] data) {
        FILES.put(name, data);
        TYPES.put(name, type);
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return TYPES.get(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String name = uri.getLastPathSegment();
        // The cursor's columns follow the caller's projection order and hold a single row, so the
        // caller must pass a non-null projection.
        MatrixCursor c = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // DISPLAY_NAME gets the name, SIZE gets the byte count as a long, and any other column
            // gets null. Example: projection {SIZE, DISPLAY_NAME} for a 3-byte file "x" gives the
            // row {3L, "x"}. The SIZE branch assumes the name was added.
            row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? name
                    : OpenableColumns.SIZE.equals(projection[i]) ? (Object) (long) FILES.get(name).length : null;
        }
        c.addRow(row);
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Each call copies the bytes to a new temp file, because ParcelFileDescriptor.open
            // needs a real file. The file is opened read-only whatever mode the caller asks for.
            File f = File.createTempFile("pick", ".bin");
            Files.write(f.toPath(), FILES.get(uri.getLastPathSegment()));
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // The IOException is rewrapped because FileNotFoundException is the only checked
            // exception openFile may throw.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
