/*
 * Settings popup list whose row clicks cycle or toggle burst count, face detection, timer and
 * mute, or open the full settings screen. The setWidgetcon method must run first, because it
 * stores the activity, finds the list, and creates the adapter that initView, setVideoMode and the
 * click listener use. Each click reads the current value from the "CAMERA_PREFRENCES_ADV"
 * preferences, works out the next value, and hands it to the activity. The adapter's row flag is
 * refreshed only when that key is present in the preferences.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.allavan.sciflycam.base.CameraPreference;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

public class PopupWidgetSetting extends FrameLayout {

    public CameraActivity CActivity;

    private ListView listViewSetting;

    private PopupWidgetSettingAdapter adapterSetting;

    public PopupWidgetSetting(Context context) {
        super(context);
    }

    public PopupWidgetSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopupWidgetSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This relies on setWidgetcon having run, since initBrustFlash dereferences CActivity.
     */
    public void initView() {
        if (adapterSetting != null) {
            adapterSetting.initView();
        }
        initBrustFlash();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setWidgetcon(CameraActivity CActivity) {
        this.CActivity = CActivity;
        listViewSetting = (ListView)findViewById(R.id.btn_setting_list);
        adapterSetting = new PopupWidgetSettingAdapter(CActivity);
        listViewSetting.setAdapter(adapterSetting);
        listViewSetting.setOnItemClickListener(SettinglistClickListener);
    }

    public void setVideoMode(boolean flags) {
        adapterSetting.setIsVideo(flags);
    }

    OnItemClickListener SettinglistClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The original list position is kept for SettingAdapterFlag, because the item variable
            // below is turned into a string resource id.
            int adapterFlagPosition = position;
            // The list position is mapped to the adapter's flag position and then, through names,
            // to a string resource id that the switch compares. If names is null or too short, the
            // raw flag position stays and no case is likely to match.
            int item = adapterSetting.getFlagPositions().get(position);
            int[] names = adapterSetting.getNames();
            if (names != null && names.length > item) {
                item = names[item];
            }
            switch (item) {
                case R.string.set_continuous:
                    String burst_mode_value = CameraPreference.getStringValue(
                            "CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBurstModePreferenceKey(), "1");
                    // With the flash manager available, burst toggles between "1" and "3".
                    // Otherwise it cycles 1, 3, 4 and so on up to 10, then back to 1. For example,
                    // "3" parses to 3 and becomes "4", and "10" becomes "1". A stored non-numeric
                    // value other than these throws NumberFormatException.
                    if (CActivity.getFlashManager().isAvailable()) {
                        if (burst_mode_value.equals("1")) {
                            burst_mode_value = "3";
                        } else {
                            burst_mode_value = "1";
                        }
                    } else {
                        if (burst_mode_value.equals("1")) {
                            burst_mode_value = "3";
                        } else if (burst_mode_value.equals("10")) {
                            burst_mode_value = "1";
                        } else {
                            burst_mode_value = "" + (Integer.parseInt(burst_mode_value) + 1);
                        }
                    }
                    CActivity.setBrustMode(burst_mode_value);
                    if (CameraPreference.contains("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBurstModePreferenceKey())) {
                        adapterSetting.SettingAdapterFlag(adapterFlagPosition, true,
                                burst_mode_value);
                    }
                    break;
                case R.string.set_face_detection:
                    Boolean face_detect = CameraPreference.getBooleanValue(
                            "CAMERA_PREFRENCES_ADV",
                            CameraPreference.getFaceDetectionPreferenceKey(), false);
                    // Inverts the stored flag, defaulting to off when it has never been set.
                    face_detect = face_detect ? false : true;

                    CActivity.setFaceDetect(face_detect);
                    if (CameraPreference.contains("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getFaceDetectionPreferenceKey())) {
                        adapterSetting.SettingAdapterFlag(adapterFlagPosition, face_detect, null);
                    }
                    CActivity.hideMainControl(0);
                    break;
                case R.string.set_timing:
                    String shoot_num = CameraPreference.getStringValue(
                            "CAMERA_PREFRENCES_ADV",
                            CameraPreference.getTimerPreferenceKey(), "0");
                    // The timer cycles 0, 5, 10 and back to 0. Any other stored value passes
                    // through unchanged.
                    if (shoot_num.equals("0")) {
                        shoot_num = "5";
                    } else if (shoot_num.equals("5")) {
                        shoot_num = "10";
                    } else if (shoot_num.equals("10")) {
                        shoot_num = "0";
                    }
                    CActivity.setPhotoTimeDelay(shoot_num);
                    if (CameraPreference.contains("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getTimerPreferenceKey())) {
                        adapterSetting.SettingAdapterFlag(adapterFlagPosition, true, shoot_num);
                    }
                    break;
                case R.string.set_more:
                    // The popup is hidden before the full settings screen starts, so it is not
                    // left showing when the user returns.
                    setVisibility(View.INVISIBLE);
                    CActivity.startSetting();
                    break;
                case R.string.set_mute:
                    Boolean mute_sound = CameraPreference.getBooleanValue(
                            "CAMERA_PREFRENCES_ADV",
                            CameraPreference.getMuteSoundPreferenceKey(), false);
                    // Inverts the stored mute flag, defaulting to sound on.
                    mute_sound = mute_sound ? false : true;

                    CActivity.setMuteSound(mute_sound);
                    if (CameraPreference.contains("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getMuteSoundPreferenceKey())) {
                        adapterSetting.SettingAdapterFlag(adapterFlagPosition, mute_sound, null);
                    }
                    CActivity.hideMainControl(0);
                    break;
            }
        }
    };

    /**
     * When a flash manager exists and is available, any stored burst value other than "3" is
     * forced to "1" and sent to the activity. The flag at the fixed adapter position 2 is then
     * refreshed if the key exists. A stored "3" is left untouched.
     */
    public void initBrustFlash() {
        String burst_mode_value = CameraPreference.getStringValue(
                "CAMERA_PREFRENCES_ADV", CameraPreference.getBurstModePreferenceKey(),
                "1");
        if (CActivity.getFlashManager() != null) {
            if (CActivity.getFlashManager().isAvailable()) {
                if (!burst_mode_value.equals("3")) {
                    burst_mode_value = "1";
                    CActivity.setBrustMode(burst_mode_value);
                    if (CameraPreference.contains("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBurstModePreferenceKey())) {
                        adapterSetting.SettingAdapterFlag(2, true, burst_mode_value);
                    }
                }
            }
        }
    }
}
