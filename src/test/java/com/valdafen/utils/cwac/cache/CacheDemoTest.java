package com.valdafen.utils.cwac.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.valdafen.utils.cwac.cache.demo.NewTest;
import com.zalverex.asuszenflash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheDemoTest {

    @Test
    public void writeThenReadFromMemoryAndDisk() {
        NewTest activity = Robolectric.buildActivity(NewTest.class).setup().get();
        activity.findViewById(R.id.write).performClick();
        AsyncCache cache = AsyncCache.getInstance();
        File root = cache.getCacheRoot();
        assertEquals(6, root.listFiles().length);

        activity.findViewById(R.id.read).performClick();
        assertEquals("dfdf", cache.readCache("string", String.class));

        cache.clearMemeryCache();
        assertNotNull(cache.readCache("drawable", Drawable.class));
        assertNotNull(cache.readCache("bitmap", Bitmap.class));
        assertEquals(Integer.valueOf(3), cache.readCache("int", int.class));
        assertEquals("dfdf", cache.readCache("string", String.class));
        assertArrayEquals(new int[]{1, 2, 3}, (int[]) cache.readCache("array", int[].class));
        assertTrue(cache.isLastActionRead());
    }
}
