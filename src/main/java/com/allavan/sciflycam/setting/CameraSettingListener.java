/*
 * Handles taps on the main camera settings list. Each row position either opens a sub-list of
 * choices or flips a boolean camera preference. Opening a sub-list sets the activity's
 * setting_name code, hides the main scroll view and fills the choice list, whose clicks go to the
 * activity's updataSettingListen; the code stored here (7 or 8) picks the branch that listener
 * runs. Toggles read the preference, store its opposite, and mirror it into the row's "attribute"
 * entry as "true" or "false" before the adapter is refreshed.
 */
package com.allavan.sciflycam.setting;

import android.view.View;
import android.widget.AdapterView;

import com.allavan.sciflycam.base.CameraPreference;
import com.zalverex.asuszenflash.R;

public class CameraSettingListener implements AdapterView.OnItemClickListener {

    /**
     * Row positions that the click handler matches; they must stay compile-time constants so they
     * can serve as case labels.
     */
    final int SETTING_PREVIEW = 0;
    final int SETTING_FOCUS = 1;
    final int SETTING_FLASHEXP = 2;
    final int SETTING_EXPERT = 3;
    final int SETTING_RIGHTS = 4;
    final int SETTING_AVOIDEXP = 5;
    final int SETTING_HIGHISO = 6;
    /**
     * IMAGE_EDIT shares 3 with EXPERT, and BRIGHT_FLASH shares 4 with RIGHTS; onItemClick switches
     * on IMAGE_EDIT and BRIGHT_FLASH, so taps at positions 3 and 4 run those toggles.
     */
    final int SETTING_IMAGE_EDIT = 3;
    final int SETTING_BRIGHT_FLASH = 4;
    private CameraSettingActivity mContext;
    /**
     * Labels for the flicker choices, in the order that UpdataListener's case 8 indexes by clicked
     * position.
     */
    final int[] img_flashexp_int = {R.string.img_flashexp_auto, R.string.img_flashexp_50,
            R.string.img_flashexp_100, R.string.img_flashexp_pli,};

    final int[] rights_int = {R.string.inspire_title};

    public CameraSettingListener(CameraSettingActivity context) {
        this.mContext = context;
    }

    /**
     * On item click.
     *
     * @param parent   item的父控件
     * @param view     当前点击的view
     * @param position 将要点击的位置
     * @param id       对应的ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // A new holder is built on each click, and its views are used below to switch panels and
        // reset the adapter.
        CameraSettingHolder holder = new CameraSettingHolder(mContext);
        switch (position) {
            case SETTING_FLASHEXP:
                // Code 8 makes UpdataListener treat the next pick as a flicker choice and look its
                // label up in img_flashexp_int.
                mContext.setting_name = 8;
                // Hiding the main scroll view leaves the choice list in view; the title listener
                // or UpdataListener shows it again.
                holder.setting_scrollview.setVisibility(View.GONE);
                holder.updatasetting.setList(mContext.intToString(img_flashexp_int));
                holder.registerUpdataSettingListener(mContext.updataSettingListen);
                break;
            case SETTING_FOCUS:
                // This preference defaults to false when unset, so the first tap turns it on and
                // marks the row "true".
                if (CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getTakeWithNoFocusPreferenceKey(), false)) {
                    mContext.cameralistItems.get(SETTING_FOCUS).put("attribute", "false");
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getTakeWithNoFocusPreferenceKey(), false);
                } else {
                    mContext.cameralistItems.get(SETTING_FOCUS).put("attribute", "true");
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getTakeWithNoFocusPreferenceKey(), true);
                }
                // Resetting the adapter and notifying makes the list redraw the row's true or
                // false icon from the changed attribute.
                holder.camerasetting.setAdapter(mContext.cameraadapter);
                mContext.cameraadapter.notifyDataSetChanged();
                break;
            case SETTING_PREVIEW:
                // Code 7 makes UpdataListener store the entry of picture_static_time at the picked
                // index.
                mContext.setting_name = 7;
                holder.setting_scrollview.setVisibility(View.GONE);
                holder.updatasetting.setList(mContext.getPictureStaticTimeList());
                holder.registerUpdataSettingListener(mContext.updataSettingListen);
                break;
            case SETTING_IMAGE_EDIT:
                // Unlike the other toggles, this one defaults to true, so the first tap turns
                // image editing off.
                if (CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getImageEditPreferenceKey(), true)) {
                    mContext.cameralistItems.get(SETTING_IMAGE_EDIT).put("attribute", "false");
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getImageEditPreferenceKey(), false);
                } else {
                    mContext.cameralistItems.get(SETTING_IMAGE_EDIT).put("attribute", "true");
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getImageEditPreferenceKey(), true);
                }
                holder.camerasetting.setAdapter(mContext.cameraadapter);
                mContext.cameraadapter.notifyDataSetChanged();
                break;
            case SETTING_BRIGHT_FLASH:
                if (CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getBrightFlashingPreferenceKey(), false)) {
                    mContext.cameralistItems.get(SETTING_BRIGHT_FLASH).put("attribute", "false");
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBrightFlashingPreferenceKey(), false);
                } else {
                    mContext.cameralistItems.get(SETTING_BRIGHT_FLASH).put("attribute", "true");
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBrightFlashingPreferenceKey(), true);
                }
                holder.camerasetting.setAdapter(mContext.cameraadapter);
                mContext.cameraadapter.notifyDataSetChanged();
                break;
            // Positions 5, 6 and any others land here and change nothing.
            default:
                break;
        }
    }

    /**
     * Open expert mode.
     *
     * @param holder the holder
     */
    protected void openExpertMode(CameraSettingHolder holder) {
        // Row index 3 is marked on, and both the expert-mode and first-expert flags are set before
        // the adapter is reset, so the redraw shows the new state.
        mContext.cameralistItems.get(SETTING_EXPERT).put("attribute", "true");
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getExpertModePreferenceKey(), true);
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getFirstExpertPreferenceKey(), true);
        holder.camerasetting.setAdapter(mContext.cameraadapter);
        mContext.cameraadapter.notifyDataSetChanged();
    }
}
