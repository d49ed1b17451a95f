package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
// PhoneModel reads Build once: instrumented, its static initializer can run again for the phone below
@Config(shadows = { CameraDevice.class, DisplaySurface.class, MediaStoreProvider.Scanner.class,
        FlashDevice.UsbService.class }, instrumentedPackages = "com.allavan.sciflycam.utils")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    private FlashDevice flash;

    @Before
    public void setUp() {
        CameraDevice.install(null);
        MediaStoreProvider.install();
        ShadowBuild.setManufacturer("asus");
        ShadowBuild.setModel("ASUS_Z00LD");
        ReflectionHelpers.callStaticMethod(PhoneModel.class, "__staticInitializer__");
        flash = FlashDevice.plugIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        flash.unplug();
    }

    @Test
    public void flashPhotoOpensTheCorrectedVersionsAndSureSavesTheChoice() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        // the phone's battery reports its level (the flash is not fired below 20 %)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Thread.sleep(FlashDevice.CHARGE_MILLIS * 2);
        Phone.idle();
        com.talvevio.FlashManager fm = ReflectionHelpers.getField(a, "mFlashManager");
        System.err.println("GG fm " + fm + " avail " + (fm==null?"":fm.isAvailable()+" charged "+fm.isFlashChargeReady()) + " sel " + ReflectionHelpers.getField(a, "mSelectedFlashRes") + " model " + PhoneModel.isSupportFlashModel() + " " + PhoneModel.isASUS());
        a.findViewById(R.id.btn_shutter).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            System.err.println("GG flashwork " + ReflectionHelpers.getField(a, "bFlashWork") + " pics " + CameraDevice.pictures() + " frag " + a.getFragmentManager().findFragmentByTag("IMAGEEDIT"));
        }
        Phone.idle();
        System.err.println("GG commands " + flash.commands(3).size());
        System.err.println("GG frag " + a.getFragmentManager().findFragmentByTag("IMAGEEDIT"));
        System.err.println("GG files " + java.util.Arrays.toString(ImageTools.getImageFolder().list()));
    }
}
