package com.allavan.sciflycam.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

/**
 * The side bar: a scrolling column (its child sidebar_container) of the widgets' toggle buttons.
 */
public class SideBar extends ScrollView {

    public CameraCapabilities mCapabilities;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the widgets the first time, and again when needRefresh is set (another camera).
     */
    public void checkCapabilities(CameraActivity activity, ViewGroup widgetsContainer, boolean needRefresh) {
        // An empty list means the widgets were never built.
        if (needRefresh || getCameraCapabilities().mWidgets.isEmpty()) {
            mCapabilities.populateSidebar((ViewGroup) findViewById(R.id.sidebar_container), widgetsContainer);
        }
    }

    /**
     * Made at the first call, before the widgets are built: what the screen asks of them before (the external
     * flash attached as the camera opens) is kept for them.
     */
    public CameraCapabilities getCameraCapabilities() {
        if (mCapabilities == null) {
            // The view must be inflated with the CameraActivity as its context, or this cast
            // fails.
            mCapabilities = new CameraCapabilities((CameraActivity) getContext());
        }
        return mCapabilities;
    }

    public boolean isOpen() {
        // INVISIBLE, as set by slideClose, counts as closed.
        return getVisibility() == View.VISIBLE;
    }

    public void slideClose() {
        // INVISIBLE keeps the bar's space in the layout.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the toggle buttons upright for the new orientation.
     */
    public void notifyOrientationChanged(int orientation) {
        ViewGroup container = (ViewGroup) findViewById(R.id.sidebar_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every toggle button turns, over 200 ms.
            container.getChildAt(i).animate().rotation(orientation).setDuration(200)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }
}
