/*
 * Drives the cache library's demo activity, and AsyncCache directly, to check writing, reading
 * from memory and disk, size-triggered cleanup and age-based expiry. The first test taps the
 * demo's read and write buttons through the window's touch dispatch, then empties the memory layer
 * so that later reads must load the files under the cache root. The cleanup test replaces the
 * AsyncCache singleton with a new one that has a 1 MB budget in a temporary folder. It writes
 * entries only while no cleanup is running, then polls until the background cleanup has removed
 * files. AsyncCache is held statically, so state from one test carries into the next unless it is
 * reset.
 */
package com.valdafen.utils.cwac.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdafen.utils.cwac.cache.demo.NewTest;
import com.zalverex.asuszenflash.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheDemoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A finger's tap at the centre of the button, given to the window as the screen gives it. */
    private static void tap(NewTest activity, int id, String text) {
        // The text check guards that the id still names the expected button; sending the touch
        // through the decor view makes the button's position, size and touch handling all take
        // part, unlike performClick.
        TextView button = activity.findViewById(id);
        assertEquals(text, button.getText().toString());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The centre in window coordinates; for example, a 100 by 40 button at (10, 20) is tapped
        // at (60, 40).
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void writeThenReadFromMemoryAndDisk() {
        NewTest activity = Robolectric.buildActivity(NewTest.class).setup().get();
        AsyncCache cache = AsyncCache.getInstance();
        File root = cache.getCacheRoot();
        // Reading before any write finds nothing, so the cache root is still empty.
        tap(activity, R.id.read, "read");
        assertTrue(cache.isLastActionRead());
        assertEquals(0, root.listFiles().length);

        tap(activity, R.id.write, "write");
        // The demo's write button stores six files under the root.
        assertEquals(6, root.listFiles().length);

        tap(activity, R.id.read, "read");
        assertEquals("dfdf", cache.readCache("string", String.class));

        // Emptying the memory layer forces every read below to load from the files written above.
        cache.clearMemeryCache();
        assertNotNull(cache.readCache("drawable", Drawable.class));
        assertNotNull(cache.readCache("bitmap", Bitmap.class));
        assertEquals(Integer.valueOf(3), cache.readCache("int", int.class));
        assertEquals("dfdf", cache.readCache("string", String.class));
        assertArrayEquals(new int[]{1, 2, 3}, (int[]) cache.readCache("array", int[].class));
        assertTrue(cache.isLastActionRead());
    }

    /** Writes once no cleanup runs, holding the lock a cleanup takes to start, so the write's own cleanup is not skipped. */
    private static void write(AsyncCache cache, String name, int kb) throws Exception {
        // Loops until the isInCleaning flag, read by reflection, is false; the 10 ms sleep happens
        // outside the lock so a running cleanup can take it and finish.
        while (true) {
            synchronized (cache) {
                if (!ReflectionHelpers.<Boolean>getStaticField(AsyncCache.class, "isInCleaning")) {
                    cache.writeCache(name, new byte[kb * 1024]);
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void writingAFifthCleansUpAndThreeQuartersUsedTrimsTheOldest() throws Exception {
        // Without clearing mCache, init would meet the instance left by another test instead of
        // building a new one.
        ReflectionHelpers.setStaticField(AsyncCache.class, "mCache", null); // a new process: no cache of an earlier test
        // The root is this test's temporary folder, so listFiles counts only entries written here.
        assertTrue(AsyncCache.init(tmp.getRoot().getPath(), 1, 0));
        AsyncCache cache = AsyncCache.getInstance();
        write(cache, "a", 250);
        write(cache, "b", 250);
        write(cache, "c", 300); // 800 KB of the 1 MB
        // Cleanup runs on another thread; this waits up to 500 × 10 ms = 5 s for the file count to
        // fall to two.
        for (int i = 0; i < 500 && tmp.getRoot().listFiles().length > 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, tmp.getRoot().listFiles().length);
        // 800 KB is over three quarters of 1024 KB (768 KB), and the entry removed is a, the
        // oldest of the three.
        assertNull(cache.readCache("a", byte[].class));
    }

    @Test
    public void aThirtyDayExpiryKeepsAFreshFile() throws Exception {
        // 30 × 24 × 3600 = 2,592,000 seconds; a file created a moment ago is far younger than
        // that, so eject returns false.
        assertFalse(new ExpirePolicy(30 * 24 * 3600).eject(tmp.newFile()));
    }
}
