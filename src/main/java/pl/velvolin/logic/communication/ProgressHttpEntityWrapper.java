/*
 * Wraps an Apache HttpEntity so that writing its body reports upload progress. writeTo hands the
 * wrapped entity a CountingOutputStream that counts the bytes passing through and calls the
 * ProgressListener after each write. Progress is the byte count divided by the wrapped entity's
 * content length.
 */
package pl.velvolin.logic.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {

    private ProgressListener listener;


    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }


    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // The total is read from getContentLength each time the body is written, and the stream
        // counts from zero each time.
        super.writeTo(new CountingOutputStream(out, this.getContentLength(), listener));
    }

    public interface ProgressListener {
        void onTransferProgressChanged(final long transferred, final long total,
                final float progress);
    }


    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;
        private long totalBytes;

        public CountingOutputStream(final OutputStream out, long totalBytes,
                final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        /**
         * Counts len only after the underlying write returns, giving one callback per chunk; 4096
         * of 10000 bytes reports 0.4096.
         */
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            informListenerAboutChange();

        }


        public void write(final int b) throws IOException {
            out.write(b);
            this.transferred++;
            informListenerAboutChange();
        }

        /**
         * A null listener is allowed, and counting then proceeds with no callbacks.
         */
        private void informListenerAboutChange() {
            if (this.listener != null) {
                this.listener.onTransferProgressChanged(this.transferred, this.totalBytes,
                        this.transferred / (float) this.totalBytes);
            }
        }
    }

}
