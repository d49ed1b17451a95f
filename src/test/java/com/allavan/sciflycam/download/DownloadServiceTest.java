package com.allavan.sciflycam.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void errorsOnTheDownloadThreadAreToastedAndTheThreadEnds() throws Exception {
        final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // the upgrade library reports on its own thread, and may report twice there
        Thread task = new Thread(() -> {
            service.onDownloadException(1);
            service.onDownloadException(3);
        });
        task.start();
        task.join(5000);
        assertFalse(task.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Network anomaly"));
        assertTrue(ShadowToast.showedToast("Download error"));
    }
}
