/*
 * Handles a title bar click: if the main scroll view is hidden because a choice list is showing,
 * it brings the main view back; otherwise it leaves settings through QuitSetting.
 */
package com.allavan.sciflycam.setting;

import android.view.View;

public class CameraSettingTitleListenr implements View.OnClickListener {

    private CameraSettingActivity mContext;

    public CameraSettingTitleListenr(CameraSettingActivity context) {
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {
        if (mContext.holder.setting_scrollview.getVisibility() == View.GONE) {
            mContext.holder.setting_scrollview.setVisibility(View.VISIBLE);
        } else {
            mContext.QuitSetting();
        }
    }

}
