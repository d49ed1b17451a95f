package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.setting.CameraSettingActivity;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.ToastFactory;
import com.talvevio.FlashManager;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
        GalleryFragment.GalleryEventListener {

    private static final int[] LED_PHOTO_IMAGE_RESOURCES = { R.drawable.btn_control_flash_auto,
            R.drawable.btn_control_flash_close, R.drawable.btn_control_flash_open };

    private static final int[] LED_PHOTO_IMAGE_RESOURCES_UN = { R.drawable.btn_control_flash_auto_un,
            R.drawable.btn_control_flash_close_un, R.drawable.btn_control_flash_open_un };

    private static final int[] FLASH_IMAGE_RESOURCES = { R.drawable.btn_flash_auto, R.drawable.btn_flash_off,
            R.drawable.btn_flash_on_auto, R.drawable.btn_flash_on_open };

    private AudioManager mAudioManager;
    private CameraHolder mHolder;
    private Handler mHandler;
    private FlashManager mFlashManager = null;

    private Preview mPreview = null;

    private List<FlashOption> mLEDOptions = null;
    private List<FlashOption> mFlashOptions = null;
    private int mSelectedPhotoLEDRes = 0;
    private boolean mNeedRefresh = false;
    private boolean mNeedRefreshEffects = false;
    private boolean mNeedRefreshScenes = false;

    private int mOrientationCompensation = 0;
    private PictureListFragment mGalleryFragment;

    public short Flash_power_num = 50;
    public byte adjust_num = 0;

    private ArrayList<String> mPictureSize = new ArrayList<String>();
    private ArrayList<String> mAllPictureSize = new ArrayList<String>();
    private short mDistance = 20;

    private boolean mBSecureCamera = false;
    private boolean mBImageEdit = false;
    private boolean isPicCorrectDone = true;

    private boolean mBAllowFocus = true;
    private boolean mBAllowTakePicture = true;
    private boolean mBFirstFocus = true;
    private boolean mBFirstTakePicture = true;
    private boolean mBLongPressCameraKey = false;

    private enum FlashMode {
        FLASH_OFF, FLASH_AUTO, FLASH_ON_EX_AUTO, FLASH_ON_EX_OPEN;
    }

    public void setMuteSound(Boolean value) {
        if (mPreview.getCamera() != null) {
            mPreview.setMuteSound(value);
        }

        if (mAudioManager != null) {
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, value);
        }

        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getMuteSoundPreferenceKey(), value);
    }

    public void setPhotoTimeDelay(String value) {
        if (value != null) {
            mPreview.setPhotoTimeDelay(value);
        }

        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getTimerPreferenceKey(), value);
    }

    public void setBrustMode(String value) {
        if (value != null && (mFlashManager == null || !mFlashManager.isAvailable())) {
            mPreview.setBrustMode(value);
        }

        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getBurstModePreferenceKey(), value);
    }

    public void setImageQuality(String value) {
        if (mPreview.getCamera() != null && value != null) {
            mPreview.setImageQuality(value);
        }
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getQualityPreferenceKey(), value);
    }

    public void setFaceDetect(Boolean value) {
        if (mPreview.getCamera() != null) {
            mPreview.setFaceDetect(value);
        }
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getFaceDetectionPreferenceKey(), value);
    }

    public void setFaceDetectChangeMode() {
        if (mPreview.getCamera() != null) {
            mPreview.setFaceDetect(false);
        }
    }

    private void updateAuto() {
        if (mPreview != null) {
            if (getPreview().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                updateISO("auto", true);
                updateEV(0, true);
                updateWB("auto", true);
            }
            updateSceneMode("auto");
        }
    }

    private void updateISO(String value, boolean needSet) {
        if (needSet) {
            setISO(value, true);
        }
    }

    private void updateEV(int value, boolean needSet) {
        if (needSet) {
            setExposureCompensation(value + "");
        }
    }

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

    private void updateFlash() {
        if (mPreview != null) {
            if (getPreview().getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                boolean isAuto = getPreview().getSceneMode().equals(Camera.Parameters.SCENE_MODE_AUTO);
                List<String> values = mPreview.getSupportedFlashValues();

                String[] flashValues = getResources().getStringArray(R.array.flash_values);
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
                mFlashOptions.clear();
                for (int i = 0; i < 4; i++) {
                    if (isSupportedFlashValue(externalflashValues[i], values)) {
                        suppotr.add(externalflashValues[i]);
                        FlashOption fOption = new FlashOption(FLASH_IMAGE_RESOURCES[i], externalflashValues[i]);
                        mFlashOptions.add(fOption);
                    }
                }

                int flashMode = suppotr.indexOf(mPreview.getFlashValueIsOn());
                if (flashMode < 0 || !isAuto) {
                    flashMode = 0;
                }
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

    private void saveSceneMode(String value) {
        if (value != null) {
            CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getSceneModePreferenceKey(), value);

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

    public void setSceneMode(String value, int imageRes) {
        if (mPreview != null && value != null) {
            mPreview.setSceneMode(value);
            saveSceneMode(value);
        }

        if (value != null && value.equals("auto")) {
            setSideBarButtonVisiable(View.VISIBLE);
        } else {
            setSideBarButtonVisiable(View.INVISIBLE);
        }
    }

    public void setExposureCompensation(String value) {
        if (mPreview != null && value != null) {
            mPreview.setExposureCompensation(value);
            CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getExposurePreferenceKey(), value);
        }
    }

    public void setFocusMode(String value) {
        if (mPreview != null) {

        }
    }

    public void setISO(String value, boolean save) {
        if (mPreview != null && value != null) {
            mPreview.setISO(value);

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

            if (save) {
                CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getISOPreferenceKey(), value);
            }
        }
    }

    public void setMeteringMode(String value) {
        if (mPreview != null) {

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

    public void setPhotoResolution(int width, int height) {
        if (this.mPreview != null) {
            mPreview.setPhotoResolution(width, height);
        }
    }

    public void setExternalFlashCompensation(String value) {
        int IntAdjust = Integer.parseInt(value, 10);
        adjust_num = intChangeByte(IntAdjust);
    }

    private class FlashOption {
        private String mValue;

        /** image resource id. */
        private int mImageRes;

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

    private boolean isCustomPathFile(String fileName, String customPath) {
        if (fileName != null) {
            String foldername = fileName;
            String path = foldername.substring(0, foldername.lastIndexOf("/"));
            if (path.length() == customPath.length()) {
                return fileName.contains(customPath);
            }
        }
        return false;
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

    private Media getLatestMedia(boolean video) {
        Media media = null;
        Uri baseUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video ? new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATA }
                : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA };
        String selection = video ? "" : MediaStore.Images.Media.MIME_TYPE + "='image/jpeg'";
        String order = video ? MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC,"
                + MediaStore.Images.Media._ID + " DESC" : MediaStore.Images.Media.DATE_TAKEN + " DESC,"
                + MediaStore.Images.Media._ID + " DESC";
        Cursor cursor = null;
        try {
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
            if (cursor != null) {
                cursor.close();
            }
        }
        return media;
    }

    private Media getLatestMedia(int mode) {
        Media video_media = null;
        Media image_media = null;
        if (mode == 2) {
            video_media = getLatestMedia(true);
            if (video_media == null)
                image_media = getLatestMedia(false);
        } else {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (mPreview != null && mPreview.isTakingPhotoNotBurst()) {
            // busy taking a photo, consume the key
        } else {
            if (keyCode == KeyEvent.KEYCODE_FOCUS && mBAllowFocus && mBFirstFocus) {
                // half-pressed camera key: start focusing
                if (mPreview != null && !mPreview.isOnTimer() && !mBImageEdit) {
                    mBFirstFocus = false;
                    mPreview.setKeyUpFlag(false);
                    keyHandler.sendEmptyMessageDelayed(2, 200);
                }
            }

            if (keyCode == KeyEvent.KEYCODE_CAMERA && mBFirstTakePicture) {
                // longPress camera, delay take picture
                mBFirstTakePicture = false;
                keyHandler.removeMessages(2);
                mBAllowFocus = false;
            }

            if (PhoneModel.isASUS_ZX551ML() && mPreview != null && !mBImageEdit) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    mPreview.zoomOut();
                    return handled;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !mBImageEdit) {
                    mPreview.zoomIn();
                    return handled;
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (mPreview != null && mPreview.isTakingPhotoNotBurst()) {
            // busy taking a photo, consume the key
        } else {
            if (keyCode == KeyEvent.KEYCODE_FOCUS) {
                mBFirstFocus = true;
                mBAllowFocus = true;
                mPreview.setKeyUpFlag(true);
            }

            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                mBFirstTakePicture = true;
                if (mBAllowTakePicture) {
                    if (!mBImageEdit) {
                        hideMainControl(0);

                        if (mBLongPressCameraKey) {
                            uiHandler.sendEmptyMessageDelayed(52, 500);
                        } else {
                            takePicFromKey();
                        }
                    }
                }

                mBLongPressCameraKey = false;
            }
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
                            .getToast(this, getResources().getString(R.string.correct_picture), 17)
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

    private void takePicFromKey() {
        if (mFlashManager != null && mFlashManager.isAvailable()) {
            if (mFlashManager.isFlashChargeReady()) {
                clickedTakePhoto();
            }
        } else {
            clickedTakePhoto();
        }
    }

    public void SeekCircleChange(final int progress) {
        Flash_power_num = CameraActivity.this.getShort(progress);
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
        DecimalFormat df = new DecimalFormat("##0.0");
        df.setRoundingMode(RoundingMode.FLOOR);
        String progressTwo = df.format(progress / 20.0f);
        String s = progressTwo + " M";
    }

    public void LongclickFlashButton() {
    }

    private void setFlashPowerVisibility(int state) {
        mHolder.getFlashPower().setVisibility(state);
        setFlashPowerRotation(mOrientationCompensation);
    }

    private void settingChangeFlashPowerState(int state) {
        if (getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN && mFlashManager != null && mFlashManager.isAvailable()) {
            setFlashPowerVisibility(state);
        }
    }

    public void clickFlashButton() {
        hideMainControl(3);
        onFlashButtonClick();
    }

    public void clickReverseButton() {
        if (mHolder != null) {
            mHolder.getBlackCloth().setVisibility(View.VISIBLE);
        }

        hideMainControl(3);
        setButtonClickable(false);
        mNeedRefresh = true;
        mNeedRefreshEffects = true;
        mNeedRefreshScenes = true;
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

    private void hidePhotobgLinear(boolean flag) {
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
}
