/*
 * Animates the level of a ClipDrawable: start posts mStep, which raises the level by STEP every
 * STEP_DELAY_MS and reposts itself while running is set. stop clears the flag, drops the pending
 * step and empties the drawable.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalverex.asuszenflash.R;

/**
 * The flash's charge: a battery that fills over and over while charging.
 */
public class CustomClipLoading extends FrameLayout {

	private static final int MAX_PROGRESS = 10000;
	private static final int STEP = 100;
	private static final int STEP_DELAY_MS = 18;

	private ImageView mImageView;
	private ClipDrawable mClipDrawable;
	private int mProgress = 0;
	private boolean running = false;

	private Runnable mStep = new Runnable() {

		@Override
		public void run() {
			if (running) {
				// After reaching 10000 the level drops to 0, so one fill from empty takes 100
				// steps of 18 ms, about 1.8 s plus frame delay.
				mProgress = mProgress >= MAX_PROGRESS ? 0 : mProgress + STEP;
				mClipDrawable.setLevel(mProgress);
				postDelayed(this, STEP_DELAY_MS);
			}
		}
	};

	public CustomClipLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setImageResource(R.drawable.clip_loading);
		// The cast needs R.drawable.clip_loading to be a clip drawable.
		mClipDrawable = (ClipDrawable) mImageView.getDrawable();
		addView(mImageView);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void start() {
		// The guard keeps a second start from posting a second chain of steps, which would double
		// the speed.
		if (!running) {
			running = true;
			post(mStep);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(mStep);
		mProgress = 0;
		mClipDrawable.setLevel(mProgress);
	}
}
