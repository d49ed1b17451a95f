/*
 * Drives one android.hardware.Camera from open to release. onResume opens it, the surface
 * callbacks start the preview once both camera and surface exist, and onPause or a camera switch
 * releases it. Each setter stores its value in a field and calls applyParameters, which rebuilds
 * the whole parameter set from all fields, so a camera reopened later gets every choice back. A
 * shot runs takePicturePressed, an optional timer, takePicture, autoFocus, then either the flash
 * callback's checkShutter or takePictureRun, and last onJpeg, which saves, restarts the preview
 * and repeats for a burst. mPhase gates these steps, and events reach the activity as integer
 * codes on mHandler.
 */
package com.allavan.sciflycam.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.allavan.sciflycam.utils.ExifUtil;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.Util;
import com.zalverex.asuszenflash.CameraActivity;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera preview: owns the android.hardware.Camera, shows its preview in a
 * SurfaceView child, applies the settings the activity chooses, focuses, takes
 * and saves the pictures, and tells the activity through its uiHandler.
 */
public class Preview extends FrameLayout implements SurfaceHolder.Callback {

	private static final String TAG = "Preview";

	/**
	 * In this class only autoFocus calls these, always with smallAdjust false; onFocusReturns also
	 * always gets cancelled false and level 0, with distance from focusDistance.
	 */
	public interface HudFocusListener {
		void onFocusStart(boolean smallAdjust);

		void onFocusReturns(boolean smallAdjust, boolean success, boolean cancelled, int distance, int level);
	}

	/**
	 * Call order during a shot: checkShutter replaces the direct takePictureRun, beforeTakePicture
	 * comes right before the exposure, and afterTakePicture gets the JPEG bytes once they are
	 * stored. onCameraParametersSet runs after each open, before the preview starts.
	 */
	public interface CallBackForFlash {
		void beforeTakePicture();

		void afterTakePicture(byte[] data);

		void takePictureForThirdAPP();

		void checkShutter();

		void onZoom(int zoom, float zoomRatio);

		void onCameraParametersSet();
	}

	/**
	 * NORMAL is idle, TIMER means mTimerRun is posted, and TAKING_PHOTO lasts from takePicture
	 * until the last burst shot is handled, focus fails, or the camera is released.
	 */
	private static final int PHASE_NORMAL = 0;
	private static final int PHASE_TIMER = 1;
	private static final int PHASE_TAKING_PHOTO = 2;

	private CameraActivity mActivity;
	private CallBackForFlash mCallBack;
	private HudFocusListener mHudFocusListener;
	private Handler mHandler;
	/**
	 * Created on the constructing thread, so the countdown's takePicture runs on that thread's
	 * looper.
	 */
	private final Handler mTimerHandler = new Handler();
	private SurfaceView mSurfaceView;
	private boolean mHasSurface = false;
	private Camera mCamera;
	private int mCameraId = 0;
	private int mPhase = PHASE_NORMAL;

	/**
	 * Stored in the app's naming, the camera value with '-' turned into '_' plus a prefix.
	 * applyParameters strips the prefix by length, so every value set here must keep the "flash_"
	 * prefix.
	 */
	private String mFlashValue = "flash_auto";
	private String mFocusValue = "focus_mode_auto";
	private String mISO = "auto";
	private String mWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
	private String mExposure = "0";
	private String mSceneMode = Camera.Parameters.SCENE_MODE_AUTO;
	private String mColorEffect = Camera.Parameters.EFFECT_NONE;
	private String mAntibanding = Camera.Parameters.ANTIBANDING_AUTO;
	/**
	 * Null until a metering mode is chosen; set() skips null values, so the camera keeps its own
	 * mode until then.
	 */
	private String mMetering = null;
	private String mGrid = "preference_grid_none";
	private String mVideoQuality;
	private int mQuality = 90;
	/**
	 * Zero means no size chosen; choosePictureSize then finds no match and takes the largest.
	 */
	private int mPictureWidth = 0, mPictureHeight = 0;
	/**
	 * Index into the camera's zoom ratio list, not a ratio.
	 */
	private int mZoomFactor = 0;
	private int mTimerDelay = 0;
	private int mBurstCount = 1;
	/**
	 * Counts down the shots left in the current burst; onJpeg ends the capture when it reaches
	 * zero or below.
	 */
	private int mBurstRemaining = 0;
	private boolean mBursting = false;
	private boolean mNeedOnTimer = true;
	private boolean mStoreLocation = false;
	private boolean mAllowTakeWithoutFocus = false;
	/**
	 * Result of the last autofocus. While true, a shot skips refocusing; it is cleared on open, on
	 * touch and by clearFocusState.
	 */
	private boolean mFocusSuccess = false;
	private boolean mShowGUI = true;
	private int mPictureStaticTime = 0;
	private int mDisplayWidth, mDisplayHeight;
	private int mOrientation = 0;
	private int mShutterSpeed = 0;
	private float mRGain = 1.0f, mBGain = 1.0f;
	/**
	 * Average luma of the latest preview frame, from 0 to 255.
	 */
	private int mPreviewY = 0;
	private Location mLocation;
	private Uri mIntentUri;
	private final Paint mGridPaint = new Paint();

