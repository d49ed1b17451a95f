/*
 * Base of the focus ring: each constructor sets the bounds to the whole display and makes the view
 * its own touch listener, with onTouch left to subclasses since the class is abstract.
 * updateRingBound later replaces the bounds with the surface's size and the getters expose them.
 * animatePressUp jumps to 1.2 times the size and shrinks back over 200 ms.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

/**
 * The focus ring: an image kept inside the preview surface's bounds.
 */
public abstract class HudRing extends ImageView implements View.OnTouchListener {

    private static final int PRESS_UP_DURATION_MS = 200;

    private int mLeftBound;
    private int mTopBound;
    private int mRightBound;
    private int mBottomBound;

    public HudRing(Context context) {
        super(context);
        init();
    }

    public HudRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HudRing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Until updateRingBound is called with the surface's size, the bounds are the full display
        // in pixels.
        updateRingBound(metrics.widthPixels, metrics.heightPixels);
        setOnTouchListener(this);
    }

    /**
     * the ring stays inside a surface of this size.
     */
    public void updateRingBound(int width, int height) {
        // Left and top stay 0, so the bounds are measured from the view's parent origin, with
        // width and height as the far edges.
        mLeftBound = 0;
        mTopBound = 0;
        mRightBound = width;
        mBottomBound = height;
    }

    public int getLeftBound() {
        return mLeftBound;
    }

    public int getTopBound() {
        return mTopBound;
    }

    public int getRightBound() {
        return mRightBound;
    }

    public int getBottomBound() {
        return mBottomBound;
    }

    /**
     * the ring springs back from its pressed size.
     */
    public void animatePressUp() {
        // The enlarged scale is set at once, so the animation starts from 1.2 and not from
        // whatever scale the ring had.
        setScaleX(1.2f);
        setScaleY(1.2f);
        animate().scaleX(1f).scaleY(1f).setDuration(PRESS_UP_DURATION_MS).start();
    }
}
