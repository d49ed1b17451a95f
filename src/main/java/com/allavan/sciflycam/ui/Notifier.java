package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a short message over the preview for a while.
 */
public class Notifier extends TextView {

    private Runnable mHide = new Runnable() {

        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    public Notifier(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param duration time shown, in milliseconds
     */
    public void notify(String msg, int duration) {
        // Cancels a pending hide, so the new message stays for its full duration and doesn't
        // vanish on the old one's timer.
        removeCallbacks(mHide);
        setText(msg);
        setVisibility(View.VISIBLE);
        postDelayed(mHide, duration);
    }
}