	private final Runnable mTimerRun = new Runnable() {
		@Override
		public void run() {
			takePicture();
		}
	};

	public Preview(CameraActivity activity, Bundle savedInstanceState, CallBackForFlash callBack) {
		super(activity);
		mActivity = activity;
		mCallBack = callBack;
		if (savedInstanceState != null) {
			// Restores the camera used before the activity was recreated; without a saved state
			// the first camera, id 0, is used.
			mCameraId = savedInstanceState.getInt("cameraId", 0);
		}
		mSurfaceView = new SurfaceView(activity);
		// The surface callbacks set mHasSurface, which startPreview needs before it can show
		// anything.
		mSurfaceView.getHolder().addCallback(this);
		addView(mSurfaceView);
		setWillNotDraw(false);
		mGridPaint.setColor(Color.WHITE);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setHudFocusListener(HudFocusListener listener) {
		mHudFocusListener = listener;
	}

	/**
	 * With no handler set, messages are dropped silently.
	 */
	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	// camera life

	public void onResume() {
		if (mCamera == null) {
			openCamera();
		}
	}

	public void onPause() {
		// Cancelling first keeps a pending countdown from calling takePicture after the camera is
		// gone, which would leave the phase at TAKING_PHOTO.
		cancelTimer();
		releaseCamera();
	}

	/**
	 * On open failure, message 25 goes out and mCamera stays null, so every later call that checks
	 * for a camera does nothing.
	 */
	private void openCamera() {
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "failed to open camera " + mCameraId, e);
			mCamera = null;
			send(25);
			return;
		}
		// A new camera starts unfocused and unzoomed, so no earlier focus result or zoom index
		// carries over.
		mFocusSuccess = false;
		mZoomFactor = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		mCamera.setDisplayOrientation(displayOrientation(info));
		mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// The default preview format is NV21, whose first width*height bytes are the Y
				// plane. Every 16th byte is sampled: for 640x480, n is 307200, 19200 bytes are
				// summed, and (n+15)/16 gives exactly that count as the divisor.
				Camera.Size size = camera.getParameters().getPreviewSize();
				int n = Math.min(data.length, size.width * size.height);
				if (n > 0) {
					long sum = 0;
					for (int i = 0; i < n; i += 16) {
						sum += data[i] & 0xff;
					}
					mPreviewY = (int) (sum / ((n + 15) / 16));
				}
			}
		});
		// Loads the saved size for this camera and runs applyParameters, so every stored setting
		// reaches the new camera before the preview starts.
		setPhotoResolutionSize(mCameraId);
		if (mCallBack != null) {
			mCallBack.onCameraParametersSet();
		}
		startPreview();
		send(11);
	}

	/**
	 * Example: a back sensor at 90 with the screen unrotated gives (90-0+360)%360 = 90. A front
	 * sensor at 270 with the screen at 90 gives (360-(360%360))%360 = 0, because the front image
	 * is mirrored.
	 */
	private int displayOrientation(Camera.CameraInfo info) {
		int degrees = Util.getDisplayRotation(mActivity);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * Needs both camera and surface. openCamera and surfaceCreated both call this, so whichever of
	 * the two comes second starts the preview.
	 */
	private void startPreview() {
		if (mCamera != null && mHasSurface) {
			try {
				mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			} catch (java.io.IOException e) {
				Log.e(TAG, "setPreviewDisplay failed", e);
				send(25);
				return;
			}
			mCamera.startPreview();
		}
	}

	public void releaseCamera() {
		if (mCamera != null) {
			// Clearing the frame callback before release stops onPreviewFrame from reaching a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Reset even with no camera open, so a capture cut short by release does not leave the
		// shutter blocked.
		mPhase = PHASE_NORMAL;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera == null) {
			// Message 14 asks the activity to open the camera; with a camera already open the
			// preview starts at once.
			send(14);
		} else {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only reports the new size as message 27; the preview is not restarted here.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(27);
			Bundle b = new Bundle();
			b.putInt("SURFACE_WIDTH", width);
			b.putInt("SURFACE_HEIGHT", height);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; later startPreview calls do nothing until a surface exists again.
		mHasSurface = false;
		send(15);
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Camera getCameraController() {
		return mCamera;
	}

	public int getCameraId() {
		return mCameraId;
	}

	public int getCameraIdAfterSwitch() {
		// Wraps to the first camera: with two cameras, id 1 gives 0. Math.max keeps a device
		// reporting no cameras from dividing by zero.
		return (mCameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
	}

	public boolean switchCamera(boolean start) {
		// Refused with fewer than two cameras or during a capture. With start false the new camera
		// stays closed until onResume.
		if (Camera.getNumberOfCameras() < 2 || isTakingPhoto()) {
			return false;
		}
		send(16);
		releaseCamera();
		mCameraId = getCameraIdAfterSwitch();
		if (start) {
			openCamera();
		}
		send(17);
		return true;
	}

	// parameters

	/** Writes every setting into the camera's parameters, each only where the camera lists it. */
	private void applyParameters() {
		if (mCamera == null) {
			return;
		}
		// Starts from the camera's current parameters, so keys not touched below keep their
		// values.
		Camera.Parameters p = mCamera.getParameters();
		set(p, "flash-mode", mFlashValue.substring("flash_".length()).replace('_', '-'));
		set(p, "focus-mode", mFocusValue.substring("focus_mode_".length()).replace('_', '-'));
		set(p, "iso", mISO);
		set(p, "whitebalance", mWhiteBalance);
		set(p, "scene-mode", mSceneMode);
		set(p, "effect", mColorEffect);
		set(p, "antibanding", mAntibanding);
		set(p, "auto-exposure", mMetering);
		try {
			// A value outside the camera's range leaves the earlier compensation in place: "3"
			// with a range of -2..2 is skipped. A non-number is only logged.
			int ev = Integer.parseInt(mExposure);
			if (ev >= p.getMinExposureCompensation() && ev <= p.getMaxExposureCompensation()) {
				p.setExposureCompensation(ev);
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "exposure " + mExposure);
		}
		// mQuality comes straight from setImageQuality with no range check here.
		p.setJpegQuality(mQuality);
		CameraController.Size size = choosePictureSize(p);
		if (size != null) {
			p.setPictureSize(size.width, size.height);
		}
		if (p.isZoomSupported()) {
			// Clamped to the camera's maximum, so a zoom index kept from another camera cannot go
			// past its end.
			p.setZoom(Math.min(mZoomFactor, p.getMaxZoom()));
		}
		// Cleared before each write so that turning location off, or resetLocation followed by
		// another apply, leaves no old position in the JPEG.
		p.removeGpsData();
		if (mStoreLocation && mLocation != null) {
			p.setGpsLatitude(mLocation.getLatitude());
			p.setGpsLongitude(mLocation.getLongitude());
			p.setGpsAltitude(mLocation.getAltitude());
			// Location time is in milliseconds; the camera expects seconds.
			p.setGpsTimestamp(mLocation.getTime() / 1000);
			p.setGpsProcessingMethod(mLocation.getProvider());
		}
		mCamera.setParameters(p);
	}

	private static void set(Camera.Parameters p, String key, String value) {
		// The camera lists what it accepts under key plus "-values", e.g. "iso-values". With no
		// such list or a null value, the key stays as it was.
		List<String> values = split(p.get(key + "-values"));
		if (value != null && values != null && values.contains(value)) {
			p.set(key, value);
		}
	}

	private static List<String> split(String values) {
		// Entries are not trimmed, so spaces in the camera's list stay part of each value.
		return values == null ? null : new ArrayList<String>(Arrays.asList(values.split(",")));
	}

	/** The size the settings name for this camera when the camera has it, else its largest. */
	private CameraController.Size choosePictureSize(Camera.Parameters p) {
		// An exact match returns at once; otherwise the largest area wins, and on a tie the
		// earlier size stays. Example: with a saved 1920x1080 and sizes 4160x3120 and 1920x1080,
		// 1920x1080 is returned.
		List<Camera.Size> sizes = p.getSupportedPictureSizes();
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size best = sizes.get(0);
		for (Camera.Size s : sizes) {
			if (s.width == mPictureWidth && s.height == mPictureHeight) {
				return new CameraController.Size(s.width, s.height);
			}
			if (s.width * s.height > best.width * best.height) {
				best = s;
			}
		}
		return new CameraController.Size(best.width, best.height);
	}

	private List<String> supported(String key) {
		// Reads fresh parameters on each call; returns null when there is no camera or the camera
		// lists no values.
		return mCamera == null ? null : split(mCamera.getParameters().get(key + "-values"));
	}

	private List<String> supported(String key, String prefix) {
		// Turns camera values into the app's naming, the reverse of applyParameters: "red-eye"
		// with "flash_" becomes "flash_red_eye".
		List<String> values = supported(key);
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				values.set(i, prefix + values.get(i).replace('-', '_'));
			}
		}
		return values;
	}

	public List<String> getSupportedFlashValues() {
		return supported("flash-mode", "flash_");
	}

	public List<String> getSupportedFocusValues() {
		return supported("focus-mode", "focus_mode_");
	}

	public List<String> getSupportedISOs() {
		return supported("iso");
	}

	public List<String> getSupportedWhiteBalances() {
		return supported("whitebalance");
	}

	public List<String> getSupportedWhiteBalance() {
		return getSupportedWhiteBalances();
	}

	public List<String> getSupportedColorEffects() {
		return supported("effect");
	}

	public List<String> getSupportedSceneModes() {
		return supported("scene-mode");
	}

	public List<String> getSupportedMeteringModes() {
		return supported("auto-exposure");
	}

	public List<String> getSupportedExposures() {
		if (mCamera == null) {
			return null;
		}
		Camera.Parameters p = mCamera.getParameters();
		List<String> values = new ArrayList<String>();
		// Integer steps as strings; multiply by getSupportedExposuresStep for EV. A range of -2..2
		// gives "-2" to "2", and a camera with both bounds 0 gives only "0".
		for (int i = p.getMinExposureCompensation(); i <= p.getMaxExposureCompensation(); i++) {
			values.add("" + i);
		}
		return values;
	}

	public float getSupportedExposuresStep() {
		return mCamera == null ? 0 : mCamera.getParameters().getExposureCompensationStep();
	}

	public boolean supportsFaceDetection() {
		return mCamera != null && mCamera.getParameters().getMaxNumDetectedFaces() > 0;
	}

	public List<CameraController.Size> getSupportedPictureSizes() {
		if (mCamera == null) {
			return null;
		}
		List<CameraController.Size> sizes = new ArrayList<CameraController.Size>();
		for (Camera.Size s : mCamera.getParameters().getSupportedPictureSizes()) {
			sizes.add(new CameraController.Size(s.width, s.height));
		}
		return sizes;
	}

	public CameraController.Size getPictureSize() {
		if (mCamera == null) {
			return null;
		}
		Camera.Size s = mCamera.getParameters().getPictureSize();
		return new CameraController.Size(s.width, s.height);
	}

	public CameraController.Size getCurrentPicSize() {
		return getPictureSize();
	}

	public ArrayList<String> getVideoSizes() {
		ArrayList<String> values = new ArrayList<String>();
		// Empty, never null, when there is no camera or no separate video size list.
		if (mCamera != null && mCamera.getParameters().getSupportedVideoSizes() != null) {
			for (Camera.Size s : mCamera.getParameters().getSupportedVideoSizes()) {
				values.add(s.width + "x" + s.height);
			}
		}
		return values;
	}

	public String getCurrentQuality() {
		return mVideoQuality;
	}

	public void setVideoQuality(String value, int cameraId) {
		mVideoQuality = value;
	}

	public void setFlashMode(String value) {
		mFlashValue = value;
		applyParameters();
	}

	public String getFlashValueIsOn() {
		return mFlashValue;
	}

	public void setFocusValue(String value, boolean autoFocus) {
		mFocusValue = value;
		applyParameters();
		if (autoFocus) {
			autoFocus(false);
		}
	}

	public void setISO(String value) {
		mISO = value;
		applyParameters();
	}

	public String getISO() {
		// The camera's live "iso" value wins over the stored one, which is returned only when the
		// camera has no such key or is closed.
		return mCamera == null || mCamera.getParameters().get("iso") == null ? mISO
				: mCamera.getParameters().get("iso");
	}

	public void setWhiteBalance(String value, boolean save) {
		mWhiteBalance = value;
		applyParameters();
	}

	public void setExposureCompensation(String value) {
		mExposure = value;
		applyParameters();
	}

	public void setSceneMode(String value) {
		mSceneMode = value;
		applyParameters();
	}

	public String getSceneMode() {
		return mSceneMode;
	}

	public void setColorEffect(String value) {
		mColorEffect = value;
		applyParameters();
	}

	public void setMeteringMode(String value) {
		mMetering = value;
		applyParameters();
	}

	public void setAntibanding(String value) {
		mAntibanding = value;
		applyParameters();
	}

	public void setImageQuality(String value) {
		// A non-number throws NumberFormatException here, before the camera is touched.
		mQuality = Integer.parseInt(value);
		applyParameters();
	}

	/** The picture size stored in the settings for this camera ("WxH(r:r)"), else the largest. */
	public void setPhotoResolutionSize(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		String value = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
				info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
						? CameraPreference.getResolutionPreferenceFrontKey(cameraId)
						: CameraPreference.getResolutionPreferenceBackKey(cameraId),
				CameraPreference.IMAGE_SCALE_DEFAULT);
		// Reset first, so a missing or malformed setting falls back to the largest size.
		mPictureWidth = 0;
		mPictureHeight = 0;
		if (value != null && value.indexOf('x') > 0) {
			// Example: "1920x1080(16:9)" is cut at "(" to "1920x1080" and split into 1920 and
			// 1080.
			String[] wh = value.split("\\(")[0].trim().split("x");
			mPictureWidth = Integer.parseInt(wh[0]);
			mPictureHeight = Integer.parseInt(wh[1]);
		}
		applyParameters();
	}

	public void setPhotoResolution(int width, int height) {
		// Not written to the settings, so the next setPhotoResolutionSize, e.g. on reopen,
		// replaces it.
		mPictureWidth = width;
		mPictureHeight = height;
		applyParameters();
	}

	public void setStoreLocation(boolean value) {
		mStoreLocation = value;
		applyParameters();
	}

	public void locationChanged(Location location) {
		mLocation = location;
		applyParameters();
	}

	public void resetLocation() {
		// Does not reapply, so the last position stays in the camera's parameters until the next
		// applyParameters.
		mLocation = null;
	}

	public void setFaceDetect(boolean value) {
		if (mCamera != null && supportsFaceDetection()) {
			// The camera throws RuntimeException, e.g. when detection is already in the asked
			// state; it is logged and ignored.
			try {
				if (value) {
					mCamera.startFaceDetection();
				} else {
					mCamera.stopFaceDetection();
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "face detection", e);
			}
		}
	}

	public void setMuteSound(boolean value) {
		if (mCamera != null) {
			// Inverted: muting turns the shutter sound off.
			mCamera.enableShutterSound(!value);
		}
	}

	public void setPreviewShowGrid(String value) {
		mGrid = value;
		// Redraws through dispatchDraw, which paints the grid.
		invalidate();
	}

	public void setBrustMode(String value) {
		// At least one shot: "0" or a negative number gives 1.
		mBurstCount = Math.max(1, Integer.parseInt(value));
	}

	public void setPhotoTimeDelay(String value) {
		// Seconds; takePicturePressed multiplies by 1000.
		mTimerDelay = Integer.parseInt(value);
	}

	/**
	 * Sent as arg1 of message 7 after each saved picture.
	 */
	public void setPictureStaticTime(int value) {
		mPictureStaticTime = value;
	}

	public void setAllowTakeWithoutFocus(boolean value) {
		mAllowTakeWithoutFocus = value;
	}

	public void setDisplaySize(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	public void setCameraInBackground(boolean value) {
	}

	public void setTest(boolean value) {
	}

	public void setScreenLocked(boolean value) {
	}

	public void setKeyUpFlag(boolean value) {
	}

	public void setFlashFlag(boolean value) {
	}

	public void setIntentUri(Uri uri) {
		mIntentUri = uri;
	}

	public Uri getImageCaptureIntentUri() {
		return mIntentUri;
	}

	public void setDrawFocusFlag(boolean value) {
	}

	public void showGUI(boolean show) {
		mShowGUI = show;
	}

	public void setUIRotation(int rotation) {
	}

	public void setVideoMode() {
	}

	public void setPhoteMode() {
	}

	public boolean isSupportRecordNow() {
		return false;
	}

	public void setShutterSpeedForASUS(int speed) {
		// Only stored and returned by getASUSExposureTime; it does not reach the camera's
		// parameters.
		mShutterSpeed = speed;
	}

	public void setRGainAndBGain(float rGain, float bGain) {
		// Only stored for the getters; not applied to the camera.
		mRGain = rGain;
		mBGain = bGain;
	}

	public float getRGain() {
		return mRGain;
	}

	public float getBGain() {
		return mBGain;
	}

	public boolean isASUSNewImage() {
		return PhoneModel.isASUS();
	}

	public boolean isASUSZenFone2() {
		return PhoneModel.isASUS_ZE550ML() || PhoneModel.isASUS_ZE500CL();
	}

	// brightness, from the luma of the preview frames

	public int getPreviewY() {
		return mPreviewY;
	}

	public int getBrightness() {
		// Scales 0..255 to 0..100 with integer division: 128 gives 12800/255 = 50.
		return mPreviewY * 100 / 255;
	}

	public int getBrightnessForZX551ML() {
		return getBrightness();
	}

	public int getEnvBrightness() {
		return getBrightness();
	}

	public float getASUSLuma() {
		return mPreviewY;
	}

	public float getASUSISO() {
		try {
			// Keeps only the digits: "ISO400" gives 400, and "auto" leaves an empty string, which
			// fails to parse and gives 0.
			return Float.parseFloat(getISO().replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float getASUSExposureTime() {
		return mShutterSpeed;
	}

	// sensors and orientation

	public void onAccelerometerSensorChanged(SensorEvent event) {
	}

	public void onMagneticSensorChanged(SensorEvent event) {
	}

	public void onOrientationChanged(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}
		// Util.roundOrientation receives the last value as well as the raw angle.
		mOrientation = Util.roundOrientation(orientation, mOrientation);
		if (mCamera != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			Camera.Parameters p = mCamera.getParameters();
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The JPEG rotation counts the other way for the front camera: sensor 270 with
				// device 90 gives 180, and a back sensor 90 with device 90 also gives 180.
				p.setRotation((info.orientation - mOrientation + 360) % 360);
			} else {
				p.setRotation((info.orientation + mOrientation) % 360);
			}
			mCamera.setParameters(p);
		}
	}

	// zoom

	public int getMaxZoomFactor() {
		// Zero when zoom is unsupported, which makes zoomTo pin the index to 0.
		return mCamera == null || !mCamera.getParameters().isZoomSupported() ? 0
				: mCamera.getParameters().getMaxZoom();
	}

	public int getZoom() {
		return mZoomFactor;
	}

	public List<Integer> getZoomRatios() {
		return mCamera == null || !mCamera.getParameters().isZoomSupported() ? null
				: mCamera.getParameters().getZoomRatios();
	}

	public void zoomTo(int zoom, boolean notify) {
		// Clamped into 0..max, so zoomIn at the top or zoomOut at 0 leaves the zoom unchanged.
		zoom = Math.max(0, Math.min(zoom, getMaxZoomFactor()));
		mZoomFactor = zoom;
		applyParameters();
		if (mCallBack != null && getZoomRatios() != null) {
			// Ratios are in hundredths: 150 becomes 1.5f. Without zoom support the list is null
			// and no callback is made.
			mCallBack.onZoom(zoom, getZoomRatios().get(zoom) / 100.0f);
		}
	}

	public void zoomIn() {
		zoomTo(mZoomFactor + 1, true);
	}

	public void zoomOut() {
		zoomTo(mZoomFactor - 1, true);
	}

	// focus

	public void clearFocusState() {
		mFocusSuccess = false;
	}

	public void focusByPressKey() {
		autoFocus(false);
	}

	public void focusForZoom() {
		autoFocus(false);
	}

	private boolean focusNeeded() {
		// Only auto and macro need an autofocus run; continuous or fixed modes go straight to the
		// shot. Callers must have checked mCamera.
		String mode = mCamera.getParameters().getFocusMode();
		return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
	}

	/** Focuses where the camera's focus areas say; takes the picture after it when asked. */
	private void autoFocus(final boolean thenTakePicture) {
		if (mCamera == null) {
			return;
		}
		// A shot right after a successful focus does not refocus.
		if (!focusNeeded() || (thenTakePicture && mFocusSuccess)) {
			if (thenTakePicture) {
				takePictureWhenFocused();
			}
			return;
		}
		// The focus ring is reached through the activity and drawn only when both holder and ring
		// exist.
		if (mActivity.getHolder() != null && mActivity.getHolder().getFocusHudRing() != null) {
			mActivity.getHolder().getFocusHudRing().startFocus();
		}
		if (mHudFocusListener != null) {
			mHudFocusListener.onFocusStart(false);
		}
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					mFocusSuccess = success;
					if (mHudFocusListener != null) {
						mHudFocusListener.onFocusReturns(false, success, false, focusDistance(), 0);
					}
					if (thenTakePicture) {
						// A failed focus cancels the whole capture, burst included, with message
						// 10, unless taking without focus is allowed.
						if (!success && !mAllowTakeWithoutFocus) {
							send(10);
							mPhase = PHASE_NORMAL;
							return;
						}
						takePictureWhenFocused();
					}
				}
			});
		} catch (RuntimeException e) {
			// The camera throws, for example, when focus is already running; a pending shot is
			// taken anyway, unfocused.
			Log.e(TAG, "autoFocus failed", e);
			if (thenTakePicture) {
				takePictureWhenFocused();
			}
		}
	}

	private int focusDistance() {
		float[] d = new float[3];
		try {
			mCamera.getParameters().getFocusDistances(d);
		} catch (RuntimeException e) {
			return 0;
		}
		// The optimal distance in metres, rounded: 0.4 gives 0 and 2.6 gives 3. Infinity becomes
		// 100, and a failure gives 0.
		return Float.isInfinite(d[Camera.Parameters.FOCUS_DISTANCE_OPTIMAL_INDEX]) ? 100
				: Math.round(d[Camera.Parameters.FOCUS_DISTANCE_OPTIMAL_INDEX]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lifting starts focus; message 1 carries the touch point for the focus
		// ring. Returning true keeps the whole gesture with this view.
		if (event.getAction() == MotionEvent.ACTION_UP && mCamera != null && !isTakingPhoto()) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(1);
				Bundle b = new Bundle();
				b.putFloatArray("focus_position", new float[] { event.getX(), event.getY() });
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			mFocusSuccess = false;
			autoFocus(false);
		}
		return true;
	}

	// taking pictures

	public boolean isTakingPhoto() {
		return mPhase == PHASE_TAKING_PHOTO;
	}

	public boolean isTakingPhotoNotBurst() {
		return mPhase == PHASE_TAKING_PHOTO && !mBursting;
	}

	public boolean isOnTimer() {
		return mPhase == PHASE_TIMER;
	}

	public void setNeedOntimer(boolean value) {
		mNeedOnTimer = value;
	}

	public void cancelTimer() {
		// Only acts during the countdown, so it cannot disturb a capture already running.
		if (mPhase == PHASE_TIMER) {
			mTimerHandler.removeCallbacks(mTimerRun);
			mPhase = PHASE_NORMAL;
		}
	}

	public void setBurstingState(boolean value) {
		mBursting = value;
	}

	public void stopBurstPhotos() {
		// The shot in flight still finishes: onJpeg lowers 0 to -1, which is not above 0, so the
		// burst ends.
		mBurstRemaining = 0;
	}

	/** The shutter: waits for the timer the settings give, then takes the picture(s). */
	public void takePicturePressed() {
		if (mCamera == null || mPhase == PHASE_TAKING_PHOTO) {
			return;
		}
		// A press during the countdown cancels it instead of shooting, and a press during a
		// capture is ignored.
		if (mPhase == PHASE_TIMER) {
			cancelTimer();
			return;
		}
		if (mTimerDelay > 0 && mNeedOnTimer) {
			mPhase = PHASE_TIMER;
			// Example: a delay of 3 posts mTimerRun 3000 ms later.
			mTimerHandler.postDelayed(mTimerRun, mTimerDelay * 1000L);
		} else {
			takePicture();
		}
	}

	private void takePicture() {
		// Message 24 goes out before focusing, and the burst count is loaded here once per press.
		send(24);
		mPhase = PHASE_TAKING_PHOTO;
		mBurstRemaining = mBurstCount;
		autoFocus(true);
	}

	private void takePictureWhenFocused() {
		// With a flash callback, checkShutter decides when to shoot. The phase stays TAKING_PHOTO
		// until takePictureRun runs or the camera is released.
		if (mCallBack != null) {
			mCallBack.checkShutter();
		} else {
			takePictureRun();
		}
	}

	/**
	 * Public so the flash callback can start the exposure; onJpeg also calls it again for each
	 * remaining burst shot.
	 */
	public void takePictureRun() {
		if (mCamera == null) {
			mPhase = PHASE_NORMAL;
			return;
		}
		// the flash gets its shutter command (with its delay) right before the exposure
		if (mCallBack != null) {
			mCallBack.beforeTakePicture();
		}
		mCamera.takePicture(new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		}, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				onJpeg(data);
			}
		});
	}

	private void onJpeg(byte[] data) {
		boolean failed = false;
		if (mIntentUri != null) {
			// For a capture request from another app, the JPEG goes to its URI instead of the
			// picture folder; a write error only blocks takePictureForThirdAPP.
			try (OutputStream out = mActivity.getContentResolver().openOutputStream(mIntentUri)) {
				out.write(data);
			} catch (Exception e) {
				Log.e(TAG, "failed to write " + mIntentUri, e);
				failed = true;
			}
		}
		File file = null;
		if (mIntentUri == null) {
			file = saveJpeg(data);
		}
		if (mCallBack != null) {
			mCallBack.afterTakePicture(data);
		}
		if (mCamera != null) {
			// The camera stops its preview after takePicture, so it is restarted before the next
			// burst shot.
			mCamera.startPreview();
		}
		// A count of 3 loads 3: after the first shot 2 remain, so it shoots again, and after the
		// third 0 remain and the phase returns to normal. The next shot starts before message 7 is
		// sent.
		mBurstRemaining--;
		if (mBurstRemaining > 0 && mCamera != null) {
			takePictureRun();
		} else {
			mPhase = PHASE_NORMAL;
		}
		if (mIntentUri != null) {
			if (mCallBack != null && !failed) {
				mCallBack.takePictureForThirdAPP();
			}
		} else if (file != null && mHandler != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first decode only reads the size, so the second can pick a power-of-two sample
			// size.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			options.inMutable = true; // the image edit's versions are copies of it (Bitmap.createBitmap)
			int width = Math.max(mDisplayWidth, mDisplayHeight) > 0 ? Math.max(mDisplayWidth, mDisplayHeight) : 1024;
			// Example: a 4160-wide JPEG on a 1920 display: 4160/2 = 2080 >= 1920 gives 2, then
			// 4160/4 = 1040 stops, so about 2080x1560 is decoded. An unknown display size uses
			// 1024.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= width) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			Message msg = mHandler.obtainMessage(7);
			Bundle b = new Bundle();
			b.putParcelable("Bitmap", bitmap);
			if (bitmap != null) {
				// A 160x160 thumbnail from the centre square, only when decoding worked.
				b.putParcelable("ThumbnailBitmap", ImageTools.zoomImage(
						ImageTools.centerSquareScaleBitmap(bitmap), 160, 160));
			}
			b.putSerializable("File", file);
			msg.setData(b);
			msg.arg1 = mPictureStaticTime;
			// Reached only with a saved file, so file is not null; the EXIF orientation goes as
			// arg2 for the viewer.
			msg.arg2 = ExifUtil.getExifOrientation(file.getPath());
			mHandler.sendMessage(msg);
		}
	}

	/** Writes the JPEG, with the app's tags in its MakerNote, into the picture folder. */
	private File saveJpeg(byte[] data) {
		// Returns null when the folder cannot be made or the file is missing after writing, and
		// onJpeg then sends no message 7.
		File folder = ImageTools.getImageFolder();
		if (!folder.exists() && !folder.mkdirs()) {
			Log.e(TAG, "failed to create " + folder);
			return null;
		}
		// Local time to the second; Locale.US keeps the digits ASCII on any device locale.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(folder, name + ".jpg");
		// Shots within the same second get "_1", "_2" and so on, so no file is overwritten.
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, name + "_" + i + ".jpg");
		}
		ExifUtil.writeASUSTags(data, file.getPath());
		return file.exists() ? file : null;
	}

	// drawing: the grid over the preview

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the grid lies over the SurfaceView, at one and two thirds
		// of each side, and only in 3x3 mode with the GUI shown.
		super.dispatchDraw(canvas);
		if (mShowGUI && "preference_grid_3x3".equals(mGrid)) {
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), mGridPaint);
				canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, mGridPaint);
			}
		}
	}
}
