/*
 * Static helpers for the camera screen: a locale check, freeing memory by ending background
 * processes, and reading the display size and rotation. It also rounds the sensor orientation to
 * quarter turns with hysteresis, so small wobbles near a boundary don't flip the result.
 */
package com.allavan.sciflycam.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.List;

public class Util {

    private static final int ORIENTATION_HYSTERESIS = 5;

    public static boolean isJP(Context context) {
        return "ja".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** ends the background processes to free memory for the camera */
    public static void cleanMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Importance values above VISIBLE belong to less important processes, so visible and
            // foreground processes are left alone.
            if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                for (String pkg : info.pkgList) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getDisplayRotation(Activity activity) {
        // Maps the Surface rotation constants to degrees; any other value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** the device orientation to the nearest 90 degrees, kept until it moves 50 degrees away */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        // With no earlier orientation, the reading is rounded at once.
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance around the circle: a reading of 350 against 0 gives 10, not 350.
            dist = Math.min(dist, 360 - dist);
            // The threshold is 45 + 5 = 50 degrees. From 0, a reading of 40 keeps 0, while a
            // reading of 50 moves it.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest quarter turn: 50 gives 95 / 90 * 90 = 90, and 340 gives 360,
            // wrapped to 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
