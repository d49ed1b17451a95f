package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;
import com.zalverex.asuszenflash.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.allavan.sciflycam.utils.ImageTools;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class, MediaStoreProvider.Scanner.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterPhotoTest {

    @Before
    public void setUp() {
        CameraDevice.install(null);
        MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void anotherAppGetsThePhotoAtItsOutput() throws Exception {
        Uri output = Uri.parse("content://com.example.notes/photo/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(output, written);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        assertEquals(TakePhotoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(capture, 0).activityInfo.name);
        ActivityController<TakePhotoActivity> caller = Robolectric.buildActivity(TakePhotoActivity.class, capture).setup();
        Intent next = shadowOf(caller.get()).getNextStartedActivity();
        assertEquals("take_photo_from_third_app", next.getAction());
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        Phone.idle();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        byte[] jpeg = written.toByteArray();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertTrue(a.isFinishing());
        caller.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(caller.get()).getResultCode());
        assertTrue(caller.get().isFinishing());
    }

    /** The newest row of the media store whose file is path. */
    private static Uri mediaUri(String path) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=?", new String[] {path}, null);
        assertTrue(c.moveToFirst());
        Uri uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        return uri;
    }

    @Test
    public void galleryButtonOpensTheNewestPhotoInTheGallery() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        File[] files = ImageTools.getImageFolder().listFiles();
        assertEquals(2, files.length);
        java.util.Arrays.sort(files);
        a.findViewById(R.id.photo_button).performClick();
        Phone.idle();
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.REVIEW", review.getAction());
        assertEquals(mediaUri(files[1].getPath()), review.getData());
    }
}
