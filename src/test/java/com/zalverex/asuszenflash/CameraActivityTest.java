/*
 * Robolectric tests of the main camera screen, run with the CameraDevice and DisplaySurface
 * shadows. Each test starts from Phone.newProcess and then starts CameraActivity through
 * Phone.start: with true the activity is previewing at once, and with false the
 * RequestPermissionDialog shows until Phone.grantAsUser. The tests drive the screen with clicks,
 * key events and Phone.idle. They check the shadow camera's state, the files in ImageTools' image
 * folder, the started intents and the stored picture size.
 */
package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.guide.WelcomeActivity;
import com.allavan.sciflycam.utils.ImageTools;
import com.teltario.utility.exif.ExifUtility;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state Phone.newProcess sets up;
        // firstStartOnlyOpensTheWelcomeGuide relies on its first start being a first one.
        Phone.newProcess();
    }

    private static boolean previewing(CameraActivity a) {
        // Checking getCamera first keeps Shadow.extract from being called on null when no camera
        // is open yet, for example while the permission dialog is up.
        return a.getPreview().getCamera() != null
                && ((CameraDevice) Shadow.extract(a.getPreview().getCamera())).isPreviewing();
    }

    private static File[] pictures() {
        File[] files = ImageTools.getImageFolder().listFiles();
        // listFiles gives null when the folder is absent or unreadable; an empty array lets tests
        // count zero pictures instead of failing on null.
        return files == null ? new File[0] : files;
    }

    @Test
    public void startShowsPreviewOfBackCameraAndControls() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        assertTrue(previewing(a));
        assertEquals(0, a.getPreview().getCameraId());
        for (int id : new int[] { R.id.btn_shutter, R.id.strobe_button, R.id.reverse_button,
                R.id.setting_button, R.id.photo_button }) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertNotNull(a.findViewById(R.id.sidebar_scroller));
    }

    @Test
    public void withoutPermissionsTheDialogComesFirstAndThePreviewOnceGranted() throws Exception {
        ActivityController<? extends Activity> c = Phone.start(false);
        CameraActivity a = (CameraActivity) c.get();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is the latest one shown, and the camera is still unopened until the user
        // grants the permissions.
        assertEquals(RequestPermissionDialog.class, d.getClass());
        assertNull(a.getPreview().getCamera());
        Phone.grantAsUser(c);
        assertFalse(d.isShowing());
        assertTrue(previewing(a));
    }

    @Test
    public void firstStartOnlyOpensTheWelcomeGuide() throws Exception {
        ActivityController<? extends Activity> c = Phone.start(false);
        Phone.grantAsUser(c);
        // grantAsUser itself starts the permission request intent, so that intent comes off the
        // queue first and the guide comes second.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(c.get()).getNextStartedActivity().getAction());
        Intent guide = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        c.pause().stop();
        // After the first instance is paused and stopped, a second start must queue no activity at
        // all.
        assertNull(shadowOf(Phone.start(true).get()).getNextStartedActivity());
    }

    @Test
    public void shutterThenCameraKeyTakeTwoPhotos() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        File[] files = pictures();
        assertEquals(1, files.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, which gives the MIME type and the size without allocating
        // 4160x3120 pixels.
        o.inJustDecodeBounds = true;
        byte[] jpeg = java.nio.file.Files.readAllBytes(files[0].toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(4160, o.outWidth);
        assertEquals(3120, o.outHeight);
        ExifUtility exif = new ExifUtility();
        exif.readExif(files[0].getPath());
        // The app name with its spaces removed must be among the tags read back from the written
        // file.
        assertTrue(exif.getZenCircleTags().contains(a.getApplicationName().replaceAll(" ", "")));
        assertTrue(((ImageButton) a.findViewById(R.id.photo_button)).getDrawable() instanceof BitmapDrawable);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertTrue(previewing(a));

        // Both the down and the up events are sent, and the second picture is counted after
        // idling.
        a.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        a.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        Phone.idle();
        assertEquals(2, pictures().length);
    }

    @Test
    public void volumeKeysTakeNoPhotoOffTheZenFoneZoom() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        Phone.idle();
        // Counts the pictures the camera shadow took rather than files, so no capture at all may
        // have started.
        assertEquals(0, CameraDevice.pictures());
    }

    @Test
    public void pictureSizeIsTheOneStoredForTheCameraElseTheLargest() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        Preview p = a.getPreview();
        // A size stored for camera 0 that the camera offers is used as it is, here 1920x1080.
        a.setStringValuePhotoRate(false, 0, ImageTools.getPictureSize(1920, 1080));
        p.setPhotoResolutionSize(0);
        CameraController.Size s = p.getPictureSize();
        assertEquals(1920, s.width);
        assertEquals(1080, s.height);
        // 999x999 is not offered, so the preview falls back to the largest size, 4160 wide.
        a.setStringValuePhotoRate(false, 0, ImageTools.getPictureSize(999, 999));
        p.setPhotoResolutionSize(0);
        assertEquals(4160, p.getPictureSize().width);
    }
}
