/*
 * Image view that the caller fades in with doAnimationStart and fades out with doAnimationEnd,
 * both through the view property animator. The scale each animation targets comes from the last
 * setRotation call, so the rotation should be set before an animation starts. After the fade-out
 * finishes, the image is removed from the view.
 */
package com.allavan.sciflycam.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

/**
 * 外闪的渐显/渐隐动画图片
 * 
 */
public class ExternalFlash extends ImageView {
	
	
	public static final int	   ANIMAT_TIME                   = 800;

	
	private static final int ANIMAT_START_TIME_DELAY = 0;
	
	private static final int FADE_OUT_DURATION_MS = 500;
	private static final int FADE_IN_DURATION_MS = 300;
	private float size = 0.0f;
	
	private Bitmap bmp = null;
	

	@Override
	public void setRotation(float rotation) {
		super.setRotation(rotation);
		// A quarter turn either way sets the scale target to 1.35; any other angle, including 180,
		// keeps it at 1.
		if(rotation==90||rotation==-90){
			//横屏旋转
			size = 0.35f;
		} else {
			size = 0.0f;
		}
	}
	public ExternalFlash(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ExternalFlash(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
	}
	public ExternalFlash(Context context,
	        Handler openFailedHandler) {
		super(context);
	}
	/**
	 * 关闭
	 */
	public void doAnimationEnd() {
		clearAnimation();
		// Both methods animate to the same scale, so between them only alpha changes unless the
		// rotation changed in between; the fade-out takes 500 ms and starts at once.
		animate().alpha(0.0f).scaleY(1+size).scaleX(1+size)
			.setStartDelay(ANIMAT_START_TIME_DELAY).setDuration(FADE_OUT_DURATION_MS)
			.setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {

				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					Log.d("flashdev", "doAnimationEnd");
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
						bmp = null;
					}
					// Clearing the image after the fade leaves nothing drawn, even if alpha is
					// raised again later.
					ExternalFlash.this.setImageBitmap(null);
					System.gc();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			})
			.start();
	}
	/**
	 * 开启
	 */
	public void doAnimationStart() {
		clearAnimation();
		animate().alpha(1.2f).scaleX(1+size).scaleY(1+size)
			.setInterpolator(new AccelerateInterpolator())
			.setDuration(FADE_IN_DURATION_MS).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			})
			.start();
	}
}
