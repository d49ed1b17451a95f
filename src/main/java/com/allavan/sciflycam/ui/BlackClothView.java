/*
 * Covers the view with an opaque black bitmap and cuts a transparent circle out of it. The circle
 * is centred in the view, and its radius steps between zero and the view height. setScalRadiusMin
 * or setScalRadiusMax sets the start radius and the step count, then posts a message. The handler
 * then calls scalMin or scalMax once per message, and each call invalidates the view, until the
 * count runs out. Shrinking finishes by calling the callback's onEnd, and growing finishes by
 * hiding the view; nothing is drawn until onMeasure has built the bitmap.
 */
package com.allavan.sciflycam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 黑色遮罩，中间挖出一个可逐步缩小或放大的圆形区域。
 */

public class BlackClothView extends View {

	/** 动画的步数 **/
	public static final int CAMERA_NUM = 10;
	public static final int CAMERA_MIN = 1;
	public static final int CAMERA_MAX = 2;
	private int mCircleNum;
	/** 画笔 **/
	private Paint paint;
	/** 内圆的半径 **/
	private int innerCircle;
	/** 对BG进行绘图的canvas **/
	private Canvas tempcCanvas;
	/** 与BG对应的bitmap **/
	private Bitmap bitmap;
	/** 动画是否还要继续 **/
	private boolean scalMax = true;
	/** CallBack实例 **/
	private CallBack mCallBack;
	private int centerX;
	private int centerY;

	public BlackClothView(Context context) {
		super(context);
		init();
	}

	public BlackClothView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BlackClothView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * 初始化动作
	 * 
	 */
	private void init() {
		mCircleNum = getHeight();
		paint = new Paint();
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		// With DST_IN and a zero-alpha paint, each pixel inside the drawn circle keeps its colour
		// times alpha 0, so the circle turns fully transparent while the rest of the bitmap stays
		// black.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		centerX = getWidth();
		centerY = getHeight();
		if (tempcCanvas != null && bitmap != null) {
			// Refilling with opaque black on every frame erases the previous hole, so a smaller
			// circle shows instead of staying under the larger one drawn before it.
			tempcCanvas.drawColor(Color.parseColor("#ff000000"));
			// 先画了一个背景，利用PorterDuff.Mode.DST_IN 中间挖出了一个innercircle
			tempcCanvas.drawCircle(centerX / 2, centerY / 2, innerCircle, paint);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		super.onDraw(canvas);
	}

	/**
	 * 逐步执行缩小(1)或放大(2)动画
	 * 
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each step re-posts its message with no delay, so the steps are paced only by the
			// handler's message queue.
			if (msg.what == 1) {
				if (scalMin()) {
					handler.sendEmptyMessage(1);
				} else {
					if (mCallBack != null) {
						mCallBack.onEnd();
					}
				}
			} else if (msg.what == 2) {
				if (scalMax()) {
					handler.sendEmptyMessage(2);
				} else {
					// 做完动画后，如果结束了，我们将其改成消失
					setVisibility(INVISIBLE);
				}
			}
		}
	};

	/**
	 * 让圆圈的r不断变小
	 * 
	 */
	public boolean scalMin() {
		mCircleNum--;
		if (mCircleNum <= 0) {
			innerCircle = 0;
			scalMax = false;
		} else {
			// Example with height 1000 and CAMERA_NUM 10: the radius goes 1000, 900, ... 100 over
			// nine calls, then the tenth call sets 0 and returns false, which ends the handler
			// loop.
			innerCircle -=  getHeight() / CAMERA_NUM;
			scalMax = true;
		}
		invalidate();
		return scalMax;
	}

	/**
	 * 圆圈不断的缩小
	 * 
	 */
	public void setScalRadiusMin() {
		setVisibility(VISIBLE);
		innerCircle =  getHeight();
		mCircleNum = CAMERA_NUM;
		handler.sendEmptyMessage(1);
	}

	/**
	 * 圆圈不断的放大
	 * 
	 */
	public boolean scalMax() {
		mCircleNum--;
		if (mCircleNum <= 0) {
			// The last step snaps to the full height, so rounding in height / CAMERA_NUM never
			// leaves the circle short; with height 1000 it grows 0, 100 ... 900, then 1000.
			innerCircle = getHeight();
			scalMax = false;
		} else {
			innerCircle +=  getHeight() / CAMERA_NUM;
			scalMax = true;
		}
		invalidate();
		return scalMax;
	}

	public void setScalRadiusMax() {
		innerCircle = 0;
		mCircleNum = CAMERA_NUM;
		handler.sendEmptyMessage(2);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		centerX = measure(widthMeasureSpec);
		centerY = measure(heightMeasureSpec);
		if (centerX > 0 && centerY > 0) {
			// A new bitmap of the measured size is made on each measure pass; an UNSPECIFIED mode
			// measures as 0 and skips this, leaving any older bitmap in place.
			bitmap = Bitmap.createBitmap(centerX, centerY, Bitmap.Config.ARGB_8888);
			tempcCanvas = new Canvas(bitmap);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 测量控件的大小
	 * 
	 */
	private int measure(int measureSpe) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpe);
		int specSize = MeasureSpec.getSize(measureSpe);
		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}
		return result;
	}

	/**
	 * 对完圆时候的一个回调接口
	 * 
	 */
	public interface CallBack {
		public void onEnd();
	}
}
