/*
 * Panel for choosing the external flash mode: low light or night backlight, stored as a preference
 * string, plus a smart flash option, a button that applies the stored mode, and a checkbox stored
 * as a boolean preference. init inflates the layout and attaches a click listener to every
 * clickable child. initStatus must run before any click, because it stores the camera activity
 * that the listener calls. It also sets each child's visibility and highlight from the activity
 * state and the stored preferences. Picking a mode, smart flash or the button hides the panel,
 * while the checkbox only toggles and leaves it open.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allavan.sciflycam.base.CameraPreference;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

/**
 * 外闪Mode切换控件
 * 
 */
public class ExternalFlashModeView extends FrameLayout {

	private static final String TAG = "ExternalFlashModeView";

	private ViewGroup	  mRootView;

	CameraActivity mCameraActivity;
	
	private ImageView mImageLowLight;

	private ImageView mImageNightBacklight;

	private ImageView mImageSmart;

	private FrameLayout mImageSmartView;

	private LinearLayout mExternalFlashLayout;

	private ImageView mModeCheckBox;

	private LinearLayout mCheckBoxLayout;

	private Button mBtnMode;

	public ExternalFlashModeView(Context context) {
		super(context);
		init();
	}

	public ExternalFlashModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExternalFlashModeView(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void init() {
		Context context = getContext();
		if (context == null) {
			Log.e(TAG, "Null context when initializing widget");
			return;
		}

		Resources res = getResources();
		if (res == null) {
			Log.e(TAG, "Null resources when initializing widget");
			return;
		}

		// Finally, inflate the layout XML
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Given this view as root, the inflater attaches the layout to it and returns this view,
		// so the lookups below search this view's own children.
		mRootView = (ViewGroup) inflater.inflate(
		        R.layout.external_flash_mode_view, this);
		if (mRootView == null) {
			Log.e(TAG, "Error inflating the widget layout XML");
			return;
		}

		mImageLowLight = (ImageView) mRootView.findViewById(R.id.flash_mode_low_light);
		mImageNightBacklight = (ImageView) mRootView.findViewById(R.id.flash_mode_night_backlight);
		mImageSmart = (ImageView) mRootView.findViewById(R.id.flash_mode_smart);
		mImageSmartView = (FrameLayout) mRootView.findViewById(R.id.flash_mode_smart_view);
		mExternalFlashLayout = (LinearLayout) mRootView.findViewById(R.id.eos_mode_frist);
		mModeCheckBox = (ImageView) mRootView.findViewById(R.id.checkbox_flash_mode);
		mCheckBoxLayout = (LinearLayout) mRootView.findViewById(R.id.checkbox_flash);
		mBtnMode = (Button) mRootView.findViewById(R.id.btn_flash_mode);

		// Every listener instance behaves the same; onClick tells the clicks apart by view id.
		mImageLowLight.setOnClickListener(new ButtonClickListener());
		mImageNightBacklight.setOnClickListener(new ButtonClickListener());
		mImageSmart.setOnClickListener(new ButtonClickListener());
		mCheckBoxLayout.setOnClickListener(new ButtonClickListener());
		mBtnMode.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * 根据当前设置初始化各控件的状态
	 * 
	 */
	public void initStatus(CameraActivity cameraActivity, boolean isShowCheckBox) {

		this.mCameraActivity = cameraActivity;

		if (mCheckBoxLayout != null) {
			if (isShowCheckBox == false) {
				mCheckBoxLayout.setVisibility(View.INVISIBLE);
			} else {
				mCheckBoxLayout.setVisibility(View.VISIBLE);
			}
		}
		// The mode row is removed from the layout entirely when the activity's flash manager
		// reports it is not available.
		if (mCameraActivity.getFlashManager().isAvailable()) {
			mExternalFlashLayout.setVisibility(View.VISIBLE);
		} else {
			mExternalFlashLayout.setVisibility(View.GONE);
		}
		// When the activity was started from another app, the smart option is made invisible but
		// keeps its space in the layout.
		if (mCameraActivity.isFromThirdApp()) {
			mImageSmartView.setVisibility(View.INVISIBLE);
		} else {
			mImageSmartView.setVisibility(View.VISIBLE);
		}

		// 初始化CheckBox
		boolean isModeSaved = CameraPreference.getBooleanValue(
		        "CAMERA_PREFRENCES_ADV",
		        CameraPreference.getExternalFlashModeIsSavePreferenceKey(), false);
		// The checkbox image follows the saved boolean, which defaults to unchecked when unset.
		if (isModeSaved) {
			mModeCheckBox.setImageResource(R.drawable.checkbox_checked);
		} else {
			mModeCheckBox.setImageResource(R.drawable.checkbox_unchecked);
		}

		String smartMode = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getExternalFlashModePreferenceKey(), "LowNoiseMode");

		// Any stored value other than LowNoiseMode, not only NightBacklightMode, highlights the
		// night backlight option.
		if (smartMode.equals("LowNoiseMode")) {
			mImageLowLight.setBackgroundResource(R.drawable.mode_click);
			mImageNightBacklight.setBackgroundResource(R.color.transparent);
		} else {
			mImageLowLight.setBackgroundResource(R.color.transparent);
			mImageNightBacklight.setBackgroundResource(R.drawable.mode_click);
		}
	}

	/**
	 * Returning false means the panel never consumes touches of its own, so they return to the
	 * parent; its clickable children still receive theirs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flash_mode_low_light:
				mImageLowLight.setBackgroundResource(R.drawable.mode_click);
				mImageNightBacklight.setBackgroundResource(R.color.transparent);
				String smartMode = CameraPreference.getStringValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getExternalFlashModePreferenceKey(),
				        "LowNoiseMode");
				// Only a change is saved and applied through setExternalFlashMode; tapping the
				// mode already stored just calls hideMainControl(0).
				if (!("LowNoiseMode".equals(smartMode))) {
					CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
							CameraPreference.getExternalFlashModePreferenceKey(),
					        "LowNoiseMode");
					mCameraActivity.setExternalFlashMode();
				} else {
					mCameraActivity.hideMainControl(0);
				}
				ExternalFlashModeView.this.setVisibility(View.INVISIBLE);
				break;
			case R.id.flash_mode_night_backlight:
				mImageLowLight.setBackgroundResource(R.color.transparent);
				mImageNightBacklight.setBackgroundResource(R.drawable.mode_click);
				smartMode = CameraPreference.getStringValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getExternalFlashModePreferenceKey(),
				        "LowNoiseMode");
				if (!("NightBacklightMode".equals(smartMode))) {
					CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
							CameraPreference.getExternalFlashModePreferenceKey(),
					        "NightBacklightMode");
					mCameraActivity.setExternalFlashMode();
				} else {
					mCameraActivity.hideMainControl(0);
				}
				ExternalFlashModeView.this.setVisibility(View.INVISIBLE);
				break;
			case R.id.flash_mode_smart:
				mCameraActivity.setSmartFlashMode();
				ExternalFlashModeView.this.setVisibility(View.INVISIBLE);
				break;
			// Applies whichever mode is already stored, without changing the preference.
			case R.id.btn_flash_mode:
				ExternalFlashModeView.this.setVisibility(View.INVISIBLE);
				mCameraActivity.setExternalFlashMode();
				break;
			// Flips the saved flag and its checkbox image; the panel stays open.
			case R.id.checkbox_flash:
				boolean isModeSaved = CameraPreference.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
				        CameraPreference.getExternalFlashModeIsSavePreferenceKey(),
				        false);
				if (isModeSaved) {
					isModeSaved = false;
					mModeCheckBox.setImageResource(R.drawable.checkbox_unchecked);
				} else {
					isModeSaved = true;
					mModeCheckBox.setImageResource(R.drawable.checkbox_checked);
				}
				CameraPreference.setBooleanValue(
						"CAMERA_PREFRENCES_ADV",
				        CameraPreference.getExternalFlashModeIsSavePreferenceKey(),
				        isModeSaved);
				break;
			default:
				break;
			}
		}
	}
}
