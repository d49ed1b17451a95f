package com.zalverex.asuszenflash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;

import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;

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
@Config(shadows = { CameraDevice.class, DisplaySurface.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String scene = System.getProperty("scene");
        CameraDevice.install(scene == null || scene.isEmpty() ? null : BitmapFactory.decodeFile(scene));
        ActivityController<? extends Activity> c = Phone.start(false);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("Dialog:\n" + Phone.screen(d.getWindow().getDecorView(), "  "));
            Phone.grantAsUser(c);
        }
        System.out.println("Screen of " + c.get().getClass().getSimpleName() + ":\n"
                + Phone.screen(c.get().getWindow().getDecorView(), "  "));
        File png = new File("target/screen.png");
        Phone.screenshot(c.get().getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
