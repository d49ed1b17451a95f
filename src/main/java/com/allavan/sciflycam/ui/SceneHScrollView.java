/*
 * Fills a horizontal option strip with one item for each scene mode the camera preview supports.
 * It uses a fixed table in which SCENE_VALUES, SCENE_IMAGE_RESOURCES and
 * SCENE_IMAGE_PRESS_RESOURCES share indexes. The constructor maps each value to its index, and
 * initWithSupportedValues adds items for the preview's list, skipping values not in the table. The
 * item at index_press is drawn with its two images swapped. A click stores the new index and
 * passes the value and its icon to the activity, and updateUI records an index and clears
 * mIsInited so the next initWithSupportedValues call rebuilds.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneHScrollView extends HScrollView {

    public static final String TAG = "SceneHScrollView";//$NON-NLS-1$

    /**
     * Parallel to SCENE_IMAGE_PRESS_RESOURCES and SCENE_VALUES; all three must keep the same
     * length and order.
     */
    private static final int[] SCENE_IMAGE_RESOURCES = { R.drawable.sencen_auto,
            R.drawable.sencen_action, R.drawable.sencen_barcode, R.drawable.sencen_beach,
            R.drawable.sencen_candlelight, R.drawable.sencen_fireworks, R.drawable.sencen_landscape,
            R.drawable.sencen_night, R.drawable.sencen_night_portrait, R.drawable.sencen_party,
            R.drawable.sencen_portrait, R.drawable.sencen_snow, R.drawable.sencen_sports,
            R.drawable.sencen_steadyphoto, R.drawable.sencen_sunset, R.drawable.sencen_theatre };

    private static final int[] SCENE_IMAGE_PRESS_RESOURCES = { R.drawable.sencen_auto_press,
            R.drawable.sencen_action_press, R.drawable.sencen_barcode_press,
            R.drawable.sencen_beach_press, R.drawable.sencen_candlelight_press,
            R.drawable.sencen_fireworks_press, R.drawable.sencen_landscape_press,
            R.drawable.sencen_night_press, R.drawable.sencen_night_portrait_press,
            R.drawable.sencen_party_press, R.drawable.sencen_portrait_press,
            R.drawable.sencen_snow_press, R.drawable.sencen_sports_press,
            R.drawable.sencen_steadyphoto_press, R.drawable.sencen_sunset_press,
            R.drawable.sencen_theatre_press };

    private static final String[] SCENE_VALUES = { "auto", "action", "barcode", "beach", "candlelight",//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
            "fireworks", "landscape", "night", "night-portrait", "party", "portrait", "snow", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$ //$NON-NLS-6$//$NON-NLS-7$
            "sports", "steadyphoto", "sunset", "theatre" }; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

    /**
     * Table index of the selected scene; it is 0, auto, until a click or updateUI changes it.
     */
    private int index_press = 0;

    private Preview mPreview = null;

    /**
     * Checked by initWithSupportedValues; updateUI sets it back to false.
     */
    private Boolean mIsInited = false;

    private CameraActivity mActivity = null;

    private Map<String, Integer> mSceneValueMap = null;

    public SceneHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mParameterKey = "Scene";
        mIsInited = false;
        mSceneValueMap = new HashMap<String, Integer>();
        for (int i = 0; i < SCENE_VALUES.length; i++) {
            mSceneValueMap.put(SCENE_VALUES[i], i);
        }
    }

    /**
     * Rebuilds when mIsInited is false or isNeedReinit is true; the preview is taken from the
     * activity only while mPreview is null and kept afterwards.
     */
    public void initWithSupportedValues(CameraActivity activity, boolean isNeedReinit) {
        if (!mIsInited || isNeedReinit) {
            mActivity = activity;
            if (mPreview == null) {
                mPreview = mActivity.getPreview();
            }
            removeViewFromContainer();
            initItemListener();
            List<String> supportedParametersValues = mPreview.getSupportedSceneModes();
            // A null list falls back to a single auto item.
            if (supportedParametersValues != null) {
                for (String parameterValue : supportedParametersValues) {
                    Integer index = mSceneValueMap.get(parameterValue);
                    if (index != null) {
                        Log.d(TAG, "parameterValue====>" + parameterValue + "\nindex===>" + index + "\nindex_press===>" + index_press);
                        // index is an Integer and is unboxed here, so this compares values, not
                        // references.
                        if (index_press != index) {
                            super.addOptionItem(SCENE_IMAGE_RESOURCES[index],
                                    SCENE_IMAGE_PRESS_RESOURCES[index], "", SCENE_VALUES[index]);
                        } else {
                            // the selected scene shows its pressed image
                            Log.d(TAG, "index===>" + index + "\nindex_press===>" + index_press);
                            super.addOptionItem(SCENE_IMAGE_PRESS_RESOURCES[index],
                                    SCENE_IMAGE_RESOURCES[index], "", SCENE_VALUES[index]);
                        }

                    }
                }
            } else {
                Log.d(TAG, "parameterValue====>" + 0);
                super.addOptionItem(SCENE_IMAGE_RESOURCES[0], SCENE_IMAGE_PRESS_RESOURCES[0], "",
                        SCENE_VALUES[0]);
            }

        }
    }

    private void initItemListener() {
        super.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItem(Object value) {
                Log.d(TAG, "onClickItem" + value);
                mActivity.hideMainControl(0);
                // value must be one of SCENE_VALUES, because a missing key returns null and
                // unboxing it throws NullPointerException.
                index_press = mSceneValueMap.get(value);
                int imageResource = 0;
                // Auto, index 0, sends -1 instead of an icon; "night" is index 7 and sends
                // sencen_night.
                if(index_press>0){
                    imageResource = SCENE_IMAGE_RESOURCES[index_press];
                }else{
                    imageResource = -1;
                }

                mActivity.setSceneMode((String) value,imageResource);
                Log.d(TAG, "onClickItem" + value);
            }
        });
    }

    /**
     * Records the selected scene so the next rebuild draws it pressed; clearing mIsInited lets
     * that rebuild happen even when isNeedReinit is false.
     */
    public void updateUI(String value) {
        index_press = mSceneValueMap.get(value);
        int imageResource = 0 ;
        if(index_press>0){
            imageResource = SCENE_IMAGE_RESOURCES[index_press];
        }
        mIsInited = false;
    }

}
