/*
 * This helper runs the app under Robolectric as a phone would and acts as its user. newProcess
 * resets the app's statics and installs the cameras. start launches the manifest's launcher
 * activity, and grantAsUser answers a permission request the way the system would. idle drains the
 * main looper, including delayed messages. screen and screenshot render the window as text or as a
 * PNG. Tests call newProcess in setUp before start, and call idle after each user action so that
 * posted work runs.
 */
package com.zalverex.asuszenflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.talvevio.FlashManager;
import com.zalverex.asuszenflash.stubs.CameraDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app on Robolectric as Android does and acts as its user. */
class Phone {

    /**
     * Each test starts the app in a new process, as a phone does: the app's statics (loaded once for all test
     * classes) keep nothing of an app started by an earlier test, whose application object and receivers are gone.
     * Then installs the cameras.
     */
    static void newProcess() {
        // The field is cleared by reflection before anything in this test starts the app.
        ReflectionHelpers.setStaticField(FlashManager.class, "gFlashManager", null);
        // Preferences are initialised against this test's application object, not an earlier one.
        CameraPreference.initPreferences(RuntimeEnvironment.getApplication());
        CameraDevice.install(null);
    }

    /** The launcher activity of the manifest, started with the given permissions already granted. */
    static ActivityController<? extends Activity> start(boolean granted) throws Exception {
        // When granted is false the activity starts without these permissions, and grantAsUser can
        // then answer the request it makes.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The activity to start comes from the manifest's launch intent, and its class is loaded
        // by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup carries the activity through create, start and resume so that it is visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup();
        idle();
        return c;
    }

    /** Taps the permission dialog's button and allows what the system then asks. */
    static void grantAsUser(ActivityController<? extends Activity> c) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.request).performClick();
        // Reads the permissions the activity asked for after the button was tapped.
        ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
        // The activity is paused while the system's request would be in front, as on a device, so
        // the result arrives between pause and resume.
        c.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        // Every requested permission is reported as granted.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        c.resume();
        idle();
    }

    static void idle() {
        // There are 20 rounds, each running ready messages and then moving the clock 600 ms, about
        // 12 s of simulated time, so chains of delayed messages also run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        }
    }

    /** The visible views that have an id, with their texts, one a line. */
    static String screen(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String next = indent;
        // Ids above 0x7f000000 belong to the app's own resources. Views with framework ids are not
        // listed by name, but their texts still are.
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(" ")
                    .append(v.getResources().getResourceEntryName(v.getId()));
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && ((ImageView) v).getDrawable().getIntrinsicWidth() > 1) {
                sb.append(" [image]");
            }
            sb.append('\n');
            // Only children of a listed view are indented a level deeper.
            next = indent + "  ";
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(" \"")
                    .append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(screen(((ViewGroup) v).getChildAt(i), next));
            }
        }
        return sb.toString();
    }

    /** Draws the window as the screen shows it: camera frames under the SurfaceViews, the views on top. */
    static void screenshot(View decor, File png) throws Exception {
        Bitmap views = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable background = decor.getBackground();
        // The decor's background is removed while the views are drawn, so the camera frames drawn
        // beneath can show through; it is restored right after.
        decor.setBackground(null);
        decor.draw(new Canvas(views));
        decor.setBackground(background);
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Surfaces go down first and the views on top, matching what a device shows.
        drawSurfaces(decor, canvas);
        canvas.drawBitmap(views, 0, 0, null);
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void drawSurfaces(View v, Canvas canvas) {
        // Only shown SurfaceViews with a non-zero size get a frame; other views are searched for
        // nested surfaces.
        if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // A preview frame is made at the view's size and placed at the view's position in the
            // window.
            Bitmap frame = CameraDevice.preview(v.getWidth(), v.getHeight());
            canvas.drawBitmap(frame, null, new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()), null);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }
}
