/*
 * Placeholder drawable: it reports the given width and height as its intrinsic size, so a view
 * sizes and fits it like the real picture. draw fills its bounds, strokes a frame over them and
 * centres the icon at the icon's own intrinsic size. One Paint serves both the fill and the frame,
 * switched between styles inside draw. setAlpha and setColorFilter change that paint but not the
 * icon.
 */
package com.allavan.sciflycam.ui.imageview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The place of a picture not loaded yet: a rectangle of the picture's size,
 * filled and framed, with an optional icon in its middle.
 */
public class RectDrawable extends Drawable {

	private int mWidth;
	private int mHeight;
	private int mFillColor;
	private Drawable mIcon;
	private int mFrameColor;
	private Paint mPaint = new Paint();

	public RectDrawable(int width, int height, int fillColor, Drawable icon,
			int frameColor) {
		mWidth = width;
		mHeight = height;
		mFillColor = fillColor;
		mIcon = icon;
		mFrameColor = frameColor;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mFillColor);
		canvas.drawRect(bounds, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mFrameColor);
		// With the paint's stroke width left unset, the frame is a hairline.
		canvas.drawRect(bounds, mPaint);
		if (mIcon != null) {
			int w = mIcon.getIntrinsicWidth();
			int h = mIcon.getIntrinsicHeight();
			// Right and bottom add w - w / 2 so an odd size keeps every pixel: w = 5 at centre c
			// gives c - 2 to c + 3, five pixels.
			mIcon.setBounds(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
					bounds.centerX() + w - w / 2, bounds.centerY() + h - h / 2);
			mIcon.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported opaque whatever the fill colour or alpha.
		return PixelFormat.OPAQUE;
	}
}
