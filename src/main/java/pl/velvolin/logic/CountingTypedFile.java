/*
 * File request body that reports upload progress: writeTo streams the file in 4096-byte chunks and
 * passes an optional listener the caller-supplied length, not the file's size, with the running
 * count.
 */
package pl.velvolin.logic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class CountingTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 4096;
    protected DataLengthProgressListener listener;
    protected long length;

    public CountingTypedFile(String mimeType, File file, long length) {
        super(mimeType, file);
        this.length = length;
    }

    public void setListener(DataLengthProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // A fresh stream is opened per call and closed in finally even if a write fails, so a
        // repeated writeTo counts again from zero.
        FileInputStream in = new FileInputStream(super.file());
        long total = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                if(listener!=null) {
                    listener.onBytesTransferred(length, total);
                }
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
