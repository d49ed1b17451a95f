package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.OptimalityParameter;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.ui.FlashExternalButton;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.ToastFactory;
import com.allavan.sciflycam.utils.Util;
import com.talvevio.FlashManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint({"DefaultLocale", "NewApi"})
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener, GalleryFragment.GalleryEventListener {

    private enum FlashMode {
        FLASH_OFF,
        FLASH_AUTO,
        FLASH_ON_EX_AUTO,
        FLASH_ON_EX_OPEN,
    }

    public float Asusbbefore;

    public float Asusrbefore;

    private boolean firstRun = false;

    private CameraHolder mHolder;

    private RequestPermissionDialog mRequestPermissionDialog;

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

    private AudioManager mAudioManager;

    private Handler mHandler;

    private boolean bFlashWork = false;

    private GetPictureNum getPictureNum = null;

    private String mPrevWhiteBalance = "auto";

    private CameraOrientationEventListener mOrientationListener;

    private int mCameraMode = 1;

    private String mPictureISO = "auto";

    private android.location.LocationListener locationListener = null;

    public short Flash_power_num = 50;

    public byte adjust_num = 0;

    LockScreenBroadcastReceiver lockScreenBroadcastReceiver = null;

    private short mDistance = 20;

    private int mDetectedDistance = 0;

    private int mBrightness = 0;

    private int mBaseBrightness = 0;

    private int mPreviewY = 0;

    private ZoomSeekbarListener mZoomSeekbarListener = null;

    private boolean mBSecureCamera = false;

    private KeyguardManager mKeyguardManager = null;

    private boolean mBCameraOpenDone = false;

    private boolean mBNeedSavePic = false;

    private boolean mBBackFromImageEdit = false;

    private String mCurrentISO;

    private boolean mBNeedFlashAttached;

    private Timer mTimer;

    private int mFlashPower;

    private int mWBState = 0;

    private float mASUSISO = 0.0f;

    private float mASUSLuma = 0.0f;

    private float mASUSExposure = 0.0f;

    private BroadcastReceiver mHomeKeyEventReceiver;

    private ArrayList<String> mSecurePicList;

    @Override
    protected void onResume() {
        Log.d("CameraActivity", "onResume");
        super.onResume();

        if (mFlashManager != null && mFlashManagerListener != null) {
            mFlashManager.setListener(mFlashManagerListener);
        }

        initPowerData();

        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) (getApplicationContext()
                    .getSystemService(KEYGUARD_SERVICE));
        }

        if (mBSecureCamera && mFlashManager != null && mFlashManager.isZenFlashInsert()) {
            if (PhoneModel.isSpecialPhone()) {
                externalFlashActionForSecure();
            }
            mSecurePicList.clear();
            uiHandler.sendEmptyMessageDelayed(54, 500);
        }

        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0 || checkSelfPermission("android.permission.CAMERA") != 0)) {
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
            CameraApplication.getInstance().isToTime = false;
            checkExternalFlash();
            Log.i("CameraActivity","mPreview : " + mPreview);
            if(mPreview != null){
                mPreview.setScreenLocked(false);
                Log.i("CameraActivity","mHolder.getMainView().getChildAt(0) : " + mHolder.getMainView().getChildAt(0));
                if (mHolder!= null && mHolder.getMainView() != null &&mHolder.getMainView().getChildAt(0) == null){
                    mHolder.getMainView().addView(mPreview);
                }
            }

            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(20);
            }

            mSensorManager.registerListener(accelerometerListener, mSensorAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(magneticListener, mSensorMagnetic,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, mLinearAcceleration,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, mGyroscope,
                    SensorManager.SENSOR_DELAY_NORMAL);
            if (!isCameraCanInBackground) {
                setImmersiveMode(true);
            }

            if (!mBNeedSavePic) {
                if (!mBSecureCamera) {
                    updateGalleryIcon();
                } else {
                    updateGalleryIconToBlank();
                }
            } else {
                mBNeedSavePic = false;
            }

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

            if (mAudioManager != null) {
                mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, CameraPreference
                        .getBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference
                                .getMuteSoundPreferenceKey(), false));
            }

            if (mHolder != null) {
                mHolder.setScreenBlack(false);
            }

            uiHandler.sendEmptyMessageDelayed(51, 5 * 1000);

            cleanTimerAndBurst();

            if (mBCameraOpenDone) {
                setButtonClickable(true);
            }
            if (mBNeedFlashAttached) {
                mBNeedFlashAttached = false;
                uiHandler.sendEmptyMessage(9);
            }
        }
    }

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
        super.onPause();
        if (uiHandler != null) {
            uiHandler.removeMessages(52);
        }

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
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.d("CameraActivity", "onStop");
        super.onStop();
        stopSpecialBurst();
        if (isFromThirdApp()) {
            setResultCode(Activity.RESULT_CANCELED);
        }
    }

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

    private void pausePreView() {
        mPreview.resetLocation();
        mPreview.onPause();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mHandler = new Handler();

        mHolder = new CameraHolder(this, mHandler);

        MainShutterClickListener shutterClickListener = new MainShutterClickListener();
        mHolder.getShutterButton().setOnClickListener(shutterClickListener);
        mHolder.getShutterButton().setOnLongClickListener(shutterClickListener);
        mHolder.getShutterButton().setOnTouchListener(shutterClickListener);

        mHolder.getFlashButton().setSlideListener(new FlashExternalSlideListener());

        CameraListener listener = new CameraListener(this);
        mHolder.setClickListener(listener);
        mHolder.setupFlashLight();

        Util.getScreenSize(this);

        showPictureNum(0);
    }

    private void setupLocationListener() {
        Log.d("CameraActivity", "setupLocationListener");
        boolean store_location = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_MAIN", CameraPreference
                        .getLocationPreferenceKey(), false);
        if (store_location && locationListener == null) {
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
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f,
                        locationListener);
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener);
            }
        } else if (!store_location) {
            if (locationListener != null) {
                if (locationListener != null) {
                    mLocationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
            }
        }
    }

    public void updateRingsVisibility() {
        if (mCameraMode == 1) {
            mHolder.getFocusHudRing().setVisibility(View.VISIBLE);
        } else {
            mHolder.getFocusHudRing().setVisibility(View.GONE);
        }
    }

    private void hideFocus(final boolean smallAdjust, final boolean success,
                           final boolean cancelled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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

    private short getCurrentISO(String isoString) {
        String[] isoStringValues = {"50", "100", "200"};
        short[] isoValues = {100, 100, 200};

        if (mPreview != null) {
            for (int i = 0; i < isoValues.length; i++) {
                if (isoString.contains(isoStringValues[i])) {
                    return 100;
                }
            }
        }
        return 100;
    }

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

    private boolean triggerExternalFlash() {
        bFlashWork = false;

        if (isFrontCamera()) {
            return bFlashWork;
        }

        FlashMode flashMode = getExternalFlashMode();

        if (flashMode == FlashMode.FLASH_OFF) {
            return bFlashWork;
        }

        if (null != mFlashManager && mFlashManager.isAvailable() && isSupportFlash()) {

            if (getPictureNum != null && getPictureNum.getBatteryPercent() < 20) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 26;
                msg.arg1 = 2;
                uiHandler.sendMessage(msg);
                return bFlashWork;
            }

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
                        17).show();
            }
        }

        return bFlashWork;
    }

    private void sendShutter() {

        FlashMode flashMode = getExternalFlashMode();
        if (flashMode == FlashMode.FLASH_OFF) {
            return;
        }
        short flashPower = 2;
        boolean isExpertMode;
        short distance = 20;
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
                float IS = mASUSISO * mASUSExposure;

                isExpertMode = true;

                // if get external flash power
                if (flashMode == FlashMode.FLASH_ON_EX_AUTO || flashMode == FlashMode.FLASH_AUTO) {
                    flashPower = mOptimalityParameter.getAutoPower(mBaseBrightness, mBrightness);
                    distance = 20;
                }

                if (flashMode == FlashMode.FLASH_ON_EX_OPEN) {
                    flashPower = mFlashManager.getFlashPowerWithDistance(mDistance, mCurrentISO);
                    distance = mDistance;
                    if (distance == 1024) {
                        distance = 5;
                    }
                }

                String changedISO = null;
                mPictureISO = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getISOPreferenceKey(), "auto");
                // if iso is auto, we set "100" or "200" to zenflash depend on product
                if (mPictureISO.contains("auto")) {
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

                String resolution = getCurrentResolution();

                if (mDetectedDistance < 2) {
                    distance = 0;
                }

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
                    setShutterSpeed(0);
                    setISO(mPictureISO, false);
                } else {
                    if (PhoneModel.isASUS_ZE550ML()) {
                        Asusrbefore = mPreview.getRGain();
                        Asusbbefore = mPreview.getBGain();
                    }

                    mFlashPower = flashPower * 10;
                    bFlashWork = mFlashManager.beginShutter(isoValue, distance, flashPower,
                            adjust_num, resolution, mBrightness, isExpertMode);

                    if (bFlashWork) {
                        if (mDistance > 10) {
                            mPreview.setFocusValue("focus_mode_infinity", false);
                        }
                        setShutterSpeed(20);
                        setISO(changedISO, false);

                        mWBState = 0;
                        mPrevWhiteBalance = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN",
                                CameraPreference.getWhiteBalancePreferenceKey(), "auto");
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
                        17).show();
            }
        }
    }

    private SensorEventListener magneticListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mPreview != null) {
                mPreview.onMagneticSensorChanged(event);
            }
        }
    };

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
}
