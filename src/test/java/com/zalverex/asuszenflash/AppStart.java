package com.zalverex.asuszenflash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;

import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;
import com.zalverex.asuszenflash.stubs.FlashDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the app as Android does, on Robolectric: the Application, then the launcher activity of the
 * manifest, with the camera stand-in; grants the permissions as a user would; prints the screen and
 * writes target/screen.png. mvn -q test -Dtest=AppStart [-Dscene=picture.jpg] [-Dflash=true]
 */
@RunWith(RobolectricTestRunner.class)
// with -Dflash=true: the stand-in flash plugged in, on a phone of the device database (PhoneModel re-read)
@Config(shadows = { CameraDevice.class, DisplaySurface.class, FlashDevice.UsbService.class },
        instrumentedPackages = "com.allavan.sciflycam.utils")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String scene = System.getProperty("scene");
        // Without -Dscene, or with it empty, no file is decoded and the camera gets null in place
        // of a picture.
        CameraDevice.install(scene == null || scene.isEmpty() ? null : BitmapFactory.decodeFile(scene));
        FlashDevice flash = null;
        // Boolean.getBoolean is true only when the system property "flash" reads "true", in any
        // letter case.
        if (Boolean.getBoolean("flash")) {
            // The phone model is set before the flash is plugged in and before the app starts, so
            // PhoneModel is re-read for that model first.
            ExternalFlashScreenTest.phone("asus", "ASUS_X013D");
            flash = FlashDevice.plugIn(org.robolectric.RuntimeEnvironment.getApplication());
        }
        ActivityController<? extends Activity> c = Phone.start(false);
        Dialog d = ShadowDialog.getLatestDialog();
        // With the permissions not yet granted, the latest dialog is the permission request; it is
        // printed before the user answers it.
        if (d != null && d.isShowing()) {
            System.out.println("Dialog:\n" + Phone.screen(d.getWindow().getDecorView(), "  "));
            Phone.grantAsUser(c);
        }
        if (flash != null) {
            // the phone's battery, as Android reports it; the user closes the flash mode chooser; the flash charges
            c.get().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                    .putExtra("level", 80).putExtra("scale", 100));
            // The flash mode chooser opens on attach, but it is closed only when it is actually
            // shown.
            if (c.get().findViewById(R.id.btn_flash_mode).isShown()) {
                c.get().findViewById(R.id.btn_flash_mode).performClick();
            }
            // The charge runs on real time, so this sleeps for two charge periods and then lets
            // the main looper run what they posted.
            Thread.sleep(2 * FlashDevice.CHARGE_MILLIS);
            Phone.idle();
        }
        System.out.println("Screen of " + c.get().getClass().getSimpleName() + ":\n"
                + Phone.screen(c.get().getWindow().getDecorView(), "  "));
        // The path is relative to the working directory, which is the project root when mvn runs
        // the test.
        File png = new File("target/screen.png");
        Phone.screenshot(c.get().getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
