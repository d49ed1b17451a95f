/*
 * Static helpers for the camera's pictures. They find where pictures are saved: the default folder
 * under DCIM, or the folder set in the advanced preferences. They also format a picture size with
 * its reduced aspect ratio, and crop, mask or scale a bitmap into a new bitmap.
 */
package com.allavan.sciflycam.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import com.allavan.sciflycam.base.CameraPreference;

import java.io.File;

public class ImageTools {

    private static final String DEFAULT_FOLDER = "FlashCamera";

    /** whether a removable SD card is mounted beside the primary storage */
    public static boolean IsExternalPath() {
        // The variable may list several mount points separated by colons; only the first one is
        // checked.
        String path = System.getenv("SECONDARY_STORAGE");
        return path != null && new File(path.split(":")[0]).exists();
    }

    public static String getDefaultFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                DEFAULT_FOLDER).getAbsolutePath();
    }

    /** the save location of the settings: a full path, or a folder name under DCIM */
    public static File getImageFolder() {
        String folder = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getSaveLocationPreferenceKey(), DEFAULT_FOLDER);
        // A leading slash marks an absolute path, used as it is; anything else, the default
        // included, is taken as a folder name under DCIM.
        if (folder.startsWith("/")) {
            return new File(folder);
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
    }

    /** e.g. "3264x2448(4:3)": the size, then its ratio long side first */
    public static String getPictureSize(int width, int height) {
        // Euclid's algorithm: for 3264x2448, 3264 % 2448 = 816 and 2448 % 816 = 0, so gcd is 816
        // and the ratio is 4:3. With one side zero the gcd is the other side, giving (1:0); with
        // both zero the division throws ArithmeticException.
        int gcd = Math.max(width, height);
        int rest = Math.min(width, height);
        while (rest != 0) {
            int r = gcd % rest;
            gcd = rest;
            rest = r;
        }
        return width + "x" + height + "(" + Math.max(width, height) / gcd + ":"
                + Math.min(width, height) / gcd + ")";
    }

    /** the centred square of the bitmap */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap) {
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a 400x300 bitmap the edge is 300 and the crop starts at (50, 0).
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2,
                (bitmap.getHeight() - edge) / 2, edge, edge);
    }

    /** the centred disc of the bitmap, transparent around it */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(edge / 2f, edge / 2f, edge / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was already drawn, so everything
        // outside the disc stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the larger bitmap on the square: 200x100 gives edge 100 and an x
        // offset of -50.
        canvas.drawBitmap(bitmap, (edge - bitmap.getWidth()) / 2f, (edge - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
