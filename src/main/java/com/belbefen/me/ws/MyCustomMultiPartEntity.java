/*
 * Counts the bytes of a multipart body as it is written and reports the running total to a
 * ProgressListener after each write. writeTo wraps the target stream in a CountingOutputStream and
 * lets MultipartEntity write through it.
 */
package com.belbefen.me.ws;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 *
 * Multipart entity that reports the number of bytes written through a ProgressListener.
 * This class extends MultipartEntity and overrides the writeTo method.
 *
 */

public class MyCustomMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;
    private CountingOutputStream outputStream_;
    private OutputStream lastOutputStream_;

    public MyCustomMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public MyCustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public MyCustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The wrapper is reused when writeTo gets the same stream again, so the count keeps
        // growing: two 1000-byte writes to one stream report up to 2000. A different stream gets a
        // new counter starting from zero.
        if(lastOutputStream_==null || lastOutputStream_!=outstream) {
            lastOutputStream_=outstream;
            outputStream_ = new CountingOutputStream(outstream, this.listener);
        }
        super.writeTo(outputStream_);
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        /**
         * listener must be non-null, since every write calls it.
         */
        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writing to out directly matters: FilterOutputStream's own array write would route
            // each byte through write(int), counting it twice.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
