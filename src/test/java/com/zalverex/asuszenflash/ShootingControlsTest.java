package com.zalverex.asuszenflash;

import android.view.View;
import android.view.ViewGroup;

import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootingControlsTest {

    @Before
    public void setUp() {
        CameraDevice.install(null);
    }

    @Test
    public void explore() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        System.out.println("PARAMS " + a.getPreview().getCamera().getParameters().flatten());
        ViewGroup sc = (ViewGroup) a.findViewById(R.id.sidebar_container);
        System.out.println("SIDEBAR " + sc.getChildCount() + " widgets " + ((ViewGroup) a.findViewById(R.id.widgets_container)).getChildCount());
        System.out.println(Phone.screen(a.getWindow().getDecorView(), ""));
        a.findViewById(R.id.btn_slide_Side).performClick();
        Phone.idle();
        System.out.println("SIDEBAR vis " + a.findViewById(R.id.sidebar_scroller).getVisibility());
        System.out.println(Phone.screen(a.getWindow().getDecorView(), ""));
    }
}
