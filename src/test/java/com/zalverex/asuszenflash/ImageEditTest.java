/*
 * These Robolectric tests cover the edit screen that opens after a photo is taken with the flash
 * fired. setUp starts a fresh app process, reports a particular Asus model and plugs in the
 * FlashDevice, and each test then takes one flash photo through flashPhoto. The tests then act on
 * the tip dialog and on the fragment tagged "IMAGEEDIT", covering confirming a corrected version,
 * cancelling, and turning the edit off from the tip. Helpers find the single JPEG in the image
 * folder, decode it at reduced size, and poll the media store until the rewritten file is listed.
 * tearDown releases the app-wide FlashManager and unplugs the flash, so no test inherits either.
 */
package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.talvevio.FlashController;
import com.talvevio.FlashManager;
import com.teltario.utility.exif.ExifUtility;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;
import com.zalverex.asuszenflash.stubs.FlashDevice;
import com.zalverex.asuszenflash.stubs.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The shadows listed below replace the camera, display surface, media scanner and USB service for
 * every test here. NATIVE graphics mode gives real bitmap decoding and pixel values, which the
 * colour comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
// PhoneModel reads Build once: instrumented, its static initializer can run again for the phone below
@Config(shadows = { CameraDevice.class, DisplaySurface.class, MediaStoreProvider.Scanner.class,
        FlashDevice.UsbService.class }, instrumentedPackages = "com.allavan.sciflycam.utils")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    // Plugged in anew before each test and unplugged after it; shoot reads the commands the app
    // has sent to it.
    private FlashDevice flash;

    @Before
    public void setUp() {
        Phone.newProcess();
        MediaStoreProvider.install();
        ShadowBuild.setManufacturer("asus");
        ShadowBuild.setModel("ASUS_Z00LD");
        // This must follow the two ShadowBuild calls, because rerunning the initializer earlier
        // would record the previous Build values.
        ReflectionHelpers.callStaticMethod(PhoneModel.class, "__staticInitializer__");
        // Plugged in before any test launches the app.
        flash = FlashDevice.plugIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        if (FlashManager.isInstance()) { // the app's one FlashManager outlives the test's activity
            FlashManager.getInstance(null).release();
        }
        flash.unplug();
    }

    /** A photo taken with the flash fired; the image edit is open over it. */
    private CameraActivity flashPhoto() throws Exception {
        // Permissions are granted up front, so no permission dialog stands between launch and the
        // shutter.
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        // the phone's battery reports its level (the flash is not fired below 20 %)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // This is the first shot of the test, so n is 1.
        shoot(a, 1);
        return a;
    }

    /** Once the flash is charged, the shutter: the flash fires the n-th time. */
    private void shoot(CameraActivity a, int n) throws InterruptedException {
        // The sleep is real time, twice the charge time, and idle then runs the main-thread
        // messages posted during it, so the shutter is pressed on a charged flash.
        Thread.sleep(FlashDevice.CHARGE_MILLIS * 2);
        Phone.idle();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        // Each shot adds two commands, and the shutter command is the second of them. For n = 1
        // the test reads three commands and checks index 2; for n = 2 it reads five and checks
        // index 4.
        assertEquals(FlashController.CMD_SHUTTER, flash.commands(1 + 2 * n).get(2 * n)[0]);
    }

    /** The tip shown over the first image edit. */
    private static Dialog colorTip() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a tip dialog still showing counts, because ShadowDialog also keeps dialogs
            // already dismissed.
            if (d instanceof FunctionTipDialog && d.isShowing()) {
                return d;
            }
        }
        throw new AssertionError("no tip over the image edit");
    }

    private static File photo() {
        File[] files = ImageTools.getImageFolder().listFiles();
        // Exactly one photo is expected, so the flash photo was saved once and under a single
        // name.
        assertEquals(1, files.length);
        return files[0];
    }

    private static Bitmap sample(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Width and height are each divided by 16, and any two pictures compared in these tests
        // are decoded with the same factor.
        o.inSampleSize = 16;
        return BitmapFactory.decodeFile(f.getPath(), o);
    }

    /** Waits for the photo to be saved again and handed to the media scanner. */
    private static void saved(File f) throws InterruptedException {
        // Polls up to 500 times with 20 ms of sleep each, about 10 s plus the idles, and stops as
        // soon as the row appears.
        for (int i = 0; i < 500 && !scanned(f); i++) {
            Thread.sleep(20);
            Phone.idle();
        }
        assertTrue(scanned(f));
    }

    private static boolean scanned(File f) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] {f.getPath()}, null);
        // moveToFirst is true only when at least one row matched.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /** The user drags the row of versions to the left until the one at position is on screen, and taps it there. */
    private static void pick(CameraActivity a, GridView versions, int position) {
        View window = a.getWindow().getDecorView();
        View row = a.findViewById(R.id.bottom_layout);
        int[] rowAt = new int[2];
        row.getLocationInWindow(rowAt);
        // Each drag runs along the row's vertical middle.
        float y = rowAt[1] + row.getHeight() / 2f;
        int[] at = new int[2];
        View item = versions.getChildAt(position);
        item.getLocationInWindow(at);
        // Drags only while the item's right edge lies past the row's right edge, and gives up
        // after 5 drags.
        for (int drag = 0; drag < 5 && at[0] + item.getWidth() > rowAt[0] + row.getWidth(); drag++) {
            // Each drag runs leftward from 90 % to 10 % of the row's width. On a 1000 px row that
            // is 900 px to 100 px.
            float from = rowAt[0] + row.getWidth() * 0.9f;
            float to = rowAt[0] + row.getWidth() * 0.1f;
            long t = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
            // Five moves, 10 ms apart, each cover a fifth of the way, so the gesture is read as a
            // scroll and not as a tap.
            for (int i = 1; i <= 5; i++) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
            }
            // held still before the finger lifts: no fling
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, to, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, to, y, 0));
            Phone.idle();
            item.getLocationInWindow(at);
        }
        // The tap lands on the item's centre at its position after the drags.
        float x = at[0] + item.getWidth() / 2f;
        y = at[1] + item.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }

    @Test
    public void flashPhotoOpensTheCorrectedVersionsAndSureSavesTheChoice() throws Exception {
        CameraActivity a = flashPhoto();
        // The edit screen is looked up by the fragment tag it is added under.
        ImageEditFragment edit = (ImageEditFragment) a.getFragmentManager().findFragmentByTag("IMAGEEDIT");
        // the first time, a tip over it
        colorTip().findViewById(R.id.sure).performClick();
        Phone.idle();
        View root = edit.getView();
        GridView versions = (GridView) root.findViewById(R.id.image_effect);
        // There is one version per entry of Constants.u, and the counter shows that total.
        assertEquals(Constants.u.length, versions.getAdapter().getCount());
        assertEquals(String.valueOf(Constants.u.length), ((TextView) root.findViewById(R.id.total_num)).getText().toString());
        Bitmap first = (Bitmap) versions.getAdapter().getItem(0);
        Bitmap last = (Bitmap) versions.getAdapter().getItem(6);
        // The top-centre pixel of version 0 differs from that of version 6, so the versions carry
        // different corrections; this needs at least 7 entries.
        assertTrue(first.getPixel(first.getWidth() / 2, 2) != last.getPixel(last.getWidth() / 2, 2));

        File photo = photo();
        // Expected colours come from the saved photo with the same u[3] and v[3] correction that
        // position 3 applies.
        Bitmap expected = sample(photo);
        new ExposureCorrect().whitebalance_correct(expected, expected.getWidth(), expected.getHeight(),
                Constants.u[3], Constants.v[3], 2);
        pick(a, versions, 3);
        // The index shown counts from 1, so position 3 reads "4".
        assertEquals("4", ((TextView) root.findViewById(R.id.current_index)).getText().toString());
        Bitmap big = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
        // The original is copied to the preview's config, so that sameAs compares bitmaps of the
        // same format.
        Bitmap shown = CameraApplication.getInstance().getOriginalBitmap().copy(big.getConfig(), true);
        new ExposureCorrect().whitebalance_correct(shown, shown.getWidth(), shown.getHeight(), Constants.u[3], Constants.v[3], 2);
        assertTrue(shown.sameAs(big));
        root.findViewById(R.id.sure).performClick();
        saved(photo);
        // Confirming closes the edit screen once the file has been rewritten and scanned.
        assertNull(a.getFragmentManager().findFragmentByTag("IMAGEEDIT"));

        Bitmap got = sample(photo);
        int x = got.getWidth() / 2;
        // Samples a pixel near the top, at the centre of the width.
        int y = got.getHeight() / 8;
        int want = expected.getPixel(x, y);
        int have = got.getPixel(x, y);
        // The tolerance of 8 per channel allows for the expected value being corrected on the 1/16
        // sample, while the file is decoded after it has been saved.
        assertEquals(Color.red(want), Color.red(have), 8);
        assertEquals(Color.blue(want), Color.blue(have), 8);
        ExifUtility exif = new ExifUtility();
        exif.readExif(photo.getPath());
        // The application name, with its spaces removed, must appear among the photo's EXIF tags.
        assertTrue(exif.getZenCircleTags().contains(a.getApplicationName().replaceAll(" ", "")));
    }

    @Test
    public void cancelDiscardsThePhoto() throws Exception {
        CameraActivity a = flashPhoto();
        colorTip().findViewById(R.id.sure).performClick();
        Phone.idle();
        File photo = photo();
        // Cancel is pressed once the tip is gone and the file is known to exist.
        a.getFragmentManager().findFragmentByTag("IMAGEEDIT").getView().findViewById(R.id.cancel).performClick();
        Phone.idle();
        assertNull(a.getFragmentManager().findFragmentByTag("IMAGEEDIT"));
        // Cancelling deletes the saved flash photo as well as closing the edit screen.
        assertFalse(photo.exists());
    }

    @Test
    public void notAskingAgainKeepsThePhotoAsTakenAndTurnsTheEditOff() throws Exception {
        CameraActivity a = flashPhoto();
        File photo = photo();
        // Sampled before the tip is answered, so this is the photo as it was first written.
        Bitmap taken = sample(photo);
        Dialog tip = colorTip();
        // Ticking the box before pressing sure makes this the last time the edit is offered.
        tip.findViewById(R.id.remember_box).performClick();
        tip.findViewById(R.id.sure).performClick();
        saved(photo);
        assertNull(a.getFragmentManager().findFragmentByTag("IMAGEEDIT"));
        int x = taken.getWidth() / 2;
        int y = taken.getHeight() / 8;
        // The tolerance here is 4, half the one used after a correction, since the colours are
        // expected to stay as taken.
        assertEquals(Color.red(taken.getPixel(x, y)), Color.red(sample(photo).getPixel(x, y)), 4);
        assertEquals(Color.blue(taken.getPixel(x, y)), Color.blue(sample(photo).getPixel(x, y)), 4);

        // the next flash photo is saved at once
        shoot(a, 2);
        assertNull(a.getFragmentManager().findFragmentByTag("IMAGEEDIT"));
        // Files whose names end in "p.jpg" are left out of the count.
        File[] files = ImageTools.getImageFolder().listFiles((dir, name) -> !name.endsWith("p.jpg"));
        assertEquals(2, files.length);
        // Waits for the file that is not the first photo, which is the second shot's.
        saved(files[0].equals(photo) ? files[1] : files[0]);
    }
}
