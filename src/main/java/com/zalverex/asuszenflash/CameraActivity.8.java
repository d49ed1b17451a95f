package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.utils.ExifUtil;
import com.allavan.sciflycam.utils.ImageTools;
import com.talvevio.FlashManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements
        ImageEditFragment.BtnClickListener,
        GalleryFragment.GalleryEventListener {

    private static final int[] LED_PHOTO_IMAGE_RESOURCES = {
            R.drawable.btn_control_flash_auto,
            R.drawable.btn_control_flash_close,
            R.drawable.btn_control_flash_open };// Led用于拍照的刷新

    private static final int[] FLASH_IMAGE_RESOURCES = {
            R.drawable.btn_flash_auto, R.drawable.btn_flash_off,
            R.drawable.btn_flash_on_auto, R.drawable.btn_flash_on_open };// 外部闪光灯

    private static final int[] LED_VIDEO_IMAGE_RESOURCES = {
            R.drawable.btn_control_flash_close,
            R.drawable.btn_control_flash_open };// Led用于录像的刷新

    public float Asusbbefore = 0;
    public float Asusrbefore = 0;

    private int mFlashPower;

    private Handler mHandler;

    private CameraHolder mHolder;

    // Bitmap thumbnail is the bitmap for the full-size thumbnail.
    private Bitmap thumbnail = null;

    private FlashManager mFlashManager = null;

    private Preview mPreview = null;

    public boolean failed_to_scan = false;

    private List<FlashOption> mVideoLEDOptions = null;

    private List<FlashOption> mLEDOptions = null;

    private int mSelectedFlashRes = 3;

    private List<FlashOption> mFlashOptions = null;

    private int mCameraMode = 1;

    public Bitmap gallery_bitmap = null;

    private String mLastPicName = null;

    private ExposureCorrect mExposureCorrect = new ExposureCorrect();

    private int mBrightness = 0;
    private String mSoftVersion = "1.0.0";

    private boolean mBSecureCamera = false;

    private int mWBState = 0;
    private float mASUSISO = 0.0F;
    private float mASUSLuma = 0.0F;
    private float mASUSExposure = 0.0F;

    private boolean isPicCorrectDone = true;

    private String filePath = null;

    private ArrayList<String> mSecurePicList;

    private class FlashOption {
        private String mValue;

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
                List<String> values = mPreview.getSupportedFlashValues();

                String[] flashValues = getResources().getStringArray(
                        R.array.flash_values);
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
            changeStrobe();
        }
    }

    private boolean isSupportedFlashValue(String value, List<String> modes) {
        return ((modes != null) && (-1 != modes.indexOf(value))) ? true : false;
    }

    private void hideControl(int flag) {
        if (uiHandler != null) {
            uiHandler.removeMessages(31);
            uiHandler.removeMessages(32);
            uiHandler.sendEmptyMessage(32);
        }

        if (flag == 0) {
            mHolder.getSideBar().slideClose();
            setSideBarVisiBility(false);
            mHolder.getWidgetRenderer().closeAllWidgets();
        } else if (flag == 1) {
            mHolder.getBtnPopupWidgetSetting().setVisibility(View.INVISIBLE);
            mHolder.getSettingButton().setImageResource(
                    R.drawable.btn_control_set_normal);
        }

        if (mHolder.getBtnPopupWidgetSetting().getVisibility() == View.INVISIBLE) {
            settingChangeFlashPowerState(View.VISIBLE);
        } else {
            settingChangeFlashPowerState(View.GONE);
        }
        if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE) {
            mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);
        }

        if (mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE) {
            mHolder.flashButtonVisibility(View.VISIBLE);
        } else {
            mHolder.flashButtonVisibility(View.INVISIBLE);
        }
    
        SideBarButtonImage();
    }

    public void hideMainControl(int flag) {
        if (mPreview.isTakingPhotoNotBurst()) {
            return;
        }
    
        if (uiHandler != null) {
            uiHandler.removeMessages(31);
            uiHandler.removeMessages(32);
            uiHandler.sendEmptyMessage(32);
        }

        if (isSpecialBurst()) {
            return;
        }

        if ((null != mHolder.getSideBar().mCapabilities)
                && mHolder.getSideBar().mCapabilities.WidgetBaseIsOpen()) {
            mHolder.getWidgetRenderer().closeAllWidgets();
            mHolder.getSideBar().mCapabilities.WidgetBaseCloseAll();

            if (flag == 0)
                return;
        }

        if (mHolder.getSideBar().isOpen()) {
            mHolder.getSideBar().slideClose();// hide sideBar
            setSideBarVisiBility(false);
            mHolder.getSideBarButton().setImageResource(
                    R.drawable.btn_slide_set);
        }

        if ((mHolder.getBtnPopupWidgetSetting().getVisibility() == View.VISIBLE)
                && (flag != 2)) {
            mHolder.getBtnPopupWidgetSetting().setVisibility(View.INVISIBLE);
            mHolder.getSettingButton().setImageResource(
                    R.drawable.btn_control_set_normal);
        }

        if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE
                && flag != 6)
            mHolder.getFlashAttachedMode().setVisibility(View.INVISIBLE);

        if (mCameraMode == 1)
            setSideBarButtonVisiable(View.VISIBLE);

        if (mHolder.getBtnPopupWidgetSetting().getVisibility() != View.VISIBLE) {

            mHolder.flashButtonVisibility(View.VISIBLE);
        }

        ExternalFlashOn(true);
        hidePhotobgLinear(true);

        SideBarButtonImage();
        FlashModehideMainUI();

        if (isFromThirdApp()) {
            if (null != mHolder) {
                mHolder.getPhotobgButton().setVisibility(View.INVISIBLE);
                mHolder.getPhotoButton().setVisibility(View.INVISIBLE);
            }

        }
    }

    public void FlashModehideMainUI() {
        if (mHolder.getFlashAttachedMode().getVisibility() == View.VISIBLE) {
            mHolder.flashButtonVisibility(View.INVISIBLE);
            mHolder.getSettingButton().setVisibility(View.INVISIBLE);
            mHolder.getPhotobgButton().setVisibility(View.INVISIBLE);
            mHolder.getPhotoButton().setVisibility(View.INVISIBLE);
            mHolder.getShutterButton().setVisibility(View.INVISIBLE);
            mHolder.getFlashReady().setVisibility(View.INVISIBLE);
            mHolder.getPhotobgLinear().setVisibility(View.INVISIBLE);

        } else {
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

    protected void updateHudFocusRingChanged(float x, float y) {
        if ((x == 0) && (y == 0)) {
            x = getWindowManager().getDefaultDisplay().getWidth() / 2;
            y = getWindowManager().getDefaultDisplay().getHeight() / 2;
        }

        if ((mHolder != null) && (mHolder.getFocusHudRing() != null)) {
            mHolder.getFocusHudRing().setPosition(x, y);
        }
    }

    @SuppressLint("InlinedApi")
    @TargetApi(16)
    private void insertMediaStoreImage(File imageFile) {
        // Insert media store
        Log.d("CameraActivity", "insertMediaStoreImage= " + imageFile.getAbsolutePath());

        int fileWidth = 0;

        if (mPreview.getCurrentPicSize() != null) {
            fileWidth = mPreview.getCurrentPicSize().width;
        }

        int height = 0;

        if (mPreview.getCurrentPicSize() != null) {
            height = mPreview.getCurrentPicSize().height;
        }

        int orientation = 0;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length());

        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);

        values.put(MediaStore.Images.Media.DATE_MODIFIED,
                System.currentTimeMillis() / 1000);

        // store image size
        values.put(MediaStore.Images.Media.WIDTH, fileWidth);
        values.put(MediaStore.Images.Media.HEIGHT, height);

        Uri imageFileUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.d("CameraActivity", "imageFileUri = " + imageFileUri);
        if (imageFileUri != null) {
            sendBroadcast(new Intent(
                    "android.hardware.action.NEW_PICTURE",
                    imageFileUri));
            sendBroadcast(new Intent(
                    "com.android.camera.NEW_PICTURE", imageFileUri));
        }
    }

    private void insertMediaStoreVideo(File videoFile) {
        // Insert media store
        Log.d("CameraActivity", "insertMediaStoreVideo= " + videoFile.getAbsolutePath());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());

        values.put(MediaStore.Images.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");


        values.put(MediaStore.Images.Media.DATE_MODIFIED,
                System.currentTimeMillis() / 1000);

        Uri imageFileUri = getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d("CameraActivity", "imageFileUri = " + imageFileUri);
        if (imageFileUri != null) {
            sendBroadcast(new Intent(
                    "android.hardware.action.NEW_VIDEO", imageFileUri));
        }
    }

    protected void broadcastFile(final File file, final boolean is_new_picture,
            final boolean is_new_video) {
        mSecurePicList.add(0, file.getPath());

        if (mBSecureCamera && file != null) {
            mLastPicName = file.getName();
        } else {
            mLastPicName = null;
        }
        Log.d("CameraActivity", "broadcastFile");
        if (!file.isDirectory()) {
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
                            if (is_new_picture) {
                                sendBroadcast(new Intent(
                                        "android.hardware.action.NEW_PICTURE", uri));
                                sendBroadcast(new Intent(
                                        "com.android.camera.NEW_PICTURE", uri));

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

                            uiHandler.removeMessages(41);
                            uiHandler.sendEmptyMessageDelayed(41, 500);
                        }
                    });

            if (failed_to_scan) {
                // scan not yet completed: insert into the media store directly
                if (is_new_picture) {
                    insertMediaStoreImage(file);

                } else if (is_new_video) {
                    insertMediaStoreVideo(file);
                }
            }
        }

    }

    protected void correctExternalFlashExposure(final File file) {
        if (file != null) {
            isPicCorrectDone = false;
            uiHandler.sendEmptyMessageDelayed(41, 5000);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    bfo.inMutable = true;
                    bfo.inPurgeable = true;

                    final String old_file_path = file.getAbsolutePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(old_file_path,
                            bfo);
                    if (bitmap != null && mExposureCorrect != null) {
                        try {
                            final int len = old_file_path.length() - 4;// ".jpg"
                                                                       // is 4
                                                                       // characters;
                            final String new_file_path = old_file_path
                                    .substring(0, len) + "p.jpg";
                            final File new_file = new File(new_file_path);
                            // re-encode into a new file, which then replaces the old one
                            OutputStream outputStream = new FileOutputStream(
                                    new_file);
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
                                ExifUtil.copyExifData(file, new_file, null, getExifComment(), null, 0);
                                file.delete();// Remove the old file first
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
                                new_file.renameTo(new File(old_file_path));// Rename
                                                                           // the
                                                                           // new
                                                                           // file
                                                                           // name.
                                filePath = old_file_path;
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

                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    if(isFromThirdApp()){
                        afterTakePictureFromThirdApp(Activity.RESULT_OK);                        
                    }
                    uiHandler.removeMessages(41);
                    uiHandler.sendEmptyMessageDelayed(41, 500);
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    protected String getExifComment() {
        if (mFlashManager == null || mPreview == null) {
            return null;
        }
        return (mFlashManager.getCurrentDelayTiming() & 0xFFFF) + " " +   mBrightness + " " +mFlashPower+" "+mWBState+" "+Asusrbefore+" "+Asusbbefore+" "+mSoftVersion+" "+mASUSISO+" "+mASUSExposure+" "+mASUSLuma;
    }
    
    protected boolean isExternalFlash() {
        final String flash_value = "flash_off";
        return (mFlashManager != null && mFlashManager.isAvailable()
                && mFlashOptions != null && !flash_value.equals(mFlashOptions
                .get(mSelectedFlashRes).getValue()));
    }

    protected void unlockScreen() {
    }

    private void updateGalleryIconToBitmap(String video_name) {
        long time_s = System.currentTimeMillis();
        Bitmap old_thumbnail = thumbnail;
        MediaMetadataRetriever retriver = new MediaMetadataRetriever();

        try {
            retriver.setDataSource(video_name);
            thumbnail = retriver.getFrameAtTime(-1);
        } catch (IllegalArgumentException e) {

        } catch (RuntimeException e) {

        } finally {
            try {
                retriver.release();
            } catch (RuntimeException e) {
            }
        }

        if (thumbnail != null && thumbnail != old_thumbnail) {

            final ImageButton galleryButton = (ImageButton) findViewById(R.id.photo_button);
            int width = thumbnail.getWidth();
            int height = thumbnail.getHeight();
            Log.d("CameraActivity", "    video thumbnail size " + width + " x " + height);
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

            updateGalleryIconToBitmap(thumbnail);
            if (old_thumbnail != null) {
                old_thumbnail.recycle();
            }
        }
        Log.d("CameraActivity", "    time to create thumbnail: "
                + (System.currentTimeMillis() - time_s));
    }

    private void updateGalleryIconToBitmap(Bitmap bitmap) {
        Log.d("CameraActivity", "updateGalleryIconToBitmap");

        Bitmap circleBitMap = com.allavan.sciflycam.utils.ImageTools
                .getCircleBitmap(bitmap);

        ImageButton galleryButton = (ImageButton) findViewById(R.id.photo_button);

        galleryButton.setImageBitmap(circleBitMap);
        mHolder.getPhotobgButton().setBackgroundResource(
                R.drawable.btn_control_photo_bg_normal);

        gallery_bitmap = circleBitMap;
    }

    public Camera getCamera() {
        return mPreview.getCamera();
    }

    public Preview getPreview() {
        return mPreview;
    }

    public void setColorEffect(String value, int choice) {
        if ((mPreview.getCamera() != null) && (value != null)) {
            mPreview.setColorEffect(value);
        }
        mHolder.updateEffectBtnImage(choice);
    }

    public void removeRunnable(Runnable run) {
        if (mHandler != null) {
            mHandler.removeCallbacks(run);
        }
    }

    public void postRunnableOnUI(Runnable run, long delay) {
        if (mHandler != null) {
            mHandler.postDelayed(run, delay);
        }
    }

    public CameraHolder getHolder() {
        return mHolder;
    }

    public void setFlashMode(String value) {
        if (mPreview.getCamera() != null && value != null) {
            mPreview.setFlashMode(value);
        }
        if (value != null)
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_MAIN", CameraPreference
                            .getFlashPreferenceKey(getPreview().getCameraId()),
                    value);
    }

}
