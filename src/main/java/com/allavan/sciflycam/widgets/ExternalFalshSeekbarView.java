/*
 * Draws a numeric scale above a slider. The minimum sits at the left edge, "0" at the horizontal
 * centre and "+max" near the right edge, and the current value is drawn in the accent colour at a
 * position proportional to mSeekbarCurrent. mSeekbarCurrent is a raw position from 0 to twice the
 * maximum, and the label shows it minus the maximum. Text size and offsets scale with the view
 * width relative to 320 px. setMax and setMin only store values; setCurrentMum also invalidates to
 * trigger a redraw.
 */
package com.allavan.sciflycam.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalverex.asuszenflash.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint("DrawAllocation")
public class ExternalFalshSeekbarView extends View {

	private int mWidth;
	private int mInactiveColor;
	private Paint mPaint;
	private int mSeekbarMax = 3;
	private int mSeekbarMin= -3;
	/**
	 * A raw position, not the shown value: onDraw subtracts mSeekbarMax from it to get the label.
	 */
	private float mSeekbarCurrent = 3;
	private int mSeekbarChang = 3;
	private int mColor2;
	private float rate = 1.0f;

	public ExternalFalshSeekbarView(Context context) {
		super(context);
		init();
	}

	public ExternalFalshSeekbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExternalFalshSeekbarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mColor2 = getResources().getColor(R.color.asus_color);
		mInactiveColor = Color.parseColor("white");
		mPaint.setColor(mInactiveColor);

	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		mWidth = getWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 自适应布局
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		// 以屏幕宽度为320px的为比例
		rate = w / 320.0f;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rateNum = 20.0f * rate;

		// 画数字
		mPaint.setTextSize(20.0f * rate);
		// 画最小刻度
		canvas.save();
		mPaint.setColor(mInactiveColor);
		canvas.translate(0, 0);
		canvas.drawText(Integer.toString(mSeekbarMin), 10, rateNum, mPaint);
		canvas.restore();
		// 画0
		canvas.save();
		mPaint.setColor(mInactiveColor);
		Rect bounds = new Rect();
		mPaint.getTextBounds("0", 0, 1, bounds);
		canvas.drawText(Integer.toString(0),
				getMeasuredWidth() / 2 - bounds.width() / 2
						- (bounds.width()) / 10, rateNum, mPaint);
		canvas.restore();

		// 画最大刻度
		canvas.save();
		mPaint.setColor(mInactiveColor);
		canvas.translate(mWidth - 3 * rateNum, 0);
		canvas.drawText("+" + Integer.toString(mSeekbarMax), 10, rateNum, mPaint);
		canvas.restore();

		canvas.save();
		mPaint.setColor(mColor2);
		mSeekbarChang = mSeekbarMax;
		// With width 640, max 30 and current 45: tranX = 640*45/60 = 480, tran = 2*40*45/60 = 60,
		// and num below is 15.
		float tranX = (mWidth * mSeekbarCurrent) / (mSeekbarChang * 2);
		float tran = (2 * rateNum * mSeekbarCurrent) / (mSeekbarChang * 2);

		float num = (mSeekbarCurrent - mSeekbarMax);

		// Fixed symbols so the text always uses '.' and can be parsed back
		DecimalFormat df = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
		String CurNum = df.format(num);
		
		// Drops a trailing zero decimal, so 15.0 is shown as "15" while 2.5 keeps its decimal.
		if (CurNum.contains(".0")) {
			CurNum = CurNum.substring(0, CurNum.lastIndexOf('.'));
		}

		// Positive values get a "+" and shift further left as they grow; the example above lands
		// at 480-60-40 = 380. Zero is drawn at the same centred spot as the fixed "0", and
		// negative values keep their own minus sign.
		if (Float.parseFloat(CurNum) > 0 && Float.parseFloat(CurNum) < 10) {
			canvas.translate(tranX - tran - ((rateNum * num) / 10.0f), 0);
			canvas.drawText("+" + CurNum, 10, rateNum, mPaint);
		} else if (Float.parseFloat(CurNum) >= 10) {
			canvas.translate((tranX - tran - rateNum), 0);
			canvas.drawText("+" + CurNum, 10, rateNum, mPaint);
		} else if (Float.parseFloat(CurNum) == 0) {
			canvas.drawText(Integer.toString(0), getMeasuredWidth() / 2
					- bounds.width() / 2 - (bounds.width()) / 10, rateNum,mPaint);
		} else {
			canvas.translate(tranX - tran, 0);
			canvas.drawText(CurNum, 10, rateNum, mPaint);
		}
		canvas.restore();
		super.onDraw(canvas);
	}

	public void setMax(int max) {
		mSeekbarMax = max;
	}

	public void setMin(int min) {
		mSeekbarMin = min;
	}

	public void setCurrentMum(float Currentnum) {
		mSeekbarCurrent = Currentnum;
		invalidate();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 2.0 gives 20.
		return (int) (dpValue * scale + 0.5f);
	}

}
