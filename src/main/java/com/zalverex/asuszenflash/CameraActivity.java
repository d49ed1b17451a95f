package com.zalverex.asuszenflash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.base.OptimalityParameter;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.base.SoundManager;
import com.allavan.sciflycam.guide.WelcomeActivity;
import com.allavan.sciflycam.setting.CameraSettingActivity;
import com.allavan.sciflycam.ui.ExternalFlash;
import com.allavan.sciflycam.ui.FlashExternalButton;
import com.allavan.sciflycam.ui.ShutterBlackClothView;
import com.allavan.sciflycam.ui.ThumbnailFlinger;
import com.allavan.sciflycam.ui.ZoomSeekbar;
import com.allavan.sciflycam.ui.imageview.detector.OnScreenOrientationChangeListener;
import com.allavan.sciflycam.ui.imageview.detector.ScreenOrientationDetector;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ExifUtil;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.ToastFactory;
import com.allavan.sciflycam.utils.Tools;
import com.allavan.sciflycam.utils.Util;
import com.allavan.sciflycam.widgets.WidgetHelp;
import com.talvevio.FlashManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * The main Camera Activity, which contains most core functionality in the
 * camera app
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
        GalleryFragment.GalleryEventListener {
    private static final String TAG = "CameraActivity";

    // These values index mFlashOptions, are stored under the flash mode preference, and are mapped
    // to FlashMode by getExternalFlashMode. Their order must match R.array.external_flash_values
    // and FLASH_IMAGE_RESOURCES.
    private static final int FLASH_MODE_AUTO = 0,
    FLASH_MODE_OFF = 1, FLASH_MODE_AUTO_POWER = 2, FLASH_MODE_MANUAL_POWER = 3;

    public static final int CAMERA_MODE_PHOTO = 1, CAMERA_MODE_VIDEO = 2,
            CAMERA_MODE_PANO = 3;

    // Distance passed to beginShutter in the auto power modes. It is also the start value of
    // mDistance.
    private static final short AUTO_STATUS_DEFAULT_DISTANCE = 20;

    // Each array is indexed in step with the same positions of R.array.flash_values or
    // external_flash_values in initFlashImagebyCamera and updateFlash. Changing the order here
    // without changing the resource arrays would pair a mode with the wrong icon.
    private static final int[] LED_PHOTO_IMAGE_RESOURCES = new int[] { // LED
    R.drawable.btn_control_flash_auto, // Auto LED
            R.drawable.btn_control_flash_close, // Close LED
            R.drawable.btn_control_flash_open // Open LED
    }, LED_PHOTO_IMAGE_RESOURCES_UN = new int[] { // LED
            R.drawable.btn_control_flash_auto_un, // Auto LED
            R.drawable.btn_control_flash_close_un, // Close LED
            R.drawable.btn_control_flash_open_un // Open LED
    }, FLASH_IMAGE_RESOURCES = new int[] { // Flash
            R.drawable.btn_flash_auto, // Auto Flash
            R.drawable.btn_flash_off, // Close Flash
            R.drawable.btn_flash_on_auto, // Open Auto Flash
            R.drawable.btn_flash_on_open // Open Flash
    };

    // 600000 ms is ten minutes. It is the idle time before MyTimerTask posts message 38.
    private static final long NO_USE_TIME = 600000; // (1000*60*10)

    // Index 0 is paired with flashValues[1] and index 1 with flashValues[3] in
    // initFlashImagebyCamera. Video offers only off and the continuous light.
    private static final int[] LED_VIDEO_IMAGE_RESOURCES = new int[] { // LED
    R.drawable.btn_control_flash_close, // Close LED
            R.drawable.btn_control_flash_open // Open LED
    };

    private AudioManager mAudioManager;

    private Handler mHandler;

    private Bitmap thumbnail = null;

    private boolean firstRun = false;

    private boolean isCreated = false;

    private boolean isSupportsAutoStabilise = false;

    private boolean isSupportsForceVideo4k = false;

    private boolean isCameraCanInBackground = false;

    private FragmentTransaction mFragmentTransaction;

    private FragmentManager mFragmentManager;

    private PictureListFragment mGalleryFragment;

    private Intent mIntent;

    private File mFile;

    private RelativeLayout image_edit;

    private ImageEditFragment mImageEditFragment;

    private SensorManager mSensorManager = null;

    private Sensor mSensorAccelerometer = null, mSensorMagnetic = null,
            mLinearAcceleration = null, mGyroscope = null;

    private LocationManager mLocationManager = null;

    private FlashManager mFlashManager = null;
    private FlashManagerListener mFlashManagerListener = null;

    private OptimalityParameter mOptimalityParameter = null;

    private Preview mPreview = null;

    public boolean failed_to_scan = false;

    // Gains read before the flash shot. They are written into the EXIF comment.
    public float Asusrbefore, Asusbbefore, Asusrgain_G, Asusbgain_G;

    private boolean bFlashWork = false;

    private GetPictureNum getPictureNum = null;

    public boolean mBpictureIsExit;

    // camera parameters
    private String mPrevWhiteBalance = "auto";

    private int ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;

    public String stRgain_cal = null;

    public String stBgain_cal = null;

    public float fRBratio = 0;

    // Gain targets blended into the measured R and B gains in setRGainAndBGain. A blend ratio of
    // 10 sets the gains to exactly these values.
    private float r_gain_fara = (float) 0.6582;

    private float b_gain_fara = (float) 0.7215;

    private List<FlashOption> mVideoLEDOptions = null;

    private int mSelectedVideoLEDRes = 0;

    private List<FlashOption> mLEDOptions = null;

    // Overwritten from preferences in onCreate, onNewIntent and changeStrobe.
    private int mSelectedFlashRes = FLASH_MODE_MANUAL_POWER;

    private List<FlashOption> mFlashOptions = null;

    private int mSelectedPhotoLEDRes = 0;

    private int mCameraMode = CAMERA_MODE_PHOTO;

    public boolean is_test = false;

    public Bitmap gallery_bitmap = null;

    private String mLastPicName = null;

    private String mPictureISO = "auto";

    private int mOrientation = -1;

    private int mOrientationCompensation = 0;

    private ExternalFlash flinger;

    private ThumbnailFlinger mThumbnailFlinger;

    private ScreenOrientationDetector mOrientationDetector;

    private CameraOrientationEventListener mOrientationListener;

    private RequestPermissionDialog mRequestPermissionDialog;

    private ExposureCorrect mExposureCorrect = new ExposureCorrect();

    // Holds the power seek bar progress (SeekCircleChange and setISOChangePowerSeeBar write it),
    // read as a distance in manual power mode. A value of 1024 is sent as 5, and values above 10
    // switch focus to infinity for a flash shot.
    private short mDistance = AUTO_STATUS_DEFAULT_DISTANCE;

    private int mDetectedDistance = 0;

    private boolean mbFromThirdApp = false;

    private ZoomSeekbarListener mZoomSeekbarListener = null;

    private int mZoomFactor = 0;

    private boolean mBCameraOpenDone = false;

    // Pairs a flash value string with its icon. The value goes to setFlashMode and the icon to the
    // flash button.
    private class FlashOption {
        FlashOption(int imageRes, String value) {
            this.setValue(value);
            this.setImageRes(imageRes);
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String mValue) {
            this.mValue = mValue;
        }

        public int getImageRes() {
            return mImageRes;
        }

        public void setImageRes(int mImageRes) {
            this.mImageRes = mImageRes;
        }

        private String mValue;

        private int mImageRes;
    }

    // Periodically posts message 38 to the UI handler
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(38);
            }
        }
    }

    private CameraHolder mHolder;

    private int mFlashPower;

    private long mStartRecordingTime;

    private FlashNotSupportTip mBrightnessTip;

    private FlashNotSupportTip mDistanceCloseTip;

    private FlashNotSupportTip mLongTimeTip;

    private FlashNotSupportTip mChargeTip;

    private FunctionTipDialog mColorPreviewTip;

    private boolean mNeedRefresh = false;

    private boolean mNeedRefreshEffects = false;

    private boolean mNeedRefreshScenes = false;

    private FlashExceptionDialog mFlashExceptionDialog;

    public int PopupSettingNum = -1;

    private LocationListener locationListener = null;

    // Default only; initPowerData and getFlashPower replace it from preferences.
    public short Flash_power_num = 50;

    public byte adjust_num = 0;

    private ArrayList<CameraController.Size> mSupportedPictureSize = new ArrayList<CameraController.Size>();

    private ArrayList<String> mPictureSize = new ArrayList<String>();

    private ArrayList<String> mAllPictureSize = new ArrayList<String>();

    LockScreenBroadcastReceiver lockScreenBroadcastReceiver = null;

    private MyTimerTask mTimerTask;

    private Timer mTimer;

    public int mWindowWidth;

    public int mWindowHeight;

    private ImageView black_background;

    private int mBrightness = 0;

    private int mBaseBrightness = 0;

    private int mPreviewY = 0;

    private int mColorTemp = 0;

    // Reserved flag.
    private boolean flashModeIsCheck = false;

    private String mSoftVersion = "1.0.0";

    private FrameLayout rootLayout;

    private boolean mBSecureCamera = false;

    private PowerManager.WakeLock mWakeLock = null;

    private boolean mBAlreadyTurnOnScreen = false;

    private KeyguardManager mKeyguardManager = null;
	// Set when returning from image edit; camera-done checks it before re-enabling capture.
	private boolean mBBackFromImageEdit = false;
	private boolean isPicCorrectDone = true;
	private String filePath = null;
	private boolean mBAllowTakePicture = true;

	private enum FlashMode {
		FLASH_OFF, FLASH_AUTO, FLASH_ON_EX_AUTO, FLASH_ON_EX_OPEN
	}
	
	/*
	 * Main UI handler of the camera: shutter state, flash prompts, recording
	 * timer, zoom and resolution setup, and tips.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				hideMainControl(0);
				break;
			case 1:
				// The focus position needs both coordinates. (0, 0) is later read as "centre of
				// screen".
				if (data != null) {
					float[] pos = data.getFloatArray("focus_position");
					if (pos != null && pos.length >= 2) {
						updateHudFocusRingChanged(pos[0], pos[1]);
					}
				}
				break;
			case 2:
				unlockScreen();
				break;
			case 3:
				if (data != null) {
					@SuppressWarnings("unused")
					File file = (File) data.getSerializable("File");
				}
				break;
			// A finished video is scanned and its last frame becomes the gallery icon.
			case 4:
				if (data != null) {
					String video_name = data.getString("video_name");
					if (video_name != null) {
						File file = new File(video_name);
						if (file != null) {
							broadcastFile(file,
									data.getBoolean("is_new_picture"),
									data.getBoolean("is_new_video"));
						}
						updateGalleryIconToBitmap(video_name);
					}
				}
				break;
			case 5:
				lockScreen();
				break;
			case 6:
				setExternalFlash();
				break;
			// Picture-taken message. arg1 carries the burst mode, which is also the thumbnail
			// animation time in ms, and arg2 the rotation in degrees. The bitmap is rotated about
			// its centre before it is stored as the application's original bitmap.
			case 7:
				Bundle bundle = msg.getData();
				Bitmap originalBitmap = bundle.getParcelable("Bitmap");
				CameraApplication.getInstance().setThumbnailBitmap(
						(Bitmap) bundle.getParcelable("ThumbnailBitmap"));
				File picFile = (File) bundle.getSerializable("File");
				if (originalBitmap != null) {
					if (msg.arg2 != 0) {
						Matrix m = new Matrix();
						m.setRotate(msg.arg2, (originalBitmap.getWidth()) * 0.5f,
								(originalBitmap.getHeight()) * 0.5f);
						originalBitmap = Bitmap.createBitmap(originalBitmap, 0,
								0, originalBitmap.getWidth(),
								originalBitmap.getHeight(), m, true);
					}
					CameraApplication.getInstance().setOriginalBitmap(
							originalBitmap);
					setPictureIsExit(true);
					updateGalleryIconToBitmap(originalBitmap);
					final int burstMode = msg.arg1;
					// A flash shot that is not part of a special burst, with image editing on (the
					// default), goes to the edit screen with the unsaved file. This return skips
					// the gallery refresh, the message 41 reset and the third-party result below;
					// backFromImageEdit and onActivityResult take those over.
					if (bFlashWork && SPECIAL_BURST_TIMES <= 0
							&& CameraPreference.getBooleanValue(
									"CAMERA_PREFRENCES_ADV",
									CameraPreference.getImageEditPreferenceKey(),
									true)) {
						dealPreviewImage(burstMode, picFile, true);
						return;
					}
					
					// Flash photos are rewritten through updateLocalFile with the original colour
					// index, and that thread publishes the file when done. Other photos are
					// scanned at once.
					if (picFile != null) {
						if (bFlashWork) {
							updateLocalFile(Constants.originalIndex, picFile);
						} else {
							broadcastFile(picFile, true, false);
						}
						filePath = picFile.getPath();
					}
					
					// Message 41 sets isPicCorrectDone after 500 ms. Until then the back key and
					// the gallery button show the "correcting picture" toast instead of acting.
					if (!mBSecureCamera) {
						uiHandler.removeMessages(41);
						uiHandler.sendEmptyMessageDelayed(41, 500);
					}

					// if the image is taken
					// by third party, return
					// the result (a flash photo's once updateLocalFile has saved it)
					if (isFromThirdApp()) {
						// A flash photo's result is sent by the updateLocalFile thread once the
						// file is written, so only a photo without flash, or a missing file,
						// answers here.
						if (picFile == null || !bFlashWork) {
							afterTakePictureFromThirdApp(Activity.RESULT_OK);
						}
					} else {
						// do needed image display
						if (Integer.parseInt(CameraPreference.getStringValue(
								"CAMERA_PREFRENCES_ADV",
								CameraPreference.getBurstModePreferenceKey(),
								"1")) > 1
								|| burstMode <= 0) {
							return;
						}
						dealPreviewImage(burstMode, picFile, false);

					}
				}
				break;
			case 8:
				if (data != null) {
					boolean show = data.getBoolean("Show");
					boolean is_handle_flash_button = data
							.getBoolean("is_handle_flash_button");
					boolean is_handle_takephoto = data
							.getBoolean("is_handle_takephoto");
					long delay = data.getLong("Delay");
					setMainViewVisibility(show, is_handle_flash_button,
							is_handle_takephoto, delay);
				}
				break;
			case 9:
				initFlashImagebyCamera();
				break;
			case 10:
				Toast.makeText(CameraActivity.this,
						R.string.take_picture_without_focus, Toast.LENGTH_SHORT).show();
				if (mFlashManager != null && mFlashManager.isAvailable()) {
					ShutterButtonImageResourceID = R.drawable.btn_ring_camera_flashmode_normal;
				} else {
					ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
				}
				mHolder.getShutterButton().setImageResource(
						ShutterButtonImageResourceID);
				mPreview.stopBurstPhotos(); // if focus fail, stop
				// camera directly
				stopSpecialBurst();
				if (!CameraPreference.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getMuteSoundPreferenceKey(), false)) {
					SoundManager.getSingleton().play(2);
				}
				break;
			// Camera open finished. The order matters: zoom range, flash icons and mode are set up
			// before the picture sizes are filtered, and buttons and the orientation listener come
			// back only at the end.
			case 11:// camera done
				if (mPreview != null) {
					mHolder.getZoomSeekbar().setSeekbarMax(
							mPreview.getMaxZoomFactor());
					changeStrobe();
					initFlashImagebyCamera();
					setCameraMode(mCameraMode);
					stopSpecialBurst();
					List<CameraController.Size> sizes = mPreview
							.getSupportedPictureSizes();
					if (sizes != null) {
						Log.i("CameraActivity", "mWindowHeight : " + mWindowHeight + "  "
								+ mWindowWidth);
						// Both the screen and each size are reduced to a short edge and a long
						// edge, so portrait and landscape values compare alike. A size is kept
						// when either edge reaches the screen's. On a 1080x1920 screen, 1920x1080
						// and 1600x1200 stay, while 1280x720 is dropped.
						final int wHeight = Math.min(mWindowHeight, mWindowWidth);
						final int wWidth = Math.max(mWindowHeight, mWindowWidth);
						// The three lists are rebuilt together, index for index. The logging loop
						// below and the settings screen rely on mPictureSize.get(i) describing
						// mSupportedPictureSize.get(i).
						mPictureSize.clear();
						mAllPictureSize.clear();
						mSupportedPictureSize.clear();
						for (int i = 0; i < sizes.size(); i++) {
							CameraController.Size s = sizes.get(i);
							Log.i("CameraActivity", "size : " + sizes.get(i).width + "  "
									+ sizes.get(i).height);
							final int sHeight = Math.min(s.height, s.width);
							final int sWidth = Math.max(s.height, s.width);
							if (sHeight >= wHeight || sWidth >= wWidth) {
								mSupportedPictureSize.add(s);
								mPictureSize.add(ImageTools.getPictureSize(
										s.width, s.height));
								mAllPictureSize.add(ImageTools.getPictureSize(
										s.width, s.height));
							}
						}
						// With a flash attached, changeResol stores a flash-approved size and
						// refreshResol replaces mPictureSize and mSupportedPictureSize with the
						// flash's list. mAllPictureSize keeps the full screen-filtered list for
						// the settings screen.
						if (mFlashManager != null
								&& mFlashManager.isAvailable()) {
							changeResol(true);
							refreshResol();
						}
						for (int i = 0; i < mSupportedPictureSize.size(); i++) {
							Log.i("CameraActivity", "mSupportedPictureSize : "
									+ mSupportedPictureSize.get(i).width + "  "
									+ mSupportedPictureSize.get(i).height + " "
									+ mPictureSize.get(i));
						}
					}
					CameraController.Size currentSize = mPreview
							.getPictureSize();
					if (currentSize != null) {
						if (isFrontCamera()) {
							// A resolution is saved per camera only when none is stored yet, so a
							// size chosen earlier in settings is not overwritten on every camera
							// open.
							if (getStringValuePhotoRate() == null) {
								setStringValuePhotoRate(true,
										getPreview().getCameraId(),
										ImageTools.getPictureSize(
												currentSize.width,
												currentSize.height));
							}
						} else {
							if (getStringValuePhotoRate() == null) {
								setStringValuePhotoRate(false,
										getPreview().getCameraId(),
										ImageTools.getPictureSize(
												currentSize.width,
												currentSize.height));
							}
						}
						// Flash parameters are requested for the long edge of the picture size,
						// and only on the first camera open after onCreate (isCreated still set,
						// mBCameraOpenDone still false).
						if (mFlashManager != null && !mBCameraOpenDone
								&& isCreated) {
							mFlashManager.getFlashParamterWithResolution(Math.max(
									currentSize.width, currentSize.height));
						}
					}
					uiHandler.sendEmptyMessage(37);
					if (mHolder != null) {
						mHolder.initSetting();
					}
					setShutterSpeedForNightMode();
					
					// On this model, coming back from image edit with zoom applied keeps the
					// shutter disabled. Message 46 refocuses at the current zoom, and message 47
					// re-enables capture. The break leaves the rest of this case unrun: the black
					// screen, message 51, mBCameraOpenDone and checkExternalFlash are left as they
					// are.
					if (PhoneModel.isASUS_ZX551ML()) {
						if (mBBackFromImageEdit && mZoomFactor > 0) {
							mBBackFromImageEdit = false;
							mBAllowTakePicture = false;
							if (mHolder != null) {
								mHolder.getShutterButton().setEnabled(false);
							}
							uiHandler.sendEmptyMessageDelayed(46, 500);
							break;
						} else {
							initZoom();
						}
					}
					
					if (mBBackFromImageEdit) {
						mBBackFromImageEdit = false;
					}
					if (mHolder != null) {
						mHolder.setBlack(false);
					}
					setButtonClickable(true);
				}
				
				// Removing first keeps a single pending orientation-enable message.
				uiHandler.removeMessages(51);
				uiHandler.sendEmptyMessage(51);
				
				mBCameraOpenDone = true;
				
				checkExternalFlash();
				if (mBSecureCamera && mHolder != null && mFlashManager != null
						&& mFlashManager.isAvailable()) {
					setExternalFlashMode();
				}
				break;
			// arg1 0 shows the pressed shutter and 1 the normal one. The flash-style images are
			// used unless a flash manager exists without an attached flash.
			case 12:
				if (mFlashManager != null && !mFlashManager.isAvailable()) {
					if (msg.arg1 == 0) {
						ShutterButtonImageResourceID = R.drawable.btn_ring_camera_hover;
					} else if (msg.arg1 == 1) {
						ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
					}
				} else {
					if (msg.arg1 == 0) {
						ShutterButtonImageResourceID = R.drawable.btn_ring_camera_flashmode_hover;
					} else if (msg.arg1 == 1) {
						ShutterButtonImageResourceID = R.drawable.btn_ring_camera_flashmode_normal;
					}
				}
				mHolder.getShutterButton().setImageResource(
						ShutterButtonImageResourceID);
				setMainViewVisibility(false, true, false, 0);
				break;
			// Buttons stay unclickable from here until the camera-done message re-enables them.
			case 14:
				Log.d("CameraActivity", "mHandler OPEN_CAMERA");
				setButtonClickable(false);
				mBCameraOpenDone = false;
				if (mPreview != null) {
					mPreview.onResume();
				}
				break;
			case 15:
				pausePreView();
				break;
			case 16:
				if (mHolder != null) {
					Log.i("CameraActivity", "SWITCH_CAMERA_START");
					mHolder.getBlackCloth().closeSutterBlackCloth();
				}
				break;
			case 17:
				if (mHolder != null) {
					Log.i("CameraActivity", "SWITCH_CAMERA_END");
					mHolder.getBlackCloth().setVisibility(View.INVISIBLE);
				}
				break;
			// Recording started. The start time comes in the bundle, and message 19 redraws the
			// timer every 500 ms.
			case 18:
				setButtonClickable(true);
				Bundle b = msg.getData();
				if (b != null) {
					mHolder.getRecordTime()
							.setVisibility(View.VISIBLE);
					mStartRecordingTime = b.getLong("Video_start_time");
					uiHandler
							.sendEmptyMessage(19);
				}
				break;
			// Elapsed time as h:mm:ss with unpadded hours. For example, 3725 s shows "1:02:05".
			case 19:
				long video_time = (System.currentTimeMillis() - mStartRecordingTime) / 1000;
				String s;
				int secs = (int) (video_time % 60);
				video_time = video_time / 60;
				int mins = (int) (video_time % 60);
				video_time = video_time / 60;
				long hours = video_time;
				s = hours + ":" + String.format("%02d", mins) + ":"
						+ String.format("%02d", secs);
				mHolder.getRecordTime()
						.setText(s);
				uiHandler
						.sendEmptyMessageDelayed(19, 500);
				break;
			case 20:
				if (mHolder != null && mHolder.getFocusHudRing() != null) {
					mHolder.getFocusHudRing().setVisibility(View.GONE);
				}
				break;
			// Stops the recording timer loop.
			case 21:
				getHolder().getRecordTime()
						.setVisibility(View.INVISIBLE);
				uiHandler
						.removeMessages(19);
				break;
			case 23:
				hideFocus(data.getBoolean("smallAdjust"), data.getBoolean("success"), data.getBoolean("cancelled"));
				break;
			case 24:
				checkSpaceLeft();
				break;
			case 25:
				showErrorTip();
				break;
			// arg1 1 means too bright and 0 means too close; both are suppressed in FLASH_AUTO. 2
			// means low battery and is always shown.
			case 26:
				if (getExternalFlashMode() != FlashMode.FLASH_AUTO) {
					if (msg.arg1 == 1) {
						tooBrightnessTip();
					} else if (msg.arg1 == 0) {
						ToastFactory.getToast(CameraActivity.this, getString(R.string.external_not_need_work_too_close), Gravity.CENTER).show();
					}
				}
				if (msg.arg1 == 2) {
					ToastFactory.getToast(CameraActivity.this, getString(R.string.external_not_need_work_too_low_battery), Gravity.CENTER).show();
				}
				break;
			case 27:
				if (mHolder != null) {
					mHolder.updateFocusRingBound(
							data.getInt("SURFACE_WIDTH"),
							data.getInt("SURFACE_HEIGHT"));
				}
				break;
			case 28:
				Toast.makeText(CameraActivity.this,
						CameraActivity.this.getResources().getString(R.string.external_flash_nonsupport),
						Toast.LENGTH_SHORT).show();
				break;
			// Battery between 20 and 29 % asks the user to check it, and below 20 % says the flash
			// will not work. The battery flag is then cleared.
			case 29:
				if (getPictureNum != null && 
						getPictureNum.getBatteryPercent() < 30) {
					if (getPictureNum.getBatteryPercent() >= 20) {
						Toast.makeText(CameraActivity.this,
								CameraActivity.this.getResources().getString(R.string.external_connect_check_battery),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CameraActivity.this,
								CameraActivity.this.getResources().getString(R.string.external_not_need_work_too_low_battery),
								Toast.LENGTH_LONG).show();
					}
					getPictureNum.setBatteryPower(false);
				}
				break;
			case 30:
				setFlashPowerRotation(mOrientationCompensation);
				break;
			// The auto-power prompt is shown only in FLASH_MODE_AUTO_POWER and hides itself after
			// 5 s via message 32.
			case 31:
				if (mHolder != null && mSelectedFlashRes == FLASH_MODE_AUTO_POWER) {
					mHolder.getFlashPromptBoxLayout().setVisibility(View.VISIBLE);
					uiHandler.removeMessages(32);
					uiHandler.sendEmptyMessageDelayed(32, 5000);
				}
				break;
			case 32:
				if (mHolder != null) {
					mHolder.getFlashPromptBoxLayout().setVisibility(View.INVISIBLE);
				}
				break;
			// arg1 0 is the too-close tip (not in FLASH_AUTO), 4 the image update tip until it has
			// been dismissed, and 3 a new support check.
			case 33:
				if (getExternalFlashMode() != FlashMode.FLASH_AUTO) {
					if (msg.arg1 == 0) {
						diatanceTooCloseTip();
					}
				}
				if (msg.arg1 == 4) {
					if (!CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
							CameraPreference.getImageUpdateTipPreferenceKey(), false)) {
						mLongTimeTip = new FlashNotSupportTip(CameraActivity.this,
								FlashNotSupportTip.TIP_TYPE_IMAGE_UPDATE);
						mLongTimeTip.show();
						setDialogRotation(mOrientationCompensation);
					}
				} else if (msg.arg1 == 3) {
					checkSupport();
				}
				break;
			case 36:
				startActivity(new Intent(CameraActivity.this, WelcomeActivity.class));
				break;
			// Runs once per onCreate. isCreated is cleared here and in no other place shown.
			case 37:
				if (isCreated) {
					isCreated = false;
					if (!PhoneModel.isSpecialPhone()) {
						checkSupport();
					}
				}
				break;
			// Fired by the idle timer. Dismissing the tip restarts the timer through message 39.
			case 38:
				Log.i("CameraActivity", "LONG_TIME_NO_USE");
				if(isNeedLongTimeNoUseTip()) {
					mLongTimeTip = new FlashNotSupportTip(
							CameraActivity.this,
							FlashNotSupportTip.TIP_TYPE_NO_USE);
					mLongTimeTip.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							uiHandler.sendEmptyMessage(39);
						}
					});
					mLongTimeTip.show();
					mLongTimeTip.setRotation(mOrientationCompensation);
				}
				
				break;
			// Restarts the ten-minute idle timer. onUserInteraction sends this on every touch or
			// key, so the timer measures time without use while a flash is attached.
			case 39:
				Log.i("CameraActivity", "LONG_TIME_NO_USE_START");
				if(isNeedLongTimeNoUseTip()) {
					cleanTimer();
					initTimer();
				}
				break;
			case 40:
				if (mDistanceCloseTip != null && mDistanceCloseTip.isShowing() && !isFinishing()) {
					mDistanceCloseTip.cancel();
				}
				break;
			// Ends the "correcting picture" state that blocks the back key and the gallery button.
			case 41:
				isPicCorrectDone = true;
				break;
			// Auto-close for the charge tip, 5 s after it was shown. The dialog's dismiss listener
			// removes this message when the user closes it first.
			case 42: 
				if (mChargeTip != null && mChargeTip.isShowing() && !isFinishing()) {
					mChargeTip.cancel();
				}
				break;
			case 43:
				if (mBrightnessTip != null && mBrightnessTip.isShowing() && !isFinishing()) {
					mBrightnessTip.cancel();
				}
				break;
			case 44:
				if (mHolder != null && mHolder.getProgressDialog() != null) {
					mHolder.getProgressDialog().setVisibility(View.VISIBLE);
				}
				break;
			case 45:
				if (mHolder != null) {
					mHolder.getShutterButton().setEnabled(false);
					mBAllowTakePicture = false;
					setButtonClickable(false);
				}
				break;
			// Refocus after the zoom was kept. Message 47 re-enables capture after the refocus
			// delay.
			case 46:
				// The wait for the refocus grows with zoom at 65 ms per zoom step. For example,
				// zoom factor 20 keeps the shutter blocked for 1300 ms.
				uiHandler.sendEmptyMessageDelayed(47, mZoomFactor * 65);
				mPreview.focusForZoom();
				break;
			case 47:
				if (mHolder != null) {
					mHolder.setBlack(false);
					mHolder.getShutterButton().setEnabled(true);
				}
				mBAllowTakePicture = true;
				setButtonClickable(true);				
				break;
			case 48:
				if (mHolder != null) {
					mHolder.getZoomSeekbar().setVisibility(View.VISIBLE);
				}
				break;
			case 49:
				if (mHolder != null) {
					mHolder.getZoomSeekbar().setVisibility(View.INVISIBLE);
				}
				break;
			case 50:
				clickedGallery();
				break;
			// Creates the orientation listener on first use. onPause disables it and drops the
			// reference, so it is rebuilt after resume.
			case 51:
				if (mOrientationListener == null) {
					mOrientationListener = new CameraOrientationEventListener(CameraActivity.this);
					mOrientationListener.enable();
				} else {
					mOrientationListener.enable();
				}
				break;
			case 52:
				takePicFromKey();
				break;
			case 53:
				if (mRequestPermissionDialog != null && mRequestPermissionDialog.isShowing()) {
					mRequestPermissionDialog.cancel();
				}
				break;
			// Turns the screen on for a secure launch with the flash inserted.
			case 54:
				screenBright();
				
			}
		}
	};
  // Shots still to take in a flash-driven burst. Any value above 0 means a burst is running, and
  // afterTakePicture counts it down.
  private int SPECIAL_BURST_TIMES = 0;

  private int selectPostion = 0;
  private boolean mBNeedSavePic = false;

  private boolean mBNeedRequestPermission = true;

  private boolean mBImageEdit = false;

  // Ends the thumbnail fly-out and removes both overlay views. dealPreviewImage re-adds them when
  // their parent is null.
  private Runnable mThumbnailDismissRun = new Runnable() {

    @Override
    public void run() {

      mThumbnailFlinger.doAnimationEnd();

      rootLayout.removeView(black_background);
      rootLayout.removeView(mThumbnailFlinger);
    }
  };

  // A reading above 1.0 on any axis, from the linear acceleration sensor (m/s²) or the gyroscope
  // (rad/s), counts as a shake and clears the preview's focus state.
  private SensorEventListener mSensorEventListener = new SensorEventListener() {

    @Override
    public void onSensorChanged(SensorEvent event) {
      if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        float z = Math.abs(event.values[2]);
        float maxLive = Math.max(x, y);
        float shakeData = Math.max(maxLive, z);
        if (shakeData > 1.0F) {
          if (mPreview != null) mPreview.clearFocusState();
        }
      }
      if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        float z = Math.abs(event.values[2]);
        float maxLive = Math.max(x, y);
        float shakeData = Math.max(maxLive, z);
        if (shakeData > 1.0F) {
          if (mPreview != null) mPreview.clearFocusState();
        }
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  /** Used for accelerometer */
  private SensorEventListener accelerometerListener = new SensorEventListener() {

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
      if (mPreview != null) mPreview.onAccelerometerSensorChanged(event);
    }
  };

  /** Used for geomagnetic */
  private SensorEventListener magneticListener = new SensorEventListener() {

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
      if (mPreview != null) mPreview.onMagneticSensorChanged(event);
    }
  };

  public boolean panoFlag = false;
  private int mWBState = 0;
  private float mASUSISO = 0;
  private float mASUSLuma = 0;
  private float mASUSExposure = 0;

  private ArrayList<Long> mUseFlashTime = new ArrayList<Long>();

  private Uri mImageCaptureIntenUri = null;

  // These sizes are cached from the last layout and reused by the rotation helpers.
  private int powerLayoutWidth = 0;
  private int powerLayoutheight = 0;
  private int settingLayoutWidth = 0;
  private int settingLayoutheight = 0;

  private boolean mBAllowFocus = true;
  private boolean mBFirstFocus = true;
  private boolean mBFirstTakePicture = true;
  private boolean mBLongPressCameraKey = false;

  // Message 1 allows key focusing again. Message 2 starts a key focus; it is sent 200 ms after a
  // half press and cancelled when the full press follows first.
  private Handler keyHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          mBAllowFocus = true;
          break;
        case 2:
          if (mPreview != null) {
            hideMainControl(0);
            mPreview.focusByPressKey();
          }
          break;
      }
      super.handleMessage(msg);
    }
  };

  // Screen off removes the preview from its parent and stops charging the flash. A secure session
  // also exits the application, so it cannot be reopened past the lock screen. Screen on
  // re-applies the flash parameters.
  private LockScreenBroadcastReceiver.LockScreenListener mLockScreenListener =
      new LockScreenBroadcastReceiver.LockScreenListener() {
        @Override
        public void onUserPresent() {
          Log.d("CameraActivity", "onUserPresent");
        }
        @Override
        public void onScreenOn() {
          Log.d("CameraActivity","onScreenOn : " + mBSecureCamera);
          mBAlreadyTurnOnScreen = true;
          if (mFlashManager != null) {
            mFlashManager.setupFlashParameter();
          }
        }

        @Override
        public void onScreenOff() {
          Log.d("CameraActivity","onScreenOff : " + mBSecureCamera);
          mBAlreadyTurnOnScreen = false;
          if (mPreview != null) {

            mPreview.setScreenLocked(true);
            if (mHolder!= null && mHolder.getMainView()!= null && mHolder.getMainView().getChildAt(0)!= null) {
            mHolder.getMainView().removeView(mPreview);
            }
          }
          if (mFlashManager!=null) {
            mFlashManager.stopCharge();
          }
          if (mBSecureCamera) {
            mBSecureCamera = false;
            CameraApplication.getInstance().exit();
          }
       }
  };

  private int chargeTimes = 0;
  // Poll interval (1500 ms) and burst charge window (5000 ms) used by the charge loop.
  private final int GET_FLASH_CHARGE_DURATION = 1500;
  private final int FLASH_CHARGE_TIME = 5000;
  private int PHOTE_NUMBER = 0;

  // Charge polling loop driven by message 22, one poll every GET_FLASH_CHARGE_DURATION ms.
  // chargeTimes counts the polls. A poll that starts at 0 shows the charging icon. The flash
  // counts as ready only when isFlashChargeReady() holds after more than two polls. A poll that
  // starts above 14 gives up and shows the exception dialog. While polling goes on, the shutter is
  // disabled and mBAllowTakePicture is false.
  @SuppressLint("HandlerLeak")
  private Handler flashHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {

        case 22:
          if (chargeTimes == 0) {
            mHolder.getFlashReady().start();
            ShutterButtonImageResourceID = R.drawable.btn_ring_camera_flashmode_normal;
            mHolder.getShutterButton().setImageResource(ShutterButtonImageResourceID);
            mHolder.getFlashReady().getImageView().setBackgroundResource(R.drawable.flash_battery_null);
            mHolder.getFlashReady().setVisibility(View.VISIBLE);
          }
          if (getExternalFlashMode() == FlashMode.FLASH_OFF) {
            chargeTimes = 15;
          }
          // The && terms bind before the ||, so FLASH_OFF ends the loop whatever the charge state.
          // Together with chargeTimes being forced to 15 just above, switching the flash off
          // re-enables the shutter on the very next poll.
          if (mFlashManager != null && mFlashManager.isFlashChargeReady() && (chargeTimes > 2)
              || getExternalFlashMode() == FlashMode.FLASH_OFF) {
            mHolder.getFlashReady().stop();
            flashHandler.removeMessages(22);
            mHolder.getFlashReady().getImageView().setBackgroundResource(R.drawable.flash_battery_full);
            mHolder.getShutterButton().setEnabled(true);
            mBAllowTakePicture = true;
            if (SPECIAL_BURST_TIMES > 0) {
              // The part of the fixed 5000 ms charge window still left before the next burst shot:
              // 5000 - chargeTimes * 1500. For example, 3 polls leave 500 ms. From 4 polls on the
              // value is negative, and the Handler runs the shot without delay.
              int delaytime = FLASH_CHARGE_TIME - chargeTimes * GET_FLASH_CHARGE_DURATION;
              mHandler.postDelayed(flashBurstRun,delaytime);
              // The burst is now paced by flashBurstRun after each charge, so the preview's own
              // timer is turned off for these shots.
              getPreview().setNeedOntimer(false);
            }
            chargeTimes = 0;
          } else {
            flashHandler.removeMessages(22);
            flashHandler.sendEmptyMessageDelayed(22, GET_FLASH_CHARGE_DURATION);
            mHolder.getShutterButton().setEnabled(false);
            mBAllowTakePicture = false;
            // Reached when a poll starts with the counter above 14, about 22 s after the first
            // poll, with the flash still not charged. The loop stops and the shutter is released
            // again. When the dialog is dismissed, the device is detached.
            if (chargeTimes > 14) {
              mHolder.getFlashReady().stop();
              flashHandler.removeMessages(22);
              mHolder.getFlashReady().getImageView().setBackgroundResource(R.drawable.flash_battery_full);
              mHolder.getShutterButton().setEnabled(true);
              mBAllowTakePicture = true;
              mFlashExceptionDialog = new FlashExceptionDialog(CameraActivity.this);
              mFlashExceptionDialog.setCancelable(false);
              mFlashExceptionDialog
                  .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      if (mFlashManager!=null) {
                          mFlashManager.detachDevice();
                      }
                    }
                  });
              if (!isFinishing() &&getExternalFlashMode() != FlashMode.FLASH_OFF) {
              mFlashExceptionDialog.show();
              mFlashExceptionDialog.setRotation(mOrientationCompensation);
              }
              break;
            }
          }
          // This also runs after the ready branch has reset the counter. A finished loop therefore
          // leaves chargeTimes at 1, and the next loop skips the count-0 setup unless a caller
          // resets the counter first, as checkExternalFlash and flashAttachedUI do.
          chargeTimes++;

          break;
        default:
          break;
      }
    }
  };

  private Runnable flashBurstRun = new Runnable() {

    @Override
    public void run() {
      takePicture();
    }
  };

  // Home key handling. It closes the edit screen, and it ends the process for third-party or
  // secure sessions so they do not stay in the background.
  private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
    // Reason keys.
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_HOME_KEY_LONG = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
      // Only system dialog close events count.
      if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
          Log.i("CameraActivity", "home");
          mIntent = null;
          if (mImageEditFragment != null && mImageEditFragment.isAdded()) {
            responseHomeKey();
          }
          // Third-party and secure sessions end the process.
          if (isFromThirdApp() || mBSecureCamera) {
            finish();
            System.exit(0);
          }
          // The third-party flag is cleared.
          mbFromThirdApp = false;
        } else {
          TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG);
        }
      }
    }
  };

  private boolean mBAfterTakePictureFromThirdApp = false;
  private String mCurrentISO = null;
  private boolean mBHasCameraPermission = true;
  private boolean mBHasStoragePermission = true;
  private boolean mBNeedFlashAttached = false;
  private ArrayList<String> mSecurePicList = new ArrayList<String>();
  private Sensor mSensor = null;
  private int mFragmentOrientation = 0;

  // Resets both the camera zoom and the stored factor, so the next return from image edit does not
  // take the zoom-keeping path.
  protected void initZoom() {
    if (mPreview != null) {
      mPreview.zoomTo(0, false);
      mZoomFactor = 0;
    }
  }

  // Reads the application label from the package manager.
  public String getApplicationName() {
    PackageManager packageManager = null;
    ApplicationInfo applicationInfo = null;
    try {
      packageManager = getApplicationContext().getPackageManager();
      applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      applicationInfo = null;
    }
    String applicationName =
        (String) packageManager.getApplicationLabel(applicationInfo);
    return applicationName;
  }

  // Result of the image edit screen. If it was saved, the chosen colour index is applied to the
  // file and to the gallery icon. Otherwise the unsaved picture is deleted, and a third-party
  // caller gets RESULT_CANCELED.
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (Constants.IMAGE_EDIT_RESULT_CODE == requestCode && intent != null) {
      Bundle bundle = intent.getExtras();
      // A result without extras is ignored.
      if (bundle != null) {
        if (bundle.getBoolean("Image_save")) {
          mBNeedSavePic = true;
          selectPostion = bundle.getInt("Image_edit_select_index");
          Log.i("CameraActivity", "editImage : " + selectPostion);
          updateLocalFile(selectPostion, mFile);
          if (mExposureCorrect != null) {
            Bitmap bitmap = null;
            if (CameraApplication.getInstance().getOriginalBitmap() != null
                && CameraApplication.getInstance().getThumbnailBitmap() != null) {
              if (!CameraApplication.getInstance().getOriginalBitmap().isRecycled()) {
                bitmap = ImageTools.zoomImage(CameraApplication.getInstance().getOriginalBitmap(),
                    CameraApplication.getInstance().getThumbnailBitmap().getWidth(),
                    CameraApplication.getInstance().getThumbnailBitmap().getHeight());
              } else if (!CameraApplication.getInstance().getThumbnailBitmap().isRecycled()) {
                bitmap = CameraApplication.getInstance().getThumbnailBitmap();
              }
            }
            if (bitmap != null) {
              // The last argument is 2 for a non-original index below Constants.index, and 0 for
              // the original or any index from Constants.index up.
              mExposureCorrect.whitebalance_correct(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                  Constants.u[selectPostion], Constants.v[selectPostion], selectPostion < Constants.index ? (selectPostion == Constants.originalIndex ? 0 : 2): 0);
              updateGalleryIconToBitmap(bitmap);
            }
          }
        } else {
          mBNeedSavePic = false;
          // The unsaved file is deleted.
          if (mFile != null && mFile.exists()) {
            mFile.delete();
          }
          if (isFromThirdApp()) {
            afterTakePictureFromThirdApp(RESULT_CANCELED);
          }
        }
      }
    }
  }

  // time is both the thumbnail fly-out duration and the delay before mThumbnailDismissRun removes
  // it. The edit path resets the colour choice to index 3 and stores the file that the edit result
  // will use.
  protected void dealPreviewImage(int time, File f, boolean showNewInterface) {
    selectPostion = 3;
    if (showNewInterface) {
      mFile = f;
      mBImageEdit = true;
      if (mHolder != null) {
        mHolder.setScreenBlack(true);
      }
      // The fragment receives the window size.
      mImageEditFragment = new ImageEditFragment(mWindowWidth, mWindowHeight);
      mFragmentManager = getFragmentManager();
      mFragmentTransaction = mFragmentManager.beginTransaction();
      mFragmentTransaction.add(R.id.camera_app_root, mImageEditFragment, "IMAGEEDIT");
      mFragmentTransaction.commit();
      Configuration mConfiguration = new Configuration();
      // The orientation field is reused to carry the rotation in degrees rather than a
      // Configuration constant. The fragment reads it that way.
      mConfiguration.orientation = mOrientationCompensation;
      mImageEditFragment.onConfigurationChanged(mConfiguration);
      // The color preview tip follows the fragment.
      showColorPreviewTip();
    } else {
      // The root frame hosts the overlays.
      rootLayout = (FrameLayout) findViewById(R.id.camera_app_root);
      LayoutInflater inflater = LayoutInflater.from(this);
      if (black_background == null) {
        black_background =
            (ImageView) inflater.inflate(R.layout.black_background, null);
      }
      if (black_background != null && black_background.getParent() == null)
        rootLayout.addView(black_background);
      // The fly-out view is created once.
      if (mThumbnailFlinger == null) {
        mThumbnailFlinger = new ThumbnailFlinger(CameraActivity.this, mHandler);
      }
      setThumbnailFlingerRotation(mOrientationCompensation);
      if (mThumbnailFlinger != null
          && mThumbnailFlinger.getParent() == null) {
        rootLayout.addView(mThumbnailFlinger);
      }
      mThumbnailFlinger.doAnimationStart();
      // Any earlier dismissal is replaced.
      mHandler.removeCallbacks(mThumbnailDismissRun);
      mHandler.postDelayed(mThumbnailDismissRun, time);
    }
  }

  // Shown after every flash shot until the tip has been dismissed once. If the preference was set
  // while the dialog was open, image editing is turned off and the photo is kept with the original
  // colours. Otherwise the tip is only marked as seen.
  private void showColorPreviewTip() {
    if (!CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
        CameraPreference.getColorPreviewTipPreferenceKey(), false)) {
      if (mColorPreviewTip != null && mColorPreviewTip.isShowing()) {
        // The old dialog's dismiss listener is removed first, so cancelling it does not run its
        // preference logic.
        mColorPreviewTip.setOnDismissListener(null);
        mColorPreviewTip.cancel();
      }
      mColorPreviewTip = new FunctionTipDialog(CameraActivity.this, FunctionTipDialog.TIP_TYPE_COLOR_PREVIEW);
      mColorPreviewTip.setOnDismissListener(new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

          if (CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
              CameraPreference.getColorPreviewTipPreferenceKey(), false)) {
             CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                 CameraPreference.getImageEditPreferenceKey(), false);
             onSureClick(Constants.originalIndex);
          } else {
            CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getColorPreviewTipPreferenceKey(), true);
          }
        }
      });
      mColorPreviewTip.show();
      mColorPreviewTip.setRotation(mOrientationCompensation);
    }
  }

  // If the color preview tip is open, cancelling it decides the edit outcome, and the edit is
  // cancelled here only if the tip was not marked as seen.
  public void responseHomeKey() {
    if (mColorPreviewTip != null && mColorPreviewTip.isShowing()) {
      mColorPreviewTip.cancel();
      if (!CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
          CameraPreference.getColorPreviewTipPreferenceKey(), false)) {
        onCancelClick();
      }
    } else {
      onCancelClick();
    }
  }

  // The stored original bitmap is rotated for the fly-out animation.
  private void setThumbnailFlingerRotation(int degree) {
    if (mThumbnailFlinger != null) {
      if (CameraApplication.getInstance().getOriginalBitmap() != null
          && !CameraApplication.getInstance().getOriginalBitmap().isRecycled()) {
        Matrix m = new Matrix();
        m.setRotate(degree, CameraApplication.getInstance().getOriginalBitmap().getWidth(),
            CameraApplication.getInstance().getOriginalBitmap().getHeight());
        Bitmap bitmap = Bitmap.createBitmap(CameraApplication.getInstance().getOriginalBitmap(), 0, 0,
            CameraApplication.getInstance().getOriginalBitmap().getWidth(),
            CameraApplication.getInstance().getOriginalBitmap().getHeight(), m, true);
        mThumbnailFlinger.setBitmap(bitmap);
      }
    }
  }

	// Runs the colour correction off the UI thread. The picture is decoded, corrected unless the
	// selected index is the original, re-encoded at the saved JPEG quality to a sibling file with
	// "p" added before the extension, given the EXIF data, and then renamed over the original
	// path. For example, /x/IMG_1.jpg is written as /x/IMG_1p.jpg and renamed back.
	protected void updateLocalFile(int index, File file) {
		if (file != null) {
			if (isFromThirdApp()) {
				// A third-party capture blocks the shutter (45) and shows the progress view (44)
				// until the result is returned.
				if(uiHandler != null) {
					uiHandler.sendEmptyMessage(45);
					uiHandler.sendEmptyMessage(44);
				}
			}
			isPicCorrectDone = false;
			// Fallback for the "correcting" state. It is cleared after 5 s even if the thread
			// never reaches its own 500 ms reset at the end.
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
						// This tests the field selectPostion, not the index argument. The two
						// agree for the callers shown, which set the field before calling.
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
							// Drops the last four characters, assuming an extension like ".jpg".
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
								// After the rename, file again names the corrected picture at
								// fPath, so the scan publishes the new content.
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
					// The result must be sent from the UI thread because it finishes the activity.
					if (isFromThirdApp()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								afterTakePictureFromThirdApp(RESULT_OK);
							}
						});
					} 

					uiHandler.removeMessages(41);
					uiHandler.sendEmptyMessageDelayed(41, 500);
				}
			};
			new Thread(runnable).start();
		}
	}

	// The secure state is decided before super.onCreate. It is set by the "isSecureCamera" extra,
	// or whenever the keyguard is locked.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("CameraActivity", "onCreate");

		// Keeps the launch intent.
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

		// Marks the first camera open after creation.
		isCreated = true;
		// The activity registers with the application.
		CameraApplication.getInstance().addActivity(this);
		CameraApplication.getInstance().setApkName(getApplicationName());
		// Frees memory at start.
		Util.cleanMemory(getApplicationContext());
		 long time_s = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		// A third-party action records the output URI.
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

		// Listens for the home key.
		registerReceiver(
				mHomeKeyEventReceiver,
				new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

		// Preferences must be initialised before any read.
		CameraPreference.initPreferences(getApplicationContext());

		
		// Main preferences (flash, ISO, white balance, scene, exposure, location) are cleared on
		// every launch and fall back to defaults. The advanced preferences persist.
		CameraPreference.clearPreferences("CAMERA_PREFRENCES_MAIN");
		// Deletes the database on every launch.
		Tools.deleteDatabase(this);
		int runcount = CameraPreference.getIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getRunTimePreferenceKey(), 0);
		// The welcome screen is shown only when the run counter is still 0.
		if (runcount == 0)
			uiHandler.sendEmptyMessage(36);
		CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getRunTimePreferenceKey(), runcount + 1);
		
		
		// The window size is taken from the display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		mWindowHeight = dm.heightPixels;

		// Sounds are preloaded.
		SoundManager.getSingleton().preload(this);

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Large-memory classes enable stabilise and 4K support: 128 MB for stabilise, and 128 MB
		// normal or 512 MB large for 4K.
		if (activityManager.getLargeMemoryClass() >= 128) {
			isSupportsAutoStabilise = true;
		}
		Log.d("CameraActivity", "supports_auto_stabilise? " + isSupportsAutoStabilise);

		if (activityManager.getMemoryClass() >= 128
				|| activityManager.getLargeMemoryClass() >= 512) {
			isSupportsForceVideo4k = true;
		}
		Log.d("CameraActivity", "supports_force_video_4k? " + isSupportsForceVideo4k);

		// Sets the window flags.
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

		// Starts the orientation detector.
		openSensor();
		// init GPS
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		mSelectedFlashRes = CameraPreference.getIntValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getFlashModePreferenceKey(),
				FLASH_MODE_MANUAL_POWER);
		// Only FLASH_MODE_OFF (1) and FLASH_MODE_MANUAL_POWER (3) survive a restart. A stored auto
		// value, 0 or 2, is even and is replaced by manual power.
		if ((mSelectedFlashRes % 2) == 0) {
			mSelectedFlashRes = FLASH_MODE_MANUAL_POWER;
		}

		// The manager is a single shared instance.
		if (mFlashManager == null) {
			mFlashManager = FlashManager.getInstance(getApplicationContext());
		}

		// The preview receives the flash callbacks.
		mPreview = new Preview(this, savedInstanceState,
				new MyCallBackForFlash());
		// Focus events go to MainFocusListener.
		mPreview.setHudFocusListener(new MainFocusListener());

		initView();
		
		// Added after initView because the holder, and so its main view, is created there.
		mHolder.getMainView().addView(mPreview);
		if (mFlashManagerListener == null) {
			mFlashManagerListener = new FlashManagerListener();
		}

		if (mZoomSeekbarListener == null) {
			mZoomSeekbarListener = new ZoomSeekbarListener();
		}

		// The optimiser is created once.
		mOptimalityParameter = new OptimalityParameter();

		// Listens for screen on, off and user-present events.
		lockScreenBroadcastReceiver = new LockScreenBroadcastReceiver(
				mLockScreenListener);
		lockScreenBroadcastReceiver.registerScreenActionReceiver(this);

		// The version appears in the EXIF comment.
		try {
			mSoftVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The audio manager is used for muting.
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		 Log.d("CameraActivity", "time for Activity startup: " + (System.currentTimeMillis()
		  - time_s));

	}

	// Shown until marked as seen, and closed by message 40 after 5 s.
	protected void diatanceTooCloseTip() {
		if (!isFinishing()) {
			boolean shownSensitive = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getDistanceTooCloseTipPreferenceKey(),
					false);
			if (!shownSensitive) {
				mDistanceCloseTip = new FlashNotSupportTip(this,
						FlashNotSupportTip.TIP_TYPE_TOO_CLOSE);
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

	// Shown until marked as seen, and closed by message 43 after 5 s.
	protected void tooBrightnessTip() {
		if (!isFinishing()) {
			boolean shownSensitive = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getTooBrightnessTipPreferenceKey(), false);
			if (!shownSensitive) {
				mBrightnessTip = new FlashNotSupportTip(this,
						FlashNotSupportTip.TIP_TYPE_TOO_BRIGHTNESS);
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

	// The dismiss handler only logs when the inspire preference is set.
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

	// Shows at most one tip, in priority order: image update needed, then long time without use,
	// then unsupported model. Each appears only until it has been marked as shown.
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
					type = FlashNotSupportTip.TIP_TYPE_IMAGE_UPDATE;
				}
			} else {
				boolean shownLongTime = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
						CameraPreference.getLongTimeNoUseTipPreferenceKey(),
						false);
				if (!shownLongTime) {
					type = FlashNotSupportTip.TIP_TYPE_LONG_TIME_NO_USE;
				}
			}
		} else {
			boolean shownNoSupport = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
					CameraPreference.getModelNotSupportTipPreferenceKey(),
					false);
			if (!shownNoSupport) {
				type = FlashNotSupportTip.TIP_TYPE_NOT_SUPPORT_MODEL;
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
		// Warns when Tools.isAvaiableSpace(50) reports too little free space.
		if (Tools.isAvaiableSpace(50) == false) {
			Toast.makeText(this, this.getResources().getString(R.string.no_space), Toast.LENGTH_SHORT).show();
		}
	}

	// Re-applies the saved settings to the preview on every resume, and marks expert mode on.
	// White balance, ISO and exposure are restored only in the automatic scene mode, because other
	// scenes set their own.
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
	
	// Nothing happens for a null value.
	private void setVideoQuality(String value, int cameraId) {
		if (mPreview != null && value != null) {
			mPreview.setVideoQuality(value, cameraId);
		}
	}

    // Without storage or camera permission on API 23+, only the request dialog is shown, and its
    // dismissal re-checks the permissions. The full resume below runs only once both are granted.
    @Override
    protected void onResume() {
        Log.d("CameraActivity", "onResume");
        super.onResume();

        // The flash listener is attached only while resumed.
        if (mFlashManager != null && mFlashManagerListener != null) {
            mFlashManager.setListener(mFlashManagerListener);
        }

        // Loads power and compensation.
        initPowerData();

        // Fetches the keyguard manager if it is missing.
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) (getApplicationContext()
                    .getSystemService(KEYGUARD_SERVICE));
        }

        if (mBSecureCamera && mFlashManager != null && mFlashManager.isZenFlashInsert()) {
            if (PhoneModel.isSpecialPhone()) {
                externalFlashActionForSecure();
            }
            mSecurePicList.clear();
            // Secure launch with the flash inserted. The in-app picture list starts empty, and the
            // screen is turned on after 500 ms.
            uiHandler.sendEmptyMessageDelayed(54, 500);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if(mRequestPermissionDialog == null){
                mRequestPermissionDialog = new RequestPermissionDialog(this);
                mRequestPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkSelfPermission();
                    }
                });
                mRequestPermissionDialog.show();
            }
        }else {
            // Clears the double-back exit window.
            CameraApplication.getInstance().isToTime = false;
            // Checks the flash on every resume.
            checkExternalFlash();
            Log.i("CameraActivity","mPreview : " + mPreview);
            if(mPreview != null){
                mPreview.setScreenLocked(false);
                Log.i("CameraActivity","mHolder.getMainView().getChildAt(0) : " + mHolder.getMainView().getChildAt(0));
                // A missing first child means onScreenOff removed the preview, so it is added
                // back.
                if (mHolder!= null && mHolder.getMainView() != null &&mHolder.getMainView().getChildAt(0) == null){
                    mHolder.getMainView().addView(mPreview);
                }
            }

            // Hides the focus ring.
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(20);
            }

            // Sensors are registered only while the activity is resumed.
            mSensorManager.registerListener(accelerometerListener, mSensorAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(magneticListener, mSensorMagnetic,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, mLinearAcceleration,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, mGyroscope,
                    SensorManager.SENSOR_DELAY_NORMAL);
            // The system bars are dimmed.
            if (!isCameraCanInBackground) {
                setImmersiveMode(true);
            }

            // A just-saved edit keeps its own icon.
            if (!mBNeedSavePic) {
                if (!mBSecureCamera) {
                    updateGalleryIcon();
                } else {
                    updateGalleryIconToBlank();
                }
            } else {
                mBNeedSavePic = false;
            }

            // The screen stays black when returning from the edit screen.
            if (mBBackFromImageEdit && mHolder != null) {
                mHolder.setBlack(true);
            }

            initPreviewVar();
            // refresh the device permission state of the flash
            if (mFlashManager != null) {
                mFlashManager.updateDevicePermission();
            }
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(39);
            }

            if (mHolder != null && mZoomSeekbarListener != null) {
                mHolder.getZoomSeekbar().setListener(mZoomSeekbarListener);
            }

            // Applies the saved mute choice to notification sounds while open.
            if (mAudioManager != null) {
                mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, CameraPreference
                        .getBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference
                                .getMuteSoundPreferenceKey(), false));
            }

            // Clears the black screen.
            if (mHolder != null) {
                mHolder.setScreenBlack(false);
            }

            // The orientation listener is enabled after 5 s. Camera-done (11) also enables it,
            // whichever comes first.
            uiHandler.sendEmptyMessageDelayed(51, 5 * 1000);

            // Clears bursts and timers.
            cleanTimerAndBurst();

            // Buttons are re-enabled only after the camera is open.
            if (mBCameraOpenDone) {
                setButtonClickable(true);
            }
            // A flash attach that was deferred while permissions were being granted is handled
            // now.
            if (mBNeedFlashAttached) {
                mBNeedFlashAttached = false;
                uiHandler.sendEmptyMessage(9);
            }
        }
    }

    // Loads flash compensation and power from preferences. Compensation keeps its low byte, and
    // power is cast to short; the default power is 25.
    private void initPowerData() {
        // read adj num value from preference
        String curNum = CameraPreference.getStringValue(
                "CAMERA_PREFRENCES_ADV", CameraPreference
                        .getExternalFlashWidgeKey(), Integer.toString(0));

        int IntAdjust = Integer.parseInt(curNum, 10);
        adjust_num = intChangeByte(IntAdjust);

        // read power value from preference
        String curPowerNum = CameraPreference
                .getStringValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getExternalFlashPowerKey(),
                        Integer.toString(25));

        // get current power num
        int IntFlashPower = Integer.parseInt(curPowerNum, 10);

        Flash_power_num = (short) IntFlashPower;

    }

    @Override
    protected void onPause() {
        Log.d("CameraActivity", "onPause");
        // Pending long-press captures are dropped.
        super.onPause();
        if (uiHandler != null) {
            uiHandler.removeMessages(52);
        }

        // The controls are closed and the sensors and location listener are released. The flash
        // listener is detached, notification sound is restored, and the orientation listener is
        // dropped.
        hideControl(0);
        hideControl(1);
        mSensorManager.unregisterListener(accelerometerListener);
        mSensorManager.unregisterListener(magneticListener);
        mSensorManager.unregisterListener(mSensorEventListener);
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
            locationListener = null;
        }

        hideMainControl(0);
        if (mFlashManager != null) {
            // disable bind listen
            mFlashManager.setListener(null);
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    @Override
    protected void onStart() {
        // Nothing beyond the default.
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.d("CameraActivity", "onStop");
        super.onStop();
        // Any special burst is ended when the activity stops.
        stopSpecialBurst();
        // A third-party caller is preset to RESULT_CANCELED in case no result follows.
        if (isFromThirdApp()) {
            setResultCode(Activity.RESULT_CANCELED);
        }
    }

    // The process is ended unless a third-party caller is waiting for a result.
    @Override
    protected void onDestroy() {
        Log.d("CameraActivity", "onDestroy");
        lockScreenBroadcastReceiver.unRegisterScreenActionReceiver(this);
        unregisterReceiver(mHomeKeyEventReceiver);
        if (mFlashManager != null) {
            mFlashManager.stopCharge();
            // unbind
            mFlashManager.release();
            mFlashManager.setListener(null);
            mFlashManager  = null;
        }

        if (getPictureNum != null) {
            getPictureNum.unregister();
            getPictureNum = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        closeSensor();
        super.onDestroy();
        if (!isFromThirdApp()) {
            System.exit(0);
        }
    }

    // Location tracking in the preview is reset before the camera is paused.
    private void pausePreView() {
        mPreview.resetLocation();
        mPreview.onPause();
    }

    // The holder builds the views. The shutter gets click, long-click and touch handling.
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The handler is created on the UI thread.
        mHandler = new Handler();

        // The holder uses this handler.
        mHolder = new CameraHolder(this, mHandler);

        MainShutterClickListener shutterClickListener = new MainShutterClickListener();
        mHolder.getShutterButton().setOnClickListener(shutterClickListener);
        mHolder.getShutterButton().setOnLongClickListener(shutterClickListener);
        mHolder.getShutterButton().setOnTouchListener(shutterClickListener);

        mHolder.getFlashButton().setSlideListener(new FlashExternalSlideListener());

        // The listener receives the activity.
        CameraListener listener = new CameraListener(this);
        mHolder.setClickListener(listener);
        // The flash light views are set up.
        mHolder.setupFlashLight();

        // The screen size is read.
        Util.getScreenSize(this);

        // The picture counter starts at 0.
        showPictureNum(0);
    }

    // Listens on the network and GPS providers with no time or distance limits while location
    // storing is on, and removes the listener once it is off.
    private void setupLocationListener() {
        Log.d("CameraActivity", "setupLocationListener");
        boolean store_location = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_MAIN", CameraPreference
                        .getLocationPreferenceKey(), false);
        if (store_location && locationListener == null) {
            // Location updates go to the preview.
            locationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d("CameraActivity", "onLocationChanged");
                    mPreview.locationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // Network updates are requested when available.
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f,
                        locationListener);
            }
            // GPS updates are requested when available.
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener);
            }
        } else if (!store_location) {
            // Removes the listener.
            if (locationListener != null) {
                if (locationListener != null) {
                    mLocationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
            }
        }
    }

    public void updateRingsVisibility() {
        if (mCameraMode == CAMERA_MODE_PHOTO) {
            mHolder.getFocusHudRing().setVisibility(View.VISIBLE);
        } else {
            mHolder.getFocusHudRing().setVisibility(View.GONE);
        }
    }

    // Cancelled focus hides the ring, and any other result animates it. While firstRun is set, the
    // first successful focus only clears the flag.
    private void hideFocus(final boolean smallAdjust, final boolean success,
                           final boolean cancelled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped without a ring.
                if (mHolder != null && mHolder.getFocusHudRing() != null) {
                    if (cancelled) {
                        mHolder.getFocusHudRing().setVisibility(View.GONE);
                    } else {
                        mHolder.getFocusHudRing().animatePressUp();
                        if (firstRun) {
                            if (success) {
                                firstRun = false;
                                return;
                            }
                        }
                        mHolder.getFocusHudRing().setFocusImage(smallAdjust, success);
                    }
                }
            }
        });
    }

    // Maps an ISO string to the value sent to the flash, matching by substring in the order shown.
    // "ISO50" and "100" give 100, "200" gives 200, and any other string, such as "400", falls back
    // to 100. The result is also 100 when no preview exists.
    private short getCurrentISO(String isoString) {
        String[] isoStringValues = {"50", "100", "200"};
        short[] isoValues = {100, 100, 200};

        // The preview must exist.
        if (mPreview != null) {
            for (int i = 0; i < isoValues.length; i++) {
                if (isoString.contains(isoStringValues[i])) {
                    return isoValues[i];
                }
            }
        }
        return 100;
    }

    // Returns the size as "WIDTHxHEIGHT", or null without a picture size.
    private String getCurrentResolution() {
        String resolution = null;

        if (mPreview != null) {
            CameraController.Size picSize = mPreview.getPictureSize();

            if (picSize != null) {
                resolution = String.format("%dx%d", picSize.width, picSize.height);
            }
        }

        return resolution;
    }

    // bFlashWork is cleared first and nothing here sets it, so this returns false. The flash
    // decision comes later, in beforeTakePicture. On the listed models a charged flash blocks the
    // calling thread for 1.5 s before the shutter animation starts. Below 20 % battery, a
    // low-battery toast is queued instead.
    private boolean triggerExternalFlash() {
        bFlashWork = false;

        // The front camera never uses the flash.
        if (isFrontCamera()) {
            return bFlashWork;
        }

        FlashMode flashMode = getExternalFlashMode();

        // A flash that is off skips.
        if (flashMode == FlashMode.FLASH_OFF) {
            return bFlashWork;
        }

        if (null != mFlashManager && mFlashManager.isAvailable() && isSupportFlash()) {

            // Low battery queues a toast.
            if (getPictureNum != null && getPictureNum.getBatteryPercent() < 20) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 26;
                msg.arg1 = 2;
                uiHandler.sendMessage(msg);
                return bFlashWork;
            }

            // Only a charged flash waits.
            if (mFlashManager.isFlashChargeReady()) {
                if (PhoneModel.isASUS_ZE500KL() || PhoneModel.isASUS_ZD551KL() || PhoneModel.isASUS_ZE550KL()
                        || PhoneModel.isASUS_ZE550KG() || PhoneModel.isASUS_ZE551KL()
                        || PhoneModel.isASUS_ZE600KL() || PhoneModel.isASUS_ZE601KL()
                        || PhoneModel.isASUS_ZE500CL() || PhoneModel.isASUS_ZE500KG()
                        || PhoneModel.isASUS_ZC550KL()) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastFactory.getToast(
                        this,
                        "Xenon Flash " + getString(R.string.external_not_need_work_too_low_battery),
                        Gravity.CENTER).show();
            }
        }

        return bFlashWork;
    }

    // Arms the flash for the next capture on models other than isASUS_ZX551ML(). It skips the
    // flash below 20 % battery or when the flash is not charged. It measures brightness and
    // exposure from the preview, chooses power and distance by mode, and withholds the flash when
    // the scene is too bright, unless the "bright flashing" preference allows it. On success it
    // fixes shutter speed, ISO and, in dark scenes, daylight white balance.
    private void sendShutter() {

        FlashMode flashMode = getExternalFlashMode();
        if (flashMode == FlashMode.FLASH_OFF) {
            return;
        }
        // The default power is 2.
        short flashPower = 2;
        boolean isExpertMode;
        short distance = AUTO_STATUS_DEFAULT_DISTANCE;
        // Low battery fires no flash.
        if (getPictureNum != null && getPictureNum.getBatteryPercent() < 20) {
            bFlashWork = false;
        } else {
            if (mFlashManager != null && mFlashManager.isFlashChargeReady()) {
                mBaseBrightness = mPreview.getEnvBrightness();
                mBrightness = mPreview.getBrightness();
                mPreviewY = mPreview.getPreviewY();
                mASUSISO = mPreview.getASUSISO();
                mASUSLuma = mPreview.getASUSLuma();
                mASUSExposure = mPreview.getASUSExposureTime();
                // ISO times exposure feeds the brightness limit.
                float IS = mASUSISO * mASUSExposure;

                isExpertMode = true;

                // if get external flash power
                if (flashMode == FlashMode.FLASH_ON_EX_AUTO || flashMode == FlashMode.FLASH_AUTO) {
                    // Auto modes take the power from the optimiser, which was primed during
                    // focusing (see MainFocusListener), at the default distance.
                    flashPower = mOptimalityParameter.getAutoPower(mBaseBrightness, mBrightness);
                    distance = AUTO_STATUS_DEFAULT_DISTANCE;
                }

                if (flashMode == FlashMode.FLASH_ON_EX_OPEN) {
                    flashPower = mFlashManager.getFlashPowerWithDistance(mDistance, mCurrentISO);
                    distance = mDistance;
                    // The manual value 1024 is sent as 5.
                    if (distance == 1024) {
                        distance = 5;
                    }
                }

                // The camera ISO is chosen below.
                String changedISO = null;
                mPictureISO = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getISOPreferenceKey(), "auto");
                // if iso is auto, we set "100" or "200" to zenflash depend on product
                if (mPictureISO.contains("auto")) {
                    // For an automatic ISO, the flash is fed the first supported ISO containing
                    // "100", or "200" on isASUS_ZX551ML(). If none matches, changedISO stays null
                    // and 100 is sent.
                    List<String> iso_list = mPreview.getSupportedISOs();

                    for (String iso : iso_list) {
                        if (PhoneModel.isASUS_ZX551ML() || !iso.contains("100")) {
                            if (!PhoneModel.isASUS_ZX551ML() || !iso.contains("200")) {
                                continue;
                            }
                        }
                        changedISO = iso;
                        break;
                    }
                } else {
                    changedISO = mPreview.getISO();
                }

                short isoValue = 100;
                if (changedISO != null) {
                    isoValue = getCurrentISO(changedISO);
                }

                // The size is sent to the flash.
                String resolution = getCurrentResolution();

                // A focus distance below 2 from the last focus pass sends distance 0 to the flash.
                if (mDetectedDistance < 2) {
                    distance = 0;
                }

                // A missing brightness value asks for an image update.
                if (mBrightness == -1 && PhoneModel.isASUS()) {
                    Toast.makeText(CameraActivity.this,
                            getResources().getString(R.string.image_update_tip),
                            Toast.LENGTH_SHORT).show();
                }

                if (!CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getBrightFlashingPreferenceKey(), false)
                        && mBrightness > Constants.getTooBrightnessLimit(mBrightness,IS,Math.max(mPreview.getCurrentPicSize().width , mPreview.getCurrentPicSize().height))) {
                    if (null != mFlashManagerListener) {
                        mFlashManagerListener.onNeednotFlash(1);
                    }
                    bFlashWork = false;
                    // Speed 0 and the saved ISO return the camera to its non-flash exposure.
                    setShutterSpeed(0);
                    setISO(mPictureISO, false);
                } else {
                    // Gains are recorded first on isASUS_ZE550ML().
                    if (PhoneModel.isASUS_ZE550ML()) {
                        Asusrbefore = mPreview.getRGain();
                        Asusbbefore = mPreview.getBGain();
                    }

                    // Kept times ten for the EXIF comment. For example, power 5 is recorded as 50.
                    mFlashPower = flashPower * 10;
                    bFlashWork = mFlashManager.beginShutter(isoValue, distance, flashPower,
                            adjust_num, resolution, mBrightness, isExpertMode);

                    if (bFlashWork) {
                        // Beyond a setting of 10 the focus is pinned to infinity for the flash
                        // shot. afterTakePicture switches back to auto focus.
                        if (mDistance > 10) {
                            mPreview.setFocusValue("focus_mode_infinity", false);
                        }
                        setShutterSpeed(20);
                        setISO(changedISO, false);

                        mWBState = 0;
                        mPrevWhiteBalance = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
                                CameraPreference.getWhiteBalancePreferenceKey(), "auto");
                        // Auto white balance is replaced by daylight only when the scene is darker
                        // than the resolution's limit, and mWBState records that for the EXIF
                        // comment.
                        if (mPrevWhiteBalance.contains("auto") && mBrightness < Constants.getLimitBrightness(Math.max(mPreview.getCurrentPicSize().width,mPreview.getCurrentPicSize().height))) {
                            List<String> wb_list = mPreview.getSupportedWhiteBalance();
                            if (PhoneModel.isASUS_ZE500KL()) {
                                if (wb_list != null && wb_list.contains("daylight")) {
                                    setWhiteBalance("daylight");
                                    mWBState = 1;
                                }
                            } else {
                                if (wb_list != null && wb_list.contains("daylight")) {
                                    setWhiteBalance("daylight");
                                    mWBState = 1;
                                }
                            }
                        }
                    }
                }
            } else {
                ToastFactory.getToast(
                        this,
                        "Xenon Flash "
                                + getString(R.string.external_not_need_work_too_low_battery),
                        Gravity.CENTER).show();
            }
        }
    }

    // Slide callbacks are accepted but do nothing.
    private class FlashExternalSlideListener implements FlashExternalButton.FlashExternalSlideListener {

        @Override
        public void onSlideOpen() {

        }

        @Override
        public void onSlideClose() {

        }

        @Override
        public boolean onMotionEvent(MotionEvent ev) {
            return false;
        }

    }

	// Flash arming for isASUS_ZX551ML(). It uses the brightness and exposure values already
	// captured by setCameraParametersForXenon when the parameters were set. The ISO sent to the
	// flash is 100, while the camera ISO follows zoom: below 150 it takes 100, from 150 to 249 it
	// takes 200, from 250 it takes 400, using the first supported value that fits.
	private void sendShutterForZX551ML() {

		FlashMode flashMode = getExternalFlashMode();
		if (flashMode == FlashMode.FLASH_OFF) {
			return;
		}
		// Expert mode is always on here.
		boolean isExpertMode = true;
		short flashPower = 2;
		short distance = AUTO_STATUS_DEFAULT_DISTANCE;
		// A missing or uncharged flash stops with a toast.
		if (mFlashManager == null || !mFlashManager.isFlashChargeReady()) {
			ToastFactory
					.getToast(
							this,
							"Xenon Flash "
									+ getString(R.string.external_not_need_work_too_low_battery),
							Gravity.CENTER).show();
			return;
		}
		// Auto power at the default distance.
		if ((flashMode == FlashMode.FLASH_ON_EX_AUTO)
				|| (flashMode == FlashMode.FLASH_AUTO)) {
			flashPower = mOptimalityParameter.getAutoPower(mBaseBrightness,
					mBrightness);
			distance = AUTO_STATUS_DEFAULT_DISTANCE;
		}
		// Manual power from the stored setting.
		if (flashMode == FlashMode.FLASH_ON_EX_OPEN) {
			flashPower = mFlashManager.getFlashPowerWithDistance(mDistance,
					mCurrentISO);
			distance = mDistance == 1024 ? (short) 5 : mDistance;
		}

		// Always 100.
		short iso_value = getCurrentISO("100");
		String resolution = getCurrentResolution();

		// Close range sends 0.
		distance = mDetectedDistance < 2 ? 0 : distance;

		float IS = mASUSISO * mASUSExposure;
		// Too bright returns without arming the flash. The exposure set in
		// setCameraParametersForXenon stays in place.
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
		// Power times ten for EXIF.
		mFlashPower = flashPower * 10;
		bFlashWork = mFlashManager.beginShutter(iso_value, distance,
				flashPower, adjust_num, resolution, mBrightness,
				isExpertMode);
		// ISO and white balance follow only when the flash fires.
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

		// Shows a toast.
		if (mFlashManager == null || !mFlashManager.isFlashChargeReady()) {
			ToastFactory
					.getToast(
							this,
							"Xenon Flash "
									+ getString(R.string.external_not_need_work_too_low_battery),
							Gravity.CENTER).show();
			return;
		}

		// Stores the preview values.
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

		// Allowed or dark enough uses the flash speed.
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

	// Maps the flash power to two blend weights. A power not in this table returns before any gain
	// is changed.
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

		// Applies the lookup value as the first gain.
		mPreview.setRGainAndBGain(a_lut, a_lut);
		// Reads back the gains.
		Asusrgain_G = mPreview.getRGain();
		Asusbgain_G = mPreview.getBGain();

		Asusrbefore = Asusrgain_G;
		Asusbbefore = Asusbgain_G;

		// Ratio of R to B.
		fRBratio = Asusrgain_G / Asusbgain_G;

		float afer_ratio = 0;
		// Picks the blend ratio out of 10. ISO 100 uses a_lut + 3; ISO 200 and 400 use 10, the
		// full target gains; any other ISO uses a_lut. This branch is also taken whenever the R/B
		// ratio is below 1.25. Otherwise, at distances below 30 the ratio moves linearly from
		// a_lut at 1.25 to a_lut2 at 1.5. For example, power 5 (4.0 to 2.0) at a ratio of 1.375
		// gives 3.0.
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
			// Close range interpolates.
			if (mDistance < 30) {
				float a_off = a_lut2 - a_lut;
				if (fRBratio > 1.5) {
					afer_ratio = a_lut2;
				} else {
					afer_ratio = a_lut + (fRBratio - 1.25f) * a_off / 0.25f;
				}

			} else {
				// Far range uses a_lut2.
				afer_ratio = a_lut2;
			}
		}

		// Weighted mean of the measured gain and the target: ((10 - r) * gain + target * r) / 10.
		// For example, r = 3 and an R gain of 1.5 give (10.5 + 1.9746) / 10 = 1.24746.
		stRgain_cal = String
				.valueOf((((10 - afer_ratio) * Asusrgain_G) + (r_gain_fara * afer_ratio)) / 10);
		stBgain_cal = String
				.valueOf((((10 - afer_ratio) * Asusbgain_G) + (b_gain_fara * afer_ratio)) / 10);

		// Applies the blended gains.
		mPreview.setRGainAndBGain(Float.parseFloat(stRgain_cal),
				Float.parseFloat(stBgain_cal));

	}

	// Flash support needs both a supported model and a preview reporting the new image.
	private boolean isSupportFlash() {
		return PhoneModel.isSupportFlashModel() && mPreview != null
				&& mPreview.isASUSNewImage();
	}

	// Shutter speed 20 means "flash speed". It is replaced by the FlashManager's value for the
	// current picture size. In any external flash mode other than LowNoiseMode, a request for 0 is
	// turned into 20, so the flash speed stays in force.
	private void setShutterSpeed(int speed) {
		if (!(CameraPreference
				.getStringValue("CAMERA_PREFRENCES_ADV",
						CameraPreference.getExternalFlashModePreferenceKey(),
						"LowNoiseMode").equals("LowNoiseMode"))) {
			// Flash speed unless LowNoiseMode.
			speed = speed == 0 ? 20 : speed;
		}

		if (mPreview != null) {
			// 20 is looked up.
			if (speed == 20) {
				CameraController.Size currentSize = mPreview.getPictureSize();
				if (mFlashManager != null && currentSize != null) {
					speed = (int) mFlashManager.getShutterSpeed(
							currentSize.width + "x" + currentSize.height);
				}
			}
			// Passes the speed to the preview.
			mPreview.setShutterSpeedForASUS(speed);
		}
	}

	// Shown until marked as seen, and closed by message 42 after 5 s.
	protected void chargeTip() {
		Log.i("CameraActivity", "chargeTip "
				+ CameraPreference.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getChargeTipPreferenceKey(), false));
		// Shown while not yet seen.
		if (!isFinishing()
				&& !CameraPreference.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getChargeTipPreferenceKey(), false)) {
			mChargeTip = new FlashNotSupportTip(CameraActivity.this, FlashNotSupportTip.TIP_TYPE_CHARGE);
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

	// Keeps the times of the last 10 flash shots. When 10 shots fall within 90 s, the charge tip
	// is offered. For example, ten shots from t = 0 to t = 85 s trigger it, while ten shots over
	// 95 s do not.
	public void recordUseTime() {
		if (mUseFlashTime != null) {
			// The oldest time is dropped.
			if (mUseFlashTime.size() >= 10) {
				mUseFlashTime.remove(0);
			}
			mUseFlashTime.add(System.currentTimeMillis());
			// Ten entries form a window.
			if (mUseFlashTime.size() == 10) {
				if ((mUseFlashTime.get(9) - mUseFlashTime.get(0)) <= 90 * 1000) {
					chargeTip();
				}
			}
		}
	}

	// The attached-mode panel opens only until its choice has been saved. The flash light state
	// preference is then set for this session.
	private void flashAttached() {
		boolean isExternalFlashModeIsSave = CameraPreference
				.getBooleanValue(
						"CAMERA_PREFRENCES_ADV",
						CameraPreference.getExternalFlashModeIsSavePreferenceKey(),
						false);

		// The UI follows attach.
		flashAttachedUI();

		// The mode follows the preference.
		if (mHolder != null) {
			setExternalFlashMode();

		}

		// Zoom resets.
		initZoom();

		// check expert
		if (!isExternalFlashModeIsSave && mFlashManager != null
				&& mFlashManager.isAvailable()) {
			mHolder.getFlashAttachedMode().setVisibility(View.VISIBLE);
			mHolder.getFlashAttachedMode().initStatus(CameraActivity.this, true);
		}

		// The controls follow the panel.
		FlashModehideMainUI();

		// The sidebar icon updates.
		SideBarButtonImage();
		// Marks the flash light as on.
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_MAIN",
				CameraPreference.getFlashLightStatePreferenceKey(), true);

	}

	// Ordered steps for a newly attached flash: start charge polling, check the battery (29), drop
	// any burst or timer and cap the burst at 3, switch to a flash-approved resolution, play the
	// attach animation, and reset ISO and exposure compensation to automatic.
	public void flashAttachedUI() {

		// Charge polling starts.
		flashHandler.sendEmptyMessage(22);

		CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getExternalFlashTps(), "0").equals("0");

		// Marks the battery for checking.
		if (getPictureNum != null) {
			getPictureNum.setBatteryPower(true);
		}

		// Checks the battery.
		uiHandler.sendEmptyMessage(29);
		// Clears bursts.
		cleanAction(true);
		// Selects a flash resolution.
		changeResol(true);
		refreshResol();
		// Shows the flash row.
		hidePhotobgLinear(true);

		// The attach animation plays.
		externalFlashAction();

		// The poll counter resets.
		chargeTimes = 0;
		changeStrobe();

		// ISO returns to auto.
		cleanISO();
		// Exposure compensation returns to 0.
		cleanExposure();

		if (mHolder != null) {
			// Message 31 shows the auto-power prompt once the attach animation has had time to
			// run.
			uiHandler.sendEmptyMessageDelayed(31, 1300L);
		}
	}

	// FLAG_KEEP_SCREEN_ON keeps the display on while the camera is open. isCameraCanInBackground
	// is cleared, so onResume always re-enters the dimmed system bar mode.
	@SuppressWarnings("deprecation")
	private void setWindowFlagsForCamera() {
		Log.d("CameraActivity", "setWindowFlagsForCamera");
		// Keep the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Logs only.
		if (CameraPreference.getBooleanValue(
				"CAMERA_PREFRENCES_MAIN",
				CameraPreference.getShowWhenLockedPreferenceKey(), true)) {
			Log.d("CameraActivity", "do show when locked");
		} else {
			Log.d("CameraActivity", "don't show when locked");
		}

		// Dims the system bars.
		setImmersiveMode(true);

		isCameraCanInBackground = false;
	}

	// Every rotating control is turned to the same compensation angle, including dialogs and
	// fragments.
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
		// The preview follows.
		if (mPreview != null) {
			mPreview.setUIRotation(mOrientationCompensation);
		}
		// The sidebar follows.
		mHolder.getSideBar().notifyOrientationChanged(mOrientationCompensation);
		mHolder.getWidgetRenderer().notifyOrientationChanged(mOrientationCompensation);
		// The popup shifts.
		setViewRotationtranslationX(mHolder.getBtnPopupWidgetSetting(),
				mOrientationCompensation);
		
		// The power bar follows.
		setFlashPowerRotation(mOrientationCompensation);
		setFlashPromptBoxRotation(mOrientationCompensation);

		// The fly-out follows.
		setThumbnailFlingerRotation(mOrientationCompensation);
		setImageEditFragmentRotation(mOrientationCompensation);
		setGalleryFragmentRotation(mOrientationCompensation);
	}

	// Skipped when the fragment is not added.
	private void setImageEditFragmentRotation(int compensation) {
		if (mImageEditFragment == null || !mImageEditFragment.isAdded()) {
			return;
		}

		Configuration mConfiguration = new Configuration();
		mConfiguration.orientation = compensation;
		mImageEditFragment.onConfigurationChanged(mConfiguration);
	}

	// Skipped when the fragment is not added.
	private void setGalleryFragmentRotation(int compensation) {
		if (mGalleryFragment == null || !mGalleryFragment.isAdded()) {
			return;
		}

		Configuration mConfiguration = new Configuration();
		mConfiguration.orientation = compensation;
		mGalleryFragment.onConfigurationChanged(mConfiguration);
	}

	// Upright angles (0, 180, 360) clear the offset. Sideways ones shift by half the width-height
	// difference so the turned label stays in place; for example, a 200x50 view moves 75 px.
	private void setRecordTimeRotation(TextView v, int rotation) {
		// Null is ignored.
		if (v == null) {
			return;
		}

		// The angle sign is dropped.
		int rotationnum = Math.abs(rotation);
		int move = v.getWidth() / 2 - v.getHeight() / 2;
		// Quarter turns are picked.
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

		// Rotates to the angle.
		v.animate().rotation(rotation).setDuration(200L)
				.setInterpolator(new DecelerateInterpolator()).start();
	}

	// The layout size is cached only when non-zero, since width and height are 0 before the first
	// layout.
	private void setFlashPowerRotation(float rotation) {
		int rotationnum = Math.abs((int) rotation);
		// Both sizes must be non-zero.
		if (((powerLayoutWidth != mHolder.getFlashPowerLayout().getWidth()) || (powerLayoutheight != mHolder
				.getFlashPowerLayout().getHeight()))
				&& (mHolder.getFlashPowerLayout().getHeight() != 0 && mHolder.getFlashPowerLayout().getWidth() != 0)) {
			powerLayoutWidth = mHolder.getFlashPowerLayout().getWidth();
			powerLayoutheight = mHolder.getFlashPowerLayout().getHeight();
		}
		// Quarter turns are picked.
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

    // In sideways positions the view is shifted by half the height-width difference and
    // PopupSettingNum is set to 0. The upright reset applies only once that has happened, so the
    // first upright call after start keeps the layout position.
    private void setViewRotationtranslationX(View v, float rotation) {
        int rotationnum;
        rotationnum = (int) rotation;
        rotationnum = Math.abs(rotationnum);
        // The popup size is read.
        settingLayoutWidth = mHolder.getBtnPopupWidgetSetting().getWidth();
        settingLayoutheight = mHolder.getBtnPopupWidgetSetting().getHeight();
        int moveDistance = (settingLayoutheight - settingLayoutWidth) / 2;
        Log.i("CameraActivity", "moveDistance : " + moveDistance + "  " + settingLayoutheight + "  "
                + settingLayoutWidth);

        // Quarter turns are picked.
        switch (rotationnum / 90) {
            case 0:
            case 2:
            case 4:
                if (PopupSettingNum == 0) {
                    v.animate().translationX(0).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    v.animate().translationY(0).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                }
                break;
            case 1:
            case 3:
                if (v.getId() == R.id.btn_setting_popup) {
                    v.animate().translationX(moveDistance).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    v.animate().translationY(-moveDistance).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    v.animate().translationX(moveDistance).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    v.animate().translationY(-moveDistance).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                }
                PopupSettingNum = 0;
                break;
            default:
                break;
        }
        // Rotates to the angle.
        v.animate().rotation(rotation)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    // A null view is ignored.
    private void setViewRotation(View v, float rotation) {
        if (v != null) {
            v.animate()
                    .rotation(rotation)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    // Sideways, the prompt text is offset by a fixed 10 px and 60 px.
    private void setFlashPromptBoxRotation(float rotation) {
        int rotationnum;
        rotationnum = (int) rotation;
        rotationnum = Math.abs(rotationnum);
        // Quarter turns are picked.
        switch (rotationnum / 90) {
            case 0:
            case 2:
            case 4:
                mHolder.getFlashPromptText().animate().translationX(0)
                        .setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                mHolder.getFlashPromptText().animate().translationY(0)
                        .setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                break;
            case 1:
            case 3:
                mHolder.getFlashPromptText().animate().translationX(10)
                        .setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                mHolder.getFlashPromptText().animate().translationY(60)
                        .setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                break;
            default:
                break;
        }
    }

    // Sideways, the attached-mode panel is given 90 % of the window width as its height. For
    // example, a 1080 px width gives 972 px.
    public void setFlashAttachedModeRotation(int rotation) {
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)
                mHolder.getFlashAttachedMode().getLayoutParams();
        int rotationnum;
        rotationnum = rotation;
        rotationnum = Math.abs(rotationnum);
        // Quarter turns are picked.
        switch (rotationnum / 90) {
            case 0:
            case 2:
            case 4:
                linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                break;
            case 1:
            case 3:
                linearParams.height = mWindowWidth * 9 / 10;
                break;
            default:
                break;
        }
        // Applies the height.
        mHolder.getFlashAttachedMode().setLayoutParams(linearParams);
    }

    class Media {
        public long id;
        /**
         * video selects the thumbnail source. orientation is always 0 for videos.
         */
        public boolean video;
        public Uri uri;
        public long date;
        public int orientation;

        Media(long id, boolean video, Uri uri, long date, int orientation) {
            this.id = id;
            this.video = video;
            this.uri = uri;
            this.date = date;
            this.orientation = orientation;
        }
    }

    /**
     * Opens the latest media of the current mode in the gallery.
     */
    public void clickedGallery() {
        // The screen goes black.
        if (mHolder != null) {
            mHolder.setScreenBlack(true);
        }
        Log.d("CameraActivity", "clickedGallery========>");
        Uri uri = null;
        // Prefers the current mode's media.
        Media media = getLatestMedia(mCameraMode);
        if (media != null)
            uri = media.uri;
        if (uri != null) {
            Log.d("CameraActivity", "found most recent uri: " + uri);
            try {
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    Log.d("CameraActivity", "uri no longer exists (1): " + uri);
                    uri = null;
                } else {
                    pfd.close();
                }
            } catch (IOException e) {
                Log.d("CameraActivity", "uri no longer exists (2): " + uri);
                uri = null;
            }
        }
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Tests skip the launch.
        if (!is_test) {
            Log.d("CameraActivity", "launch uri:" + uri);
            try {
                Intent intent = new Intent("com.android.camera.action.REVIEW", uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("CameraActivity", "REVIEW_ACTION intent didn't work, try ACTION_VIEW");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Only start it if some activity can handle it.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    // Returns false when the switch fails; the caller then hides the black cloth.
    private boolean clickedSwitchCamera() {
        Log.d("CameraActivity", "clickedSwitchCamera");
        boolean res = true;
        int id = getPreview().getCameraIdAfterSwitch();
        // Video quality is set for the target camera before switching, so the new camera opens
        // with its own saved quality.
        setVideoQuality(CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getVideoQualityPreferenceKey(id), "Quality_480P"), id);
        if (!mPreview.switchCamera(true)) {
            res = false;
        } else {
            // Video stays video.
            if (mCameraMode == CAMERA_MODE_VIDEO) {
                mPreview.setVideoMode();
            } else {
                mPreview.setPhoteMode();
            }
        }
        return res;
    }

    // Video and built-in LED cycle through their option lists. An attached flash only toggles
    // between off and manual power.
    public void onFlashButtonClick() {
        if (mCameraMode == CAMERA_MODE_VIDEO) {
            if (mVideoLEDOptions == null || mVideoLEDOptions.size() < 1)
                return;
            mSelectedVideoLEDRes++;
            mSelectedVideoLEDRes = mSelectedVideoLEDRes < mVideoLEDOptions.size() ?
                    mSelectedVideoLEDRes : 0;
            mHolder.updateFlashBtnImage(mVideoLEDOptions.get(mSelectedVideoLEDRes).getImageRes(),
                    isFrontCamera());
            setFlashMode(mVideoLEDOptions.get(mSelectedVideoLEDRes).getValue());
        } else if (mCameraMode == CAMERA_MODE_PHOTO) {
            // A flash is attached.
            if (mFlashManager != null && mFlashManager.isAvailable()) {
                if (mFlashOptions == null || mFlashOptions.size() < 1)
                    return;
                // An attached flash toggles only between off and manual power. An index beyond the
                // option list falls back to 0.
                if (mSelectedFlashRes == FLASH_MODE_OFF) {
                    mSelectedFlashRes = FLASH_MODE_MANUAL_POWER;
                } else
                    mSelectedFlashRes = FLASH_MODE_OFF;
                mSelectedFlashRes = mSelectedFlashRes < mFlashOptions.size() ?
                        mSelectedFlashRes : 0;
                CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getFlashModePreferenceKey(), mSelectedFlashRes);
                mHolder.updateFlashBtnImage(mFlashOptions.get(mSelectedFlashRes).getImageRes(),
                        isFrontCamera());
                setFlashMode(mFlashOptions.get(mSelectedFlashRes).getValue());

                // Auto power shows the prompt.
                if (mSelectedFlashRes == FLASH_MODE_AUTO_POWER && mHolder != null) {
                    uiHandler.sendEmptyMessageDelayed(31, 100);
                }

                // Shows the power bar.
                ExternalFlashOn(true);

            } else {
                // The built-in LED cycles.
                if (mLEDOptions == null || mLEDOptions.size() < 1)
                    return;
                mSelectedPhotoLEDRes++;
                mSelectedPhotoLEDRes = mSelectedPhotoLEDRes < mLEDOptions.size() ?
                        mSelectedPhotoLEDRes : 0;
                CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getBuiltInFlashModePreferenceKey(), mSelectedPhotoLEDRes);
                mHolder.updateFlashBtnImage(mLEDOptions.get(mSelectedPhotoLEDRes).getImageRes(),
                        isFrontCamera());
                setFlashMode(mLEDOptions.get(mSelectedPhotoLEDRes).getValue());
                // Hides the power bar.
                ExternalFlashOn(false);
            }
        }
    }

    /**
     * Starts a capture when one is allowed.
     */
    public void clickedTakePhoto() {
        uiHandler.sendEmptyMessage(49);
        Log.d("CameraActivity", "clickedTakePhoto");
        if (withTakePicture() && !mBAfterTakePictureFromThirdApp && mBAllowTakePicture
                && !mPreview.isTakingPhotoNotBurst()) {
            takePicture();
        }
    }

    /**
     * Marks a special burst when needed and triggers the capture.
     */
    private void takePicture() {
        Log.d("CameraActivity", "takePicture");
        // Clears the third-party done flag.
        mBAfterTakePictureFromThirdApp = false;
        // Marks a burst.
        if (SPECIAL_BURST_TIMES > 0) {
            mPreview.setBurstingState(true);
        }
        // Starts capture.
        mPreview.takePicturePressed();
    }

    /**
     * Shows the thumbnail of the latest media on the gallery button.
     */
    public void updateGalleryIcon() {
        Log.d("CameraActivity", "updateGalleryIcon");
        long time_s = System.currentTimeMillis();
        // Finds the newest media.
        Media media = getLatestMedia(mCameraMode);
        Bitmap thumbnail = null;
        // Reads its thumbnail.
        if (media != null) {
            if (media.video) {
                thumbnail = MediaStore.Video.Thumbnails
                        .getThumbnail(getContentResolver(), media.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            } else {
                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), media.id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            if (thumbnail != null) {
                Log.d("CameraActivity", "media.orientation: " + media.orientation);
                // Rotates if needed.
                if (media.orientation != 0) {
                    Log.d("CameraActivity", "thumbnail size is " + thumbnail.getWidth() + " x "
                            + thumbnail.getHeight());
                    Matrix matrix = new Matrix();
                    matrix.setRotate(media.orientation, thumbnail.getWidth() * 0.5f, thumbnail.getHeight() * 0.5f);
                    try {
                        Bitmap rotated_thumbnail = Bitmap
                                .createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                                        thumbnail.getHeight(), matrix, true);
                        // createBitmap may return the same object, so the source is recycled only
                        // when a new one was made.
                        if (rotated_thumbnail != thumbnail) {
                            thumbnail.recycle();
                            thumbnail = rotated_thumbnail;
                        }
                    } catch (Throwable t) {
                        Log.d("CameraActivity", "failed to rotate thumbnail");
                    }
                }
            }
        }
        // Secure hides old pictures.
        if (mBSecureCamera == true) {
            if (mLastPicName == null) {
                thumbnail = null;
            }
        }
        // Sets the icon.
        if (thumbnail != null) {
            Log.d("CameraActivity", "set gallery button to thumbnail");
            updateGalleryIconToBitmap(thumbnail);
            setPictureIsExit(true);
        } else {
            Log.d("CameraActivity", "set gallery button to blank");
            updateGalleryIconToBlank();
            setPictureIsExit(false);
        }
        long time_e = System.currentTimeMillis();
        Log.d("CameraActivity", "time to update gallery icon: " + (time_e - time_s));
    }

    // Records whether a picture exists for the gallery button.
    public void setPictureIsExit(boolean state) {
        mBpictureIsExit = state;
    }

    public boolean getPictureIsExit() {
        return mBpictureIsExit;
    }

    // The gallery button reverts to the plain icon on a dark grey background, keeping its padding.
    private void updateGalleryIconToBlank() {
        Log.d("CameraActivity", "updateGalleryIconToBlank");
        // Blank gallery icon.
        ImageButton galleryButton = (ImageButton) findViewById(R.id.photo_button);
        int bottom = galleryButton.getPaddingBottom();
        int top = galleryButton.getPaddingTop();
        int right = galleryButton.getPaddingRight();
        int left = galleryButton.getPaddingLeft();
        Log.d("CameraActivity", "padding: " + bottom);
        galleryButton.setImageBitmap(null);
        galleryButton.setImageResource(R.drawable.btn_control_photo);
        mHolder.getPhotobgButton().setBackgroundColor(Color.parseColor("#3e3e3e"));
        galleryButton.setPadding(left, top, right, bottom);
        gallery_bitmap = null;
    }

    /**
     * Set the mode of camera according to the newMode and update the
     * capture controlling UI.
     *
     * @param newMode 1 for photo, 2 for video, 3 opens the gallery
     */
    public void setCameraMode(int newMode) {
        Log.d("CameraActivity", "setCameraMode = " + newMode);
        // The buttons follow the camera.
        mHolder.showButton(isFrontCamera());
        // Shows the sidebar button.
        setSideBarButtonVisiable(View.VISIBLE);
        int resID = R.drawable.btn_ring_camera_normal;
        switch (newMode) {
            case 1: // Photo
                mCameraMode = CAMERA_MODE_PHOTO;
                resID = R.drawable.btn_ring_camera_normal;
                mHolder.getBtnPopupWidgetSetting().setVideoMode(false);
                break;
            case 2: // Video
                mCameraMode = CAMERA_MODE_VIDEO;
                mHolder.getBtnPopupWidgetSetting().setVideoMode(true);
                break;
            case 3: // Gallery
                hideMainControl(0);
                clickedGallery();
                break;
            default:
                break;
        }
        // Flash icons follow the mode.
        changeStrobe();
        mHolder.getShutterButton().setImageDrawable(getResources().getDrawable(resID));
        // Capabilities refresh next.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateCapabilities();
            }
        });
    }

    // Posted again so it runs after the layout pass queued by setCameraMode.
    protected void updateCapabilities() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHolder.getWidgetRenderer().closeAllWidgets();
                mHolder.getSideBar().checkCapabilities(CameraActivity.this,
                        (ViewGroup) findViewById(R.id.widgets_container), mNeedRefresh);
                mNeedRefresh = false;
                updateInterfaceOrientation();
            }
        });
    }

    // Any camera other than id 0 shows no flash icon. With a single option, or an index outside
    // the list, the icon is left unchanged.
    public void changeStrobe() {
        if (mHolder == null || mHolder.getFlashTextView() == null)
            return;
        // Hides the power bar first.
        ExternalFlashOn(false);
        // Side controls follow the flash.
        FlashTiming();
        if (mPreview.getCameraId() != 0) {
            mHolder.updateFlashBtnImage(-1, isFrontCamera());
            return;
        }
        int showFlashImage = -1;
        // Video LED.
        if (mCameraMode == CAMERA_MODE_VIDEO) { // Video
            if (mVideoLEDOptions == null || mVideoLEDOptions.size() <= 0)
                return;
            if (mVideoLEDOptions.size() > 1) {
                showFlashImage = mSelectedVideoLEDRes;
            }
            if (showFlashImage != -1) {
                mHolder.updateFlashBtnImage(mVideoLEDOptions.get(showFlashImage).getImageRes(),
                        isFrontCamera());
                setFlashMode(mVideoLEDOptions.get(showFlashImage).getValue());
            }
        } else if (mCameraMode == CAMERA_MODE_PHOTO) { // Photo
            // External flash.
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && mFlashOptions != null) { // External flash
                mSelectedFlashRes = CameraPreference.getIntValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getFlashModePreferenceKey(), FLASH_MODE_MANUAL_POWER);
                if (mFlashOptions.size() > 1) {
                    showFlashImage = mSelectedFlashRes;
                }
                if (showFlashImage < 0 || showFlashImage >= mFlashOptions.size())
                    return;
                mHolder.updateFlashBtnImage(mFlashOptions.get(showFlashImage).getImageRes(),
                        isFrontCamera());
                setFlashMode(mFlashOptions.get(showFlashImage).getValue());
                ExternalFlashOn(true);
            } else { // Internal flash
                // Built-in LED.
                if (mLEDOptions == null)
                    return;
                mSelectedPhotoLEDRes = CameraPreference
                        .getIntValue("CAMERA_PREFRENCES_ADV",
                                CameraPreference.getBuiltInFlashModePreferenceKey(), 0);
                if (mLEDOptions.size() > 1) {
                    showFlashImage = mSelectedPhotoLEDRes;
                }
                if (showFlashImage < 0 || showFlashImage >= mLEDOptions.size())
                    return;
                mHolder.updateFlashBtnImage(mLEDOptions.get(showFlashImage).getImageRes(),
                        isFrontCamera());
                setFlashMode(mLEDOptions.get(showFlashImage).getValue());
            }

        }
    }


    /**
     * Dims the system bars when on, shows them normally when off.
     */
    private void setImmersiveMode(boolean on) {
        // Low profile mode.
        if (on) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Set the buttons show state when capture picture and store the picture.
     */
    private void setMainViewVisibility(final boolean show,
            final boolean handleFlashButton, final boolean handleTakePhoto, long delay) {

        if (show && (isSpecialBurst() || getPreview().isTakingPhoto()))
            return;
        // Needs the holder.
        if (mHolder == null || mHolder.getSideBarButton() == null)
            return;

        // Runs after the delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;
                // The sidebar button follows.
                if (!mHolder.getSideBar().isOpen())
                    setSideBarButtonVisiable(visibility);
                mHolder.getPhotobgButton().setVisibility(visibility);
                mHolder.getPhotoButton().setVisibility(visibility);
                mHolder.getSettingButton().setVisibility(visibility);
                // The flash button hides only on the back camera.
                if (handleFlashButton && !show && !isFrontCamera()) {
                    mHolder.flashButtonVisibility(visibility);
                }
                // The shutter follows if asked.
                if (handleTakePhoto) {
                    mHolder.getShutterButton().setVisibility(visibility);
                }
                // Video hides the sidebar button.
                if (mCameraMode == CAMERA_MODE_VIDEO) {
                    setSideBarButtonVisiable(View.INVISIBLE);
                }
                // Manual power shows the bar.
                if (show) { // LED ON when Main GUI show
                    if (getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN) {
                        ExternalFlashOn(true);
                    }
                } else { // LED OFF when Main GUI hide
                    ExternalFlashOn(false);
                }
                // The panel decides.
                if (show)
                    FlashModehideMainUI();
                if (show) {
                    hidePhotobgLinear(true);
                } else {
                    hidePhotobgLinear(false);
                }

                // Resets the background.
                getHolder().getPhotobgButton()
                        .setBackgroundResource(R.drawable.btn_control_photo_bg_normal);
                // Third-party hides the gallery.
                if (isFromThirdApp() && mHolder != null) {
                    mHolder.getPhotobgButton().setVisibility(View.INVISIBLE);
                    mHolder.getPhotoButton().setVisibility(View.INVISIBLE);
                }
            }
        }, delay);
    }

    // Camera id 1 never shows the sidebar button. Without an open controller it is always shown.
    private void setSideBarButtonVisiable(int show) {
        // Showing is refused during a special burst or a capture.
        if ((isSpecialBurst() || getPreview().isTakingPhoto()) && show == View.VISIBLE)
            return;
        // Front hides.
        int cameraId = getPreview().getCameraId();
        if (cameraId == 1) {
            mHolder.getSideBarButton().setVisibility(View.INVISIBLE);

        } else {
            // No controller shows.
            if (getPreview().getCameraController() == null) {
                mHolder.getSideBarButton().setVisibility(View.VISIBLE);
                return;
            }
            mHolder.getSideBarButton().setVisibility(show);
        }
    }

    // All main buttons change together.
    protected void setButtonClickable(boolean show) {
        mHolder.getReverseButton().setClickable(show);
        mHolder.getSideBarButton().setClickable(show);
        mHolder.getPhotoButton().setClickable(show);
        mHolder.getPhotobgButton().setClickable(show);
        mHolder.getSettingButton().setClickable(show);
        mHolder.getFlashButton().setClickable(show);
        mHolder.getShutterButton().setClickable(show);
    }

    // Builds the option lists once, only for the back camera and only while all three are still
    // null. Each option pairs a supported value with the icon at the same index.
    protected void initFlashImagebyCamera() {
        if ((mLEDOptions == null) && (mFlashOptions == null)
                && (mVideoLEDOptions == null)
                && (mPreview.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK)) {

            if (mLEDOptions == null) {
                mLEDOptions = new ArrayList<FlashOption>();
            }
            if (mFlashOptions == null) {
                mFlashOptions = new ArrayList<FlashOption>();
            }
            if (mVideoLEDOptions == null) {
                mVideoLEDOptions = new ArrayList<FlashOption>();
            }

            if (mPreview != null) {
                // Supported values.
                List<String> values = mPreview.getSupportedFlashValues();

                // Resource values.
                String[] flashValues = getResources().getStringArray(
                        R.array.flash_values);
                // Photo LED.
                for (int i = 0; i < 3; i++) {
                    // Led用于拍照的刷新
                    if (isSupportedFlashValue(flashValues[i], values)) {
                        FlashOption ledOption = new FlashOption(
                                LED_PHOTO_IMAGE_RESOURCES[i], flashValues[i]);
                        mLEDOptions.add(ledOption);
                    }
                }
                // 外部闪光灯
                String[] externalflashValues = getResources().getStringArray(
                        R.array.external_flash_values);
                // External flash.
                for (int i = 0; i < 4; i++) {
                    if (isSupportedFlashValue(externalflashValues[i], values)) {
                        FlashOption flash_auto = new FlashOption(
                                FLASH_IMAGE_RESOURCES[i], externalflashValues[i]);
                        mFlashOptions.add(flash_auto);
                    }
                }
                // Led用于录像的刷新
                if (isSupportedFlashValue(flashValues[3],
                        values)) {
                    FlashOption ledOptionOFF = new FlashOption(
                            LED_VIDEO_IMAGE_RESOURCES[0], flashValues[1]);
                    FlashOption ledOptionTouch = new FlashOption(
                            LED_VIDEO_IMAGE_RESOURCES[1],
                            flashValues[3]);
                    mVideoLEDOptions.add(ledOptionOFF);
                    mVideoLEDOptions.add(ledOptionTouch);
                }
            }
            // Applies the icons.
            changeStrobe();
        }
    }

    // A null list supports nothing.
    private boolean isSupportedFlashValue(String value, List<String> modes) {
        return ((modes != null) && (-1 != modes.indexOf(value))) ? true : false;
    }

    // Flag 0 closes the sidebar and its widgets, and flag 1 closes the settings popup. Either way,
    // the power bar and flash button follow the popup's state.
    private void hideControl(int flag) {
        // Hides the prompt.
        if (uiHandler != null) {
            uiHandler.removeMessages(31);
            uiHandler.removeMessages(32);
            uiHandler.sendEmptyMessage(32);
        }

        // Flag 0 closes the sidebar.
        if (flag == 0) {
            mHolder.getSideBar().slideClose();
            setSideBarVisiBility(false);
            mHolder.getWidgetRenderer().closeAllWidgets();
        } else if (flag == 1) {
            mHolder.getBtnPopupWidgetSetting().setVisibility(View.INVISIBLE);
            mHolder.getSettingButton().setImageResource(
                    R.drawable.btn_control_set_normal);
        }

        // The bar follows the popup.
        if (mHolder.getBtnPopupWidgetSetting().getVisibility() == View.INVISIBLE) {
            settingChangeFlashPowerState(View.VISIBLE);
        } else {
            settingChangeFlashPowerState(View.GONE);
        }
        // Closes the panel.
        if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE) {
            mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);
        }

        // The button follows the popup.
        if (mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE) {
            mHolder.flashButtonVisibility(View.VISIBLE);
        } else {
            mHolder.flashButtonVisibility(View.INVISIBLE);
        }
    
        // Updates the icon.
        SideBarButtonImage();
    }

    // Flag 0 stops after closing open widgets. Flag 2 keeps the settings popup, and flag 6 keeps
    // the attached-mode panel. Nothing changes while a single shot is being taken. During a
    // special burst, only the auto-power prompt is hidden.
    public void hideMainControl(int flag) {
        if (mPreview.isTakingPhotoNotBurst()) {
            return;
        }
    
        // Hides the prompt.
        if (uiHandler != null) {
            uiHandler.removeMessages(31);
            uiHandler.removeMessages(32);
            uiHandler.sendEmptyMessage(32);
        }

        if (isSpecialBurst()) {
            return;
        }

        // Closes widgets.
        if ((null != mHolder.getSideBar().mCapabilities)
                && mHolder.getSideBar().mCapabilities.WidgetBaseIsOpen()) {
            mHolder.getWidgetRenderer().closeAllWidgets();
            mHolder.getSideBar().mCapabilities.WidgetBaseCloseAll();

            if (flag == 0)
                return;
        }

        // Closes the sidebar.
        if (mHolder.getSideBar().isOpen()) {
            mHolder.getSideBar().slideClose();// hide sideBar
            setSideBarVisiBility(false);
            mHolder.getSideBarButton().setImageResource(
                    R.drawable.btn_slide_set);
        }

        // Closes the popup.
        if ((mHolder.getBtnPopupWidgetSetting().getVisibility() == View.VISIBLE)
                && (flag != 2)) {
            mHolder.getBtnPopupWidgetSetting().setVisibility(View.INVISIBLE);
            mHolder.getSettingButton().setImageResource(
                    R.drawable.btn_control_set_normal);
        }

        // Closes the panel.
        if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE
                && flag != 6)
            mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);

        // Photo shows the sidebar button.
        if (mCameraMode == CAMERA_MODE_PHOTO)
            setSideBarButtonVisiable(View.VISIBLE);

        // The button follows the popup.
        if (mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE) {

            mHolder.flashButtonVisibility(View.VISIBLE);
        }

        // Shows the bar.
        ExternalFlashOn(true);
        // Shows the row.
        hidePhotobgLinear(true);

        // Updates the icon.
        SideBarButtonImage();
        FlashModehideMainUI();

        // Third-party hides the gallery.
        if (isFromThirdApp()) {
            if (null != mHolder) {
                mHolder.getPhotobgButton().setVisibility(View.INVISIBLE);
                mHolder.getPhotoButton().setVisibility(View.INVISIBLE);
            }

        }
    }

    // While the attached-mode panel is open, the capture controls are hidden. Otherwise they are
    // restored, with the charge indicator only when a flash is attached.
    public void FlashModehideMainUI() {
        // The panel hides the controls.
        if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE) {
            mHolder.flashButtonVisibility(View.INVISIBLE);
            mHolder.getSettingButton().setVisibility(View.INVISIBLE);
            mHolder.getPhotobgButton().setVisibility(View.INVISIBLE);
            mHolder.getPhotoButton().setVisibility(View.INVISIBLE);
            mHolder.getShutterButton().setVisibility(View.INVISIBLE);
            mHolder.getFlashReady().setVisibility(View.INVISIBLE);
            mHolder.getPhotobgLinear().setVisibility(View.INVISIBLE);

        } else {
            // The controls are restored.
            mHolder.flashButtonVisibility(View.VISIBLE);
            mHolder.getSettingButton().setVisibility(View.VISIBLE);
            mHolder.getPhotobgButton().setVisibility(View.VISIBLE);
            mHolder.getPhotoButton().setVisibility(View.VISIBLE);
            mHolder.getShutterButton().setVisibility(View.VISIBLE);
            if (mFlashManager == null) {
                return;
            }
            if (mFlashManager.isAvailable()) {
                mHolder.getFlashReady().setVisibility(View.VISIBLE);
                mHolder.getPhotobgLinear().setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setExternalFlash() {
    }

    protected void lockScreen() {
    }

    // (0, 0) means no position was given, so the ring goes to the screen centre.
    protected void updateHudFocusRingChanged(float x, float y) {
        if ((x == 0) && (y == 0)) {
            x = getWindowManager().getDefaultDisplay().getWidth() / 2;
            y = getWindowManager().getDefaultDisplay().getHeight() / 2;
        }

        // Places the ring.
        if ((mHolder != null) && (mHolder.getFocusHudRing() != null)) {
            mHolder.getFocusHudRing().setPosition(x, y);
        }
    }

    // Fallback insert when the scan returned no URI. Orientation is recorded as 0. Width and
    // height come from the current picture size, or 0 if none is known.
    @SuppressLint("InlinedApi")
    @TargetApi(16)
    private void insertMediaStoreImage(File imageFile) {
        // Insert media store
        Log.d("CameraActivity", "insertMediaStoreImage= " + imageFile.getAbsolutePath());

        // Width.
        int fileWidth = 0;

        if (mPreview.getCurrentPicSize() != null) {
            fileWidth = mPreview.getCurrentPicSize().width;
        }

        // Height.
        int height = 0;

        if (mPreview.getCurrentPicSize() != null) {
            height = mPreview.getCurrentPicSize().height;
        }

        // Always 0.
        int orientation = 0;
        ContentValues values = new ContentValues();
        // API 29 and above reject the DATA column.
        if (Build.VERSION.SDK_INT < 29) // scoped storage refuses _data
        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length());

        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);

        // Seconds.
        values.put(MediaStore.Images.Media.DATE_MODIFIED,
                System.currentTimeMillis() / 1000);

        // store image size
        values.put(MediaStore.Images.Media.WIDTH, fileWidth);
        values.put(MediaStore.Images.Media.HEIGHT, height);

        // Inserts the row.
        Uri imageFileUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.d("CameraActivity", "imageFileUri = " + imageFileUri);
        // Announces the picture.
        if (imageFileUri != null) {
            sendBroadcast(new Intent(
                    "android.hardware.action.NEW_PICTURE",
                    imageFileUri));
            sendBroadcast(new Intent(
                    "com.android.camera.NEW_PICTURE", imageFileUri));
        }
    }

    // The video is inserted with its path, size, name and MIME type.
    private void insertMediaStoreVideo(File videoFile) {
        // Insert media store
        Log.d("CameraActivity", "insertMediaStoreVideo= " + videoFile.getAbsolutePath());

        ContentValues values = new ContentValues();
        // Path.
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());

        values.put(MediaStore.Images.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");


        values.put(MediaStore.Images.Media.DATE_MODIFIED,
                System.currentTimeMillis() / 1000);

        // Inserts the row.
        Uri imageFileUri = getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d("CameraActivity", "imageFileUri = " + imageFileUri);
        // Announces the video.
        if (imageFileUri != null) {
            sendBroadcast(new Intent(
                    "android.hardware.action.NEW_VIDEO", imageFileUri));
        }
    }

    // Records the file for the in-app secure gallery (newest first) and has the media scanner
    // publish it. failed_to_scan stays true until the scan returns a URI. When the scan fails, the
    // file is inserted into the media store directly.
    protected void broadcastFile(final File file, final boolean is_new_picture,
            final boolean is_new_video) {
        // Newest first.
        mSecurePicList.add(0, file.getPath());

        // Secure records the name.
        if (mBSecureCamera && file != null) {
            mLastPicName = file.getName();
        } else {
            mLastPicName = null;
        }
        Log.d("CameraActivity", "broadcastFile");
        // Directories are skipped.
        if (!file.isDirectory()) {
            // Set before the scan starts.
            failed_to_scan = true;

            MediaScannerConnection.scanFile(
                    CameraActivity.this,
                    new String[] { file.getAbsolutePath() },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("CameraActivity", "Scanned " + path + ":");
                            Log.d("CameraActivity", "-> uri=" + uri);
                            // Fallback.
                            if (uri == null) {
                                // the scan failed: insert into the media store directly
                                if (is_new_picture) {
                                    insertMediaStoreImage(file);
                                } else if (is_new_video) {
                                    insertMediaStoreVideo(file);
                                }
                            } else if (is_new_picture) {
                                sendBroadcast(new Intent(
                                        "android.hardware.action.NEW_PICTURE", uri));
                                sendBroadcast(new Intent(
                                        "com.android.camera.NEW_PICTURE", uri));

                                // The query only logs what the media store resolved. The cursor is
                                // closed on every path.
                                failed_to_scan = false;
                                {
                                    final String[] CONTENT_PROJECTION = {
                                            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                                            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE };
                                    Cursor c = getContentResolver().query(uri,
                                            CONTENT_PROJECTION, null, null, null);
                                    if (c == null) {
                                        Log.e("CameraActivity", "Couldn't resolve given uri [1]: " + uri);
                                    } else if (!c.moveToFirst()) {
                                        Log.e("CameraActivity", "Couldn't resolve given uri [2]: " + uri);
                                        c.close();
                                    } else {
                                        String file_path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                                        String file_name = c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                                        String mime_type = c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                                        Log.d("CameraActivity", "file_path: " + file_path);
                                        Log.d("CameraActivity", "file_name: " + file_name);
                                        Log.d("CameraActivity", "mime_type: " + mime_type);
                                        c.close();
                                    }
                                }
                            } else if (is_new_video) {
                                sendBroadcast(new Intent(
                                        "android.hardware.action.NEW_VIDEO", uri));
                                failed_to_scan = false;
                            } else {
                                failed_to_scan = false;
                            }

                            // Ends the correcting state 500 ms after the scan.
                            uiHandler.removeMessages(41);
                            uiHandler.sendEmptyMessageDelayed(41, 500);
                        }
                    });
        }

    }

    // Re-encodes a flash picture at the saved JPEG quality into a "p" sibling, copies the EXIF
    // data without exposure-correction data, deletes the original, renames the copy to the
    // original path and scans that path. isPicCorrectDone stays false until one of the message 41
    // resets arrives, at the latest after 5 s.
    protected void correctExternalFlashExposure(final File file) {
        // Skipped for null.
        if (file != null) {
            isPicCorrectDone = false;
            // Fallback reset.
            uiHandler.sendEmptyMessageDelayed(41, 5000);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Mutable decode.
                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    bfo.inMutable = true;
                    bfo.inPurgeable = true;

                    final String old_file_path = file.getAbsolutePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(old_file_path,
                            bfo);
                    // Needs a bitmap.
                    if (bitmap != null && mExposureCorrect != null) {
                        try {
                            // Four characters.
                            final int len = old_file_path.length() - 4;// ".jpg"
                                                                       // is 4
                                                                       // characters;
                            final String new_file_path = old_file_path
                                    .substring(0, len) + "p.jpg";
                            final File new_file = new File(new_file_path);
                            // re-encode into a new file, which then replaces the old one
                            OutputStream outputStream = new FileOutputStream(
                                    new_file);
                            // Writes.
                            if (outputStream != null) {
                                int image_quality = Integer
                                        .parseInt(CameraPreference
                                                .getStringValue(
                                                        "CAMERA_PREFRENCES_ADV",
                                                        CameraPreference
                                                                .getQualityPreferenceKey(),
                                                        "90"));
                                bitmap.compress(Bitmap.CompressFormat.JPEG,
                                        image_quality, outputStream);

                                outputStream.flush();
                                outputStream.close();
                                // EXIF data.
                                ExifUtil.copyExifData(file, new_file, null, getExifComment(), null, 0);
                                // The original is deleted before the copy replaces it.
                                file.delete();// Remove the old file first
                                // Scans.
                                MediaScannerConnection
                                        .scanFile(
                                                CameraActivity.this,
                                                new String[] { old_file_path },
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(
                                                            String path,
                                                            Uri uri) {
                                                        sendBroadcast(new Intent(
                                                                "android.hardware.action.NEW_PICTURE",
                                                                uri));
                                                        sendBroadcast(new Intent(
                                                                "com.android.camera.NEW_PICTURE",
                                                                uri));
                                                    }
                                                });
                                // The copy takes over the original path.
                                new_file.renameTo(new File(old_file_path));// Rename
                                                                           // the
                                                                           // new
                                                                           // file
                                                                           // name.
                                filePath = old_file_path;
                                // Scans again.
                                MediaScannerConnection
                                        .scanFile(
                                                CameraActivity.this,
                                                new String[] { old_file_path },
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(
                                                            String path,
                                                            Uri uri) {
                                                        sendBroadcast(new Intent(
                                                                "android.intent.action.MEDIA_MOUNTED",
                                                                uri));

                                                        uiHandler
                                                                .removeMessages(41);
                                                        uiHandler
                                                                .sendEmptyMessageDelayed(
                                                                        41,
                                                                        200);
                                                    }
                                                });

                            } else {
                                Log.e("CameraActivity",
                                        "open file fault: "
                                                + file.getAbsolutePath());
                            }
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }

                        // Frees memory.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    // Third-party result.
                    if(isFromThirdApp()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                afterTakePictureFromThirdApp(Activity.RESULT_OK);
                            }
                        });
                    }
                    // Ends the state.
                    uiHandler.removeMessages(41);
                    uiHandler.sendEmptyMessageDelayed(41, 500);
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    // Space-separated fields in a fixed order: delay timing, brightness, power times ten, white
    // balance state, R and B gains, app version, ISO, exposure time and luma. Only the low 16 bits
    // of the timing are kept; for example, 70000 is written as 4464.
    protected String getExifComment() {
        if (mFlashManager == null || mPreview == null) {
            return null;
        }
        // Fields.
        return (mFlashManager.getCurrentDelayTiming() & 0xFFFF) + " " +   mBrightness + " " +mFlashPower+" "+mWBState+" "+Asusrbefore+" "+Asusbbefore+" "+mSoftVersion+" "+mASUSISO+" "+mASUSExposure+" "+mASUSLuma;
    }
    
    // True when a flash is attached and the selected option is not "flash_off".
    protected boolean isExternalFlash() {
        final String flash_value = "flash_off";
        return (mFlashManager != null && mFlashManager.isAvailable()
                && mFlashOptions != null && !flash_value.equals(mFlashOptions
                .get(mSelectedFlashRes).getValue()));
    }

    protected void unlockScreen() {
    }

    // getFrameAtTime(-1) lets the retriever pick a representative frame. The frame is scaled down
    // to the button width, keeping its aspect ratio; for example, 1920x1080 into 120 px gives
    // 120x68. The previous thumbnail is recycled only after the new one is shown.
    private void updateGalleryIconToBitmap(String video_name) {
        long time_s = System.currentTimeMillis();
        // Old icon.
        Bitmap old_thumbnail = thumbnail;
        MediaMetadataRetriever retriver = new MediaMetadataRetriever();

        try {
            // Video path.
            retriver.setDataSource(video_name);
            thumbnail = retriver.getFrameAtTime(-1);
        } catch (IllegalArgumentException e) {

        } catch (RuntimeException e) {

        } finally {
            try {
                retriver.release();
            } catch (RuntimeException | IOException e) {
            }
        }

        // The icon is updated only for a new frame.
        if (thumbnail != null && thumbnail != old_thumbnail) {

            final ImageButton galleryButton = (ImageButton) findViewById(R.id.photo_button);
            int width = thumbnail.getWidth();
            int height = thumbnail.getHeight();
            Log.d("CameraActivity", "    video thumbnail size " + width + " x " + height);
            // Scales.
            if (width > galleryButton.getWidth()) {
                float scale = (float) galleryButton.getWidth() / width;
                int new_width = Math.round(scale * width);
                int new_height = Math.round(scale * height);
                Log.d("CameraActivity", "    scale video thumbnail to " + new_width
                        + " x " + new_height);
                Bitmap scaled_thumbnail = Bitmap.createScaledBitmap(thumbnail,
                        new_width, new_height, true);
                // careful, as scaled_thumbnail is sometimes not a copy!
                if (scaled_thumbnail != thumbnail) {
                    thumbnail.recycle();
                    thumbnail = scaled_thumbnail;
                }
            }

            // The old thumbnail is recycled after the new one is shown.
            updateGalleryIconToBitmap(thumbnail);
            if (old_thumbnail != null) {
                old_thumbnail.recycle();
            }
        }
        Log.d("CameraActivity", "    time to create thumbnail: "
                + (System.currentTimeMillis() - time_s));
    }

    // The bitmap is cropped to a circle for the gallery button and kept in gallery_bitmap.
    private void updateGalleryIconToBitmap(Bitmap bitmap) {
        Log.d("CameraActivity", "updateGalleryIconToBitmap");

        // Circle crop.
        Bitmap circleBitMap = com.allavan.sciflycam.utils.ImageTools
                .getCircleBitmap(bitmap);

        ImageButton galleryButton = (ImageButton) findViewById(R.id.photo_button);

        // Sets the icon.
        galleryButton.setImageBitmap(circleBitMap);
        mHolder.getPhotobgButton().setBackgroundResource(
                R.drawable.btn_control_photo_bg_normal);

        gallery_bitmap = circleBitMap;
    }

    // Returns the preview's camera.
    public Camera getCamera() {
        return mPreview.getCamera();
    }

    // May be null before onCreate runs.
    public Preview getPreview() {
        return mPreview;
    }

    public void setColorEffect(String value, int choice) {
        // Needs a camera.
        if ((mPreview.getCamera() != null) && (value != null)) {
            mPreview.setColorEffect(value);
        }
        mHolder.updateEffectBtnImage(choice);
    }

    // Nothing happens before initView creates the handler.
    public void removeRunnable(Runnable run) {
        if (mHandler != null) {
            mHandler.removeCallbacks(run);
        }
    }

    // Nothing happens before initView creates the handler.
    public void postRunnableOnUI(Runnable run, long delay) {
        if (mHandler != null) {
            mHandler.postDelayed(run, delay);
        }
    }

    // May be null before onCreate runs.
    public CameraHolder getHolder() {
        return mHolder;
    }

    // The value is saved under the current camera's flash key even when no camera is open.
    public void setFlashMode(String value) {
        // Needs a camera.
        if (mPreview.getCamera() != null && value != null) {
            mPreview.setFlashMode(value);
        }
        if (value != null)
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_MAIN", CameraPreference
                            .getFlashPreferenceKey(getPreview().getCameraId()),
                    value);
    }

    // Mutes notification sounds as well as the shutter, and saves the choice.
    public void setMuteSound(Boolean value) {
        if (mPreview.getCamera() != null) {
            mPreview.setMuteSound(value);
        }

        // Notification mute.
        if (mAudioManager != null) {
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, value);
        }

        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getMuteSoundPreferenceKey(), value);
    }

    // The value is saved even when it is null.
    public void setPhotoTimeDelay(String value) {
        if (value != null) {
            // Preview delay.
            mPreview.setPhotoTimeDelay(value);
        }

        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getTimerPreferenceKey(), value);
    }

    // The preview gets the burst count only without an attached flash, because with a flash the
    // activity drives bursts itself. The value is saved either way.
    public void setBrustMode(String value) {
        // No flash.
        if (value != null && (mFlashManager == null || !mFlashManager.isAvailable())) {
            mPreview.setBrustMode(value);
        }

        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getBurstModePreferenceKey(), value);
    }

    // The value is saved even without an open camera.
    public void setImageQuality(String value) {
        if (mPreview.getCamera() != null && value != null) {
            mPreview.setImageQuality(value);
        }
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getQualityPreferenceKey(), value);
    }

    // The value is saved even without an open camera.
    public void setFaceDetect(Boolean value) {
        if (mPreview.getCamera() != null) {
            mPreview.setFaceDetect(value);
        }
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getFaceDetectionPreferenceKey(), value);
    }

    // Turned off without saving, so the saved choice returns with the next initPreviewVar.
    public void setFaceDetectChangeMode() {
        if (mPreview.getCamera() != null) {
            mPreview.setFaceDetect(false);
        }
    }

    // The front camera is reset to automatic ISO, exposure and white balance. Both cameras return
    // to the auto scene.
    private void updateAuto() {
        if (mPreview != null) {
            // Front camera.
            if (getPreview().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                updateISO("auto", true);
                updateEV(0, true);
                updateWB("auto", true);
            }
            // Auto scene.
            updateSceneMode("auto");
        }
    }

    // needSet = false only updates nothing, since the preference is written by the caller.
    private void updateISO(String value, boolean needSet) {
        if (needSet) {
            setISO(value, true);
        }
    }

    // The value is passed as a string.
    private void updateEV(int value, boolean needSet) {
        if (needSet) {
            setExposureCompensation(value + "");
        }
    }

    // A null mode is treated as "auto".
    public void updateSceneMode(String mode) {
        if (mode == null) {
            mode = "auto";
        }
        if (mPreview != null) {
            mPreview.setSceneMode(mode);
            saveSceneMode(mode);
        }
    }

    private void updateWB(String mode, boolean needSet) {
        if (needSet) {
            setWhiteBalance(mode);
        }
    }

    // In a scene other than auto, only the currently active LED value is offered, with its
    // unavailable-style icon, and the selection falls back to index 0.
    private void updateFlash() {
        if (mPreview != null) {
            // Back camera.
            if (getPreview().getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                boolean isAuto = getPreview().getSceneMode().equals(Camera.Parameters.SCENE_MODE_AUTO);
                List<String> values = mPreview.getSupportedFlashValues();

                String[] flashValues = getResources().getStringArray(R.array.flash_values);
                // Rebuilds.
                mLEDOptions.clear();
                List<String> suppotr = new ArrayList<String>();
                for (int i = 0; i < 3; i++) {
                    if (isSupportedFlashValue(flashValues[i], values)) {
                        suppotr.add(flashValues[i]);
                        FlashOption fOption = new FlashOption(LED_PHOTO_IMAGE_RESOURCES[i], flashValues[i]);
                        FlashOption fOptionunB = new FlashOption(LED_PHOTO_IMAGE_RESOURCES_UN[i], flashValues[i]);
                        if (isAuto) {
                            mLEDOptions.add(fOption);
                        } else if (mPreview.getFlashValueIsOn().equals(flashValues[i])) {
                            mLEDOptions.add(fOptionunB);
                        }
                    }
                }

                String[] externalflashValues = getResources().getStringArray(R.array.external_flash_values);
                // Rebuilds.
                mFlashOptions.clear();
                for (int i = 0; i < 4; i++) {
                    if (isSupportedFlashValue(externalflashValues[i], values)) {
                        suppotr.add(externalflashValues[i]);
                        FlashOption fOption = new FlashOption(FLASH_IMAGE_RESOURCES[i], externalflashValues[i]);
                        mFlashOptions.add(fOption);
                    }
                }

                // Current value.
                int flashMode = suppotr.indexOf(mPreview.getFlashValueIsOn());
                if (flashMode < 0 || !isAuto) {
                    flashMode = 0;
                }
                // External first.
                if (mFlashManager != null && mFlashManager.isAvailable()) {
                    if (mFlashOptions.size() > 0) {
                        mSelectedPhotoLEDRes = flashMode;
                        mHolder.updateFlashBtnImage(mFlashOptions.get(flashMode).getImageRes(), isFrontCamera());
                        setFlashMode(mFlashOptions.get(flashMode).getValue());
                    }
                } else {
                    if (mLEDOptions.size() > 0) {
                        mSelectedPhotoLEDRes = flashMode;
                        mHolder.updateFlashBtnImage(mLEDOptions.get(flashMode).getImageRes(), isFrontCamera());
                        setFlashMode(mLEDOptions.get(flashMode).getValue());
                    }
                }
            }
        }
    }

    // A scene other than auto resets the saved white balance, ISO and exposure, because
    // initPreviewVar re-applies those only in the auto scene.
    private void saveSceneMode(String value) {
        if (value != null) {
            CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getSceneModePreferenceKey(), value);

            // Resets others.
            if (!value.equals("auto")) {
                CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getWhiteBalancePreferenceKey(), "auto");
                CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getISOPreferenceKey(), "auto");
                CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getExposurePreferenceKey(), "0");
            }
        }
    }

    // Only the auto scene shows the sidebar button.
    public void setSceneMode(String value, int imageRes) {
        if (mPreview != null && value != null) {
            mPreview.setSceneMode(value);
            saveSceneMode(value);
        }

        // Auto shows.
        if (value != null && value.equals("auto")) {
            setSideBarButtonVisiable(View.VISIBLE);
        } else {
            setSideBarButtonVisiable(View.INVISIBLE);
        }
    }

    public void setExposureCompensation(String value) {
        // Saved.
        if (mPreview != null && value != null) {
            mPreview.setExposureCompensation(value);
            CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getExposurePreferenceKey(), value);
        }
    }

    // The second argument applies the focus mode immediately.
    public void setFocusMode(String value) {
        if (mPreview != null) {
            mPreview.setFocusValue(value, true);

        }
    }

    // If the camera did not take the ISO, it is set once more. On isS5() the retry waits 300 ms on
    // the calling thread.
    public void setISO(String value, boolean save) {
        if (mPreview != null && value != null) {
            mPreview.setISO(value);

            // Retry.
            if (!mPreview.getISO().equals(value)) {
                if (PhoneModel.isS5()) {
                    try {
                        mPreview.setISO(value);
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mPreview.setISO(value);
                }
            }

            // Optional save.
            if (save) {
                CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getISOPreferenceKey(), value);
            }
        }
    }

    public void setMeteringMode(String value) {
        if (mPreview != null) {
            mPreview.setMeteringMode(value);

        }
    }

    public void setWhiteBalance(String value) {
        if (mPreview != null && value != null) {
            mPreview.setWhiteBalance(value, true);
            CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getWhiteBalancePreferenceKey(), value);
        }
    }

    public void setAntibanding(String value) {
        if (mPreview != null && value != null) {
            mPreview.setAntibanding(value);
        }
    }

    // Nothing happens when no preview exists.
    public void setPhotoResolution(int width, int height) {
        if (mPreview != null) {
            mPreview.setPhotoResolution(width, height);
        }
    }

    // Keeps the low byte of the parsed value; for example, "300" becomes 44.
    public void setExternalFlashCompensation(String value) {
        int IntAdjust = Integer.parseInt(value, 10);
        adjust_num = intChangeByte(IntAdjust);
    }

    // True only when the file sits directly in customPath. The parent folder must have the same
    // length and the name must contain the path, so subfolders do not match.
    private boolean isCustomPathFile(String fileName, String customPath) {
        if (fileName != null) {
            String foldername = fileName;
            // Parent folder.
            String path = foldername.substring(0, foldername.lastIndexOf("/"));
            if (path.length() == customPath.length()) {
                return fileName.contains(customPath);
            }
        }
        return false;
    }

    // Returns the newest JPEG or video in this app's folder, going by date taken and then id. The
    // data column is index 2 for videos and 3 for images; orientation (index 2) exists only for
    // images.
    private Media getLatestMedia(boolean video) {
        Media media = null;
        // Collection.
        Uri baseUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video ? new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATA }
                : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA };
        // JPEG only.
        String selection = video ? "" : MediaStore.Images.Media.MIME_TYPE + "='image/jpeg'";
        String order = video ? MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC,"
                + MediaStore.Images.Media._ID + " DESC" : MediaStore.Images.Media.DATE_TAKEN + " DESC,"
                + MediaStore.Images.Media._ID + " DESC";
        Cursor cursor = null;
        try {
            // Queries.
            cursor = getContentResolver().query(baseUri, projection, selection, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String foldername = video ? cursor.getString(2) : cursor.getString(3);
                    if (isCustomPathFile(foldername, ImageTools.getImageFolder().getAbsolutePath())) {
                        long id = cursor.getLong(0);
                        long date = cursor.getLong(1);
                        int orientation = video ? 0 : cursor.getInt(2);
                        Uri uri = ContentUris.withAppendedId(baseUri, id);
                        Log.d("CameraActivity", "found most recent uri for " + (video ? "video" : "images") + ": " + uri + "===>"
                                + foldername);
                        media = new Media(id, video, uri, date, orientation);
                        break;
                    }
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } finally {
            // Always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return media;
    }

    // The other media type is searched only when the mode's own type has none.
    private Media getLatestMedia(int mode) {
        Media video_media = null;
        Media image_media = null;
        // Video first.
        if (mode == CAMERA_MODE_VIDEO) {
            video_media = getLatestMedia(true);
            if (video_media == null)
                image_media = getLatestMedia(false);
        } else {
            // Images first.
            image_media = getLatestMedia(false);
            if (image_media == null)
                video_media = getLatestMedia(true);
        }
        Media media = null;
        if (image_media != null && video_media == null) {
            Log.d("CameraActivity", "only found images");
            media = image_media;
        } else if (image_media == null && video_media != null) {
            Log.d("CameraActivity", "only found videos");
            media = video_media;
        } else if (image_media != null && video_media != null) {
            Log.d("CameraActivity", "found images and videos");
            Log.d("CameraActivity", "latest image date: " + image_media.date);
            Log.d("CameraActivity", "latest video date: " + video_media.date);

            // Newer wins.
            if (image_media.date >= video_media.date) {
                Log.d("CameraActivity", "latest image is newer");
                media = image_media;
            } else {
                Log.d("CameraActivity", "latest video is newer");
                media = video_media;
            }
        }
        return media;
    }

    public void startSetting() {
        // Settings screen.
        Intent intent = new Intent(this, CameraSettingActivity.class);
        intent.putExtra("Camera_id", getPreview().getCameraId());
        intent.putStringArrayListExtra("Video_size", getPreview().getVideoSizes());
        intent.putExtra("Current_quality", getPreview().getCurrentQuality());
        intent.putStringArrayListExtra("Picture_size", mPictureSize);
        intent.putStringArrayListExtra("All_Picture_size", mAllPictureSize);
        intent.putExtra("Secure_camera", mBSecureCamera);
        startActivity(intent);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            mBLongPressCameraKey = true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    // Keys are consumed while a single shot is in progress. A half press starts focusing after 200
    // ms, once per press. A full camera-key press cancels that pending focus. On isASUS_ZX551ML()
    // the volume keys zoom unless the edit screen is open.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Busy.
        if (mPreview != null && mPreview.isTakingPhotoNotBurst()) {
            // busy taking a photo, consume the key
        } else {
            // Half press.
            if (keyCode == KeyEvent.KEYCODE_FOCUS && mBAllowFocus && mBFirstFocus) {
                // half-pressed camera key: start focusing
                if (mPreview != null && !mPreview.isOnTimer() && !mBImageEdit) {
                    mBFirstFocus = false;
                    mPreview.setKeyUpFlag(false);
                    keyHandler.sendEmptyMessageDelayed(2, 200);
                }
            }

            // Full press.
            if (keyCode == KeyEvent.KEYCODE_CAMERA && mBFirstTakePicture) {
                // longPress camera, delay take picture
                mBFirstTakePicture = false;
                keyHandler.removeMessages(2);
                mBAllowFocus = false;
            }

            // Zoom keys.
            if (PhoneModel.isASUS_ZX551ML() && mPreview != null && !mBImageEdit) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    mPreview.zoomOut();
                    return handled;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !mBImageEdit) {
                    mPreview.zoomIn();
                    return handled;
                }
            }
            // Default.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    // The back key closes, in order: gallery fragment, edit screen, settings popup, sidebar,
    // attached-mode panel. It is then blocked while a picture is being corrected. Otherwise the
    // first press arms a two-second exit window and a second press inside it leaves.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Busy.
        if (mPreview != null && mPreview.isTakingPhotoNotBurst()) {
            // busy taking a photo, consume the key
        } else {
            // Resets focus.
            if (keyCode == KeyEvent.KEYCODE_FOCUS) {
                mBFirstFocus = true;
                mBAllowFocus = true;
                mPreview.setKeyUpFlag(true);
            }

            // Shutter.
            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                mBFirstTakePicture = true;
                if (mBAllowTakePicture) {
                    if (!mBImageEdit) {
                        hideMainControl(0);

                        if (mBLongPressCameraKey) {
                            // A long press takes the picture 500 ms after release (message 52).
                            // onPause removes it.
                            uiHandler.sendEmptyMessageDelayed(52, 500);
                        } else {
                            takePicFromKey();
                        }
                    }
                }

                mBLongPressCameraKey = false;
            }
            // Back.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mGalleryFragment != null && mGalleryFragment.isAdded()) {
                    hideGalleryFragment();
                } else if (mBImageEdit) {
                    onCancelClick();
                } else if (mHolder.getBtnPopupWidgetSetting().getVisibility() == View.VISIBLE) {
                    hideMainControl(0);
                } else if (mHolder.getSideBar().getVisibility() == View.VISIBLE) {
                    hideMainControl(0);
                } else if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE) {
                    hideMainControl(0);
                } else if (!isPicCorrectDone) {
                    ToastFactory
                            .getToast(this, getResources().getString(R.string.correct_picture), Gravity.CENTER)
                            .show();
                } else if (!CameraApplication.getInstance().isToTime) {
                    ToastFactory.hideToast();
                    CameraApplication.getInstance().isToTime = true;
                    Toast.makeText(this, getResources().getString(R.string.click_exit), Toast.LENGTH_SHORT).show();
                    if (!CameraApplication.getInstance().hasTask) {
                        CameraApplication.getInstance().resetTask();
                        CameraApplication.getInstance().timer.schedule(CameraApplication.getInstance().task, 2000);
                    }

                } else {
                    if (isFromThirdApp()) {
                        afterTakePictureFromThirdApp(RESULT_CANCELED);
                    } else {
                        if (mPreview != null) {
                            mPreview.releaseCamera();
                        }

                        CameraApplication.getInstance().removeActivity(this);
                        finish();
                    }
                }
            } else if (!PhoneModel.isASUS_ZX551ML() || !(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                handled = super.onKeyUp(keyCode, event);
            }
        }

        return handled;
    }

    // With a flash attached, a key press captures only when the flash is charged.
    private void takePicFromKey() {
        // Flash.
        if (mFlashManager != null && mFlashManager.isAvailable()) {
            if (mFlashManager.isFlashChargeReady()) {
                clickedTakePhoto();
            }
        } else {
            clickedTakePhoto();
        }
    }

    // The progress is saved both as the general power and as the power for the current external
    // flash mode, and becomes mDistance. Flash_power_num keeps its low 16 bits.
    public void SeekCircleChange(final int progress) {
        Flash_power_num = getShort(progress);
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getExternalFlashPowerKey(), Integer.toString(progress));
        String externalFlashMode = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getExternalFlashModePreferenceKey(), "LowNoiseMode");
        if (externalFlashMode.equals("NightBacklightMode")) {
            CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                    CameraPreference.getNightBackLightPowerKey(), Integer.toString(progress));
        } else if (externalFlashMode.equals("LowNoiseMode")) {
            CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                    CameraPreference.getLowLightPowerKey(), Integer.toString(progress));
        }
        mDistance = (short) progress;
        // Formatted.
        DecimalFormat df = new DecimalFormat("##0.0");
        df.setRoundingMode(RoundingMode.FLOOR);
        String progressTwo = df.format(progress / 20.0f);
        String s = progressTwo + " M";
    }

    public void LongclickFlashButton() {
    }

    // The rotation is re-applied whenever the visibility changes.
    private void setFlashPowerVisibility(int state) {
        mHolder.getFlashPower().setVisibility(state);
        setFlashPowerRotation(mOrientationCompensation);
    }

    // Changes only when manual power is selected and a flash is attached.
    private void settingChangeFlashPowerState(int state) {
        if (getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN && mFlashManager != null && mFlashManager.isAvailable()) {
            setFlashPowerVisibility(state);
        }
    }

    // Flag 3 closes menus before the flash mode changes.
    public void clickFlashButton() {
        hideMainControl(3);
        onFlashButtonClick();
    }

    // The black cloth covers the preview during the switch, and buttons stay disabled until the
    // camera reopens. Effects, scenes and capabilities are marked for refresh.
    public void clickReverseButton() {
        if (mHolder != null) {
            // Cloth.
            mHolder.getBlackCloth().setVisibility(View.VISIBLE);
        }

        hideMainControl(3);
        setButtonClickable(false);
        mNeedRefresh = true;
        mNeedRefreshEffects = true;
        mNeedRefreshScenes = true;
        // Switches next.
        mHandler.post(new Runnable() {
            public void run() {
                if (!clickedSwitchCamera()) {
                    uiHandler.sendEmptyMessage(17);
                } else {
                    changeStrobe();
                    updateAuto();
                    setSideBarButtonVisiable(View.VISIBLE);

                    changeResol(true);
                    hidePhotobgLinear(true);
                }
            }
        });
    }

    // The flash row shows only on the back camera with a flash attached, the attached-mode panel
    // closed, and flag true.
    private void hidePhotobgLinear(boolean flag) {
        // Without a flash manager the row is always hidden.
        if (mFlashManager != null) {
            if (mFlashManager.isAvailable() && !isFrontCamera() && flag
                    && !(mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE)) {
                getHolder().getPhotobgLinear().setVisibility(View.VISIBLE);
            } else {
                getHolder().getPhotobgLinear().setVisibility(View.INVISIBLE);
            }
        } else {
            getHolder().getPhotobgLinear().setVisibility(View.INVISIBLE);
        }
    }

    // The attached-mode panel toggles unless a third-party capture runs without a flash. Flag 6
    // keeps it open while the other menus close.
    public void clickSlideButton() {
        if ((null != mFlashManager && mFlashManager.isAvailable()) || !isFromThirdApp()) {
            if (mHolder.getFlashAttachedMode().getVisibility() != View.VISIBLE) {
                mHolder.getFlashAttachedMode().setVisibility(View.VISIBLE);
                mHolder.getFlashAttachedMode().initStatus(this, false);
            } else {
                mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);
            }
        }
        hideMainControl(6);
        setSideBarVisiBility(mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE);
    }

    private void setSideBarVisiBility(boolean show) {
        // Panel open.
        if (show) {
            ExternalFlashOn(false);
            mHolder.getSideBar().setVisibility(View.VISIBLE);
        } else {
            ExternalFlashOn(true);
            mHolder.getSideBar().setVisibility(View.INVISIBLE);
        }
    }

    // A secure session opens the in-app list of this session's pictures and blocks capture.
    // Otherwise the system gallery is launched after 200 ms, with the controls disabled. Both wait
    // until picture correction is done.
    public void clickPhotoButton() {
        if (isPicCorrectDone) {
            if (mBSecureCamera == false) {
                this.hideMainControl(0);
                if (null != mHolder) {
                    mHolder.getShutterButton().setEnabled(false);
                    setButtonClickable(false);
                }

                if (null != mPreview) {
                    mPreview.setDrawFocusFlag(false);
                }
                ToastFactory.hideToast();
                if (uiHandler != null) {
                    uiHandler.removeMessages(50);
                    uiHandler.sendEmptyMessageDelayed(50, 200L);
                }
            } else {
                ToastFactory.hideToast();
                // Needs a picture.
                if (gallery_bitmap != null) {
                    mGalleryFragment = new PictureListFragment();
                    mGalleryFragment.setImageList(mSecurePicList);

                    mFragmentManager = getFragmentManager();
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction
                            .add(
                                    R.id.camera_app_root,
                                    mGalleryFragment,
                                    "GAllERY");
                    mFragmentTransaction.commit();
                    mBImageEdit = true;
                    mBAllowTakePicture = false;
                    mGalleryFragment.initOrientation(mFragmentOrientation);
                }
            }
        } else {
            // Busy.
            ToastFactory.getToast(this,
                    getResources().getString(R.string.correct_picture),
                    Gravity.CENTER).show();
        }
    }

    // The popup toggles and is then positioned for the current rotation.
    public void clickSettingButton() {
        mHolder.clickSettingBtn();
        this.hideControl(0);
        setViewRotationtranslationX(mHolder.getBtnPopupWidgetSetting(),
                mOrientationCompensation);
    }

    // Returns the low byte of the value. For example, 300 gives 44 and 200 gives -56.
    private byte intChangeByte(int data) {
        byte bytes[] = new byte[4];
        int value = 0;
        value = data;
        for (int i = 0; i < 4; i++) {
            // Byte.
            bytes[i] = (byte) (value & 0xFF);
            value = value >> 8;
        }

        return bytes[0];
    }

    // Returns the low 16 bits of the value.
    private short getShort(int data) {
        short result = 0;
        byte bytes[] = new byte[4];
        // Bytes.
        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            bytes[i] = (byte) ((data >> offset) & 0xFF);
        }

        // For example, 70000 gives 4464.
        result = (short) ((bytes[0] & 0xFF) | ((bytes[1] << 8) & 0xFF00));
        return result;

    }

    // With a flash attached, the ISO and exposure controls are hidden, and the flash controls are
    // shown unless the preview reports isASUSZenFone2(). Without a flash this is reversed and open
    // widgets close.
    private void FlashTiming() {
        // Capabilities.
        if (mHolder.getSideBar().getCameraCapabilities() != null) {
            boolean isASUSZenFone2 = false;

            if (mPreview != null) {
                isASUSZenFone2 = mPreview.isASUSZenFone2();
            }
            if ((mFlashManager != null) && mFlashManager.isAvailable()) {
                mHolder.getSideBar().getCameraCapabilities()
                        .isoAndExposureHide();
                if (isASUSZenFone2) {
                    mHolder.getSideBar().getCameraCapabilities()
                            .ExternalFlashHide();
                } else {
                    mHolder.getSideBar().getCameraCapabilities()
                            .ExternalFlashShow();
                }
            } else {
                mHolder.getSideBar().getCameraCapabilities().ExternalFlashHide();
                mHolder.getSideBar().getCameraCapabilities().isoAndExposureShow();
                mHolder.getSideBar().getCameraCapabilities().WidgetBaseCloseAll();
            }
        }
    }

    // The exposure control is disabled while a flash is attached.
    private void FlashChangeEV() {
        // Capabilities.
        if (mHolder.getSideBar().getCameraCapabilities() != null) {
            if ((mFlashManager != null) && mFlashManager.isAvailable()) {
                mHolder.getSideBar().getCameraCapabilities()
                        .ExternalFlashUnclickEV();
            } else {
                mHolder.getSideBar().getCameraCapabilities()
                        .ExternalFlashclickEV();
            }
        }
    }

    // Camera id 1 is treated as the front camera.
    private boolean isFrontCamera() {
        boolean result = false;
        if (getPreview() != null) {
            result = (getPreview().getCameraId() == 1);
        }

        return result;
    }

    // Any value outside the four constants is treated as FLASH_OFF.
    private FlashMode getExternalFlashMode() {
        FlashMode mFlashMode = FlashMode.FLASH_OFF;
        // Mapping.
        switch (mSelectedFlashRes) {
        case FLASH_MODE_AUTO:
            mFlashMode = FlashMode.FLASH_AUTO;
            break;
        case FLASH_MODE_OFF:
            mFlashMode = FlashMode.FLASH_OFF;
            break;
        case FLASH_MODE_AUTO_POWER:
            mFlashMode = FlashMode.FLASH_ON_EX_AUTO;
            break;
        case FLASH_MODE_MANUAL_POWER:
            mFlashMode = FlashMode.FLASH_ON_EX_OPEN;
            break;
        default:
            break;
        }
        return mFlashMode;
    }

    // With a flash on the back camera, the activity drives the burst itself: the preview is set to
    // single shots, the stored burst count is capped at 3 (and saved as 3), and a count of 1 means
    // no special burst. flashBurstRun then fires each following shot after the flash recharges.
    // Without a flash, the preview runs the stored burst itself.
    public void setSpecialBurst() {
        // Once.
        if (!isSpecialBurst()) {
            if ((mFlashManager != null)
                    && mFlashManager.isAvailable() && !isFrontCamera()) {
                String times = CameraPreference.getStringValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getBurstModePreferenceKey(),
                        "1");
                mPreview.stopBurstPhotos();
                mPreview.setBrustMode("1");
                SPECIAL_BURST_TIMES = Integer.parseInt(times);
                if (SPECIAL_BURST_TIMES > 3) {
                    CameraPreference.setStringValue(
                            "CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBurstModePreferenceKey(),
                            "3");
                    SPECIAL_BURST_TIMES = 3;
                } else if (SPECIAL_BURST_TIMES == 1) {
                    SPECIAL_BURST_TIMES = 0;
                }
                // Hides.
                getPreview().showGUI(false);
            } else {
                String times = CameraPreference.getStringValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getBurstModePreferenceKey(),
                        "1");
                mPreview.setBrustMode(times);
                SPECIAL_BURST_TIMES = 0;
            }
        }
    }

    private void stopSpecialBurst() {
        // Restores.
        getPreview().setNeedOntimer(true);
        getPreview().showGUI(true);
        getPreview().setBurstingState(false);
        SPECIAL_BURST_TIMES = 0;
    }

    private boolean isSpecialBurst() {
        return (0 < SPECIAL_BURST_TIMES);
    }

    // setSpecialBurst runs on every press while a flash is attached. A three-shot burst with the
    // self-timer running is reduced to a single shot.
    private boolean withTakePicture() {
        if ((mFlashManager != null) && mFlashManager.isAvailable()) {
            // Sets.
            setSpecialBurst();
            if ((3 == SPECIAL_BURST_TIMES)
                    && getPreview().isOnTimer()) {
                stopSpecialBurst();
            } else if ((3 > SPECIAL_BURST_TIMES)
                    && isSpecialBurst()) {
                return false;
            }
        }
        return true;
    }

    // The attach animation is removed after 3 s whatever the flash state.
    private void externalFlashActionForSecure() {
        // Once.
        if (null == flinger
                && null != mHolder && null != mHolder.getRootView()) {
            flinger = new ExternalFlash(this, mHandler);
            mHolder.getRootView().addView(flinger);
            flinger.setImageResource(R.drawable.p_camera_flashlight);
            flinger.doAnimationStart();
        }
        // Removes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flinger != null && mHolder != null && mHolder.getRootView() != null) {
                    flinger.doAnimationEnd();
                    mHolder.getRootView().removeView(flinger);
                    flinger = null;
                }
            }
        }, 3000L);
    }

    // The animation is removed after 200 ms. On special phones it stays until the flash is
    // available and its database query is done.
    private void externalFlashAction() {
        // Once.
        if (null == flinger
                && null != mHolder && null != mHolder.getRootView()) {
            flinger = new ExternalFlash(this, mHandler);
            mHolder.getRootView().addView(flinger);
            flinger.setImageResource(R.drawable.p_camera_flashlight);
            flinger.doAnimationStart();
        }
        // Removes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flinger != null && mHolder != null && mHolder.getRootView() != null) {
                    if (PhoneModel.isSpecialPhone()) {
                        if (mFlashManager != null && mFlashManager.isAvailableForSpecialPhone()) {
                            if (mFlashManager.isQueryDatabaseDone()) {
                                flinger.doAnimationEnd();
                                mHolder.getRootView().removeView(flinger);
                                flinger = null;
                            }
                        }
                    } else {
                        flinger.doAnimationEnd();
                        mHolder.getRootView().removeView(flinger);
                        flinger = null;
                    }
                }
            }
        }, 200L);
    }

    private void externalFlashConnect() {
        final int imgs = R.drawable.external_falsh_ic;
        final String texts = getString(R.string.external_connect_describe);
        final String title = getString(R.string.external_connect_title);
        final String check = getString(R.string.not_tip_again);
        // Dialog.
        new WidgetHelp().externalFlashDialog(this,
                title, imgs,
                texts, check);
    }

    // A non-zero value sets the counter. 0 counts down one shot, stopping at 0.
    public void showPictureNum(int value) {
        if (null == getPictureNum) {
            getPictureNum = new GetPictureNum(this);
        }
        getPictureNum.setHandler(uiHandler);
        // Sets.
        if (0 != value) {
            PHOTE_NUMBER = value;
        } else if (PHOTE_NUMBER > 0) {
            PHOTE_NUMBER--;
        }
        // Shows.
        if (mHolder.getPictureNum() != null) {
            mHolder.getPictureNum().setText(Integer.toString(PHOTE_NUMBER));
        }
    }

    void setupEvent(String category, String action, String label) {
    }

    public void updateFlashBtnImage(int resID) {
        if (mHolder != null) {
            mHolder.updateFlashBtnImage(resID, isFrontCamera());
        }
    }

    // The key depends on the current camera, with IMAGE_SCALE_DEFAULT as the fallback.
    public String getStringValuePhotoRate() {
        String value = null;
        if (isFrontCamera()) {
            value = CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getResolutionPreferenceFrontKey(getPreview()
                            .getCameraId()),
                    CameraPreference.IMAGE_SCALE_DEFAULT);
        } else {
            value = CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getResolutionPreferenceBackKey(getPreview()
                            .getCameraId()),
                    CameraPreference.IMAGE_SCALE_DEFAULT);
        }
        return value;
    }

    // Saves the size under the front or back key for the given camera id.
    public void setStringValuePhotoRate(boolean isFront, int id,
            String pictureSize) {
        if (isFront) {
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getResolutionPreferenceFrontKey(id),
                    pictureSize);
        } else {
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getResolutionPreferenceBackKey(id),
                    pictureSize);
        }
    }

    // Expert mode entered for the first time forces manual power, once. It then restarts charge
    // polling for an attached flash, or re-enables capture and ends any special burst when none is
    // attached.
    private void checkExternalFlash() {
        // Expert.
        boolean bCheckLastIsExpertPreference = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getExpertModePreferenceKey(), false);
        boolean bFirstTimeEnterExpertPreference = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getFirstExpertPreferenceKey(), false);
        if (bCheckLastIsExpertPreference && bFirstTimeEnterExpertPreference) {
            mSelectedFlashRes = FLASH_MODE_MANUAL_POWER;
            CameraPreference.setBooleanValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getFirstExpertPreferenceKey(), false);
        }
        chargeTimes = 0;
        // Attached.
        if (mFlashManager != null && mFlashManager.isAvailable()) {
            if (mFlashManager.isFlashChargeReady()) {
                // 14 already passes the "more than two polls" test. A flash that reports itself
                // charged here is accepted on the first poll instead of after about 4.5 s. Because
                // the count-0 setup is then skipped, this method sets the shutter image and
                // battery icon itself.
                chargeTimes = 14;
            }
            ShutterButtonImageResourceID = R.drawable.btn_ring_camera_flashmode_normal;
            mHolder.getShutterButton().setImageResource(ShutterButtonImageResourceID);
            mHolder.getFlashReady().getImageView().setBackgroundResource(R.drawable.flash_battery_null);
            mHolder.getFlashReady().setVisibility(View.VISIBLE);
            flashHandler.removeMessages(22);
            flashHandler.sendEmptyMessage(22);
        } else {
            ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
            mHolder.getShutterButton().setImageResource(ShutterButtonImageResourceID);
            mHolder.getFlashReady().setVisibility(View.INVISIBLE);
            flashHandler.removeMessages(22);
            mHolder.getShutterButton().setEnabled(true);
            mBAllowTakePicture = true;
            stopSpecialBurst();
        }
        hidePhotobgLinear(true);
        this.changeStrobe();
    }

    // Reads the power saved for the current external flash mode, defaulting to 25. For any other
    // mode, the last value is returned unchanged.
    public short getFlashPower() {
        String externalFlashMode = CameraPreference.getStringValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getExternalFlashModePreferenceKey(),
                "LowNoiseMode");
        // Night.
        if (externalFlashMode.equals("NightBacklightMode")) {
            String curPowerNum = CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getNightBackLightPowerKey(),
                    Integer.toString(25));
            Flash_power_num = (short) Integer.parseInt(curPowerNum, 10);

        } else if (externalFlashMode.equals("LowNoiseMode")) {
            String curPowerNum = CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getLowLightPowerKey(),
                    Integer.toString(25));
            Flash_power_num = (short) Integer.parseInt(curPowerNum, 10);
        }
        return Flash_power_num;
    }

    // Already reduced to its low byte.
    public byte getAdjustNum() {
        return adjust_num;
    }

    // Null after onDestroy or after a third-party capture ends.
    public FlashManager getFlashManager() {
        return mFlashManager;
    }

    // The power bar is shown only in manual power mode with a flash attached and both the settings
    // popup and the attached-mode panel closed. Message 30 re-applies its rotation after 100 ms.
    public void ExternalFlashOn(boolean isFlashOn) {
        // ISO bar.
        ISOSeekBarIsVisible(isFlashOn);
        if (isFlashOn) {
            if (getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN
                    && mFlashManager != null
                            && mFlashManager.isAvailable()
                            && (mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE)
                            && (mHolder.getFlashAttachedMode().getVisibility() != View.VISIBLE)) {
                mHolder.getFlashTextView().setVisibility(View.INVISIBLE);
                setFlashPowerVisibility(View.VISIBLE);
                uiHandler
                        .sendEmptyMessageDelayed(30, 100L);
            } else {
                mHolder.getFlashTextView().setVisibility(View.INVISIBLE);
                setFlashPowerVisibility(View.GONE);
                hidePhotobgLinear(true);
            }
        } else {
            mHolder.getFlashTextView().setVisibility(View.INVISIBLE);
            setFlashPowerVisibility(View.GONE);
            hidePhotobgLinear(true);
        }
    }

    // Replaces the selectable sizes with the flash's list for the back camera only. Entries are
    // added from the end of the list. Sizes the camera lacks, blank values and "ALL" are skipped,
    // and in each case the two lists stay aligned.
    @SuppressLint("DefaultLocale")
    private void refreshResol() {
        if (null != mFlashManager) {
            // Flash list.
            String[] support = getSupportResolution();
            if ((null != support)
                    && (mFlashManager.isAvailable()) && !isFrontCamera()) {
                if (support.length > 0
                                && !((1 == support.length) && support[0].equals("ALL"))) {
                    mPictureSize.clear();
                    mSupportedPictureSize.clear();

                    // Backward.
                    for (int i = support.length - 1; i >= 0; i--) {
                        String value = support[i];
                        // Blank entries are skipped.
                        if (null == value || value.length() <= 0) {
                            continue;
                        }
                        String resolution = value.toString().replaceAll(" ", "")
                                .toLowerCase();
                        // Spaces are removed and the text is lowercased before the split at "x".
                        final int index = resolution.indexOf("x");
                        if (index >= 0) {
                            final int width = Integer.parseInt(resolution.substring(0, index));
                            final int height = Integer.parseInt(resolution.substring(index + 1,
                                    resolution.length()));
                            if (checkResol(width, height)) {
                                mPictureSize.add(ImageTools.getPictureSize(width,
                                        height));
                                mSupportedPictureSize.add(new CameraController.Size(width,
                                        height));
                            }
                        }
                    }
                }
            }
        }
    }

    // Clears any burst or self-timer left from before the pause.
    private void cleanTimerAndBurst() {
        if (getPreview() != null) {
            getPreview().stopBurstPhotos();
            getPreview().cancelTimer();
            stopSpecialBurst();
        }
    }

    // on = true caps the saved burst count at 3 for flash use. false hands the saved count back to
    // the preview.
    private void cleanAction(boolean on) {
        if (getPreview() != null) {
            getPreview().stopBurstPhotos();
            getPreview().cancelTimer();
            stopSpecialBurst();
        }
        if (on) {
            // Cap.
            String burstString = CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getBurstModePreferenceKey(),
                    "1");
            int burstValue = Integer.parseInt(burstString);
            if (burstValue > 3) {
                CameraPreference.setStringValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getBurstModePreferenceKey(),
                        "3");
            }
        } else {
            setBrustMode(CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getBurstModePreferenceKey(),
                    "1"));
        }
    }
    public void cleanISO() {
        if(mPreview!=null) {
            // Auto.
            mPreview.setISO("auto");
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getISOPreferenceKey(),
                    "auto");
            updateISO("auto", false);
        }
    }
    public void cleanExposure() {
        if(mPreview!=null) {
            // Zero.
            mPreview.setExposureCompensation("0");
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getExposurePreferenceKey(),
                    "0");
            updateEV(0, false);
        }
    }
    // Exact match on width and height against the camera's supported sizes; orientation is not
    // swapped.
    private boolean checkResol(int width, int height) {
        if ((null != getPreview()) && (null != getPreview()
                .getSupportedPictureSizes())
                && (getPreview().getSupportedPictureSizes().size() > 0)) {
            for (int i = 0; i < getPreview().getSupportedPictureSizes().size(); i++) {
                if ((getPreview().getSupportedPictureSizes().get(i).height == height)
                        && (getPreview().getSupportedPictureSizes().get(i).width == width)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Builds the flash's resolution list. An entry is kept only if the camera also supports it,
    // and for each aspect ratio only the largest one is kept. A single "ALL" entry is passed
    // through unchanged and means no restriction. Returns null when the flash gives nothing
    // usable.
    private String[] getSupportResolution() {
        if (null == mFlashManager) {
            return null;
        }
        // The TreeSet orders the strings by text, not by size. "960x720" sorts after "4160x3120",
        // so the last entry is not necessarily the largest picture.
        Set<String> supportResolution = new TreeSet<String>();
        // Database.
        String[] supportResol = mFlashManager.getResolutionFromDB();
        if (null == supportResol || supportResol.length <= 0) {
            return null;
        }
        // ALL.
        if ((1 == supportResol.length) && supportResol[0].equals("ALL")) {
            return supportResol;
        }
        // Backward.
        for (int i = supportResol.length - 1; i >= 0; i--) {
            String value = supportResol[i];
            if ((null != value) && (value.length() > 0)) {
                String resolution = value.toString().replaceAll(" ", "")
                        .toLowerCase();
                final int index = resolution.indexOf("x");
                if (index >= 0) {
                    final int width = Integer.parseInt(resolution.substring(0, index));
                    final int height = Integer.parseInt(resolution.substring(index + 1,
                            resolution.length()));
                    if (checkResol(width, height)) {
                        int result = filtrateResol(supportResolution, width,
                                height);
                        // 0 means no entry with this ratio exists yet, so the value is added. A
                        // positive result names a smaller entry with the same ratio, which this
                        // value replaces. A negative result means an equal or larger entry is
                        // already present, and the value is dropped.
                        if (result == 0) {
                            supportResolution.add(value);
                        } else if (result > 0) {
                            // result is the 1-based position of the smaller entry with the same aspect ratio
                            String[] current = supportResolution.toArray(new String[supportResolution.size()]);
                            supportResolution.remove(current[result - 1]);
                            supportResolution.add(value);
                        }
                    }
                }
            }
        }
        if (null == supportResolution || supportResolution.size() == 0) {
            return null;
        }
        // Array.
        try {
            String[] supportResol1 = new String[supportResolution.size()];
            supportResol = supportResolution.toArray(supportResol1);
            return supportResol;
        } catch (Throwable e) {
            Log.e("CameraActivity", "get support resolution Exception" + e);
        }
        return null;
    }

    // Looks for an entry with the same aspect ratio by cross-multiplying, which avoids division.
    // For example, 1920x1080 against 1280x720 gives 1920*720 = 1080*1280 = 1382400, so the ratios
    // match. Returns i + 1 when that entry is smaller than width x height, -1 when it is not, and
    // 0 when no entry has the ratio.
    private int filtrateResol(Set<String> supportResolution, int width, int height) {
        if (null == supportResolution || supportResolution.size() <= 0) {
            return 0;
        }
        String[] support = new String[supportResolution.size()];
        support = supportResolution.toArray(support);
        // Each.
        for (int i = 0, length = support.length; i < length; i++) {
            String value = support[i];
            if ((null == value) || (value.length() <= 0)) {
                continue;
            }
            String resolution = value.toString().replaceAll(" ", "")
                    .toLowerCase();
            final int index = resolution.indexOf("x");
            if (index < 0) {
                continue;
            }
            final int width1 = Integer.parseInt(resolution.substring(0, index));
            final int height1 = Integer.parseInt(resolution.substring(index + 1,
                    resolution.length()));
            // Ratio.
            if ((width1 * height) == (height1 * width)) {
                // Area.
                if ((width1 * height1) < (width * height)) {
                    return (i + 1);
                } else {
                    return -1;
                }
            }
        }
        return 0;
    }

    // Blocks the calling thread for 1 s.
    private void stall() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	// Counts as a third-party capture only when an output URI was supplied. A capture intent
	// without EXTRA_OUTPUT is treated as a normal session.
	public boolean isFromThirdApp() {
	    return  ((mIntent != null && "take_photo_from_third_app".equals(mIntent
				.getAction())) || mbFromThirdApp) && mImageCaptureIntenUri != null;
	}

	// Ends a third-party capture. The flash is released, and on success the picture is written at
	// JPEG quality 100 to the caller's URI, unless the preview already saved to it. The source is
	// tried in order: original bitmap, thumbnail, then a decode of mFile. The result code is set
	// before finishing.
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

		// Success.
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

				// Decode.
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
					// The colour choice is applied only to flash shots where a non-original look
					// was selected.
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

					// Caller URI.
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

		// Result.
		setResultCode(resultCode);
		CameraApplication.getInstance().removeActivity(this);
		finish();
	}

	// Expert mode opens the settings screen.
	public void clickExpertModeButton() {

		startSetting();
	}

	// fires the long-time-no-use message after ten minutes
	private void initTimer() {
		// Once.
		if (mTimer == null) {
			mTimer = new Timer(true);
		}
		mTimerTask = new MyTimerTask();
		mTimer.schedule(mTimerTask, NO_USE_TIME);
	}

	// purge drops the cancelled task from the queue, so the same Timer can be reused.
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

	// Every touch or key restarts the idle timer.
	@Override
	public void onUserInteraction() {
		Log.i("CameraActivity", "onUserInteraction");
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(39);
		}
	}

	// The flash shutter speed applies only in NightBacklightMode with a flash attached.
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

	// LowNoiseMode resets ISO to automatic, fits the power bar to ISO 100 and uses the normal
	// shutter speed. Other modes show the ISO bar and use the flash shutter speed.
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
		// Only a successful start releases the camera and exits. If no activity handles the
		// intent, this app stays open.
		try {
			Intent intent = new Intent();
			// Secure.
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

	// The ISO bar shows only in NightBacklightMode, under the same conditions as the power bar.
	public void ISOSeekBarIsVisible(boolean isISO) {
		if (isISO && getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN
				&& mFlashManager != null && mFlashManager.isAvailable()
				&& mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE
				&& mHolder.getFlashAttachedMode().getVisibility() != View.VISIBLE) {
			// Night.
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

	// The sidebar icon reflects whether the flash is attached and whether its mode panel is open.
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
		// Needs holder.
		if (mHolder != null) {
			mCurrentISO = string;
			int OldFlashPower = getFlashPower();
			mDistance = (short) OldFlashPower;
			// Power ranges per ISO: 50 allows 5 to 15, 100 allows 5 to 25, 200 allows 10 to 35,
			// and 400 allows 10 to 40. Any other string leaves the bar unchanged. mDistance takes
			// the unclamped old power.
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
		// For example, an old power of 30 at ISO 100 becomes 25. The value argument plays no part
		// in the result.
		int ISOSeekbarNum;
		// Clamp.
		if (oldFlashPower > EndFlashPower) {
			ISOSeekbarNum = EndFlashPower;
		} else if (oldFlashPower < StratFlashPower) {
			ISOSeekbarNum = StratFlashPower;
		} else {
			ISOSeekbarNum = oldFlashPower;
		}
		return ISOSeekbarNum;
	}

	// Reads the saved back-camera resolution string.
	private String getCurrentRatio() {
		String defRes = CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference
						.getResolutionPreferenceBackKey(
								getPreview()
										.getCameraId()),
				CameraPreference.IMAGE_SCALE_DEFAULT);

		// "16:9" is used when no resolution is saved. For example, "2448x3264(4:3)" gives "4:3".
		String s = "16:9";
		// Parses.
		if (defRes != null && defRes.length() > 0) {
			// 2448x3264(4:3)
			int index = defRes.indexOf("(");
			// 4:3
			s = defRes.substring(index + 1, defRes.length() - 1);
		}
		return s;
	}

	// Compares the size with the saved aspect ratio.
	private boolean isAccord(int width, int height) {
		boolean accord = false;
		String ratio = getCurrentRatio();
		if (ratio != null && ratio.length() > 0) {
			// 4:3
			int index = ratio.indexOf(":");
			int ratioWidth = 0;
			int ratioheight = 0;
			// Parses.
			try {
				ratioWidth = Integer.parseInt(ratio.substring(0, index));
				ratioheight = Integer.parseInt(ratio.substring(index + 1,
						ratio.length()));
			} catch (Exception e) {
				Log.d("CameraActivity", e.toString());
			}

			// Cross-multiplied. For example, 4000x3000 matches 4:3 because 4000*3 = 3000*4.
			accord = (width * ratioheight == height * ratioWidth) ? true : false;
		}
		return accord;
	}

	// Selects the flash-approved size for the back camera. Scanning from the end of the list, the
	// first size the camera supports whose ratio matches the saved ratio is stored and applied. If
	// none matches, the last list entry is used when the camera supports it. "ALL" leaves the
	// current resolution untouched.
	@SuppressLint("DefaultLocale")
	private void changeResol(boolean state) {

		// Needs flash.
		if (mFlashManager == null) {
			return;
		}
		String[] resolutions = getSupportResolution();
		// Back camera.
		if (resolutions == null || isFrontCamera()) {
			return;
		}
		int n = resolutions.length;
		if (n > 0) {
			int resolMaxWidth = 0, resolMaxHeight = 0;
			// Backward.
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
					// The last list entry serves as the fallback size. Because the list is sorted
					// by text, this entry is the text-wise last one.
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
			// Fallback.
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

	// A USB attach asks for device permission only if the FlashManager was already created. A
	// locked keyguard switches to the secure mode.
	@Override
	protected void onNewIntent(Intent intent) {

		Log.i("CameraActivity", "onNewIntent : " + intent);
		// Third party.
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

		// Keyguard.
		mKeyguardManager = (KeyguardManager)
				getApplicationContext().getSystemService(KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mBSecureCamera = true;
		}

		// Flash mode.
		mSelectedFlashRes = CameraPreference.getIntValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getFlashModePreferenceKey(),
				FLASH_MODE_MANUAL_POWER);
		if (mSelectedFlashRes % 2 == 0) {
			mSelectedFlashRes = FLASH_MODE_MANUAL_POWER;
		}

		// USB.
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

		// Default.
		super.onNewIntent(intent);
	}

	// applies the night backlight ISO, optionally saving it to the preferences
	public void setNightBacklightISO(String iso, boolean save) {
		// Needs flash.
		if (mPreview != null && iso != null && mFlashManager != null
				&& mFlashManager.isAvailable()) {

			// Applies.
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

			// Saved both as the night backlight ISO and as the general ISO.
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

	// Only dialogs that are showing are turned.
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

	// In secure mode, a keyguard that is no longer locked ends the secure state. If the screen is
	// off, it is woken with a wake lock that releases itself after 500 ms.
	private void screenBright() {
		PowerManager mPowerManager = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// Unlocked.
		if (mKeyguardManager != null
				&& !mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mBSecureCamera = false;
		}
		// Over lock.
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Screen off.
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
		// Each.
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

		// Once both permissions are granted, a waiting flash is attached, and message 53 closes
		// the request dialog.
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

	// Re-checks both permissions after the request dialog closes.
	protected void checkSelfPermission() {

		boolean storagePermission = false;
		boolean cameraPermission = false;
		// Storage.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			storagePermission = true;
		}

		// Camera.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

			cameraPermission = true;
		}

		// Any missing permission closes the activity. Otherwise the flash attach is deferred to
		// onResume and the camera is reopened.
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

		// Returning to portrait reopens the camera so the preview matches the new layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (mPreview != null) {
				mPreview.onPause();
				mPreview.onResume();
			}

		}

	}

	@Override
	public void onSureClick(int selectPo) {

		// Saves.
		if (null != mFragmentManager) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.remove(mImageEditFragment);
			mFragmentTransaction.commit();
			backFromImageEdit(true, selectPo);
		}
	}

	@Override
	public void onCancelClick() {

		// Cancels.
		if (null != mFragmentManager) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.remove(mImageEditFragment);
			mFragmentTransaction.commit();
			backFromImageEdit(false, 0);
		}

	}

	// Leaving the edit screen. dis = true saves with the chosen colour index and refreshes the
	// gallery icon from the corrected thumbnail. false deletes the unsaved picture and cancels a
	// third-party capture.
	private void backFromImageEdit(boolean dis, int selectPo) {
		// Screen.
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

    // The fragment removes its picture records from the media scanner before it is detached, and
    // capture is allowed again.
    private void hideGalleryFragment() {
        mBImageEdit = false;
        mBAllowTakePicture = true;
        if (mFragmentManager != null) {
            mGalleryFragment.removePicInfoFromMediaScanner();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.remove(mGalleryFragment);
            mFragmentTransaction.commit();
        }
    }

    // The fragment hands back the list that remains after deletions. An empty list blanks the
    // gallery icon.
    @Override
    public void onExit(ArrayList<String> picList) {
        mSecurePicList = picList;
        hideGalleryFragment();
        if (mSecurePicList != null && mSecurePicList.size() > 0) {
            updateGalleryIcon();
        } else {
            updateGalleryIconToBlank();
        }
    }

    // A separate accelerometer listener turns the screen orientation for the gallery fragment. It
    // is registered once in onCreate and removed in onDestroy.
    private void openSensor() {
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Accelerometer.
        mSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mOrientationDetector = new ScreenOrientationDetector(
                new OnScreenOrientationChangeListener() {
                    @Override
                    public void onScreenOrientationChange(int orientation) {
                        mFragmentOrientation = orientation;
                        if (mGalleryFragment != null) {
                            mGalleryFragment.setOrientation(orientation);
                        }
                    }
                });
        // Registers.
        if (mSensor != null) {
            sensorMgr.registerListener(mOrientationDetector, mSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    // Unregisters the orientation detector.
    private void closeSensor() {
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(mOrientationDetector);
        }
    }

    // The result code goes to TakePhotoActivity and into the "ResultCode" extra. The activity
    // result itself is always THIRD_APP_RESULT_CODE.
    private void setResultCode(int resultCode) {
        TakePhotoActivity.setResultCode(resultCode);
        Intent data_intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("ResultCode", resultCode);
        data_intent.putExtras(bundle);
        setResult(Constants.THIRD_APP_RESULT_CODE, data_intent);
    }

    // Focus callbacks from the preview. They feed the auto power optimiser and the focus ring.
    private class MainFocusListener implements Preview.HudFocusListener {

        @Override
        public void onFocusStart(boolean smallAdjust) {
            // Mode.
            FlashMode flashMode = getExternalFlashMode();
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && mOptimalityParameter != null) {
                // Primes the auto power optimiser when focusing starts, so the power is ready by
                // the time sendShutter asks for it.
                if (flashMode == FlashMode.FLASH_ON_EX_AUTO
                        || flashMode == FlashMode.FLASH_AUTO) {
                    mOptimalityParameter.autoOptimalize();
                }
            }
        }

        @Override
        public void onFocusReturns(boolean smallAdjust, boolean success,
                boolean cancelled, int distance, int level) {
            // Mode.
            FlashMode flashMode = getExternalFlashMode();
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && mOptimalityParameter != null) {
                if (flashMode == FlashMode.FLASH_ON_EX_AUTO
                        || flashMode == FlashMode.FLASH_AUTO) {
                    mOptimalityParameter.analyseOptimalityPower();
                }
            }
            // A completed focus stores the distance used by sendShutter. In the powered modes, a
            // preview brightness above 45 reports that the flash is not needed. Expert mode
            // (default true) with manual power is the exception. Otherwise a distance below 2
            // warns that the subject is too close.
            if (!cancelled) {
                mDetectedDistance = distance;
                Log.i("CameraActivity", "mDetectedDistance : "
                        + mDetectedDistance);
                if (mFlashManager != null && mFlashManager.isAvailable()
                        && isSupportFlash()
                        && (flashMode == FlashMode.FLASH_ON_EX_OPEN || flashMode == FlashMode.FLASH_ON_EX_AUTO)) {
                    mBrightness = mPreview.getBrightness();
                    if ((mBrightness > 45)
                            && (!CameraPreference.getBooleanValue(
                            "CAMERA_PREFRENCES_ADV",
                            CameraPreference.getExpertModePreferenceKey(), true) || flashMode != FlashMode.FLASH_ON_EX_OPEN)) {
                        if (mFlashManagerListener != null) {
                            mFlashManagerListener
                                    .onNeednotFlash(1);
                        }
                    } else {
                        if (mDetectedDistance < 2) {
                            if (mFlashManagerListener != null) {
                                mFlashManagerListener
                                        .onFlashWarnings(0);
                            }
                        }
                    }
                }
            }
            // The focus ring update is posted 50 ms later on the UI handler, because this callback
            // may come from the camera side.
            Message msg = uiHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("cancelled", cancelled);
            b.putBoolean("success", success);
            b.putBoolean("smallAdjust", smallAdjust);
            msg.setData(b);
            msg.what = 23;
            uiHandler.sendMessageDelayed(msg, 50);
        }
    }

    // Turns device orientation into a UI rotation for the buttons, dialogs and fragments,
    // compensated for the display rotation.
    private class CameraOrientationEventListener extends OrientationEventListener {

        public CameraOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // A flat device gives no update.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // roundOrientation is given the previous value so small wobbles around a boundary keep
            // the old orientation. ORIENTATION_UNKNOWN (device flat) is ignored above, so the last
            // known orientation stays in force.
            int newOrientation = Util.roundOrientation(orientation, mOrientation);
            if (mOrientation != newOrientation) {
                mOrientation = newOrientation;
            }

            // The display rotation is read on every change.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            Util.getDisplayRotation(CameraActivity.this);
            int degrees = 0;
            switch (rotation) {
                case 0:
                    degrees = 0;
                    break;
                case 1:
                    degrees = 90;
                    break;
                case 2:
                    degrees = 180;
                    break;
                case 3:
                    degrees = 270;
                    break;
                default:
                    break;
            }

            // Worked example: a sensor orientation of 90 with display rotation 0 gives 90. The
            // swap below turns that into 270. If the current compensation is 0, then 270 - 0 >=
            // 270, so the value becomes -90 and the views turn a quarter back instead of three
            // quarters forward.
            int orientationCompensation;
            if (mOrientation + degrees >= 360) {
                orientationCompensation = mOrientation + degrees - 360;
            } else {
                orientationCompensation = mOrientation + degrees;
            }
            // Swap the two landscape orientations
            if (orientationCompensation == 90) {
                orientationCompensation += 180;
            } else if (orientationCompensation == 270) {
                orientationCompensation -= 180;
            }
            // Unwraps the angle so the 200 ms rotate animations take the short way round.
            // Compensation values can therefore be negative, which is why every rotation helper
            // applies Math.abs before dividing by 90.
            if (orientationCompensation - mOrientationCompensation >= 270) {
                orientationCompensation = orientationCompensation - 360;
            }
            // Views are turned only when the angle changes.
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                updateInterfaceOrientation();

                if (mPreview != null) {
                    // The raw orientation goes to the preview.
                    mPreview.onOrientationChanged(orientation);
                }
            }
        }

    }

    // Flash attach, detach and warning events. Warnings are forwarded to the UI handler as
    // messages 26, 28 and 33.
    private class FlashManagerListener implements
            FlashManager.FlashManagerListener {

        @Override
        public void onFlashAttached(int devType) {
            flashAttached();
        }

        /**
         * Pending burst shots are cancelled, capture is re-enabled, and message 11 re-runs the
         * camera-done setup without the flash. ISO, exposure, white balance and shutter speed
         * return to automatic.
         */
        @Override
        public void onFlashDetached(int devType) {
            if (mHandler != null) {
                mHandler.removeCallbacks(flashBurstRun);
            }
            ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
            // Normal image.
            mHolder.getShutterButton().setImageResource(
                    ShutterButtonImageResourceID);
            mHolder.getFlashReady().setVisibility(View.INVISIBLE);
            mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);
            hidePhotobgLinear(true);
            cleanAction(false);
            flashHandler.removeMessages(22);
            mHolder.getShutterButton().setEnabled(true);
            mBAllowTakePicture = true;
            // Camera done.
            uiHandler.sendEmptyMessage(11);
            chargeTimes = 0;
            changeStrobe();
            cleanISO();
            cleanExposure();
            setWhiteBalance("auto");
            if (mPreview != null) {
                mPreview.setShutterSpeedForASUS(0);
            }
            hideMainControl(0);
            if (uiHandler != null) {
                uiHandler.removeMessages(31);
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessage(32);
            }
            if (mLongTimeTip != null && mLongTimeTip.isShowing()) {
                if (!CameraActivity.this.isFinishing()) {
                    mLongTimeTip.cancel();
                }
            }
            if (mFlashExceptionDialog != null && mFlashExceptionDialog.isShowing()) {
                if (!CameraActivity.this.isFinishing()) {
                    mFlashExceptionDialog.cancel();
                }
            }
            // Flash off.
            CameraPreference.setBooleanValue(
                    "CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getFlashLightStatePreferenceKey(),
                    false);
        }

        @Override
        public void onFlashError(int devType) {
            uiHandler.sendEmptyMessage(28);
        }

        /**
         * The reason goes in arg1 of message 26.
         */
        @Override
        public void onNeednotFlash(int reason) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 26;
            msg.arg1 = reason;
            uiHandler.sendMessage(msg);
        }

        /**
         * The reason goes in arg1 of message 33.
         */
        @Override
        public void onFlashWarnings(int reason) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 33;
            msg.arg1 = reason;
            uiHandler.sendMessage(msg);
        }
    }

    // Long clicks are consumed so they do not also trigger a click. Touch down closes open menus
    // and returns false, so the click still happens.
    public class MainShutterClickListener implements View.OnClickListener, View.OnLongClickListener,
            View.OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("CameraActivity", "onTouch");
            // Touch down.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hideMainControl(0);
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long click as handled.
            return true;
        }

        @Override
        public void onClick(View v) {
            Log.d("CameraActivity", "onClick==" + mCameraMode);
            String category = "main ui";
            String action = "button click";
            setupEvent(category, action, "shutter clicik");
            if (mCameraMode == CAMERA_MODE_PHOTO) {
                clickedTakePhoto();
            } else if (mCameraMode == CAMERA_MODE_VIDEO) {
                // Only when recording is possible.
                if (mPreview != null && mPreview.isSupportRecordNow()) {
                    clickedTakePhoto();
                    // The timer is hidden when recording stops.
                    if (!getPreview().isTakingPhoto()) {
                        mHolder.getRecordTime().setVisibility(View.INVISIBLE);
                        uiHandler.removeMessages(19);
                    }
                }
            } else {
                Log.e("CameraActivity",
                        "Unknown Camera Mode: " + mCameraMode + " ; No capture transformer");
            }
        }
    }

    // Capture callbacks from the preview. Flash arming runs before each shot and charge and state
    // handling after it.
    private class MyCallBackForFlash implements
            Preview.CallBackForFlash {

        /**
         * The output URI is read again before each shot, so the preview saves to the caller's
         * current target. The flash is then armed, and bFlashWork tells the preview whether this
         * shot uses it.
         */
        @Override
        public void beforeTakePicture() {
            // Set Intent Uri
            if (isFromThirdApp()) {
                Log.d("CameraActivity", "from image capture intent");
                mImageCaptureIntenUri = null;
                // mIntent is the launching intent, or the one stored by onNewIntent.
                Bundle myExtras = mIntent.getExtras();
                if (myExtras != null) {
                    mImageCaptureIntenUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
                    Log.d("CameraActivity", "save to: " + mImageCaptureIntenUri);
                    if (mPreview != null && mImageCaptureIntenUri != null) {
                        mPreview.setIntentUri(mImageCaptureIntenUri);
                    }
                }
            }
            // send shutter
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && isSupportFlash()) {
                if (PhoneModel.isASUS_ZX551ML()) {
                    sendShutterForZX551ML();
                } else {
                    sendShutter();
                }
            }
            // set flash light is working or not
            if (mPreview != null) {
                mPreview.setFlashFlag(bFlashWork);
            }
        }

        /**
         * Runs after every capture. It restores the normal shutter speed, restarts charge polling,
         * and counts down a special burst. It then resets white balance and ISO from the saved
         * preferences and shows or hides the shutter cloth.
         */
        @Override
        public void afterTakePicture(byte[] data) {
            if (mIntent != null) {
                mIntent.putExtra("bytes", data);
            }
            // The normal shutter speed returns.
            setShutterSpeed(0);
            if (!isFrontCamera()) {
                // Flash.
                if (mFlashManager != null && mFlashManager.isAvailable()) {
                    flashHandler.sendEmptyMessage(22);
                    if (isSpecialBurst()) {
                        SPECIAL_BURST_TIMES--;
                        if (SPECIAL_BURST_TIMES <= 0) {
                            stopSpecialBurst();
                        }
                    }
                }
                // FLASH_OFF opens the cloth through message 17.
                FlashMode mode = getExternalFlashMode();
                if (mode == FlashMode.FLASH_OFF) {
                    uiHandler.sendEmptyMessage(17);
                } else {
                    // Auto white balance returns.
                    setWhiteBalance("auto");
                    if (mFlashManager != null && mFlashManager.isAvailable()) {
                        String iso = CameraPreference.getStringValue(
                                "CAMERA_PREFRENCES_MAIN",
                                CameraPreference.getISOPreferenceKey(),
                                "auto");
                        setISO(iso, false);
                        if (!bFlashWork) {
                            // After a shot without flash, the counter restarts at 2, so the next
                            // charge check needs only one more poll (about 1.5 s) instead of
                            // three. After a flash shot the full wait applies, and the shot is
                            // recorded for the charge tip.
                            chargeTimes = 2;
                        } else {
                            chargeTimes = 0;
                            recordUseTime();
                            mPreview.setFocusValue(
                                    "focus_mode_auto", true);
                        }
                        showPictureNum(0);
                    } else {
                        cleanISO();
                    }
                    // A flash shot headed for the edit screen keeps the black cloth closed for 1 s
                    // (message 17) while the fragment is added. Otherwise it opens at once.
                    if ((bFlashWork && (SPECIAL_BURST_TIMES <= 0))
                            && CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getImageEditPreferenceKey(), true)) {
                        uiHandler.sendEmptyMessageDelayed(17, 1000L);
                    } else {
                        mHolder.getBlackCloth().setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Third-party captures saved by the preview finish right away.
         */
        @Override
        public void takePictureForThirdAPP() {
            afterTakePictureFromThirdApp(RESULT_OK);
        }

        /**
         * The capture starts when the black cloth has finished closing. The listener clears itself
         * so a later cloth animation does not trigger another capture.
         */
        @Override
        public void checkShutter() {
            triggerExternalFlash();
            // Cloth.
            if (mHolder != null) {
                // Flash light timing when shoot
                mHolder.getBlackCloth().setListener(
                        new ShutterBlackClothView.ShutterBlackClothViewListener() {

                            @Override
                            public void onAnimatorOpen() {

                            }

                            @Override
                            public void onAnimatorClose() {
                                // Take picture run
                                mPreview.takePictureRun();

                                mHolder.getBlackCloth().setListener(null);
                            }
                        });
                mHolder.getBlackCloth().closeSutterBlackCloth();
            }
        }

        /**
         * The zoom bar follows the preview's zoom.
         */
        @Override
        public void onZoom(int zoom, float zoomRatio) {
            // Log.
            Log.i("CameraActivity", "ZoomRatio : " + zoomRatio + " " + zoom);
            mZoomFactor = zoom;
            if (mHolder != null) {
                mHolder.getZoomSeekbar().setSeekbarNum(zoom);
            }
        }

        /**
         * Only isASUS_ZX551ML() with a flash attached sets exposure here.
         */
        @Override
        public void onCameraParametersSet() {
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && isSupportFlash() && PhoneModel.isASUS_ZX551ML()) {
                setCameraParametersForXenon();
            }
        }

    }

    // Zoom bar callbacks. The ratio label is updated only for an index inside the ratio list.
    private class ZoomSeekbarListener implements ZoomSeekbar.ZoomSeekbarListener {

        /**
         * Shows the ratio and restarts the hide delay.
         */
        @Override
        public void setSeekZoom(int zoomFactor) {
            // Zoom ratios are in hundredths. For example, 250 is shown as "2.5". The bar stays
            // visible for 2 s after the last change.
            if (mPreview != null && mHolder != null && mPreview.getZoomRatios() != null
                    && mPreview.getZoomRatios().size() > zoomFactor && zoomFactor >= 0) {
                mHolder.getZoomSeekbarTextView().setText("" + (float) (mPreview.getZoomRatios().get(zoomFactor)) / 100);
            }
            // Bar.
            if (uiHandler != null) {
                uiHandler.removeMessages(49);
                uiHandler.sendEmptyMessage(48);
                uiHandler.sendEmptyMessageDelayed(49, 2000L);
            }
        }

        /**
         * Zooms without smoothing.
         */
        @Override
        public void setZoom(int zoomNum) {
            if (mPreview != null) {
                mPreview.zoomTo(zoomNum, false);
            }
        }

    }

}
