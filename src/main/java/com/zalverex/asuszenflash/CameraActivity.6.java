package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.OptimalityParameter;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.ToastFactory;
import com.talvevio.FlashManager;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
		GalleryFragment.GalleryEventListener {

	private static enum FlashMode {
		FLASH_OFF, FLASH_AUTO, FLASH_ON_EX_AUTO,
		FLASH_ON_EX_OPEN
	}

	private boolean isCameraCanInBackground = false;

	private CameraHolder mHolder;
	private ImageEditFragment mImageEditFragment;

	private PictureListFragment mGalleryFragment;

	private FlashManager mFlashManager = null;
	private FlashManagerListener mFlashManagerListener = null;
	private OptimalityParameter mOptimalityParameter = null;

	private Preview mPreview = null;
	private boolean bFlashWork = false;
	private int mFlashPower;

	private GetPictureNum getPictureNum = null;

	private String mPrevWhiteBalance = "auto";
	public String stRgain_cal = null;
	public String stBgain_cal = null;
	public float fRBratio = 0;
	public float Asusrgain_G, Asusbgain_G, Asusrbefore, Asusbbefore;
	private float r_gain_fara = 0.6582f;
	private float b_gain_fara = 0.7215f;
	private String mPictureISO = "auto";
	private int mOrientationCompensation = 0;
	public byte adjust_num = 0;
	private short mDistance = 20;
	private int mDetectedDistance = 0;
	private int mBrightness = 0;
	private int mBaseBrightness = 0;
	private int mPreviewY = 0;
	private int mWBState = 0;
	private float mASUSISO = 0;
	private float mASUSLuma = 0.0f;
	private float mASUSExposure = 0.0f;

	private ArrayList<Long> mUseFlashTime = new ArrayList<Long>();
	private FlashNotSupportTip mChargeTip;

	private int powerLayoutWidth = 0;
	private int powerLayoutheight = 0;

	private int chargeTimes = 0;

	@SuppressLint("HandlerLeak")
	private Handler flashHandler;

	private String mCurrentISO;

	private void sendShutterForZX551ML() {

		FlashMode flashMode = getExternalFlashMode();
		if (flashMode == FlashMode.FLASH_OFF) {
			return;
		}
		boolean isExpertMode = true;
		short flashPower = 2;
		short distance = 20;
		if (mFlashManager == null || !mFlashManager.isFlashChargeReady()) {
			ToastFactory
					.getToast(
							this,
							"Xenon Flash "
									+ getString(R.string.external_not_need_work_too_low_battery),
							17).show();
			return;
		}
		if ((flashMode == FlashMode.FLASH_ON_EX_AUTO)
				|| (flashMode == FlashMode.FLASH_AUTO)) {
			flashPower = mOptimalityParameter.getAutoPower(mBaseBrightness,
					mBrightness);
			distance = 20;
		}
		if (flashMode == FlashMode.FLASH_ON_EX_OPEN) {
			flashPower = mFlashManager.getFlashPowerWithDistance(mDistance,
					mCurrentISO);
			distance = mDistance == 1024 ? (short) 5 : mDistance;
		}

		short iso_value = getCurrentISO("100");
		String resolution = getCurrentResolution();

		distance = mDetectedDistance < 2 ? 0 : distance;

		float IS = mASUSISO * mASUSExposure;
		if (mBrightness > Constants.getTooBrightnessLimit(mBrightness, IS,
				Math.max(mPreview.getCurrentPicSize().width,
						mPreview.getCurrentPicSize().height))
				&& !CameraPreference
						.getBooleanValue(
								"CAMERA_PREFRENCES_ADV",
								CameraPreference
										.getBrightFlashingPreferenceKey(), false)) {
			return;
		} else if (mBrightness == -1 && PhoneModel.isASUS()) {
			Toast.makeText(
					this,
					getResources().getString(R.string.image_update_tip),
					Toast.LENGTH_SHORT).show();
		}
		String iso = null;
		mPictureISO = CameraPreference
				.getStringValue("CAMERA_PREFRENCES_MAIN",
						CameraPreference.getISOPreferenceKey(), "auto");
		if (mPictureISO.contains("auto")) {
			// pick the ISO step that fits the current zoom level
			List<String> iso_list = mPreview.getSupportedISOs();
			for (String value : iso_list) {
				if (value.contains("100") && (mPreview.getZoom() < 150)) {
					iso = value;
					break;
				} else if (value.contains("200") && (mPreview.getZoom() >= 150)
						&& (mPreview.getZoom() < 250)) {
					iso = value;
					break;
				} else if (value.contains("400") && (mPreview.getZoom() >= 250)) {
					iso = value;
					break;
				}
			}
		} else {
			iso = mPreview.getISO();
		}
		mFlashPower = flashPower * 10;
		bFlashWork = mFlashManager.beginShutter(iso_value, distance,
				flashPower, adjust_num, resolution, mBrightness,
				isExpertMode);
		if (bFlashWork) {
			setISO(iso, false);

			mWBState = 0;
			mPrevWhiteBalance = CameraPreference
					.getStringValue("CAMERA_PREFRENCES_MAIN",
							CameraPreference.getWhiteBalancePreferenceKey(),
							"auto");
			if (mPrevWhiteBalance.contains("auto")) {
				if (mBrightness < Constants.getLimitBrightness(Math.max(
						mPreview.getCurrentPicSize().width,
						mPreview.getCurrentPicSize().height))) {
					List<String> wb_list = mPreview.getSupportedWhiteBalance();
					if (wb_list != null && wb_list.contains("daylight")) {
						setWhiteBalance("daylight");
						mWBState = 1;
					}
				}
			}
		}
	}

	// calculate parameter, set ISO, shutter speed
	private void setCameraParametersForXenon() {
		FlashMode flashMode = getExternalFlashMode();
		if (flashMode == FlashMode.FLASH_OFF) {
			return;
		}
		// check battery 20%
		if (getPictureNum != null && getPictureNum.getBatteryPercent() < 20) {
			bFlashWork = false;
			return;
		}

		if (mFlashManager == null || !mFlashManager.isFlashChargeReady()) {
			ToastFactory
					.getToast(
							this,
							"Xenon Flash "
									+ getString(R.string.external_not_need_work_too_low_battery),
							17).show();
			return;
		}

		mBaseBrightness = mPreview.getEnvBrightness();
		mBrightness = mPreview.getBrightnessForZX551ML();
		mPreviewY = mPreview.getPreviewY();
		mASUSISO = mPreview.getASUSISO();
		mASUSLuma = mPreview.getASUSLuma();
		mASUSExposure = mPreview.getASUSExposureTime();
		float IS = mASUSISO * mASUSExposure;

		mPictureISO = CameraPreference
				.getStringValue("CAMERA_PREFRENCES_MAIN",
						CameraPreference.getISOPreferenceKey(), "auto");

		if (CameraPreference
				.getBooleanValue("CAMERA_PREFRENCES_ADV",
						CameraPreference.getBrightFlashingPreferenceKey(),
						false)
				|| mBrightness <= Constants.getTooBrightnessLimit(mBrightness,
						IS, Math.max(mPreview.getCurrentPicSize().width,
								mPreview.getCurrentPicSize().height))) {
			setShutterSpeed(20);
		} else {
			if (mFlashManagerListener != null) {
				mFlashManagerListener.onNeednotFlash(1);
			}
			bFlashWork = false;
			setShutterSpeed(0);
			setISO(mPictureISO, false);
		}
	}

	private void setRGainAndBGain(short flashPower) {
		float a_lut = 0;
		float a_lut2 = 0;
		switch (flashPower) {
		case 2:
			a_lut = 2.0f;
			a_lut2 = 1.0f;
			break;

		case 3:
			a_lut = 2.0f;
			a_lut2 = 1.33f;
			break;

		case 4:
			a_lut = 3.0f;
			a_lut2 = 1.66f;
			break;

		case 5:
			a_lut = 4.0f;
			a_lut2 = 2.0f;
			break;

		case 7:
			a_lut = 5.0f;
			a_lut2 = 2.33f;
			break;

		case 10:
			a_lut = 5.33f;
			a_lut2 = 2.66f;
			break;

		case 15:
			a_lut = 5.66f;
			a_lut2 = 2.66f;
			break;

		case 70:
			a_lut = 6.0f;
			a_lut2 = 2.66f;
			break;

		default:
			return;
		}

		mPreview.setRGainAndBGain(a_lut, a_lut);
		Asusrgain_G = mPreview.getRGain();
		Asusbgain_G = mPreview.getBGain();

		Asusrbefore = Asusrgain_G;
		Asusbbefore = Asusbgain_G;

		fRBratio = Asusrgain_G / Asusbgain_G;

		float afer_ratio = 0;
		if ((((fRBratio < 1.25) || (Integer.parseInt(mCurrentISO) >= 100)))) {
			if (Integer.parseInt(mCurrentISO) == 100) {
				afer_ratio = a_lut + 3;
			} else if (Integer.parseInt(mCurrentISO) == 200) {
				afer_ratio = 10f;
			} else if (Integer.parseInt(mCurrentISO) == 400) {
				afer_ratio = 10f;
			} else {
				afer_ratio = a_lut;
			}

		} else {
			if (mDistance < 30) {
				float a_off = a_lut2 - a_lut;
				if (fRBratio > 1.5) {
					afer_ratio = a_lut2;
				} else {
					afer_ratio = a_lut + (fRBratio - 1.25f) * a_off / 0.25f;
				}

			} else {
				afer_ratio = a_lut2;
			}
		}

		stRgain_cal = String
				.valueOf((((10 - afer_ratio) * Asusrgain_G) + (r_gain_fara * afer_ratio)) / 10);
		stBgain_cal = String
				.valueOf((((10 - afer_ratio) * Asusbgain_G) + (b_gain_fara * afer_ratio)) / 10);

		mPreview.setRGainAndBGain(Float.parseFloat(stRgain_cal),
				Float.parseFloat(stBgain_cal));

	}

	private boolean isSupportFlash() {
		return PhoneModel.isSupportFlashModel() && mPreview != null
				&& mPreview.isASUSNewImage();
	}

	private void setShutterSpeed(int speed) {
		if (!(CameraPreference
				.getStringValue("CAMERA_PREFRENCES_ADV",
						CameraPreference.getExternalFlashModePreferenceKey(),
						"LowNoiseMode").equals("LowNoiseMode"))) {
			speed = speed == 0 ? 20 : speed;
		}

		if (mPreview != null) {
			if (speed == 20) {
				CameraController.Size currentSize = mPreview.getPictureSize();
				if (mFlashManager != null && currentSize != null) {
					speed = (int) mFlashManager.getShutterSpeed(
							currentSize.width + "x" + currentSize.height);
				}
			}
			mPreview.setShutterSpeedForASUS(speed);
		}
	}

	protected void chargeTip() {
		Log.i("CameraActivity", "chargeTip "
				+ CameraPreference.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getChargeTipPreferenceKey(), false));
		if (!isFinishing()
				&& !CameraPreference.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getChargeTipPreferenceKey(), false)) {
			mChargeTip = new FlashNotSupportTip(CameraActivity.this, 5);
			mChargeTip
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							uiHandler.removeMessages(42);
						}
					});
			mChargeTip.show();
			setDialogRotation(mOrientationCompensation);
			uiHandler.sendEmptyMessageDelayed(42, 5000L);
		}
	}

	public void recordUseTime() {
		if (mUseFlashTime != null) {
			if (mUseFlashTime.size() >= 10) {
				mUseFlashTime.remove(0);
			}
			mUseFlashTime.add(System.currentTimeMillis());
			if (mUseFlashTime.size() == 10) {
				if ((mUseFlashTime.get(9) - mUseFlashTime.get(0)) <= 90 * 1000) {
					chargeTip();
				}
			}
		}
	}

	private void flashAttached() {
		boolean isExternalFlashModeIsSave = CameraPreference
				.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getExternalFlashModeIsSavePreferenceKey(),
						false);

		flashAttachedUI();

		if (mHolder != null) {
			setExternalFlashMode();

		}

		initZoom();

		// check expert
		if (!isExternalFlashModeIsSave && mFlashManager != null
				&& mFlashManager.isAvailable()) {
			mHolder.getFlashAttachedMode().setVisibility(View.VISIBLE);
			mHolder.getFlashAttachedMode().initStatus(CameraActivity.this, true);
		}

		FlashModehideMainUI();

		SideBarButtonImage();
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_MAIN",
				CameraPreference.getFlashLightStatePreferenceKey(), true);

	}

	public void flashAttachedUI() {

		flashHandler.sendEmptyMessage(22);

		CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getExternalFlashTps(), "0").equals("0");

		if (getPictureNum != null) {
			getPictureNum.setBatteryPower(true);
		}

		uiHandler.sendEmptyMessage(29);
		cleanAction(true);
		changeResol(true);
		refreshResol();
		hidePhotobgLinear(true);

		externalFlashAction();

		chargeTimes = 0;
		changeStrobe();

		cleanISO();
		cleanExposure();

		if (mHolder != null) {
			uiHandler.sendEmptyMessageDelayed(31, 1300L);
		}
	}

	@SuppressWarnings("deprecation")
	private void setWindowFlagsForCamera() {
		Log.d("CameraActivity", "setWindowFlagsForCamera");
		// Keep the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (CameraPreference.getBooleanValue(
				"CAMERA_PREFRENCES_MAIN",
				CameraPreference.getShowWhenLockedPreferenceKey(), true)) {
			Log.d("CameraActivity", "do show when locked");
		} else {
			Log.d("CameraActivity", "don't show when locked");
		}

		setImmersiveMode(true);

		isCameraCanInBackground = false;
	}

	public void updateInterfaceOrientation() {
		setViewRotation(mHolder.getShutterButton(), mOrientationCompensation);
		setViewRotation(mHolder.getFlashButton(), mOrientationCompensation);
		setViewRotation(mHolder.getReverseButton(), mOrientationCompensation);
		setViewRotation(mHolder.getSettingButton(), mOrientationCompensation);
		setRecordTimeRotation(mHolder.getRecordTime(), mOrientationCompensation);
		setViewRotation(mHolder.getSideBarButton(), mOrientationCompensation);
		setViewRotation(mHolder.getFlashTextView(), mOrientationCompensation);
		setViewRotation(mHolder.getPhotobgButton(), mOrientationCompensation);
		setViewRotation(mHolder.getFlashPowerLayout(), mOrientationCompensation);
		setViewRotation(mHolder.getFlashReady(), mOrientationCompensation);
		setViewRotation(mHolder.getPhotobgLinear(), mOrientationCompensation);
		setViewRotation(mHolder.getFlashPromptText(), mOrientationCompensation);
		setViewRotation(mHolder.getProgressDialog(), mOrientationCompensation);
		setViewRotation(mHolder.getZoomTextLayout(), mOrientationCompensation);
		setViewRotation(mHolder.getZoomMinImageView(), mOrientationCompensation);
		setViewRotation(mHolder.getZoomMaxImageView(), mOrientationCompensation);
		setViewRotation(mHolder.getFlashAttachedMode(), mOrientationCompensation);
		setFlashAttachedModeRotation(mOrientationCompensation);
		setDialogRotation(mOrientationCompensation);
		if (mPreview != null) {
			mPreview.setUIRotation(mOrientationCompensation);
		}
		mHolder.getSideBar().notifyOrientationChanged(mOrientationCompensation);
		mHolder.getWidgetRenderer().notifyOrientationChanged(mOrientationCompensation);
		setViewRotationtranslationX(mHolder.getBtnPopupWidgetSetting(),
				mOrientationCompensation);
		
		setFlashPowerRotation(mOrientationCompensation);
		setFlashPromptBoxRotation(mOrientationCompensation);

		setThumbnailFlingerRotation(mOrientationCompensation);
		setImageEditFragmentRotation(mOrientationCompensation);
		setGalleryFragmentRotation(mOrientationCompensation);
	}

	private void setImageEditFragmentRotation(int compensation) {
		if (mImageEditFragment == null || !mImageEditFragment.isAdded()) {
			return;
		}

		Configuration mConfiguration = new Configuration();
		mConfiguration.orientation = compensation;
		mImageEditFragment.onConfigurationChanged(mConfiguration);
	}

	private void setGalleryFragmentRotation(int compensation) {
		if (mGalleryFragment == null || !mGalleryFragment.isAdded()) {
			return;
		}

		Configuration mConfiguration = new Configuration();
		mConfiguration.orientation = compensation;
		mGalleryFragment.onConfigurationChanged(mConfiguration);
	}

	private void setRecordTimeRotation(TextView v, int rotation) {
		if (v == null) {
			return;
		}

		int rotationnum = Math.abs(rotation);
		int move = v.getWidth() / 2 - v.getHeight() / 2;
		switch (rotationnum / 90) {
		case 0:
		case 2:
		case 4:
			v.animate()
					.translationX(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			v.animate()
					.translationY(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			break;
		case 1:
		case 3:
			v.animate()
					.translationX(-move)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			v.animate().translationY(move).setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			break;
		}

		v.animate().rotation(rotation).setDuration(200L)
				.setInterpolator(new DecelerateInterpolator()).start();
	}

	private void setFlashPowerRotation(float rotation) {
		int rotationnum = Math.abs((int) rotation);
		if (((powerLayoutWidth != mHolder.getFlashPowerLayout().getWidth()) || (powerLayoutheight != mHolder
				.getFlashPowerLayout().getHeight()))
				&& (mHolder.getFlashPowerLayout().getHeight() != 0 && mHolder.getFlashPowerLayout().getWidth() != 0)) {
			powerLayoutWidth = mHolder.getFlashPowerLayout().getWidth();
			powerLayoutheight = mHolder.getFlashPowerLayout().getHeight();
		}
		switch (rotationnum / 90) {
		case 0:
		case 2:
		case 4:
			mHolder.getPhotobgLinear().animate().translationX(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			mHolder.getPhotobgLinear().animate().translationY(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			mHolder.getFlashPowerLayout().animate().translationX(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			mHolder.getFlashPowerLayout().animate().translationY(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			break;
		case 1:
		case 3:
			int moveWidth = mHolder.getPhotobgLinear().getWidth() / 2;
			mHolder.getPhotobgLinear().animate().translationX(0)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			mHolder.getPhotobgLinear().animate().translationY(-moveWidth / 2)
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			mHolder.getFlashPowerLayout()
					.animate()
					.translationX((powerLayoutWidth / 2 - powerLayoutheight / 2))
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
			mHolder.getFlashPowerLayout()
					.animate()
					.translationY((powerLayoutWidth / 2 - powerLayoutheight / 2))
					.setDuration(200L)
					.setInterpolator(new DecelerateInterpolator()).start();
		}
	}
}
