package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.allavan.sciflycam.utils.PhoneModel;
import com.talvevio.FlashManager;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;
import com.zalverex.asuszenflash.stubs.FlashDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class, FlashDevice.UsbService.class },
        instrumentedPackages = "com.allavan.sciflycam.utils")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalFlashScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FlashDevice flash;
    private ActivityController<? extends Activity> c;

    @Before
    public void setUp() {
        CameraDevice.install(null);
        ShadowBuild.setManufacturer("asus");
        ShadowBuild.setModel("ASUS_X013D");
        ReflectionHelpers.callStaticMethod(PhoneModel.class, "__staticInitializer__");
    }

    @After
    public void tearDown() throws Exception {
        if (flash != null) {
            flash.unplug();
        }
    }

    @Test
    public void explore() throws Exception {
        flash = FlashDevice.plugIn(context);
        c = Phone.start(true);
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        CameraActivity a = (CameraActivity) c.get();
        System.out.println("SCREEN1\n" + Phone.screen(a.getWindow().getDecorView(), "  "));
        a.findViewById(R.id.btn_flash_mode).performClick();
        Thread.sleep(500);
        Phone.idle();
        System.out.println("SCREEN2\n" + Phone.screen(a.getWindow().getDecorView(), "  "));
        System.out.println("allow " + ReflectionHelpers.getField(a, "mBAllowTakePicture") + " sel " + ReflectionHelpers.getField(a, "mSelectedFlashRes"));
        System.out.println("ready " + a.getFlashManager().isFlashChargeReady() + " avail " + a.getFlashManager().isAvailable()+ " pn " + ReflectionHelpers.getField(a, "getPictureNum"));
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        for (byte[] b : flash.commands(3)) System.out.println("CMD " + java.util.Arrays.toString(b));
        Phone.idle();
        System.out.println("SCREEN3\n" + Phone.screen(a.getWindow().getDecorView(), "  "));
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " bw " + ReflectionHelpers.getField(a, "bFlashWork")+ " model " + PhoneModel.isASUS_ZB551KL() + PhoneModel.PhoneModel);
        System.out.println("exif " + ReflectionHelpers.callInstanceMethod(a, "getExifComment"));
        Phone.screenshot(a.getWindow().getDecorView(), new java.io.File("target/flash.png"));
    }
}
