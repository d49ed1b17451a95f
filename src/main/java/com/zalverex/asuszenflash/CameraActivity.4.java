package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.base.OptimalityParameter;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.base.SoundManager;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ExifUtil;
import com.allavan.sciflycam.utils.Tools;
import com.allavan.sciflycam.utils.Util;
import com.talvevio.FlashManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint({"DefaultLocale", "NewApi"})
public class CameraActivity extends Activity implements
		ImageEditFragment.BtnClickListener,
		GalleryFragment.GalleryEventListener {

	private boolean isCreated = false;

	private boolean isSupportsAutoStabilise = false;

	private boolean isSupportsForceVideo4k = false;

	private boolean isCameraCanInBackground = false;

	private SensorManager mSensorManager = null;
	private Sensor mSensorAccelerometer = null;
	private Sensor mSensorMagnetic = null;
	private Sensor mLinearAcceleration = null;
	private Sensor mGyroscope = null;
	private LocationManager mLocationManager = null;

	private FlashManager mFlashManager = null;
	private FlashManagerListener mFlashManagerListener = null;

	private OptimalityParameter mOptimalityParameter = null;

	private Preview mPreview = null;

	private int mSelectedFlashRes = 3;

	public boolean is_test = false;

	private CameraHolder mHolder;

	private Intent mIntent;

	private FlashNotSupportTip mLongTimeTip;

	private FlashNotSupportTip mDistanceCloseTip;

	private FlashNotSupportTip mBrightnessTip;

	public int mWindowWidth;

	public int mWindowHeight;

	private int mOrientationCompensation = 0;

	private AudioManager mAudioManager;

	private ExposureCorrect mExposureCorrect = new ExposureCorrect();

	LockScreenBroadcastReceiver lockScreenBroadcastReceiver = null;

	private boolean mbFromThirdApp = false;

	private String mSoftVersion = "1.0.0";

	private ZoomSeekbarListener mZoomSeekbarListener = null;

	private boolean mBSecureCamera = false;

	private KeyguardManager mKeyguardManager = null;

	private int selectPostion = 0;

	private Uri mImageCaptureIntenUri = null;
	
	private boolean isPicCorrectDone = true;
	
	private String filePath = null;

	private BroadcastReceiver mHomeKeyEventReceiver;

	protected void updateLocalFile(int index, File file) {
		if (file != null) {
			if (isFromThirdApp()) {
				if(uiHandler != null) {
					uiHandler.sendEmptyMessage(45);
					uiHandler.sendEmptyMessage(44);
				}
			}
			isPicCorrectDone = false;
			uiHandler.sendEmptyMessageDelayed(41, 5000);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inPurgeable = true;
					String fPath = file.getAbsolutePath();
					Bitmap bitmap = BitmapFactory.decodeFile(fPath, options);
					if (bitmap != null && mExposureCorrect != null) {
						if (selectPostion != Constants.originalIndex) {
							mExposureCorrect.whitebalance_correct(bitmap,
									bitmap.getWidth(), bitmap.getHeight(),
									Constants.u[index],
									Constants.v[index],
									index < Constants.index
											&& index != Constants.originalIndex ? 2
											: 0);
						}
						try {
							String outPath = fPath.substring(0, fPath.length() - 4)
										+ "p" + ".jpg";
							File outFile = new File(outPath);
							OutputStream oStream = new FileOutputStream(outFile);
							if (oStream != null) {
								int quality = Integer.parseInt(CameraPreference.getStringValue(
										"CAMERA_PREFRENCES_ADV",
										CameraPreference.getQualityPreferenceKey(),
										"90"));
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										quality, oStream);
								oStream.flush();
								oStream.close();
								ExifUtil.copyExifData(file, outFile, null, getExifComment(),
										mExposureCorrect, index);
								file.delete();
								outFile.renameTo(new File(fPath));
								filePath = fPath;
								broadcastFile(file, true, false);
							} else {
								Log.e("CameraActivity", "open file fault: "
										+ file.getAbsolutePath());
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						bitmap.recycle();
					}
					if (isFromThirdApp()) {
						afterTakePictureFromThirdApp(RESULT_OK);
					} 

					uiHandler.removeMessages(41);
					uiHandler.sendEmptyMessageDelayed(41, 500);
				}
			};
			new Thread(runnable).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("CameraActivity", "onCreate");

		mIntent = getIntent();
		if (null != mIntent) {
			Bundle extras = mIntent.getExtras();
			if (extras != null) {
				mBSecureCamera = extras.getBoolean(
						"isSecureCamera", false);
			}
			mKeyguardManager = (KeyguardManager) getApplicationContext()
					.getSystemService(KEYGUARD_SERVICE);

			if (mBSecureCamera || mKeyguardManager.inKeyguardRestrictedInputMode()) {
				mBSecureCamera = true;
			}
		}

		isCreated = true;
		CameraApplication.getInstance().addActivity(this);
		CameraApplication.getInstance().setApkName(getApplicationName());
		Util.cleanMemory(getApplicationContext());
		 long time_s = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		if (mIntent != null) {
			String act = mIntent.getAction();
			if ("take_photo_from_third_app".equals(act)) {
				mbFromThirdApp = true;
				mImageCaptureIntenUri = null;
				Bundle myExtras = mIntent.getExtras();
				if (myExtras != null) {
					mImageCaptureIntenUri = (Uri) myExtras
							.getParcelable(MediaStore.EXTRA_OUTPUT);
				}
			}
		}

		registerReceiver(
				mHomeKeyEventReceiver,
				new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

		CameraPreference.initPreferences(getApplicationContext());

		
		CameraPreference.clearPreferences("CAMERA_PREFRENCES_MAIN");
		Tools.deleteDatabase(this);
		int runcount = CameraPreference.getIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getRunTimePreferenceKey(), 0);
		if (runcount == 0)
			uiHandler.sendEmptyMessage(36);
		CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getRunTimePreferenceKey(), runcount + 1);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		mWindowHeight = dm.heightPixels;

		SoundManager.getSingleton().preload(this);

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (activityManager.getLargeMemoryClass() >= 128) {
			isSupportsAutoStabilise = true;
		}
		Log.d("CameraActivity", "supports_auto_stabilise? " + isSupportsAutoStabilise);

		if (activityManager.getMemoryClass() >= 128
				|| activityManager.getLargeMemoryClass() >= 512) {
			isSupportsForceVideo4k = true;
		}
		Log.d("CameraActivity", "supports_force_video_4k? " + isSupportsForceVideo4k);

		setWindowFlagsForCamera();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			Log.d("CameraActivity", "found accelerometer");
			mSensorAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		} else {
			Log.d("CameraActivity", "no support for accelerometer");
		}
		if (mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			Log.d("CameraActivity", "found magnetic sensor");
			mSensorMagnetic = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		} else {
			Log.d("CameraActivity", "no support for magnetic sensor");
		}
		if (mSensorManager
				.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) {
			Log.d("CameraActivity", "found linear acceleration sensor");
			mLinearAcceleration = mSensorManager
					.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		} else {
			Log.d("CameraActivity", "no support for linear acceleration sensor");
		}
		if (mSensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
			Log.d("CameraActivity", "found rotation vector sensor");
			mGyroscope = mSensorManager
					.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		} else {
			Log.d("CameraActivity", "no support for rotation vector sensor");
		}

		openSensor();
		// init GPS
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		mSelectedFlashRes = CameraPreference.getIntValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getFlashModePreferenceKey(),
				3);
		if ((mSelectedFlashRes % 2) == 0) {
			mSelectedFlashRes = 3;
		}

		if (mFlashManager == null) {
			mFlashManager = FlashManager.getInstance(getApplicationContext());
		}

		mPreview = new Preview(this, savedInstanceState,
				new MyCallBackForFlash());
		mPreview.setHudFocusListener(new MainFocusListener());

		initView();
		
		mHolder.getMainView().addView(mPreview);
		if (mFlashManagerListener == null) {
			mFlashManagerListener = new FlashManagerListener();
		}

		if (mZoomSeekbarListener == null) {
			mZoomSeekbarListener = new ZoomSeekbarListener();
		}

		mOptimalityParameter = new OptimalityParameter();

		lockScreenBroadcastReceiver = new LockScreenBroadcastReceiver(
				mLockScreenListener);
		lockScreenBroadcastReceiver.registerScreenActionReceiver(this);

		try {
			mSoftVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		 Log.d("CameraActivity", "time for Activity startup: " + (System.currentTimeMillis()
		  - time_s));

	}

	protected void diatanceTooCloseTip() {
		if (!isFinishing()) {
			boolean shownSensitive = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getDistanceTooCloseTipPreferenceKey(),
					false);
			if (!shownSensitive) {
				mDistanceCloseTip = new FlashNotSupportTip(this,
						4);
				mDistanceCloseTip
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								uiHandler.removeMessages(
										40);
							}
						});
				mDistanceCloseTip.show();
				mDistanceCloseTip.setRotation(mOrientationCompensation);
				uiHandler.sendEmptyMessageDelayed(40,
						5000);
			}
		}
	}

	protected void tooBrightnessTip() {
		if (!isFinishing()) {
			boolean shownSensitive = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getTooBrightnessTipPreferenceKey(), false);
			if (!shownSensitive) {
				mBrightnessTip = new FlashNotSupportTip(this,
						6);
				mBrightnessTip.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								uiHandler.removeMessages(
										43);
							}
						});
				mBrightnessTip.show();
				mBrightnessTip.setRotation(mOrientationCompensation);
				uiHandler.sendEmptyMessageDelayed(43,
						5000);
			}
		}
	}

	protected void showInspireDialog() {
		InspireDialog mInspireDialog = new InspireDialog(this);
		mInspireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						boolean checked = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
								CameraPreference.getInspirePreferenceKey(),
								false);
						if (checked) {
							Log.i("CameraActivity", "GoogleAnalytics start");
						}
					}
				});
		if (!isFinishing())
			mInspireDialog.show();
	}

	protected void checkSupport() {
		int type = -1;
		if (mFlashManager != null && mFlashManager.checkSupport()) {
			if ((mPreview != null && !mPreview.isASUSNewImage())
					|| (mFlashManager != null && !mFlashManager
							.checkUpgrade())) {
				boolean shown = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
						CameraPreference.getImageUpdateTipPreferenceKey(),
						false);
				if (!shown) {
					type = 0;
				}
			} else {
				boolean shownLongTime = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
						CameraPreference.getLongTimeNoUseTipPreferenceKey(),
						false);
				if (!shownLongTime) {
					type = 2;
				}
			}
		} else {
			boolean shownNoSupport = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getModelNotSupportTipPreferenceKey(),
					false);
			if (!shownNoSupport) {
				type = 1;
			}
		}
		if (type != -1) {
			if (!isFinishing()) {
				mLongTimeTip = new FlashNotSupportTip(this, type);
				mLongTimeTip.show();
				mLongTimeTip.setRotation(mOrientationCompensation);
			}
		}
	}

	protected void showErrorTip() {
		Toast.makeText(this, this.getResources().getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
	}
	
	protected void checkSpaceLeft() {
		if (Tools.isAvaiableSpace(50) == false) {
			Toast.makeText(this, this.getResources().getString(R.string.no_space), Toast.LENGTH_SHORT).show();
		}
	}

	private void initPreviewVar() {
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getExpertModePreferenceKey(), true);
		if (mPreview != null) {
			long time_s = System.currentTimeMillis();
			mPreview.setHandler(uiHandler);
			mPreview.setDisplaySize(mWindowWidth, mWindowHeight);
			mPreview.setCameraInBackground(isCameraCanInBackground);
			mPreview.setTest(is_test);
			String flash_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
					CameraPreference.getFlashPreferenceKey(getPreview().getCameraId()),
					"flash_auto");
			mPreview.setFlashMode(flash_value);
			mPreview.setPhotoResolutionSize(getPreview().getCameraId());
			String video_quality_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getVideoQualityPreferenceKey(getPreview().getCameraId()),
					"Quality_480P");
			setVideoQuality(video_quality_value, getPreview().getCameraId());
			String color_effect_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
					CameraPreference.getColorEffectPreferenceKey(),
					Camera.Parameters.EFFECT_NONE);
			mPreview.setColorEffect(color_effect_value);
			String scene_mode_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
					CameraPreference.getSceneModePreferenceKey(),
					Camera.Parameters.SCENE_MODE_AUTO);
			mPreview.setSceneMode(scene_mode_value);
				if (CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
						CameraPreference.getSceneModePreferenceKey(),
						Camera.Parameters.SCENE_MODE_AUTO).equals(
						Camera.Parameters.SCENE_MODE_AUTO)) {
					String white_balances_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
							CameraPreference.getWhiteBalancePreferenceKey(),
							Camera.Parameters.WHITE_BALANCE_AUTO);
					mPreview.setWhiteBalance(white_balances_value, false);
					String iso_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
							CameraPreference.getISOPreferenceKey(), "auto");
					mPreview.setISO(iso_value);
					String exposure_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
							CameraPreference.getExposurePreferenceKey(), "0");
					mPreview.setExposureCompensation(exposure_value);
				}

			String quality_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getQualityPreferenceKey(), "90");
			mPreview.setImageQuality(quality_value);
			boolean location_value = CameraPreference.getBooleanValue(
					"CAMERA_PREFRENCES_MAIN",
					CameraPreference.getLocationPreferenceKey(), false);
			mPreview.setStoreLocation(location_value);
			String grid_value = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getShowGridPreferenceKey(),
					"preference_grid_none");
			mPreview.setPreviewShowGrid(grid_value);
			String sBurst = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getBurstModePreferenceKey(), "1");
			mPreview.setBrustMode(sBurst);
			boolean sound_mute_value = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getMuteSoundPreferenceKey(), false);
			mPreview.setMuteSound(sound_mute_value);
			boolean sTakeWithoutFocus = CameraPreference.getBooleanValue(
					"CAMERA_PREFRENCES_ADV",
					CameraPreference.getTakeWithNoFocusPreferenceKey(), false);
			mPreview.setAllowTakeWithoutFocus(sTakeWithoutFocus);
			int sStaticTime = CameraPreference.getIntValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getPictureStaticTimePreferenceKey(), 0);
			mPreview.setPictureStaticTime(sStaticTime);
			String sAntibanding = CameraPreference.getStringValue(
					"CAMERA_PREFRENCES_ADV",
					CameraPreference.getAntibandingPreferenceKey(),
					Camera.Parameters.ANTIBANDING_AUTO);
			mPreview.setAntibanding(sAntibanding);
			setPhotoTimeDelay(CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getTimerPreferenceKey(), "0"));
			setBrustMode(CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getBurstModePreferenceKey(), "1"));
			setFaceDetect(CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getFaceDetectionPreferenceKey(), false));
			Log.d("CameraActivity", "time to initPreviewVar: " + (System.currentTimeMillis() - time_s));
		}
	}
	
	private void setVideoQuality(String value, int cameraId) {
		if (mPreview != null && value != null) {
			mPreview.setVideoQuality(value, cameraId);
		}
	}
}
