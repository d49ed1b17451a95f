package com.allavan.sciflycam.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExposureCorrectTest {

    /** an immutable picture, as decoded in ExifUtil, of a colour with a little noise */
    private static Bitmap picture(int r, int g, int b) {
        // 40 x 30 pixels. The noise n runs from -3 to 3, keeping every channel within 0..255 for
        // the colours used here.
        int[] colors = new int[40 * 30];
        for (int i = 0; i < colors.length; i++) {
            int n = i % 7 - 3;
            colors[i] = Color.rgb(r + n, g + n, b + n);
        }
        return Bitmap.createBitmap(colors, 40, 30, Bitmap.Config.ARGB_8888);
    }

    /** average red, green, blue */
    private static double[] means(Bitmap bitmap) {
        // Averages over every pixel, so the noise cancels out and only a cast moves the result.
        double[] sum = new double[3];
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            sum[0] += Color.red(p);
            sum[1] += Color.green(p);
            sum[2] += Color.blue(p);
        }
        for (int i = 0; i < 3; i++) {
            sum[i] /= pixels.length;
        }
        return sum;
    }

    @Test
    public void castMovesTheWayUAndVAsk() {
        ExposureCorrect correct = new ExposureCorrect();

        // blue cast, U halved (mode 0): blue falls, green rises, the cast shrinks
        Bitmap blue = picture(90, 100, 160);
        assertFalse(blue.isMutable());
        // The picture is immutable, yet the correction must change what means() reads afterwards.
        double[] before = means(blue);
        correct.whitebalance_correct(blue, 40, 30, 0.5f, 1.0f, 0);
        double[] after = means(blue);
        assertTrue(after[2] < before[2] - 20);
        assertTrue(after[1] > before[1]);
        // The blue-over-red gap must shrink below 70% of what it was.
        assertTrue(after[2] - after[0] < (before[2] - before[0]) * 0.7);

        // filter of Constants (u 0.8, v 1.3, mode 0) on a reddish picture (V > 0, U < 0):
        // the red cast grows, blue comes back toward grey (a mutable picture, as in CameraActivity)
        Bitmap warm = picture(130, 110, 100).copy(Bitmap.Config.ARGB_8888, true);
        // A mutable copy, the other kind of bitmap the correction receives.
        before = means(warm);
        correct.whitebalance_correct(warm, 40, 30, 0.8f, 1.3f, 0);
        after = means(warm);
        assertTrue(after[0] > before[0] + 3);
        assertTrue(after[2] > before[2] + 2);

        // mode 2 turns the colour plane: by 90 degrees (cos 0, sin 1) the blue cast turns red
        Bitmap turned = picture(90, 100, 160);
        // The colour is checked only for red ending over 20 levels above blue.
        correct.whitebalance_correct(turned, 40, 30, 0f, 1f, 2);
        after = means(turned);
        assertTrue(after[0] > after[2] + 20);

        // u = v = 1 in mode 0 (the original picture) leaves every pixel
        Bitmap same = picture(90, 100, 160);
        // sameAs compares every pixel, so mode 0 with u = v = 1 must not drift by rounding.
        correct.whitebalance_correct(same, 40, 30, 1f, 1f, 0);
        assertTrue(same.sameAs(picture(90, 100, 160)));
    }

    /** the flash power's ALS worker ends on release, interrupted while it sleeps between readings */
    @Test(timeout = 10000)
    public void optimalityParameterReleaseEndsItsWorker() {
        // The constructor starts the worker.
        OptimalityParameter p = new OptimalityParameter();
        Thread worker = p.mTheThead;
        // Waits until the worker sleeps, so release interrupts it mid-sleep; the 10 s timeout ends
        // the test should it never sleep or never stop.
        while (worker.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }
        p.release();
        // Checked right after release, so release must wait for the worker to end.
        assertFalse(worker.isAlive());
    }
}
