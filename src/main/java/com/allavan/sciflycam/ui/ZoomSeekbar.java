package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The zoom bar: shows the camera's zoom and zooms when dragged.
 */
public class ZoomSeekbar extends SeekBar {

    private ZoomSeekbarListener mListener;

    public ZoomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including setSeekbarNum's, updates the shown zoom. Only the user's
                // drags ask the camera to zoom, so showing the camera's zoom never zooms it again.
                if (mListener != null) {
                    mListener.setSeekZoom(progress);
                    if (fromUser) {
                        mListener.setZoom(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setListener(ZoomSeekbarListener listener) {
        mListener = listener;
    }

    public void setSeekbarMax(int max) {
        setMax(max);
    }

    /**
     * shows the zoom the camera is at, without zooming again.
     */
    public void setSeekbarNum(int num) {
        setProgress(num);
    }

    public interface ZoomSeekbarListener {
        /** the bar shows this zoom factor */
        void setSeekZoom(int zoomFactor);

        /** the user asks the camera for this zoom */
        void setZoom(int zoomNum);
    }
}
