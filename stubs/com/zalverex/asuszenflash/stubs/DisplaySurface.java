/*
 * Stand-in for the window system's surfaces: Robolectric's SurfaceView never creates its
 * Surface, so this shadow tells the holder's callbacks surfaceCreated and surfaceChanged
 * (at the view's laid-out size) once the view is attached to a window, as Android does.
 */
package com.zalverex.asuszenflash.stubs;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {

    /**
     * Nothing calls surfaceDestroyed on detach here, unlike Android.
     */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        final SurfaceView view = ReflectionHelpers.getField(this, "realView");
        final FakeSurfaceHolder holder = getFakeSurfaceHolder();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    c.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        });
    }
}
