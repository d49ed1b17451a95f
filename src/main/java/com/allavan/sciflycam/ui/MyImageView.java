/*
 * Draws its picture through an image matrix: zoomTo fits the drawable inside the view, multiplies
 * that fit by the given scale and centres the result. The scale is kept in mScale and applied
 * again when the size or the drawable changes, so a zoom set before layout takes effect once the
 * view has a size. PicGallery compares getScale with getMiniZoom to tell whether the picture is
 * zoomed. Each measure pass reports the measured size to an optional listener.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A picture of the gallery, fitted to the view and zoomed around its centre.
 */
public class MyImageView extends ImageView {

    /**
     * zoomTo does not clamp to these two values; callers read them through the getters.
     */
    private static final float MINI_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private float mScale = MINI_ZOOM;
    private Matrix mMatrix = new Matrix();
    private OnMeasureListener mOnMeasureListener;

    public MyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        mOnMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so the matrix is rebuilt at the kept scale.
        zoomTo(mScale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomTo(mScale);
    }

    public float getScale() {
        return mScale;
    }

    public float getMiniZoom() {
        return MINI_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * @param scale the zoom over the picture fitted to the view
     */
    public void zoomTo(float scale) {
        mScale = scale;
        // A pan left by PicGallery's scrollTo is undone, so the picture starts centred at each
        // zoom.
        scrollTo(0, 0);
        Drawable drawable = getDrawable();
        // mScale is kept even when nothing can be drawn yet, so the next size or drawable change
        // applies it.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: view 1080 x 1920, picture 4000 x 3000: the fit is min(0.27, 0.64) = 0.27; scale
        // 2 gives 0.54, a 2160 px wide picture shifted by (1080 - 2160) / 2 = -540.
        float s = Math.min(getWidth() / dw, getHeight() / dh) * scale;
        mMatrix.setScale(s, s);
        mMatrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
        setImageMatrix(mMatrix);
    }

    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }
}
