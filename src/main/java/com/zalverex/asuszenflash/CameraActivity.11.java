package com.zalverex.asuszenflash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.talvevio.FlashManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
	GalleryFragment.GalleryEventListener {
	private enum FlashMode {
		FLASH_OFF,
		FLASH_AUTO,
		FLASH_ON_EX_AUTO,
		FLASH_ON_EX_OPEN
	}

	// tip dialogs
	private FlashNotSupportTip mBrightnessTip;
	private FlashNotSupportTip mChargeTip;
	private FunctionTipDialog mColorPreviewTip;
	private FlashNotSupportTip mDistanceCloseTip;
	private FlashExceptionDialog mFlashExceptionDialog;
	private FlashNotSupportTip mLongTimeTip;

	// last taken picture file
	private File mFile;

	// current thumbnail bitmap
	private Bitmap thumbnail = null;
	// zen flash manager, controls hardware flash
	private FlashManager mFlashManager = null;
	// root preview
	private Preview mPreview = null;
	// external flash ready flag
	private boolean bFlashWork = false;
	// selected flash mode
	private int mSelectedFlashRes = 3;
	// white balance correction
	private ExposureCorrect mExposureCorrect = new ExposureCorrect();
	// last flash power level
	private short mDistance = 20;

	// from third app flag
	private boolean mbFromThirdApp = false;
	// secure camera flag
	private boolean mBSecureCamera = false;
	// wake lock
	private PowerManager.WakeLock mWakeLock = null;
	// lightup the screen
	private boolean mBAlreadyTurnOnScreen = false;
	// key guard manager
	private KeyguardManager mKeyguardManager = null;

	// selected color correction index
	private int selectPostion = 0;
	private boolean mBNeedSavePic = false;
	// image edit in progress flag
	private boolean mBImageEdit = false;

	// output uri requested by the calling app
	private Uri mImageCaptureIntenUri = null;

	public boolean isFromThirdApp() {
	    return  ((mIntent != null && "take_photo_from_third_app".equals(mIntent
				.getAction())) || mbFromThirdApp) && mImageCaptureIntenUri != null;
	}

	// after take pic from third app flag
	private boolean mBAfterTakePictureFromThirdApp;

	private String mCurrentISO;
	private boolean mBHasCameraPermission;
	private boolean mBHasStoragePermission;
	private boolean mBNeedFlashAttached;

	private void afterTakePictureFromThirdApp(int resultCode) {
		mBAfterTakePictureFromThirdApp = true;
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(45);
		}
		if (mFlashManager != null) {
			mFlashManager.stopCharge();
			mFlashManager.release();
			mFlashManager.setListener(null);
			mFlashManager = null;
		}

		if (resultCode == RESULT_OK) {
			uiHandler.sendEmptyMessage(44);
			if (mPreview != null
					&& mPreview.getImageCaptureIntentUri() == null
					&& mImageCaptureIntenUri != null) {

				Bitmap bitmap = CameraApplication.getInstance()
						.getOriginalBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = CameraApplication.getInstance()
							.getThumbnailBitmap();
				}

				if ((bitmap == null || bitmap.isRecycled()) && mFile != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inPurgeable = true;
					String old_file_path = mFile.getAbsolutePath();
					bitmap = BitmapFactory.decodeFile(old_file_path, options);
				}
				Log.i("CameraActivity", "bitmap : "
						+ (bitmap != null ? String.valueOf(bitmap.isRecycled()) : "null"));
				if (bitmap != null && !bitmap.isRecycled()) {
					if (bFlashWork && mExposureCorrect != null
							&& selectPostion != Constants.originalIndex) {

						mExposureCorrect
								.whitebalance_correct(
										bitmap,
										bitmap.getWidth(),
										bitmap.getHeight(),
										Constants.u[selectPostion],
										Constants.v[selectPostion],
										(selectPostion < Constants.index && selectPostion != Constants.originalIndex) ? 2
												: 0);
					}

					OutputStream outputStream = null;
					try {
						outputStream = getContentResolver().openOutputStream(
								mImageCaptureIntenUri);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
						outputStream = null;
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {

						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		setResultCode(resultCode);
		CameraApplication.getInstance().removeActivity(this);
		finish();
	}

	private CameraHolder mHolder;
	private Intent mIntent;

	public void clickExpertModeButton() {

		startSetting();
	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(38);
			}
		}

	}

	private Timer mTimer;
	private MyTimerTask mTimerTask;

	// fires the long-time-no-use message after ten minutes
	private void initTimer() {
		if (mTimer == null) {
			mTimer = new Timer(true);
		}
		mTimerTask = new MyTimerTask();
		mTimer.schedule(mTimerTask, 600000L);
	}

	private void cleanTimer() {
		if (mTimerTask != null && mTimer != null) {
			mTimerTask.cancel();
			mTimer.purge();
		}
	}

	private boolean isNeedLongTimeNoUseTip() {
		return !isFinishing() && mFlashManager != null
				&& mFlashManager.isAvailable();
	}

	@Override
	public void onUserInteraction() {
		Log.i("CameraActivity", "onUserInteraction");
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(39);
		}
	}

	public void setShutterSpeedForNightMode() {
		if (CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getExternalFlashModePreferenceKey(),
				"LowNoiseMode").equals("NightBacklightMode")
				&& mFlashManager != null && mFlashManager.isAvailable()) {
			setShutterSpeed(20);
		} else {
			mPreview.setShutterSpeedForASUS(0);
		}
	}

	public void setExternalFlashMode() {
		if (CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getExternalFlashModePreferenceKey(),
				"LowNoiseMode").equals("LowNoiseMode")) {
			cleanISO();
			setISOChangePowerSeeBar("100");
			setShutterSpeed(0);
		} else {
			ISOSeekBarIsVisible(true);
			setShutterSpeed(20);
		}
		hideMainControl(0);
	}

	// hands over to the system camera app and closes this app
	public void setSmartFlashMode() {
		try {
			Intent intent = new Intent();
			if (mBSecureCamera) {
				intent.setAction("com.teltario.camera.action.STILL_IMAGE_BACK_CAMERA_SECURE");
			} else {
				intent.setClassName("com.teltario.camera",
						"com.teltario.camera.CameraApp");
			}
			Bundle bundle = new Bundle();
			bundle.putString("source", "ZenFlash");
			intent.putExtras(bundle);
			startActivity(intent);
			if (mPreview != null) {
				mPreview.releaseCamera();
			}
			CameraApplication.getInstance().exit();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void ISOSeekBarIsVisible(boolean isISO) {
		if (isISO && getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN
				&& mFlashManager != null && mFlashManager.isAvailable()
				&& mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE
				&& mHolder.getFlashAttachedMode().getVisibility() != View.VISIBLE) {
			if (CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getExternalFlashModePreferenceKey(),
					"LowNoiseMode").equals("NightBacklightMode")) {
				mHolder.getISOSeekbarView().setVisibility(View.VISIBLE);
				mHolder.getISOSeekbarView().setISOSeekbarNum();
			} else {
				mHolder.getISOSeekbarView().setVisibility(View.GONE);
			}
		} else {
			mHolder.getISOSeekbarView().setVisibility(View.GONE);
		}
	}

	public void SideBarButtonImage() {
		if (mFlashManager != null && mFlashManager.isAvailable()) {
			if (mHolder.getFlashAttachedMode().getVisibility() != View.VISIBLE) {
				mHolder.getSideBarButton().setImageResource(R.drawable.btn_set);
			} else {
				mHolder.getSideBarButton().setImageResource(
						R.drawable.btn_set_press);
			}
		} else {
			mHolder.getSideBarButton().setImageResource(
					R.drawable.btn_set_normal);
		}
	}

	// adapts the flash power seek bar range to the given ISO
	public void setISOChangePowerSeeBar(String string) {
		if (mHolder != null) {
			mCurrentISO = string;
			int OldFlashPower = getFlashPower();
			mDistance = (short) OldFlashPower;
			if (string.equals("50")) {
				mHolder.getFlashPower().setISOChangeFlashPower(0.5F, 1.5F, 5);
				mHolder.getFlashPower().setProgressNum(
						FlashPowerSeekBarNum(string, 15, 5, OldFlashPower));
			} else if (string.equals("100")) {
				mHolder.getFlashPower().setISOChangeFlashPower(0.5F, 2.5F, 5);
				mHolder.getFlashPower().setProgressNum(
						FlashPowerSeekBarNum(string, 25, 5, OldFlashPower));
			} else if (string.equals("200")) {
				mHolder.getFlashPower().setISOChangeFlashPower(1.0F, 3.5F, 5);
				mHolder.getFlashPower().setProgressNum(
						FlashPowerSeekBarNum(string, 35, 10, OldFlashPower));
			} else if (string.equals("400")) {
				mHolder.getFlashPower().setISOChangeFlashPower(1.0F, 4.0F, 5);
				mHolder.getFlashPower().setProgressNum(
						FlashPowerSeekBarNum(string, 40, 10, OldFlashPower));
			}
		}
	}

	// clamps the old flash power into [StratFlashPower, EndFlashPower]
	public int FlashPowerSeekBarNum(String value, int EndFlashPower,
			int StratFlashPower, int oldFlashPower) {
		int ISOSeekbarNum;
		if (oldFlashPower > EndFlashPower) {
			ISOSeekbarNum = EndFlashPower;
		} else if (oldFlashPower < StratFlashPower) {
			ISOSeekbarNum = StratFlashPower;
		} else {
			ISOSeekbarNum = oldFlashPower;
		}
		return ISOSeekbarNum;
	}

	private String getCurrentRatio() {
		String defRes = CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference
						.getResolutionPreferenceBackKey(
								getPreview()
										.getCameraId()),
				CameraPreference.IMAGE_SCALE_DEFAULT);

		String s = "16:9";
		if (defRes != null && defRes.length() > 0) {
			// 2448x3264(4:3)
			int index = defRes.indexOf("(");
			// 4:3
			s = defRes.substring(index + 1, defRes.length() - 1);
		}
		return s;
	}

	private boolean isAccord(int width, int height) {
		boolean accord = false;
		String ratio = getCurrentRatio();
		if (ratio != null && ratio.length() > 0) {
			// 4:3
			int index = ratio.indexOf(":");
			int ratioWidth = 0;
			int ratioheight = 0;
			try {
				ratioWidth = Integer.parseInt(ratio.substring(0, index));
				ratioheight = Integer.parseInt(ratio.substring(index + 1,
						ratio.length()));
			} catch (Exception e) {
				Log.d("CameraActivity", e.toString());
			}

			accord = (width * ratioheight == height * ratioWidth) ? true : false;
		}
		return accord;
	}

	@SuppressLint("DefaultLocale")
	private void changeResol(boolean state) {

		if (mFlashManager == null) {
			return;
		}
		String[] resolutions = getSupportResolution();
		if (resolutions == null || isFrontCamera()) {
			return;
		}
		int n = resolutions.length;
		if (n > 0) {
			int resolMaxWidth = 0, resolMaxHeight = 0;
			for (int i = n - 1; i >= 0; i--) {
				String s = resolutions[i];
				if (s != null && s.length() > 0) {
					if (s.equals("ALL"))
						return;
					s = s.toString().replaceAll(" ", "").toLowerCase();
					int index = s.indexOf("x");
					if (index < 0)
						continue;

					int width = Integer.parseInt(s.substring(0, index));
					int height = Integer.parseInt(s.substring(index + 1,
							s.length()));
					if (i == n - 1) {
						resolMaxWidth = width;
						resolMaxHeight = height;
					}
					if ((mFlashManager.isAvailable() || state)
							&& checkResol(width, height)
							&& isAccord(width, height)) {
						setStringValuePhotoRate(false, getPreview()
								.getCameraId(),
								ImageTools.getPictureSize(width,
										height));
						getPreview().setPhotoResolutionSize(0);
						return;
					}
				}
			}
			if (checkResol(resolMaxWidth, resolMaxHeight)) {
				setStringValuePhotoRate(
						false,
						getPreview().getCameraId(),
						ImageTools.getPictureSize(resolMaxWidth,
								resolMaxHeight));
				getPreview().setPhotoResolutionSize(0);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Log.i("CameraActivity", "onNewIntent : " + intent);
		if (intent != null
				&& "take_photo_from_third_app".equals(intent.getAction())) {
			mIntent = intent;
			mbFromThirdApp = true;
			mImageCaptureIntenUri = null;

			Bundle myExtras = mIntent.getExtras();
			if (myExtras != null) {
				mImageCaptureIntenUri = myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
			}
		}

		mKeyguardManager = (KeyguardManager)
				getApplicationContext().getSystemService(KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mBSecureCamera = true;
		}

		mSelectedFlashRes = CameraPreference.getIntValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getFlashModePreferenceKey(),
				3);
		if (mSelectedFlashRes % 2 == 0) {
			mSelectedFlashRes = 3;
		}

		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(
					UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (FlashManager.isInstance()) {
					FlashManager.getInstance(this)
							.requestDevicePermission(device);
				}
			}
		}

		super.onNewIntent(intent);
	}

	// applies the night backlight ISO, optionally saving it to the preferences
	public void setNightBacklightISO(String iso, boolean save) {
		if (mPreview != null && iso != null && mFlashManager != null
				&& mFlashManager.isAvailable()) {

			mPreview.setISO(iso);
			if (iso.equals(mPreview.getISO())) {
			} else {
				if (PhoneModel.isS5()) {
					try {
						mPreview.setISO(iso);
						Thread.sleep(300);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					mPreview.setISO(iso);
				}

			}

			if (save) {
				CameraPreference.setStringValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getNightBacklightISOPreferenceKey(),
						iso);
				CameraPreference.setStringValue(
						"CAMERA_PREFRENCES_MAIN",
						CameraPreference.getISOPreferenceKey(), iso);

			}
		}
	}

	private void setDialogRotation(int degrees) {
		if (mLongTimeTip != null && mLongTimeTip.isShowing()) {
			mLongTimeTip.rotation(degrees);
		}
		if (mDistanceCloseTip != null && mDistanceCloseTip.isShowing()) {
			mDistanceCloseTip.rotation(degrees);
		}
		if (mBrightnessTip != null && mBrightnessTip.isShowing()) {
			mBrightnessTip.rotation(degrees);
		}
		if (mFlashExceptionDialog != null && mFlashExceptionDialog.isShowing()) {
			mFlashExceptionDialog.rotation(degrees);
		}
		if (mChargeTip != null && mChargeTip.isShowing()) {
			mChargeTip.rotation(degrees);
		}

		if (mColorPreviewTip != null && mColorPreviewTip.isShowing()) {
			mColorPreviewTip.rotation(degrees);
		}

	}

	private void screenBright() {
		PowerManager mPowerManager = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		if (mKeyguardManager != null
				&& !mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mBSecureCamera = false;
		}
		CameraActivity.this.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		if (!mBAlreadyTurnOnScreen) {
			if (mWakeLock == null) {
				mWakeLock = mPowerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"ZenFlashPlugIn");
			}

			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire(500);
			}
		}
	}

	@SuppressLint("InlinedApi")

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int result = 0; result < permissions.length; result++) {
			if (grantResults[result] == PackageManager.PERMISSION_GRANTED) {

				if (permissions[result].equals(Manifest.permission.CAMERA)) {
					mBHasCameraPermission = true;
				}

				if (permissions[result].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					mBHasStoragePermission = true;
				}
			} else {

				if (permissions[result].equals(Manifest.permission.CAMERA)) {
					mBHasCameraPermission = false;
				}

				if (permissions[result].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					mBHasStoragePermission = false;
				}
			}
		}

		Log.i("CameraActivity", "mBHasCameraPermission: " + mBHasCameraPermission + " "
				+ mBHasStoragePermission);

		if ((mBHasCameraPermission && mBHasStoragePermission)) {
			if (PhoneModel.isSpecialPhone() && mFlashManager != null
					&& mFlashManager.isAvailableForSpecialPhone()
					&& !mFlashManager.isQueryDatabaseDone()) {
				flashAttached();
			}

			if (null != mHolder && mFlashManager != null
					&& mFlashManager.isAvailable()) {
				flashAttached();
			}
			uiHandler.sendEmptyMessage(53);
		}

	}

	protected void checkSelfPermission() {

		boolean storagePermission = false;
		boolean cameraPermission = false;
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			storagePermission = true;
		}

		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

			cameraPermission = true;
		}

		if (!storagePermission || !cameraPermission) {
			finish();
		} else {

			if (null != mHolder && mFlashManager != null
					&& mFlashManager.isAvailable()) {
				mBNeedFlashAttached = true;
			}

			if (mPreview != null) {
				Log.i("CameraActivity", "reopen ");
				mPreview.onResume();
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (mPreview != null) {
				mPreview.onPause();
				mPreview.onResume();
			}

		}

	}

	@Override
	public void onSureClick(int selectPo) {

		if (null != mFragmentManager) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.remove(mImageEditFragment);
			mFragmentTransaction.commit();
			backFromImageEdit(true, selectPo);
		}
	}

	@Override
	public void onCancelClick() {

		if (null != mFragmentManager) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.remove(mImageEditFragment);
			mFragmentTransaction.commit();
			backFromImageEdit(false, 0);
		}

	}

	private FragmentManager mFragmentManager;
	private ImageEditFragment mImageEditFragment;

	private FragmentTransaction mFragmentTransaction;

	private void backFromImageEdit(boolean dis, int selectPo) {
		if (null != mHolder) {
			mHolder.setScreenBlack(false);
		}
		mBImageEdit = false;
		if (dis) {
			mBNeedSavePic = true;
			selectPostion = selectPo;

			Log.i("CameraActivity", "editImage : " + selectPostion);
			updateLocalFile(selectPostion, mFile);

			if (mExposureCorrect != null) {
				Bitmap bmp = null;
				if (CameraApplication.getInstance().getOriginalBitmap() != null
						&& CameraApplication.getInstance().getThumbnailBitmap() != null) {

					if (!CameraApplication.getInstance().getOriginalBitmap()
							.isRecycled()) {
						bmp = ImageTools
								.zoomImage(
										CameraApplication.getInstance()
												.getOriginalBitmap(),
										CameraApplication.getInstance()
												.getThumbnailBitmap()
												.getWidth(),
										CameraApplication.getInstance()
												.getThumbnailBitmap()
												.getHeight());
					} else {
						if (!CameraApplication.getInstance()
								.getThumbnailBitmap().isRecycled()) {
							bmp = CameraApplication.getInstance()
									.getThumbnailBitmap();
						}
					}
				}
				if (null != bmp) {
					mExposureCorrect.whitebalance_correct(bmp,
							bmp.getWidth(),
							bmp.getHeight(),
							Constants.u[selectPostion],
							Constants.v[selectPostion],
							(selectPostion < Constants.index && selectPostion != Constants.originalIndex) ? 2
									: 0);

					updateGalleryIconToBitmap(bmp);
				}
			}

		} else {
			mBNeedSavePic = false;
			if (mFile != null && mFile.exists()) {
				mFile.delete();
			}

			updateGalleryIcon();
			if (isFromThirdApp()) {
				afterTakePictureFromThirdApp(RESULT_CANCELED);
			}
		}
	}
}
