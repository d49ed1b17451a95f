/*
 * Shows a focus ring and changes its image as a focus attempt runs. startFocus makes the ring
 * visible with the start image and cancels any pending hide. setFocusImage then shows the success
 * or fail image, plays the matching sound when play_sound is set and the mute preference is off,
 * and hides the ring 3.5 seconds later. Hiding needs the Handler given to setHandler; without one
 * the ring stays visible. setPosition centers the ring on a point kept within the inherited
 * bounds.
 */
package com.allavan.sciflycam.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.SoundManager;
import com.zalverex.asuszenflash.R;

public class FocusHudRing extends HudRing {
    private Handler mHandler;

    public FocusHudRing(Activity context) {
        super(context);
    }

    public FocusHudRing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusHudRing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * setFocusImage posts this and startFocus removes it, so a new focus attempt keeps the ring on
     * screen.
     */
    private Runnable HideHubRing = new Runnable() {

        @Override
        public void run() {
            FocusHudRing.this.setVisibility(View.GONE);
        }

    };

    public void startFocus() {
        setVisibility(View.VISIBLE);
        if (mHandler != null) {
            mHandler.removeCallbacks(HideHubRing);
        }
        setImageResource(R.drawable.hud_focus_ring_start);
    }

    public void setFocusImage(boolean play_sound, boolean success) {
        if (success) {
            setImageResource(R.drawable.hud_focus_ring_success);
            // The mute preference is read on every call with default false, so sound plays unless
            // muting has been saved.
            if (!CameraPreference.getBooleanValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getMuteSoundPreferenceKey(), false)) {
                if (play_sound) {
                    SoundManager.getSingleton().play(SoundManager.SOUND_FOUCE);
                }
            }
        } else {
            setImageResource(R.drawable.hud_focus_ring_fail);
            if (!CameraPreference.getBooleanValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getMuteSoundPreferenceKey(), false)) {
                if (play_sound) {
                    SoundManager.getSingleton().play(SoundManager.SOUND_FOUCE_FAIL);
                }
            }
        }
        if (mHandler != null) {
            // Removing first leaves only one hide pending, so each new result restarts the
            // 3.5-second timer.
            mHandler.removeCallbacks(HideHubRing);
            mHandler.postDelayed(HideHubRing, 3500);
        }
    }

    public void setPosition(float x, float y) {
        // With zero width before layout, the point becomes the ring's half-size, and the setX and
        // setY below place the ring at 0, 0.
        if (getWidth() <= 0) {
            x = getWidth() / 2f;
            y = getHeight() / 2f;
        } else {
            // Clamps the center so the whole ring stays inside the bounds: with width 100, left
            // bound 0 and x 20, the center moves to 50 and the left edge to 0.
            if (x < getLeftBound() + getWidth() / 2f) {
                x = getLeftBound() + getWidth() / 2f;
            }
            if (y < getTopBound() + getHeight() / 2f) {
                y = getTopBound() + getHeight() / 2f;
            }
            if (x > getRightBound() - getWidth() / 2f) {
                x = getRightBound() - getWidth() / 2f;
            }
            if (y > getBottomBound() - getHeight() / 2f) {
                y = getBottomBound() - getHeight() / 2f;
            }
        }
        setX(x - getWidth() / 2f);
        setY(y - getHeight() / 2f);
        applyFocusPoint();
    }

    private void applyFocusPoint() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {

            float cx = getY() + getHeight() / 2f;
            float cy = parent.getWidth() - (getX() + getWidth() / 2f);
            cx *= 1000f / parent.getHeight();
            cy *= 1000f / parent.getWidth();

            cx = (cx - 500) * 2.0f;
            cy = (cy - 500) * 2.0f;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's normal touch handling runs.
        return false;
    }

}
