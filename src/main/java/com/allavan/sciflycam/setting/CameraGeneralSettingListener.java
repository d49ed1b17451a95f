/*
 * Handles taps on the camera general-setting list. For positions 0 to 3 it stores a numeric code
 * in the activity's setting_name, hides the settings scroll view, fills the holder's updatasetting
 * list with that row's options and registers the activity's updataSettingListen for the choice.
 * Position 4 calls initSettingData, and other positions do nothing.
 */
package com.allavan.sciflycam.setting;

import android.view.View;
import android.widget.AdapterView;

import com.allavan.sciflycam.utils.ImageTools;
import com.zalverex.asuszenflash.R;

public class CameraGeneralSettingListener implements AdapterView.OnItemClickListener {
    /**
     * The switch in onItemClick compares the tapped list position against SETTING_IMGQUA,
     * SETTING_IMGPOP, SETTING_LOAD, SETTING_PREVIEWLINE and SETTING_RESET.
     */
    final int SETTING_IMGQUA = 0;
    final int SETTING_IMGPOP = 1;
    final int SETTING_LOAD = 2;
    final int SETTING_EXPOSURE = 4;
    final int SETTING_PREVIEWLINE = 3;
    final int SETTING_RESET = 4;
    final int FLASH_CHECK = 6;
    final int list_imgqua[] = {
            R.string.img_qua_1m, R.string.img_qua_2m,
            R.string.img_qua_3m
    };
    final int list_imgload[] = {
            R.string.img_load_default, R.string.img_load_diy
    };
    /**
     * Holds the same two string ids as list_imgload, so either branch at SETTING_LOAD shows the
     * same options.
     */
    final int list_external_imgload[] = {
            R.string.img_load_default, R.string.img_load_diy
    };

    final int img_sup_int[] = {
            R.string.close, R.string.gold, R.string.Sudoku
    };

    private CameraSettingActivity mContext;

    public CameraGeneralSettingListener(CameraSettingActivity context) {
        super();
        mContext = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new holder is built from the activity on each click, so this listener keeps nothing
        // between clicks.
        CameraSettingHolder holder = new CameraSettingHolder(mContext);
        switch (position) {
            case SETTING_IMGQUA:
                // The setting_name codes are 1, 2, 3 and 6 for positions 0, 1, 2 and 3; the
                // preview-line row uses 6, not 4.
                mContext.setting_name = 1;
                holder.setting_scrollview.setVisibility(View.GONE);
                holder.updatasetting.setList(mContext
                        .intToString(list_imgqua));
                holder.registerUpdataSettingListener(mContext.updataSettingListen);
                break;
            case SETTING_IMGPOP:
                mContext.setting_name = 2;
                holder.setting_scrollview.setVisibility(View.GONE);
                // Unlike the other rows, this list comes from two activity lists, the supported
                // picture sizes and all picture sizes, with the activity also passed in.
                holder.updatasetting.setList(mContext,mContext.getSupportPictureSize(),mContext.getAllPictureSize());
                holder.registerUpdataSettingListener(mContext.updataSettingListen);
                break;
            case SETTING_LOAD:
                mContext.setting_name = 3;
                holder.setting_scrollview.setVisibility(View.GONE);
                if(ImageTools.IsExternalPath())
                    holder.updatasetting.setList(mContext
                            .intToString(list_external_imgload));
                else
                    holder.updatasetting.setList(mContext
                            .intToString(list_imgload));
                holder.registerUpdataSettingListener(mContext.updataSettingListen);
                break;
            case SETTING_PREVIEWLINE:
                mContext.setting_name = 6;
                holder.setting_scrollview.setVisibility(View.GONE);
                holder.updatasetting.setList(mContext.intToString(img_sup_int));
                holder.registerUpdataSettingListener(mContext.updataSettingListen);

                break;
            case SETTING_RESET:
                // Reset leaves setting_name and the scroll view untouched and only calls
                // initSettingData.
                mContext.initSettingData();
                break;
            default:
                break;
        }
    }
}
