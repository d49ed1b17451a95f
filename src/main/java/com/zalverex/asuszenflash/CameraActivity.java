package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.base.OptimalityParameter;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.ui.ExternalFlash;
import com.allavan.sciflycam.ui.ThumbnailFlinger;
import com.allavan.sciflycam.ui.imageview.detector.ScreenOrientationDetector;
import com.talvevio.FlashManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main Camera Activity, which contains most core functionality in the
 * camera app
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
        GalleryFragment.GalleryEventListener {
    private static final String TAG = "CameraActivity";

    private static final int FLASH_MODE_AUTO = 0,
    FLASH_MODE_OFF = 1, FLASH_MODE_AUTO_POWER = 2, FLASH_MODE_MANUAL_POWER = 3;

    public static final int CAMERA_MODE_PHOTO = 1, CAMERA_MODE_VIDEO = 2,
            CAMERA_MODE_PANO = 3;

    private static final short AUTO_STATUS_DEFAULT_DISTANCE = 20;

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

    private static final long NO_USE_TIME = 600000; // (1000*60*10)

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

    private float r_gain_fara = (float) 0.6582;

    private float b_gain_fara = (float) 0.7215;

    private List<FlashOption> mVideoLEDOptions = null;

    private int mSelectedVideoLEDRes = 0;

    private List<FlashOption> mLEDOptions = null;

    private int mSelectedFlashRes = 3;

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

    private short mDistance = AUTO_STATUS_DEFAULT_DISTANCE;

    private int mDetectedDistance = 0;

    private boolean mbFromThirdApp = false;

    private ZoomSeekbarListener mZoomSeekbarListener = null;

    private int mZoomFactor = 0;

    private boolean mBCameraOpenDone = false;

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

    private boolean flashModeIsCheck = false;

    private String mSoftVersion = "1.0.0";

    private FrameLayout rootLayout;

    private boolean mBSecureCamera = false;

    private PowerManager.WakeLock mWakeLock = null;

    private boolean mBAlreadyTurnOnScreen = false;

    private KeyguardManager mKeyguardManager = null;

}
