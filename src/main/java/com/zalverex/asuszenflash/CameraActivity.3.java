package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.ui.ThumbnailFlinger;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ImageTools;
import com.talvevio.FlashManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Main Activity class.
 */
@SuppressLint({
    "DefaultLocale", "NewApi"
})
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener, GalleryFragment.GalleryEventListener {

  private enum FlashMode {
    FLASH_OFF, FLASH_AUTO,
    FLASH_ON_EX_AUTO, FLASH_ON_EX_OPEN
  }

  private Bitmap thumbnail = null;
  private FlashManager mFlashManager = null;
  private Preview mPreview = null;
  private int ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
  private CameraHolder mHolder;

  private int mOrientationCompensation = 0;
  private ExposureCorrect mExposureCorrect = new ExposureCorrect();
  private boolean mbFromThirdApp = false;

  private boolean mBSecureCamera = false;
  private boolean mBAlreadyTurnOnScreen = false;

  private int mZoomFactor = 0;
  public int mWindowWidth;
  public int mWindowHeight;
  private FragmentManager mFragmentManager;
  private FragmentTransaction mFragmentTransaction;
  private ImageEditFragment mImageEditFragment;
  private File mFile;
  private Intent mIntent;

  private int selectPostion = 0;
  private boolean mBNeedSavePic = false;
  private boolean mBBackFromImageEdit = false;

  private boolean mBNeedRequestPermission = true;

  private boolean mBImageEdit = false;
  private FrameLayout rootLayout;
  private ImageView black_background;
  private ThumbnailFlinger mThumbnailFlinger;

  private Handler mHandler;

  private Runnable mThumbnailDismissRun = new Runnable() {

    @Override
    public void run() {

      mThumbnailFlinger.doAnimationEnd();

      rootLayout.removeView(black_background);
      rootLayout.removeView(mThumbnailFlinger);
    }
  };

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

  private int powerLayoutWidth = 0;
  private int powerLayoutheight = 0;
  private int settingLayoutWidth = 0;
  private int settingLayoutheight = 0;

  private boolean isPicCorrectDone = true;

  private String filePath = null;

  private boolean mBAllowFocus = true;
  private boolean mBAllowTakePicture = true;
  private boolean mBFirstFocus = true;
  private boolean mBFirstTakePicture = true;
  private boolean mBLongPressCameraKey = false;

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
  private final int GET_FLASH_CHARGE_DURATION = 1500;
  private final int FLASH_CHARGE_TIME = 5000;
  private int PHOTE_NUMBER = 0;
  private int SPECIAL_BURST_TIMES = 0;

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
          if (mFlashManager != null && mFlashManager.isFlashChargeReady() && (chargeTimes > 2)
              || getExternalFlashMode() == FlashMode.FLASH_OFF) {
            mHolder.getFlashReady().stop();
            flashHandler.removeMessages(22);
            mHolder.getFlashReady().getImageView().setBackgroundResource(R.drawable.flash_battery_full);
            mHolder.getShutterButton().setEnabled(true);
            mBAllowTakePicture = true;
            if (SPECIAL_BURST_TIMES > 0) {
              int delaytime = 5000 - chargeTimes * 1500;
              mHandler.postDelayed(flashBurstRun,delaytime);
              getPreview().setNeedOntimer(false);
            }
            chargeTimes = 0;
          } else {
            flashHandler.removeMessages(22);
            flashHandler.sendEmptyMessageDelayed(22, GET_FLASH_CHARGE_DURATION);
            mHolder.getShutterButton().setEnabled(false);
            mBAllowTakePicture = false;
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

  private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_HOME_KEY_LONG = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
          Log.i("CameraActivity", "home");
          mIntent = null;
          if (mImageEditFragment != null && mImageEditFragment.isAdded()) {
            responseHomeKey();
          }
          if (isFromThirdApp() || mBSecureCamera) {
            finish();
            System.exit(0);
          }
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

  private FunctionTipDialog mColorPreviewTip;
  private FlashExceptionDialog mFlashExceptionDialog;

  protected void initZoom() {
    if (mPreview != null) {
      mPreview.zoomTo(0, false);
      mZoomFactor = 0;
    }
  }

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

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (Constants.IMAGE_EDIT_RESULT_CODE == requestCode && intent != null) {
      Bundle bundle = intent.getExtras();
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
              mExposureCorrect.whitebalance_correct(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                  Constants.u[selectPostion], Constants.v[selectPostion], selectPostion < Constants.index ? (selectPostion == Constants.originalIndex ? 0 : 2): 0);
              updateGalleryIconToBitmap(bitmap);
            }
          }
        } else {
          mBNeedSavePic = false;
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

  protected void dealPreviewImage(int time, File f, boolean showNewInterface) {
    selectPostion = 3;
    if (showNewInterface) {
      mFile = f;
      mBImageEdit = true;
      if (mHolder != null) {
        mHolder.setScreenBlack(true);
      }
      mImageEditFragment = new ImageEditFragment(mWindowWidth, mWindowHeight);
      mFragmentManager = getFragmentManager();
      mFragmentTransaction = mFragmentManager.beginTransaction();
      mFragmentTransaction.add(R.id.camera_app_root, mImageEditFragment, "IMAGEEDIT");
      mFragmentTransaction.commit();
      Configuration mConfiguration = new Configuration();
      mConfiguration.orientation = mOrientationCompensation;
      mImageEditFragment.onConfigurationChanged(mConfiguration);
      showColorPreviewTip();
    } else {
      rootLayout = (FrameLayout) findViewById(R.id.camera_app_root);
      LayoutInflater inflater = LayoutInflater.from(this);
      if (black_background == null) {
        black_background =
            (ImageView) inflater.inflate(R.layout.black_background, null);
      }
      if (black_background != null && black_background.getParent() == null)
        rootLayout.addView(black_background);
      if (mThumbnailFlinger == null) {
        mThumbnailFlinger = new ThumbnailFlinger(CameraActivity.this, mHandler);
      }
      setThumbnailFlingerRotation(mOrientationCompensation);
      if (mThumbnailFlinger != null
          && mThumbnailFlinger.getParent() == null) {
        rootLayout.addView(mThumbnailFlinger);
      }
      mThumbnailFlinger.doAnimationStart();
      mHandler.removeCallbacks(mThumbnailDismissRun);
      mHandler.postDelayed(mThumbnailDismissRun, time);
    }
  }

  private void showColorPreviewTip() {
    if (!CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
        CameraPreference.getColorPreviewTipPreferenceKey(), false)) {
      if (mColorPreviewTip != null && mColorPreviewTip.isShowing()) {
        mColorPreviewTip.setOnDismissListener(null);
        mColorPreviewTip.cancel();
      }
      mColorPreviewTip = new FunctionTipDialog(CameraActivity.this, 0);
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
}
