package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.OptimalityParameter;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.ui.FlashExternalButton;
import com.allavan.sciflycam.ui.ShutterBlackClothView;
import com.allavan.sciflycam.ui.ZoomSeekbar;
import com.allavan.sciflycam.ui.imageview.detector.OnScreenOrientationChangeListener;
import com.allavan.sciflycam.ui.imageview.detector.ScreenOrientationDetector;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.Util;
import com.talvevio.FlashManager;
import java.util.ArrayList;
import java.util.TimerTask;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
        GalleryFragment.GalleryEventListener {

    private int SPECIAL_BURST_TIMES;
    private Sensor mSensor;
    private ScreenOrientationDetector mOrientationDetector;
    private PictureListFragment mGalleryFragment;
    private ArrayList<String> mSecurePicList;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private int mFragmentOrientation;
    private int ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int mOrientationCompensation = 0;
    private int mCameraMode = 1;
    private int mDetectedDistance = 0;
    private int mBrightness = 0;
    private int mZoomFactor = 0;
    private int chargeTimes = 0;

    private boolean mBImageEdit = false;
    private Uri mImageCaptureIntenUri = null;
    private boolean mBAllowTakePicture = true;
    private boolean bFlashWork = false;
    private OptimalityParameter mOptimalityParameter = null;
    private FlashExceptionDialog mFlashExceptionDialog;
    private FlashNotSupportTip mLongTimeTip;
    private FlashManager mFlashManager = null;
    private FlashManagerListener mFlashManagerListener = null;
    private Preview mPreview = null;
    private CameraHolder mHolder;
    private Intent mIntent;
    private Handler mHandler;
    @SuppressLint("HandlerLeak")
    private Handler flashHandler;
    private Runnable flashBurstRun;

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

    private void openSensor() {
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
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
        if (mSensor != null) {
            sensorMgr.registerListener(mOrientationDetector, mSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void closeSensor() {
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(mOrientationDetector);
        }
    }

    private void setResultCode(int resultCode) {
        TakePhotoActivity.setResultCode(resultCode);
        Intent data_intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("ResultCode", resultCode);
        data_intent.putExtras(bundle);
        setResult(Constants.THIRD_APP_RESULT_CODE, data_intent);
    }

    private class MainFocusListener implements Preview.HudFocusListener {

        @Override
        public void onFocusStart(boolean smallAdjust) {
            FlashMode flashMode = getExternalFlashMode();
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && mOptimalityParameter != null) {
                if (flashMode == FlashMode.FLASH_ON_EX_AUTO
                        || flashMode == FlashMode.FLASH_AUTO) {
                    mOptimalityParameter.autoOptimalize();
                }
            }
        }

        @Override
        public void onFocusReturns(boolean smallAdjust, boolean success,
                boolean cancelled, int distance, int level) {
            FlashMode flashMode = getExternalFlashMode();
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && mOptimalityParameter != null) {
                if (flashMode == FlashMode.FLASH_ON_EX_AUTO
                        || flashMode == FlashMode.FLASH_AUTO) {
                    mOptimalityParameter.analyseOptimalityPower();
                }
            }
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

    private class CameraOrientationEventListener extends OrientationEventListener {

        public CameraOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            int newOrientation = Util.roundOrientation(orientation, mOrientation);
            if (mOrientation != newOrientation) {
                mOrientation = newOrientation;
            }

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
            if (orientationCompensation - mOrientationCompensation >= 270) {
                orientationCompensation = orientationCompensation - 360;
            }
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                updateInterfaceOrientation();

                if (mPreview != null) {
                    mPreview.onOrientationChanged(orientation);
                }
            }
        }

    }

    private class FlashManagerListener implements
            FlashManager.FlashManagerListener {

        @Override
        public void onFlashAttached(int devType) {
            flashAttached();
        }

        @Override
        public void onFlashDetached(int devType) {
            if (mHandler != null) {
                mHandler.removeCallbacks(flashBurstRun);
            }
            ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
            mHolder.getShutterButton().setImageResource(
                    ShutterButtonImageResourceID);
            mHolder.getFlashReady().setVisibility(View.INVISIBLE);
            mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);
            hidePhotobgLinear(true);
            cleanAction(false);
            flashHandler.removeMessages(22);
            mHolder.getShutterButton().setEnabled(true);
            mBAllowTakePicture = true;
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
            CameraPreference.setBooleanValue(
                    "CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getFlashLightStatePreferenceKey(),
                    false);
        }

        @Override
        public void onFlashError(int devType) {
            uiHandler.sendEmptyMessage(28);
        }

        @Override
        public void onNeednotFlash(int reason) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 26;
            msg.arg1 = reason;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onFlashWarnings(int reason) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 33;
            msg.arg1 = reason;
            uiHandler.sendMessage(msg);
        }
    }

    private enum FlashMode {
        FLASH_OFF, FLASH_AUTO, FLASH_ON_EX_AUTO, FLASH_ON_EX_OPEN
    }

    private class FlashOption {

        private int mImageRes;
        private String mValue;

        FlashOption(int imageRes, String value) {
            setValue(value);
            setImageRes(imageRes);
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

    }

    public class MainShutterClickListener implements View.OnClickListener, View.OnLongClickListener,
            View.OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("CameraActivity", "onTouch");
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
            return true;
        }

        @Override
        public void onClick(View v) {
            Log.d("CameraActivity", "onClick==" + mCameraMode);
            String category = "main ui";
            String action = "button click";
            setupEvent(category, action, "shutter clicik");
            if (mCameraMode == 1) {
                clickedTakePhoto();
            } else if (mCameraMode == 2) {
                if (mPreview != null && mPreview.isSupportRecordNow()) {
                    clickedTakePhoto();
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

    class Media {
        public long id;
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

    private class MyCallBackForFlash implements
            Preview.CallBackForFlash {

        @Override
        public void beforeTakePicture() {
            // Set Intent Uri
            if (isFromThirdApp()) {
                Log.d("CameraActivity", "from image capture intent");
                mImageCaptureIntenUri = null;
                Bundle myExtras = mIntent.getExtras();
                if (myExtras != null) {
                    mImageCaptureIntenUri = (Uri) myExtras.getParcelable("output");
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

        @Override
        public void afterTakePicture(byte[] data) {
            if (mIntent != null) {
                mIntent.putExtra("bytes", data);
            }
            setShutterSpeed(0);
            if (!isFrontCamera()) {
                if (mFlashManager != null && mFlashManager.isAvailable()) {
                    flashHandler.sendEmptyMessage(22);
                    if (isSpecialBurst()) {
                        SPECIAL_BURST_TIMES--;
                        if (SPECIAL_BURST_TIMES <= 0) {
                            stopSpecialBurst();
                        }
                    }
                }
                FlashMode mode = getExternalFlashMode();
                if (mode == FlashMode.FLASH_OFF) {
                    uiHandler.sendEmptyMessage(17);
                } else {
                    setWhiteBalance("auto");
                    if (mFlashManager != null && mFlashManager.isAvailable()) {
                        String iso = CameraPreference.getStringValue(
                                "CAMERA_PREFRENCES_MAIN",
                                CameraPreference.getISOPreferenceKey(),
                                "auto");
                        setISO(iso, false);
                        if (!bFlashWork) {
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

        @Override
        public void takePictureForThirdAPP() {
            afterTakePictureFromThirdApp(-1);
        }

        @Override
        public void checkShutter() {
            triggerExternalFlash();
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

        @Override
        public void onZoom(int zoom, float zoomRatio) {
            Log.i("CameraActivity", "ZoomRatio : " + zoomRatio + " " + zoom);
            mZoomFactor = zoom;
            if (mHolder != null) {
                mHolder.getZoomSeekbar().setSeekbarNum(zoom);
            }
        }

        @Override
        public void onCameraParametersSet() {
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && isSupportFlash() && PhoneModel.isASUS_ZX551ML()) {
                setCameraParametersForXenon();
            }
        }

    }

    private class FlashExternalSlideListener implements FlashExternalButton.FlashExternalSlideListener {
        @Override
        public void onSlideOpen() {
        }

        @Override
        public void onSlideClose() {
        }

        @Override
        public boolean onMotionEvent(MotionEvent event) {
            return false;
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(38);
            }
        }

    }

    private class ZoomSeekbarListener implements ZoomSeekbar.ZoomSeekbarListener {

        @Override
        public void setSeekZoom(int zoomFactor) {
            if (mPreview != null && mHolder != null && mPreview.getZoomRatios() != null
                    && mPreview.getZoomRatios().size() > zoomFactor && zoomFactor >= 0) {
                mHolder.getZoomSeekbarTextView().setText("" + (float) (mPreview.getZoomRatios().get(zoomFactor)) / 100);
            }
            if (uiHandler != null) {
                uiHandler.removeMessages(49);
                uiHandler.sendEmptyMessage(48);
                uiHandler.sendEmptyMessageDelayed(49, 2000L);
            }
        }

        @Override
        public void setZoom(int zoomNum) {
            if (mPreview != null) {
                mPreview.zoomTo(zoomNum, false);
            }
        }

    }
}
