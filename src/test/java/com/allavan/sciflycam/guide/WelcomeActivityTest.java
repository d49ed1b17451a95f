/*
 * Drives the guide pages with synthetic touch swipes under Robolectric. After each swipe it checks
 * the pager's scroll position and which page indicator is lit, and it checks that the activity
 * finishes after a swipe past the last page.
 */
package com.allavan.sciflycam.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalverex.asuszenflash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** a fast swipe to the left across half the pager */
    static void swipeLeft(View pager) {
        // Swipes at mid-height from three quarters to one quarter of the width, in five moves 10
        // ms apart and an up at 50 ms. Every event shares the down time, so they form one gesture.
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.75f;
        float to = pager.getWidth() * 0.25f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, y, 0));
        // The scroll advances only as frames are drawn, so the swipe ends by drawing them.
        drawFrames(pager.getRootView());
    }

    /** the frames the display would draw while the pager scrolls */
    static void drawFrames(View root) {
        // Twelve rounds, each of 50 ms of main looper time followed by a draw into an offscreen
        // bitmap, give the scroll 600 ms to settle.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    private static int litIndicator(ViewGroup indicators) {
        int lit = -1;
        for (int i = 0; i < indicators.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) indicators.getChildAt(i).getBackground();
            // A dot counts as lit when its GradientDrawable colour is opaque white. The assert
            // inside fails if a second dot is lit.
            if (dot.getColor().getDefaultColor() == 0xffffffff) {
                assertEquals("one page lit", -1, lit);
                lit = i;
            }
        }
        return lit;
    }

    @Test
    public void guidePagesSwipeToTheEnd() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewGroup pager = activity.findViewById(R.id.welcome);
        ViewGroup indicators = activity.findViewById(R.id.viewGroup);
        assertEquals(4, pager.getChildCount());
        assertEquals(View.VISIBLE, indicators.getVisibility());
        assertEquals(4, indicators.getChildCount());
        assertEquals(0, litIndicator(indicators));

        for (int page = 1; page < 4; page++) {
            swipeLeft(pager);
            // After swipe number page, the scroll is page times the pager's width, for example 2 *
            // width after the second swipe.
            assertEquals(page * pager.getWidth(), pager.getScrollX());
            assertEquals(page, litIndicator(indicators));
            assertFalse(activity.isFinishing());
        }

        // The fourth swipe goes past the last of the four pages and ends the guide.
        swipeLeft(pager);
        assertTrue(activity.isFinishing());
    }
}
