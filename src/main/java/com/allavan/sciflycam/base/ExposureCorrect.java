package com.allavan.sciflycam.base;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

/**
 * White balance of a picture, worked in its YUV (YCbCr) colour plane: the brightness Y
 * stays, the colour (U, V) is scaled (mode 0: U times u, V times v) or turned (mode 2:
 * by the angle whose cosine is u and sine is v). The pixels change in place, also those
 * of an immutable bitmap.
 */
public class ExposureCorrect {

    /**
     * w and h must fit inside the bitmap, or getPixels throws. Any mode other than 2 scales the
     * colour as mode 0 does.
     */
    public void whitebalance_correct(Bitmap bitmap, int w, int h, float u, float v, int mode) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // A worked case: u = 1, v = 1 in mode 0 (or u = 1, v = 0 in mode 2) keeps each colour
            // except for rounding.
            float y = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
            float cb = 0.564f * (Color.blue(c) - y);
            float cr = 0.713f * (Color.red(c) - y);
            float cb2 = mode == 2 ? u * cb - v * cr : u * cb;
            float cr2 = mode == 2 ? v * cb + u * cr : v * cr;
            pixels[i] = Color.argb(Color.alpha(c), clamp(y + 1.402f * cr2),
                    clamp(y - 0.344f * cb2 - 0.714f * cr2), clamp(y + 1.772f * cb2));
        }
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return;
        }
        // an immutable bitmap takes the pixels of a corrected copy, byte for byte
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        copy.setPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer buffer = ByteBuffer.allocate(copy.getByteCount());
        copy.copyPixelsToBuffer(buffer);
        // copyPixelsToBuffer leaves the position at the end; without rewinding,
        // copyPixelsFromBuffer would find no data left.
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        copy.recycle();
    }

    private static int clamp(float value) {
        // Limits the value first, then rounds: 260.4 gives 255, -3 gives 0, 127.5 gives 128.
        return Math.round(Math.max(0, Math.min(255, value)));
    }
}
