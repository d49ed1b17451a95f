/*
 * Draws a gray full ring and a white arc that starts at the top and covers mProgress out of 100.
 * Each down or move event turns the touch point into a clockwise angle around the view's centre,
 * and when the rounded progress differs from the current one, stores it, redraws and tells the
 * listener. Down also sends start tracking, and up or cancel sends stop tracking.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring turned by the finger: the angle from the top, clockwise, is the progress.
 */
public class SeekCircle extends View {

    private static final int MAX_PROGRESS = 100;

    private int mProgress = 0;
    private Paint mPaint;
    private RectF mOval = new RectF();
    private OnSeekCircleChangeListener mListener;

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by a full stroke so the
        // stroke, centred on the oval, stays inside the view: at 200 px the stroke is 20 and
        // reaches from 10 to 190.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(Color.GRAY);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.WHITE);
        // On the canvas, -90 degrees is the top and positive sweeps go clockwise; progress 50
        // sweeps 180 degrees, down to the bottom.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mListener != null) {
                mListener.onStartTrackingTouch(this);
            }
            updateProgress(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            updateProgress(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            break;
        default:
            break;
        }
        // Returning true for each event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }

    private void updateProgress(float x, float y) {
        // The arguments are swapped from the usual atan2(dy, dx) and the y difference is flipped,
        // since screen y grows downward, so 0 points up and the angle grows clockwise: right of
        // the centre gives pi/2, below pi, left -pi/2, which becomes 3pi/2.
        double angle = Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        // Rounding makes the range 0 to 100, and both ends mean the top: a point just left of the
        // top gives an angle near 2pi and so 100.
        int progress = (int) Math.round(angle / (2 * Math.PI) * MAX_PROGRESS);
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            if (mListener != null) {
                // fromUser is true because progress changes only through touch.
                mListener.onProgressChanged(this, progress, true);
            }
        }
    }

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onStopTrackingTouch(SeekCircle seekCircle);
    }
}
