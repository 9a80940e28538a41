/*
 * Byte-array request body that reports upload progress: writeTo copies its bytes in 4096-byte
 * chunks and tells an optional listener the full length and the running count.
 */
package pl.velvolin.logic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountingTypedByteArrayWithName extends TypedByteArrayWithName {
    private static final int BUFFER_SIZE = 4096;
    protected DataLengthProgressListener listener;
    protected long length;

    public CountingTypedByteArrayWithName(String mimeType, byte[] bytes, String name) {
        super(mimeType, bytes, name);
        length = bytes.length;
    }

    public void setListener(DataLengthProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = super.in();
        long total = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                // The count is reported before the chunk is written, so it can run ahead of what
                // out has accepted; length is fixed at construction from the array.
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
