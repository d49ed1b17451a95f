/*
 * Image button that, while other code has set its public mSlideOpen flag, forwards its touch
 * events to a FlashExternalSlideListener and closes the slide when the finger lifts.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FlashExternalButton extends ImageView {

	public boolean mSlideOpen = false;

	private FlashExternalSlideListener mListener;

	private float mDownX;

	private float mDownY;

	public FlashExternalButton(Context context) {
		super(context);
	}

	public FlashExternalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlashExternalButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface FlashExternalSlideListener {
		public void onSlideOpen();
		public void onSlideClose();
		public boolean onMotionEvent(MotionEvent event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getRawX();
			mDownY = event.getRawY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// The flag is cleared before the forwarding below, so the listener gets onSlideClose
			// but never receives the up event itself.
			if (mSlideOpen) {
				mListener.onSlideClose();
				mSlideOpen = false;
			}
		}

		boolean result = false;
		if (mListener != null && mSlideOpen) {
			result = mListener.onMotionEvent(event);
		}

		// super runs for every event, so normal click handling still happens; the event counts as
		// consumed if either the view or the listener consumed it.
		return super.onTouchEvent(event) || result;
	}

	public void setSlideListener(FlashExternalSlideListener listener) {
		mListener = listener;
	}

}
