/*
 * Places each child one pager width wide at x = i * width and shows a screen by scrolling the
 * pager itself. onInterceptTouchEvent takes the gesture from the children once a move passes the
 * touch slop, or at a down while a snap is still running; onTouchEvent then drags the scroll
 * between the first and last screen and, on lift, picks a screen from velocity and distance.
 * snapToScreen starts a Scroller run, computeScroll steps it each frame and, once it ends, makes
 * mNextScreen current and tells the listener. mCurrentScreen changes only there, so during a snap
 * it still holds the screen the snap started from.
 */
package com.allavan.sciflycam.ui.showcase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens side by side, one screen wide each, switched by the finger: a fast
 * swipe goes to the next screen, a slow drag to the nearest one. Sliding on
 * past the last screen is told to the listener as onSlideFinish().
 */
public class HorizontalPager extends ViewGroup {

    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;
    /** a slow drag of a quarter of the width switches screens */
    private static final int FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE = 4;
    /**
     * Converted to pixels with the display density: at density 3 the threshold is 1800 px per
     * second.
     */
    private static final int SNAP_VELOCITY_DIP_PER_SECOND = 600;
    private static final int VELOCITY_UNIT_PIXELS_PER_SECOND = 1000;
    private static final int INVALID_SCREEN = -1;

    private int mCurrentScreen = 0;
    /**
     * Set by snapToScreen and cleared in computeScroll once the scroll ends; INVALID_SCREEN means
     * no snap is waiting to finish.
     */
    private int mNextScreen = INVALID_SCREEN;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mSnapVelocity;
    private float mDownX;
    private float mLastMotionX;
    private boolean mIsScrolling = false;
    private OnScreenSwitchListener mOnScreenSwitchListener;

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP_PER_SECOND
                * context.getResources().getDisplayMetrics().density);
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
        mOnScreenSwitchListener = onScreenSwitchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the pager's own specs, so with exact specs every child is as wide as
            // the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Only after a layout change and with no snap running does the scroll jump to the current
        // screen: screen 2 at a new width of 1920 scrolls to 3840.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mLastMotionX = ev.getX();
            // A down during a snap is taken by the pager, so onTouchEvent can stop the running
            // snap.
            mIsScrolling = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // mLastMotionX is not moved here, so the slop is measured from the down point; mDownX
            // set here is the one used at the up of a gesture taken mid-way.
            if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                mIsScrolling = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsScrolling = false;
            break;
        default:
            break;
        }
        return mIsScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained on the first event and recycled at up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mDownX = x;
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger left gives a positive delta and scrolls toward later screens.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            // With 3 screens 1080 px wide the scroll stays between 0 and 2160.
            int maxScrollX = (getChildCount() - 1) * getWidth();
            scrollTo(Math.max(0, Math.min(maxScrollX, getScrollX() + deltaX)), 0);
            break;
        case MotionEvent.ACTION_UP:
            mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PIXELS_PER_SECOND, mMaximumVelocity);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            // Toward the next screen means a fast leftward swipe, or a finger lifted more than a
            // quarter width left of the down point: 270 px at a width of 1080.
            boolean toNext = velocityX < -mSnapVelocity
                    || mDownX - x > getWidth() / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE;
            // On the last screen such a swipe only informs the listener; no snap is started in
            // this branch.
            if (toNext && mCurrentScreen == getChildCount() - 1) {
                if (mOnScreenSwitchListener != null) {
                    mOnScreenSwitchListener.onSlideFinish();
                }
            } else if (velocityX > mSnapVelocity && mCurrentScreen > 0) {
                // A fast rightward swipe goes back one screen, except on the first screen, where
                // it falls through to the nearest screen.
                snapToScreen(mCurrentScreen - 1);
            } else if (velocityX < -mSnapVelocity) {
                // Only reached below the last screen, since the first branch takes every fast
                // leftward swipe on the last one.
                snapToScreen(mCurrentScreen + 1);
            } else {
                // A slow drag snaps to the nearest screen, with the same quarter-width rule as the
                // distance test above.
                snapToDestination();
            }
            releaseVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            snapToDestination();
            releaseVelocityTracker();
            break;
        default:
            break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        // Clearing the flag lets the next gesture start with the children receiving touches again.
        mIsScrolling = false;
    }

    /** the screen nearest the scroll, after a quarter of the width in either way */
    private void snapToDestination() {
        int screenWidth = getWidth();
        int deltaX = getScrollX() - screenWidth * mCurrentScreen;
        int whichScreen = mCurrentScreen;
        // Example: width 1080 on screen 1 with the scroll at 700: deltaX = 700 - 1080 = -380, more
        // than 270, so the target is screen 0.
        if (deltaX < 0 && -deltaX > screenWidth / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE) {
            whichScreen--;
        } else if (deltaX > 0 && deltaX > screenWidth / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE) {
            whichScreen++;
        }
        snapToScreen(whichScreen);
    }

    private void snapToScreen(int whichScreen) {
        // Targets outside 0 to the last child are clamped, so a jump past either end lands on the
        // end screen.
        mNextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = mNextScreen * getWidth() - getScrollX();
        // The time is proportional to the distance, 500 ms for a full width: 540 px of 1080 takes
        // 250 ms. A zero width gives 0 to avoid dividing by zero.
        int duration = getWidth() == 0 ? 0
                : Math.abs(delta) * ANIMATION_SCREEN_SET_DURATION_MILLIS / getWidth();
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        // The redraw leads to computeScroll, which runs the Scroller.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Each step asks for another frame, so computeScroll keeps running until the Scroller
            // is done.
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            mCurrentScreen = mNextScreen;
            mNextScreen = INVALID_SCREEN;
            if (mOnScreenSwitchListener != null) {
                mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
            }
        }
    }

    public interface OnScreenSwitchListener {
        /** the pager came to rest on this screen */
        void onScreenSwitched(int screen);

        /** the user slid on past the last screen */
        void onSlideFinish();
    }
}
