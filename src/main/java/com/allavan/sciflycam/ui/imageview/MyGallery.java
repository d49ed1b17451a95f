/*
 * A Gallery with 20 pixels of item spacing that also feeds every touch event to a
 * ScaleGestureDetector. Scale callbacks are forwarded to an optional listener; with no listener,
 * onScale and onScaleBegin return false.
 */
package com.allavan.sciflycam.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.Gallery;

public class MyGallery extends Gallery implements OnScaleGestureListener {

	protected static final String TAG = "MyGallery";
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Null until setOnScaleGestureListener is called; while null, pinch gestures are ignored.
	 */
	private OnScaleGestureListener mOnScaleGestureListener = null;

	public MyGallery(Context context) {
		super(context);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		setSpacing(20);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		setSpacing(20);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first, but its result is discarded and the Gallery's own
		// return value is used, so scrolling and flinging still work.
		mScaleGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean retVal = false;
		if (null != mOnScaleGestureListener) {
			retVal = mOnScaleGestureListener.onScale(detector);
		}
		return retVal;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Without a listener this returns false, so the detector does not treat the gesture as an
		// active scale.
		boolean retVal = false;
		if (null != mOnScaleGestureListener) {
			retVal = mOnScaleGestureListener.onScaleBegin(detector);
		}
		return retVal;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (null != mOnScaleGestureListener) {
			mOnScaleGestureListener.onScaleEnd(detector);
		}
	}

	public void setOnScaleGestureListener(OnScaleGestureListener listener) {
		mOnScaleGestureListener = listener;
	}

}
