/*
 * A horizontal scroll strip that fills its first child container with the flash modes the camera
 * reports, using a PopupWidgetHolder. The strip is built once, because later checkCapabilities
 * calls are skipped after the holder exists, which keeps entries from being added twice.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;

import java.util.List;

public class PopupWidget extends HorizontalScrollView {

    private PopupWidgetHolder mPopupWidgetHolder;

    private List<String> mSupportOptions;

    public PopupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkCapabilities(CameraActivity cameraActivity) {
        if (mPopupWidgetHolder == null) {
            Preview preview = cameraActivity.getPreview();
            mSupportOptions = preview.getSupportedFlashValues();
            mPopupWidgetHolder = new PopupWidgetHolder(cameraActivity);
            // The first child must be a ViewGroup, since the rows are added to it.
            mPopupWidgetHolder.checkSupprot(mSupportOptions, (ViewGroup)this.getChildAt(0));

        }
    }
}
