/*
 * Makes a Gallery pan a zoomed picture instead of paging: getZoomedImage returns the selected
 * MyImageView only when its scale is above its minimum, onScroll then moves that view within
 * limits derived from the window size set by the caller, and onFling leaves the page where it is.
 * Each touch event goes first to an optional gesture detector and then to Gallery. Single taps are
 * passed to the onMyTouchEvent listener. positionCalibration undoes the pan of the selected view.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The gallery of pictures: a zoomed picture is moved by the finger instead
 * of the gallery, within the window.
 */
public class PicGallery extends Gallery {

    private GestureDetector mDetector;
    /**
     * Both window sizes are 0 until set, which makes the pan limits 0, so a zoomed picture cannot
     * move.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    private onMyTouchEvent mMyTouchEvent;

    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDetector(GestureDetector detector) {
        mDetector = detector;
    }

    public void setWindowWidth(int windowWidth) {
        mWindowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        mWindowHeight = windowHeight;
    }

    public void setMyTouchEvent(onMyTouchEvent myTouchEvent) {
        mMyTouchEvent = myTouchEvent;
    }

    /**
     * puts the selected picture back in the middle of the window.
     */
    public void positionCalibration() {
        View view = getSelectedView();
        if (view != null) {
            // Only the view's scroll is reset; the centring done by the image matrix stays.
            view.scrollTo(0, 0);
        }
    }

    private MyImageView getZoomedImage() {
        View view = getSelectedView();
        if (view instanceof MyImageView) {
            MyImageView image = (MyImageView) view;
            if (image.getScale() > image.getMiniZoom()) {
                return image;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            // The detector's result is ignored, so Gallery still handles the same event.
            mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mMyTouchEvent != null) {
            mMyTouchEvent.onSingleTouch();
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MyImageView image = getZoomedImage();
        if (image == null) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        // Half of the extra size the zoom adds: at scale 2 and a 1080 px window, maxX = 1 * 1080 /
        // 2 = 540, so the scroll runs from -540 to 540.
        int maxX = (int) ((image.getScale() - 1) * mWindowWidth / 2);
        int maxY = (int) ((image.getScale() - 1) * mWindowHeight / 2);
        // distanceX is the previous point minus the current one, so adding it to the scroll moves
        // the picture with the finger.
        int x = Math.max(-maxX, Math.min(maxX, image.getScrollX() + (int) distanceX));
        int y = Math.max(-maxY, Math.min(maxY, image.getScrollY() + (int) distanceY));
        image.scrollTo(x, y);
        // Returning true without calling Gallery keeps the gallery itself from scrolling while a
        // picture is zoomed.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (getZoomedImage() != null) {
            // Gallery's fling is skipped, so a fast swipe on a zoomed picture does not change
            // page.
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public interface onMyTouchEvent {
        void onSingleTouch();
    }
}
