package com.allavan.sciflycam.base;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * White balance of an ARGB_8888 picture, worked in its YUV (YCbCr) colour plane: the
 * brightness Y stays, the colour (U, V) is scaled (mode 0: U times u, V times v) or turned
 * (mode 2: by the angle whose cosine is u and sine is v). The pixels change in place,
 * also those of an immutable bitmap.
 */
public class ExposureCorrect {

    public void whitebalance_correct(Bitmap bitmap, int w, int h, float u, float v, int mode) {
        int stride = bitmap.getRowBytes();
        ByteBuffer buffer = ByteBuffer.allocate(stride * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] p = buffer.array();
        for (int row = 0; row < h; row++) {
            for (int i = row * stride, end = i + w * 4; i < end; i += 4) {
                int r = p[i] & 0xff, g = p[i + 1] & 0xff, b = p[i + 2] & 0xff, a = p[i + 3] & 0xff;
                float y = 0.299f * r + 0.587f * g + 0.114f * b;
                float cb = 0.564f * (b - y);
                float cr = 0.713f * (r - y);
                float cb2 = mode == 2 ? u * cb - v * cr : u * cb;
                float cr2 = mode == 2 ? v * cb + u * cr : v * cr;
                // premultiplied pixels: no channel above alpha
                p[i] = clamp(y + 1.402f * cr2, a);
                p[i + 1] = clamp(y - 0.344f * cb2 - 0.714f * cr2, a);
                p[i + 2] = clamp(y + 1.772f * cb2, a);
            }
        }
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    private static byte clamp(float value, int max) {
        return (byte) Math.round(Math.max(0, Math.min(max, value)));
    }
}
