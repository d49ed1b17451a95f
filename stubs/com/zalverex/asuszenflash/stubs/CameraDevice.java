/*
 * Stand-in for the phone's camera device (android.hardware.Camera) on Robolectric: a back camera
 * and a front camera whose parameters list sizes, ISO, white balance, exposure compensation, faces,
 * scenes, effects, zoom and focus modes as a phone's do; takePicture delivers a real JPEG of the
 * scene image given to it, at the picture size the parameters ask for; startPreview delivers a
 * preview frame (NV21) of the same scene; autoFocus succeeds (fails after focusSucceeds(false)).
 * Register with @Config(shadows = CameraDevice.class) and call CameraDevice.install(scene) before
 * starting the activity.
 */
package com.zalverex.asuszenflash.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Map;

@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

    private static final String BACK = "picture-size-values=4160x3120,3264x2448,1920x1080,1280x960,640x480;"
            + "flash-mode-values=auto,on,off,torch;focus-mode-values=auto,continuous-picture,infinity,macro;"
            + "focus-mode=auto;zoom-supported=true;max-zoom=4;zoom-ratios=100,150,200,250,300;zoom=0";
    private static final String FRONT = "picture-size-values=2560x1920,1280x960,640x480;"
            + "flash-mode-values=off;flash-mode=off;focus-mode-values=fixed;focus-mode=fixed;zoom-supported=false";
    private static final String COMMON = "preview-size-values=1440x1080,1280x720,640x480;preview-size=640x480;"
            + "iso-values=auto,100,200,400,800,1600;iso=auto;"
            + "whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight;whitebalance=auto;"
            + "scene-mode-values=auto,night,portrait,landscape,sports;scene-mode=auto;"
            + "effect-values=none,mono,negative,sepia;effect=none;antibanding-values=auto,50hz,60hz,off;"
            + "antibanding=auto;auto-exposure-values=frame-average,center-weighted,spot-metering;"
            + "auto-exposure=frame-average;focus-distances=0.10,1.20,Infinity;jpeg-quality=90;"
            + "video-size-values=1920x1080,1280x720,640x480;min-exposure-compensation=-6;"
            + "max-exposure-compensation=6;exposure-compensation-step=0.333333;exposure-compensation=0;"
            + "max-num-detected-faces-hw=5";

    private static Bitmap scene;
    private static int pictures;
    private static boolean focuses;

    /** A back (id 0) and a front (id 1) camera that see the scene; a painted one when null. */
    public static void install(Bitmap sceneImage) {
        scene = sceneImage != null ? sceneImage : paintedScene();
        pictures = 0;
        focuses = true;
        ShadowCamera.clearCameraInfo();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** How many pictures the cameras have taken since install. */
    public static int pictures() {
        return pictures;
    }

    /** Whether autoFocus succeeds from now on (it does after install). */
    public static void focusSucceeds(boolean success) {
        focuses = success;
    }

    public static Bitmap scene() {
        return scene;
    }

    private static Bitmap paintedScene() {
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(Color.rgb(120, 180, 235));
        p.setColor(Color.rgb(70, 140, 60));
        c.drawRect(0, 380, 800, 600, p);
        p.setColor(Color.rgb(250, 210, 60));
        c.drawCircle(620, 140, 70, p);
        p.setColor(Color.rgb(150, 60, 40));
        c.drawRect(180, 260, 380, 420, p);
        return b;
    }

    private Camera camera() {
        return ReflectionHelpers.getField(this, "realCamera");
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = super.getParameters();
        if (p.get("iso-values") == null) {
            boolean front = getLastOpenedCameraId() == 1;
            p.unflatten(p.flatten() + ";" + COMMON + ";" + (front ? FRONT : BACK));
            p.setPictureSize(front ? 2560 : 4160, front ? 1920 : 3120);
        }
        return p;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isPreviewing()) {
                    Camera.Size size = getParameters().getPreviewSize();
                    invokePreviewCallback(nv21(sceneAt(size.width, size.height)));
                }
            }
        });
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The result is only the flag, even on the front camera's fixed focus. A real
                // camera without auto-focus reports success at once.
                invokeAutoFocusCallback(focuses, camera());
            }
        });
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Parameters p = getParameters();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera());
                }
                Camera.Size size = p.getPictureSize();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                sceneAt(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, p.getJpegQuality(), out);
                pictures++;
                if (jpeg != null) {
                    jpeg.onPictureTaken(out.toByteArray(), camera());
                }
            }
        });
    }

    /** What the back camera's preview shows in a width x height surface: the scene, filling it. */
    public static Bitmap preview(int width, int height) {
        return sceneAt(width, height);
    }

    /** The scene cropped to the aspect of width x height and scaled to it. */
    static Bitmap sceneAt(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max((float) width / scene.getWidth(), (float) height / scene.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((width - scene.getWidth() * scale) / 2, (height - scene.getHeight() * scale) / 2);
        new Canvas(b).drawBitmap(scene, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return b;
    }

    private static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int c = argb[i];
            out[i] = (byte) ((66 * Color.red(c) + 129 * Color.green(c) + 25 * Color.blue(c) + 128 >> 8) + 16);
        }
        // The chroma is all 128, so preview frames carry only brightness, while a real camera's
        // NV21 frames carry the scene's colour too.
        for (int i = w * h; i < out.length; i++) {
            out[i] = (byte) 128;
        }
        return out;
    }
}
