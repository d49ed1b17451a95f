/*
 * Applies the choice picked in a setting's sub-list. The activity's setting_name, set when the
 * sub-list was opened, tells which setting the clicked position belongs to. The position indexes
 * that setting's label or value array, and the result is saved through CameraPreference under
 * CAMERA_PREFRENCES_ADV. After a choice is applied, the activity's onCreate is rerun and the main
 * scroll view is shown again; some choices return early and skip that step.
 */
package com.allavan.sciflycam.setting;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.utils.ImageTools;
import com.zalverex.asuszenflash.InspireDialog;
import com.zalverex.asuszenflash.R;

public class UpdataListener implements AdapterView.OnItemClickListener {

    private CameraSettingActivity mContext;

    public UpdataListener(CameraSettingActivity context) {
        this.mContext = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Codes 5, 9, 10 and any unknown value reach default and only rebuild.
        switch (mContext.setting_name) {
            case 1:
                setImageQuality(mContext.intToString(mContext.GeneralSettingListen.list_imgqua[position]));
                break;
            case 2:
                // A size the camera does not support is ignored; the return skips both the save
                // and the rebuild, so the list stays open.
                if (mContext.getSupportPictureSize()
                        .contains(mContext.getAllPictureSize().get(position))) {
                    setImageScale(mContext.getAllPictureSize().get(position));
                } else {
                    return;
                }
                break;
            case 3:
                // Position 0 saves the default-location label. Position 1 starts the file manager
                // with false. Any later position starts it with true below SDK 19 and only shows a
                // toast on 19 and above.
                if (position == 0) {
                    setSaveLocation(mContext.intToString(mContext.GeneralSettingListen.list_imgload[position]));
                } else if (position == 1) {
                    mContext.startLoadFileManager(false);
                } else {
                    if (Build.VERSION.SDK_INT < 19) {
                        mContext.startLoadFileManager(true);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.img_external_load_is_support),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4:
                // The same supported-size entry is handed to the activity and then saved per
                // camera id by setVideoQuality.
                mContext.setCurrentVideoQuality(mContext.getSupportVideoSize().get(position));
                setVideoQuality(position);
                break;
            case 6:
                setPreviewLine(mContext.GeneralSettingListen.img_sup_int[position]);
                break;
            case 7:
                setPictureStaticTime(position);
                break;
            case 8:
                setAntibanding(mContext.intToString(mContext.Settinglisten.img_flashexp_int[position]));
                break;
            case 11:
                // Returns instead of breaking, so the list stays open and no rebuild happens.
                clickRight(position);
                return;
            default:
                break;
        }
        // Reruns the activity's onCreate directly, then shows the main scroll view to leave the
        // sub-list.
        mContext.onCreate(null);
        mContext.holder.setting_scrollview.setVisibility(View.VISIBLE);
    }

    private void clickRight(int value) {
        // Only position 0 opens the InspireDialog, and the dialog is not shown while the activity
        // is finishing.
        if (value == 0) {
            // show inspire dialog
            if (mContext != null) {
                InspireDialog inspire = new InspireDialog(mContext);
                if (!mContext.isFinishing()) {
                    inspire.show();
                }
            }
        }
    }

    private void setPictureStaticTime(int index) {
        if (mContext.picture_static_time != null) {
            // The length check ignores positions past the array; for example, index 3 on a 3-entry
            // array writes nothing.
            if (mContext.picture_static_time.length > index) {
                CameraPreference.setIntValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getPictureStaticTimePreferenceKey(),
                        mContext.picture_static_time[index]);
            }
        }
    }

    private void setVideoQuality(int position) {
        CameraPreference.setStringValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getVideoQualityPreferenceKey(mContext.getCameraId()),
                mContext.getSupportVideoSize().get(position));
    }

    // 网格线
    private void setPreviewLine(int i) {
        String value = "preference_grid_none";
        // Matches the label's string resource id: Sudoku gives the 3x3 grid, gold gives the gold
        // grid, and anything else gives none.
        switch (i) {
            case R.string.Sudoku:
                value = "preference_grid_3x3";
                break;
            case R.string.gold:
                value = "preference_grid_gold";
                break;
            default:
                value = "preference_grid_none";
                break;
        }
        CameraPreference.setStringValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getShowGridPreferenceKey(), value);
    }

    // 设置图片尺寸
    private void setImageScale(String scale) {
        // Camera id 1 saves under the front-camera key; any other id saves under the back-camera
        // key.
        if (mContext.getCameraId() == 1) {
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_ADV", CameraPreference
                            .getResolutionPreferenceFrontKey(mContext
                                    .getCameraId()), scale);
        } else {
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_ADV", CameraPreference
                            .getResolutionPreferenceBackKey(mContext
                                    .getCameraId()), scale);
        }
    }

    // 设置图片质量
    private void setImageQuality(String quality) {
        if (quality != null) {
            // Known labels become stored quality numbers; for example, the img_qua_2m label saves
            // "50". Any other non-null text is stored as is, and null saves nothing.
            if (quality.equals(mContext.intToString(R.string.img_qua_2m))) {
                quality = "50";
            } else if (quality.equals(mContext
                    .intToString(R.string.img_qua_1m))) {
                quality = "20";
            } else if (quality.equals(mContext
                    .intToString(R.string.img_qua_3m))) {
                quality = "90";
            }
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getQualityPreferenceKey(), quality);
        }
    }

    // 设置存储位置
    public void setSaveLocation(String location) {
        String folder = null;
        // A null location still writes, storing a null folder. The default label is swapped for
        // ImageTools' default folder, and any other text is stored as the path.
        if (location != null) {
            if (location.equals(mContext
                    .intToString(R.string.img_load_default))) {
                folder = ImageTools.getDefaultFolder();
            } else {
                folder = location;
            }
        }
        CameraPreference.setStringValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getSaveLocationPreferenceKey(), folder);
    }

    // 消除闪光
    private void setAntibanding(String antibanding) {
        if (antibanding != null) {
            // Labels map to "auto", "50hz", "60hz" (from the img_flashexp_100 label) and "off";
            // unmatched text is stored unchanged, and null saves nothing.
            if (antibanding
                    .equals(mContext.intToString(R.string.img_flashexp_auto))) {
                antibanding = "auto";
            } else if (antibanding.equals(mContext
                    .intToString(R.string.img_flashexp_50))) {
                antibanding = "50hz";
            } else if (antibanding.equals(mContext
                    .intToString(R.string.img_flashexp_100))) {
                antibanding = "60hz";
            } else if (antibanding.equals(mContext
                    .intToString(R.string.img_flashexp_pli))) {
                antibanding = "off";
            }
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getAntibandingPreferenceKey(), antibanding);
        }
    }
}
