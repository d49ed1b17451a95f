/*
 * Draws a text-only scale: the minimum on the left, 0 in the centre and +max on the right in
 * white, plus the current value in an accent colour placed along the width. The current value runs
 * in bar units from 0 to twice max and is shown relative to the centre as current minus max, so
 * with max 3 a current of 4.5 reads +1.5. Sizes and offsets scale with the view width over 320
 * pixels. setCurrentMum redraws, while setMax and setMin only store their values.
 */
package com.allavan.sciflycam.widgets;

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

public class SeekbarNumView extends View {

    private Paint mPaint = null;
    private int mColor2;
    private int mWidth;
    private int mInactiveColor;
    private int mHighte;

    private int mSeekbarMax = 3;
    private int mSeekbarMin = -3;
    /**
     * With the default max of 3, this starting value of 3 displays as 0.
     */
    private float mSeekbarCurrent = 3f;

    private int mSeekbarChang = 3;
    /**
     * Width divided by 320; scales the text size and every offset.
     */
    private float rate = 1;

    public SeekbarNumView(Context context) {
        super(context);

        init();
    }

    public SeekbarNumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SeekbarNumView(Context context, AttributeSet attrs, int defStyle) {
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

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the width from the last layout, which is 0 before the first one; onSizeChanged
        // later replaces it.
        mWidth = getWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        // For example, a width of 640 gives a rate of 2 and 40-pixel text.
        rate = (float) w / 320;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Used both as the text size and as the baseline y, so each label sits one text height
        // below the top.
        float rateNum = 20 * rate;
        mPaint.setTextSize(20 * rate);
        canvas.save();
        mPaint.setColor(mInactiveColor);
        canvas.translate(rateNum / 4, 0);
        canvas.drawText(Integer.toString(mSeekbarMin), 10, rateNum, mPaint);
        canvas.restore();

        canvas.save();
        mPaint.setColor(mInactiveColor);
        Rect bounds = new Rect();
        // Measures "0" so it can be centred; these bounds are reused for the zero case below.
        mPaint.getTextBounds("0", 0, 1, bounds);
        canvas.drawText(Integer.toString(0), getMeasuredWidth() / 2
                - bounds.width() / 2 - bounds.width() / 10, rateNum, mPaint);
        canvas.restore();

        canvas.save();
        mPaint.setColor(mInactiveColor);
        // Pulls the right label back by two text sizes plus a quarter, leaving room for "+max".
        canvas.translate(mWidth - 2 * rateNum - rateNum / 4, 0);
        canvas.drawText("+" + Integer.toString(mSeekbarMax), 10, rateNum,
                mPaint);
        canvas.restore();

        // Current value label, positioned along the bar
        canvas.save();
        mPaint.setColor(mColor2);
        // Maps current over 0..2·max onto 0..width; tran then removes a matching share of two text
        // sizes. With width 320, max 3 and current 6: tranX 320, tran 40, and the label starts at
        // 320−40−5+10 = 285.
        float tranX = mWidth * mSeekbarCurrent / (mSeekbarMax * 2);
        float tran = mSeekbarCurrent * (rateNum * 2) / (mSeekbarMax * 2);
        float num = mSeekbarCurrent - mSeekbarMax;
        // US symbols guarantee a '.' separator, which the ".0" check and parseFloat rely on.
        DecimalFormat df = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
        String CurNum = df.format(num);
        // Drops a zero fraction, so "2.0" becomes "2" and "-1.0" becomes "-1".
        if (CurNum.contains(".0")) {
            CurNum = CurNum.substring(0, CurNum.lastIndexOf('.'));
        }
        // -0.04 formats to "-0.0", which is trimmed to "-0"; that parses as -0.0, which is neither
        // above nor below zero, so it is drawn in the centre.
        if (Float.parseFloat(CurNum) > 0) {
            canvas.translate(tranX - tran - rateNum / 4, 0);
            canvas.drawText("+" + CurNum, 10, rateNum, mPaint);
        } else if (Float.parseFloat(CurNum) < 0) {
            canvas.translate(tranX - tran + rateNum / 4, 0);
            canvas.drawText(CurNum, 10, rateNum, mPaint);
        } else {
            // A zero value is drawn in the accent colour over the white centre "0".
            canvas.drawText(Integer.toString(0), getMeasuredWidth() / 2
                    - bounds.width() / 2 - bounds.width() / 10, rateNum, mPaint);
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
        // The redraw uses whatever max is set at draw time.
        invalidate();
    }
}
