/*
 * Offers the camera colour effects that the preview supports as items in a horizontal scrolling
 * picker, and reports the chosen effect to the camera activity. Four parallel arrays (value,
 * image, pressed image, label) share one index, and mEffectValueMap maps an effect string to that
 * index. initWithSupportedValues fills the picker once, or again when refresh is set. It must run
 * before any click, because the click listener calls the activity it stores. Both a click and
 * updateUI pass the effect and its image, or -1 for no effect, to setColorEffect.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 色彩效果的横向滚动View
 * 
 */
public class EffectHScrollView extends HScrollView {

	private static final String TAG = "EffectHScrollView";

	/**
	 * The position of each value here selects the image, pressed image and label at the same
	 * position in the other arrays.
	 */
	private static final String[] EFFECT_VALUES = { Camera.Parameters.EFFECT_NONE,
	        Camera.Parameters.EFFECT_MONO, Camera.Parameters.EFFECT_NEGATIVE,
	        Camera.Parameters.EFFECT_SOLARIZE, Camera.Parameters.EFFECT_SEPIA,
	        Camera.Parameters.EFFECT_POSTERIZE, Camera.Parameters.EFFECT_WHITEBOARD,
	        Camera.Parameters.EFFECT_BLACKBOARD, Camera.Parameters.EFFECT_AQUA };

	private static final int[] EFFECT_IMAGE_RESOURCES = {
	        R.drawable.effect_none,
	        R.drawable.effect_mono,
	        R.drawable.effect_negative,
	        R.drawable.effect_solarize,
	        R.drawable.effect_sepia,
	        R.drawable.effect_posterize,
	        R.drawable.effect_whiteboard,
	        R.drawable.effect_blackboard,
	        R.drawable.effect_aqua };

	private static final int[] EFFECT_IMAGE_PRESS_RESOURCES = {
	        R.drawable.effect_none,
	        R.drawable.effect_mono,
	        R.drawable.effect_negative,
	        R.drawable.effect_solarize,
	        R.drawable.effect_sepia,
	        R.drawable.effect_posterize,
	        R.drawable.effect_whiteboard,
	        R.drawable.effect_blackboard,
	        R.drawable.effect_aqua
	   };

	private Map<String, Integer> mEffectValueMap = null;

	/**
	 * Read from resources during instance initialisation, after the parent constructor has run;
	 * its entries must follow the EFFECT_VALUES order.
	 */
	private final String[] EFFECT_TEXT = getResources().getStringArray(R.array.camera_effect_text);

	private Preview mPreview = null;

	private Boolean mIsInited = false;

	private CameraActivity mActivity = null;

	/**
	 * @param context
	 * @param attrs
	 */
	public EffectHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mParameterKey = "Effect";
		mIsInited = false;
		mEffectValueMap = new HashMap<String, Integer>();
		for (int i = 0; i < EFFECT_VALUES.length; i++) {
			mEffectValueMap.put(EFFECT_VALUES[i], i);
		}
	}

	public void initWithSupportedValues(CameraActivity activity, final boolean refresh) {
		if (!mIsInited || refresh) {
			mActivity = activity;
			if (mPreview == null) {
				mPreview = mActivity.getPreview();
			}
			initItemListener();
			removeViewFromContainer();
			// 添加所有支持的色彩效果
			final List<String> supportedParametersValues = mPreview.getSupportedColorEffects();
			if (supportedParametersValues != null) {
				for (final String parameterValue : supportedParametersValues) {
					final Integer index = mEffectValueMap.get(parameterValue);
					if (index != null) {
						super.addOptionItem(EFFECT_IMAGE_RESOURCES[index], EFFECT_IMAGE_PRESS_RESOURCES[index], EFFECT_TEXT[index],
						        EFFECT_VALUES[index]);
					}
				}
			} else {
				super.addOptionItem(EFFECT_IMAGE_RESOURCES[0], EFFECT_IMAGE_PRESS_RESOURCES[0], EFFECT_TEXT[0], EFFECT_VALUES[0]);
			}
			mIsInited = true;
		}
	}

	private void initItemListener() {
		super.setOnClickItemListener(new OnClickItemListener() {

			@Override
			public void onClickItem(Object value) {
				mActivity.hideMainControl(0);
				Integer index = mEffectValueMap.get(value);
				int imageId = -1;
				// Index 0 is the no-effect entry, so it alone is reported with -1 instead of an
				// image.
				if (index > 0) {
					imageId = EFFECT_IMAGE_RESOURCES[index];
				}
				mActivity.setColorEffect((String) value, imageId);
				Log.d(TAG, "onClickItem" + value);
			}
		});
	}

	public void updateUI(CameraActivity activity, String value) {
		if (activity != null) {
			mActivity = activity;
			if (value != null && mEffectValueMap != null) {
				Integer index = mEffectValueMap.get(value);
				int imageId = -1;
				if (index != null && index > 0) {
					imageId = EFFECT_IMAGE_RESOURCES[index];
				}
				mActivity.setColorEffect(value, imageId);
			} else {
				mActivity.setColorEffect(null, -1);
			}
		}
	}
}
