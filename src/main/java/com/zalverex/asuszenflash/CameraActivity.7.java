package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.Preview;
import com.talvevio.FlashManager;
import java.io.IOException;
import java.util.List;

/**
 * Activity of take picture mode.
 */
@SuppressLint({
        "DefaultLocale", "NewApi"
})
public class CameraActivity extends Activity
        implements
        ImageEditFragment.BtnClickListener,
        GalleryFragment.GalleryEventListener {

    private int SPECIAL_BURST_TIMES;

    /** Flash modes. */
    private enum FlashMode {
        FLASH_OFF,
        FLASH_AUTO,
        FLASH_ON_EX_AUTO,
        FLASH_ON_EX_OPEN;
    }

    /** Manager the detail info of flash. */
    private FlashManager mFlashManager = null;
    private Preview mPreview = null;

    private List<FlashOption> mVideoLEDOptions = null;
    private int mSelectedVideoLEDRes = 0;
    private List<FlashOption> mLEDOptions = null;
    private int mSelectedFlashRes = 3;
    private List<FlashOption> mFlashOptions = null;
    private int mSelectedPhotoLEDRes = 0;
    // 1 = photo, 2 = video
    private int mCameraMode = 1;

    private Handler mHandler;
    private CameraHolder mHolder;
    private boolean mNeedRefresh = false;
    public boolean is_test = false;
    public Bitmap gallery_bitmap = null;
    private String mLastPicName = null;
    public boolean mBpictureIsExit;
    public int mWindowWidth;
    public int PopupSettingNum = -1;

    /** SecureCamera related. */
    private boolean mBSecureCamera = false;

    private int settingLayoutWidth = 0;
    private int settingLayoutheight = 0;

    /** Whether a shutter press may start a capture. */
    private boolean mBAllowTakePicture = true;

    private boolean mBAfterTakePictureFromThirdApp;

    private void setViewRotationtranslationX(View v, float rotation) {
        int rotationnum;
        rotationnum = (int) rotation;
        rotationnum = Math.abs(rotationnum);
        settingLayoutWidth = mHolder.getBtnPopupWidgetSetting().getWidth();
        settingLayoutheight = mHolder.getBtnPopupWidgetSetting().getHeight();
        int moveDistance = (int) (settingLayoutheight - settingLayoutWidth) / 2;
        Log.i("CameraActivity", "moveDistance : " + moveDistance + "  " + settingLayoutheight + "  "
                + settingLayoutWidth);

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
        v.animate().rotation(rotation)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    private void setViewRotation(View v, float rotation) {
        if (v != null) {
            v.animate()
                    .rotation(rotation)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    private void setFlashPromptBoxRotation(float rotation) {
        int rotationnum;
        rotationnum = (int) rotation;
        rotationnum = Math.abs(rotationnum);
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

    public void setFlashAttachedModeRotation(int rotation) {
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)
                mHolder.getFlashAttachedMode().getLayoutParams();
        int rotationnum;
        rotationnum = rotation;
        rotationnum = Math.abs(rotationnum);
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
        mHolder.getFlashAttachedMode().setLayoutParams(linearParams);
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

    /**
     * Opens the latest media of the current mode in the gallery.
     */
    public void clickedGallery() {
        if (mHolder != null) {
            mHolder.setScreenBlack(true);
        }
        Log.d("CameraActivity", "clickedGallery========>");
        Uri uri = null;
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

    private boolean clickedSwitchCamera() {
        Log.d("CameraActivity", "clickedSwitchCamera");
        boolean res = true;
        int id = getPreview().getCameraIdAfterSwitch();
        setVideoQuality(CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getVideoQualityPreferenceKey(id), "Quality_480P"), id);
        if (!mPreview.switchCamera(true)) {
            res = false;
        } else {
            if (mCameraMode == 2) {
                mPreview.setVideoMode();
            } else {
                mPreview.setPhoteMode();
            }
        }
        return res;
    }

    public void onFlashButtonClick() {
        if (mCameraMode == 2) {
            if (mVideoLEDOptions == null || mVideoLEDOptions.size() < 1)
                return;
            mSelectedVideoLEDRes++;
            mSelectedVideoLEDRes = mSelectedVideoLEDRes < mVideoLEDOptions.size() ?
                    mSelectedVideoLEDRes : 0;
            mHolder.updateFlashBtnImage(mVideoLEDOptions.get(mSelectedVideoLEDRes).getImageRes(),
                    isFrontCamera());
            setFlashMode(mVideoLEDOptions.get(mSelectedVideoLEDRes).getValue());
        } else if (mCameraMode == 1) {
            if (mFlashManager != null && mFlashManager.isAvailable()) {
                if (mFlashOptions == null || mFlashOptions.size() < 1)
                    return;
                if (mSelectedFlashRes == 1) {
                    mSelectedFlashRes = 3;
                } else
                    mSelectedFlashRes = 1;
                mSelectedFlashRes = mSelectedFlashRes < mFlashOptions.size() ?
                        mSelectedFlashRes : 0;
                CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getFlashModePreferenceKey(), mSelectedFlashRes);
                mHolder.updateFlashBtnImage(mFlashOptions.get(mSelectedFlashRes).getImageRes(),
                        isFrontCamera());
                setFlashMode(mFlashOptions.get(mSelectedFlashRes).getValue());

                if (mSelectedFlashRes == 2 && mHolder != null) {
                    uiHandler.sendEmptyMessageDelayed(31, 100);
                }

                ExternalFlashOn(true);

            } else {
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
        mBAfterTakePictureFromThirdApp = false;
        if (SPECIAL_BURST_TIMES > 0) {
            mPreview.setBurstingState(true);
        }
        mPreview.takePicturePressed();
    }

    /**
     * Shows the thumbnail of the latest media on the gallery button.
     */
    public void updateGalleryIcon() {
        Log.d("CameraActivity", "updateGalleryIcon");
        long time_s = System.currentTimeMillis();
        Media media = getLatestMedia(mCameraMode);
        Bitmap thumbnail = null;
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
                if (media.orientation != 0) {
                    Log.d("CameraActivity", "thumbnail size is " + thumbnail.getWidth() + " x "
                            + thumbnail.getHeight());
                    Matrix matrix = new Matrix();
                    matrix.setRotate(media.orientation, thumbnail.getWidth() * 0.5f, thumbnail.getHeight() * 0.5f);
                    try {
                        Bitmap rotated_thumbnail = Bitmap
                                .createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                                        thumbnail.getHeight(), matrix, true);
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
        if (mBSecureCamera == true) {
            if (mLastPicName == null) {
                thumbnail = null;
            }
        }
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

    public void setPictureIsExit(boolean state) {
        mBpictureIsExit = state;
    }

    public boolean getPictureIsExit() {
        return mBpictureIsExit;
    }

    private void updateGalleryIconToBlank() {
        Log.d("CameraActivity", "updateGalleryIconToBlank");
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
        mHolder.showButton(isFrontCamera());
        setSideBarButtonVisiable(View.VISIBLE);
        int resID = R.drawable.btn_ring_camera_normal;
        switch (newMode) {
            case 1: // Photo
                mCameraMode = 1;
                resID = R.drawable.btn_ring_camera_normal;
                mHolder.getBtnPopupWidgetSetting().setVideoMode(false);
                break;
            case 2: // Video
                mCameraMode = 2;
                mHolder.getBtnPopupWidgetSetting().setVideoMode(true);
                break;
            case 3: // Gallery
                hideMainControl(0);
                clickedGallery();
                break;
            default:
                break;
        }
        changeStrobe();
        mHolder.getShutterButton().setImageDrawable(getResources().getDrawable(resID));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateCapabilities();
            }
        });
    }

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

    public void changeStrobe() {
        if (mHolder == null || mHolder.getFlashTextView() == null)
            return;
        ExternalFlashOn(false);
        FlashTiming();
        if (mPreview.getCameraId() != 0) {
            mHolder.updateFlashBtnImage(-1, isFrontCamera());
            return;
        }
        int showFlashImage = -1;
        if (mCameraMode == 2) { // Video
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
        } else if (mCameraMode == 1) { // Photo
            if (mFlashManager != null && mFlashManager.isAvailable()
                    && mFlashOptions != null) { // External flash
                mSelectedFlashRes = CameraPreference.getIntValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getFlashModePreferenceKey(), 3);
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
        if (mHolder == null || mHolder.getSideBarButton() == null)
            return;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;
                if (!mHolder.getSideBar().isOpen())
                    setSideBarButtonVisiable(visibility);
                mHolder.getPhotobgButton().setVisibility(visibility);
                mHolder.getPhotoButton().setVisibility(visibility);
                mHolder.getSettingButton().setVisibility(visibility);
                if (handleFlashButton && !show && !isFrontCamera()) {
                    mHolder.flashButtonVisibility(visibility);
                }
                if (handleTakePhoto) {
                    mHolder.getShutterButton().setVisibility(visibility);
                }
                if (mCameraMode == 2) {
                    setSideBarButtonVisiable(View.INVISIBLE);
                }
                if (show) { // LED ON when Main GUI show
                    if (getExternalFlashMode() == FlashMode.FLASH_ON_EX_OPEN) {
                        ExternalFlashOn(true);
                    }
                } else { // LED OFF when Main GUI hide
                    ExternalFlashOn(false);
                }
                if (show)
                    FlashModehideMainUI();
                if (show) {
                    hidePhotobgLinear(true);
                } else {
                    hidePhotobgLinear(false);
                }

                getHolder().getPhotobgButton()
                        .setBackgroundResource(R.drawable.btn_control_photo_bg_normal);
                if (isFromThirdApp() && mHolder != null) {
                    mHolder.getPhotobgButton().setVisibility(View.INVISIBLE);
                    mHolder.getPhotoButton().setVisibility(View.INVISIBLE);
                }
            }
        }, delay);
    }

    private void setSideBarButtonVisiable(int show) {
        if ((isSpecialBurst() || getPreview().isTakingPhoto()) && show == View.VISIBLE)
            return;
        int cameraId = getPreview().getCameraId();
        if (cameraId == 1) {
            mHolder.getSideBarButton().setVisibility(View.INVISIBLE);

        } else {
            if (getPreview().getCameraController() == null) {
                mHolder.getSideBarButton().setVisibility(View.VISIBLE);
                return;
            }
            mHolder.getSideBarButton().setVisibility(show);
        }
    }

    protected void setButtonClickable(boolean show) {
        mHolder.getReverseButton().setClickable(show);
        mHolder.getSideBarButton().setClickable(show);
        mHolder.getPhotoButton().setClickable(show);
        mHolder.getPhotobgButton().setClickable(show);
        mHolder.getSettingButton().setClickable(show);
        mHolder.getFlashButton().setClickable(show);
        mHolder.getShutterButton().setClickable(show);
    }

}
