/*
 * Presents the remaining bytes of a ByteBuffer as an InputStream, advancing the buffer's position
 * as bytes are read and reporting -1 once none remain.
 */
package com.teltario.utility.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
    private ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read() {
        int result = -1;
        if (mBuf.hasRemaining()) {
            // Masks to 0–255 so that a byte of 0xFF is not returned as -1, the end-of-stream
            // value.
            result = mBuf.get() & 0xFF;
        }
        return result;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        int result = -1;
        if (mBuf.hasRemaining()) {
            // Copies at most len bytes; a request for zero bytes returns 0 while data remains.
            result = Math.min(len, mBuf.remaining());
            mBuf.get(bytes, off, result);
        }
        return result;
    }
}
