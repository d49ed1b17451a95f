/*
 * Shows its picture through an image matrix built by fitImage: the fit-inside scale times mZoom,
 * centred, then shifted by mTransX and mTransY, clamped so that a picture larger than the view
 * keeps the view covered. Touch events feed a scale detector, which multiplies mZoom within 0.5 to
 * 3, and a gesture detector, whose scrolls change the shift and whose confirmed single taps become
 * clicks. When a pinch ends, a zoom below the threshold given with the listener is reported, and
 * any zoom below 1 snaps back to 1 with the shift reset. canScrollHorizontally tells
 * ExtendedViewPager whether the picture can still move before the page turns.
 */
package com.allavan.sciflycam.ui.imageview.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * A picture zoomed by pinching and moved by the finger while zoomed. A pinch
 * that ends below a given zoom is handed to the OnScaleTooSmallLinstener.
 */
public class TouchImageView extends ImageView {

	/**
	 * The minimum lets a pinch go below 1 for a while, so a threshold under 1 can be reached
	 * before onScaleEnd snaps back.
	 */
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 3f;

	private float mZoom = 1f;
	private float mTransX;
	private float mTransY;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnScaleTooSmallLinstener mScaleTooSmallLinstener;
	/**
	 * 0 until set; since mZoom stays at 0.5 or more, nothing is reported before the listener is
	 * given.
	 */
	private float mTooSmallScale;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM,
								mZoom * detector.getScaleFactor()));
						fitImage();
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						// The report comes before the snap back, so with a threshold of 0.8 the
						// listener hears the pinched zoom, for example 0.6, not 1.
						if (mZoom < mTooSmallScale && mScaleTooSmallLinstener != null) {
							mScaleTooSmallLinstener.onScaleTooSmall(TouchImageView.this, mZoom);
						}
						if (mZoom < 1f) {
							setZoom(1f);
						}
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// distanceX is the previous point minus the current one, so subtracting it
						// moves the picture with the finger; fitImage then clamps the result.
						mTransX -= distanceX;
						mTransY -= distanceY;
						fitImage();
						return true;
					}
				});
	}

	public void setOnScaleTooSmallLinstener(OnScaleTooSmallLinstener listener,
			float scale) {
		mScaleTooSmallLinstener = listener;
		mTooSmallScale = scale;
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
		mTransX = 0;
		mTransY = 0;
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true for each event lets both detectors see the whole gesture from its down
		// event.
		return true;
	}

	/** how far the zoomed picture reaches past the view on each side; 0 x 0 before layout */
	private float[] getSpare() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
			return null;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: view 1000 x 1000, picture 2000 x 1000, zoom 2: s = 0.5 * 2 = 1, so the picture
		// is 2000 x 1000, with 500 to spare on each side in x and 0 in y.
		float s = Math.min(getWidth() / dw, getHeight() / dh) * mZoom;
		return new float[] {s, Math.max(0, (dw * s - getWidth()) / 2),
				Math.max(0, (dh * s - getHeight()) / 2)};
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		float[] spare = getSpare();
		if (spare == null) {
			return false;
		}
		// A positive direction is allowed while the picture's right part is still hidden (mTransX
		// above -spare), a negative one while its left part is; at zoom 1 the spare is 0 and both
		// give false, so the pager turns the page.
		return direction > 0 ? mTransX > -spare[1] : mTransX < spare[1];
	}

	private void fitImage() {
		// mMatrix is null only while the superclass constructor runs, before field initialisers; a
		// call from there does nothing.
		float[] spare = mMatrix == null ? null : getSpare();
		if (spare == null) {
			return;
		}
		float s = spare[0];
		// Where the picture is not larger than the view, the spare is 0 and the shift is pinned at
		// 0, keeping that axis centred.
		mTransX = Math.max(-spare[1], Math.min(spare[1], mTransX));
		mTransY = Math.max(-spare[2], Math.min(spare[2], mTransY));
		mMatrix.setScale(s, s);
		mMatrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * s) / 2 + mTransX,
				(getHeight() - getDrawable().getIntrinsicHeight() * s) / 2 + mTransY);
		setImageMatrix(mMatrix);
	}

	public interface OnScaleTooSmallLinstener {
		boolean onScaleTooSmall(View v, float scale);
	}
}
