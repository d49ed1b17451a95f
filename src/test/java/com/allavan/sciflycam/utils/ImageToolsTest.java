/*
 * Checks `ImageTools` against native Android graphics, so bitmap pixels and their colours are
 * real: the picture size label, the folder pictures are saved to as the save location preference
 * changes, and the square and round thumbnails cut from a wider picture.
 */
package com.allavan.sciflycam.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.allavan.sciflycam.base.CameraPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {

    @Test
    public void pictureSizeTextGivesTheRatioLongSideFirst() {
        // CameraActivity reads the ratio between the brackets, the settings look for "16:9"
        assertEquals("3264x2448(4:3)", ImageTools.getPictureSize(3264, 2448));
        // The width and height keep their order, but the ratio is written long side first, 16:9
        // and not 9:16.
        assertEquals("1080x1920(16:9)", ImageTools.getPictureSize(1080, 1920));
        // 3264x2448 reduces by 816 to 4:3; a square gives 1:1.
        assertEquals("2448x2448(1:1)", ImageTools.getPictureSize(2448, 2448));
    }

    @Test
    public void imageFolderFollowsTheSaveLocation() {
        // The preferences must be set up before `getDefaultFolder` and `getImageFolder` read them.
        CameraPreference.initPreferences(RuntimeEnvironment.getApplication());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(new File(dcim, "FlashCamera").getAbsolutePath(), ImageTools.getDefaultFolder());
        // nothing chosen yet ("FlashCamera"), then the default reset, a full path, a folder name
        assertEquals(ImageTools.getDefaultFolder(), ImageTools.getImageFolder().getAbsolutePath());
        String key = CameraPreference.getSaveLocationPreferenceKey();
        // Saving the default path itself gives the same folder as saving nothing.
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", key, ImageTools.getDefaultFolder());
        assertEquals(ImageTools.getDefaultFolder(), ImageTools.getImageFolder().getAbsolutePath());
        // A value that is a full path is used as it stands.
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", key, "/storage/sdcard1/Pictures");
        assertEquals("/storage/sdcard1/Pictures", ImageTools.getImageFolder().getPath());
        // A bare folder name is placed under DCIM.
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", key, "Trips");
        assertEquals(new File(dcim, "Trips"), ImageTools.getImageFolder());
    }

    @Test
    public void thumbnailsAreTheCentredSquareAndDisc() {
        // A 60x40 picture has a centred 40x40 square spanning x 10 to 49, so the red column at x 5
        // falls outside it.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int y = 0; y < 40; y++) {
            picture.setPixel(5, y, Color.RED); // outside the centred square
        }

        Bitmap square = ImageTools.centerSquareScaleBitmap(picture);
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        // A blue corner shows the square was taken from the middle and not from the left edge.
        assertEquals(Color.BLUE, square.getPixel(0, 0));

        Bitmap circle = ImageTools.getCircleBitmap(picture);
        assertEquals(40, circle.getWidth());
        assertEquals(40, circle.getHeight());
        // The corner at (1, 1) lies outside the disc of radius 20, so it is transparent.
        assertEquals(0, Color.alpha(circle.getPixel(1, 1)));
        assertEquals(Color.BLUE, circle.getPixel(20, 20));
        // (1, 20) is on the disc's edge at mid-height, still inside it and blue.
        assertEquals(Color.BLUE, circle.getPixel(1, 20));
    }
}
