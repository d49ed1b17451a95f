package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.ui.ExternalFlash;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.ToastFactory;
import com.allavan.sciflycam.widgets.WidgetHelp;
import com.talvevio.FlashManager;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint({"DefaultLocale", "NewApi"})
public class CameraActivity  extends Activity implements
        ImageEditFragment.BtnClickListener, GalleryFragment.GalleryEventListener {
    private enum FlashMode {
        FLASH_OFF, FLASH_AUTO, FLASH_ON_EX_AUTO, FLASH_ON_EX_OPEN
    }

    private ExternalFlash flinger;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private PictureListFragment mGalleryFragment;
    private Handler mHandler;
    private CameraHolder mHolder;
    private FlashManager mFlashManager = null;
    private Preview mPreview = null;
    private GetPictureNum getPictureNum = null;
    private int ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
    private int mSelectedFlashRes = 3;
    public Bitmap gallery_bitmap = null;
    private int mOrientationCompensation = 0;
    public short Flash_power_num = 50;
    public byte adjust_num = 0;
    private ArrayList<CameraController.Size> mSupportedPictureSize = new ArrayList<CameraController.Size>();
    private ArrayList<String> mPictureSize = new ArrayList<String>();
    private boolean mBSecureCamera = false;
    private boolean mBImageEdit = false;
    private boolean isPicCorrectDone = true;
    private boolean mBAllowTakePicture = true;
    private int chargeTimes = 0;
    private int PHOTE_NUMBER;
    private int SPECIAL_BURST_TIMES;
    @SuppressLint("HandlerLeak")
    private Handler flashHandler;
    private ArrayList<String> mSecurePicList;
    private int mFragmentOrientation;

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
    }

    private void setSideBarVisiBility(boolean show) {
        if (show) {
            ExternalFlashOn(false);
            mHolder.getSideBar().setVisibility(View.VISIBLE);
        } else {
            ExternalFlashOn(true);
            mHolder.getSideBar().setVisibility(View.INVISIBLE);
        }
    }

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
            ToastFactory.getToast(this,
                    getResources().getString(R.string.correct_picture),
                    Gravity.CENTER).show();
        }
    }

    public void clickSettingButton() {
        mHolder.clickSettingBtn();
        this.hideControl(0);
        setViewRotationtranslationX(mHolder.getBtnPopupWidgetSetting(),
                mOrientationCompensation);
    }

    private byte intChangeByte(int data) {
        byte bytes[] = new byte[4];
        int value = 0;
        value = data;
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value & 0xFF);
            value = value >> 8;
        }

        return bytes[0];
    }

    // Returns the low 16 bits of the value.
    private short getShort(int data) {
        short result = 0;
        byte bytes[] = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            bytes[i] = (byte) ((data >> offset) & 0xFF);
        }

        result = (short) ((bytes[0] & 0xFF) | ((bytes[1] << 8) & 0xFF00));
        return result;

    }

    private void FlashTiming() {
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

    private void FlashChangeEV() {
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

    private boolean isFrontCamera() {
        boolean result = false;
        if (getPreview() != null) {
            result = (getPreview().getCameraId() == 1);
        }

        return result;
    }

    private FlashMode getExternalFlashMode() {
        FlashMode mFlashMode = FlashMode.FLASH_OFF;
        switch (mSelectedFlashRes) {
        case 0:
            mFlashMode = FlashMode.FLASH_AUTO;
            break;
        case 1:
            mFlashMode = FlashMode.FLASH_OFF;
            break;
        case 2:
            mFlashMode = FlashMode.FLASH_ON_EX_AUTO;
            break;
        case 3:
            mFlashMode = FlashMode.FLASH_ON_EX_OPEN;
            break;
        default:
            break;
        }
        return mFlashMode;
    }

    public void setSpecialBurst() {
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
        getPreview().setNeedOntimer(true);
        getPreview().showGUI(true);
        getPreview().setBurstingState(false);
        SPECIAL_BURST_TIMES = 0;
    }

    private boolean isSpecialBurst() {
        return (0 < SPECIAL_BURST_TIMES);
    }

    private boolean withTakePicture() {
        if ((mFlashManager != null) && mFlashManager.isAvailable()) {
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

    private void externalFlashActionForSecure() {
        if (null == flinger
                && null != mHolder && null != mHolder.getRootView()) {
            flinger = new ExternalFlash(this, mHandler);
            mHolder.getRootView().addView(flinger);
            flinger.setImageResource(R.drawable.p_camera_flashlight);
            flinger.doAnimationStart();
        }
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

    private void externalFlashAction() {
        if (null == flinger
                && null != mHolder && null != mHolder.getRootView()) {
            flinger = new ExternalFlash(this, mHandler);
            mHolder.getRootView().addView(flinger);
            flinger.setImageResource(R.drawable.p_camera_flashlight);
            flinger.doAnimationStart();
        }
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
        new WidgetHelp().externalFlashDialog(this,
                title, imgs,
                texts, check);
    }

    public void showPictureNum(int value) {
        if (null == getPictureNum) {
            getPictureNum = new GetPictureNum(this);
        }
        getPictureNum.setHandler(uiHandler);
        if (0 != value) {
            PHOTE_NUMBER = value;
        } else if (PHOTE_NUMBER > 0) {
            PHOTE_NUMBER--;
        }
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

    private void checkExternalFlash() {
        boolean bCheckLastIsExpertPreference = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getExpertModePreferenceKey(), false);
        boolean bFirstTimeEnterExpertPreference = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getFirstExpertPreferenceKey(), false);
        if (bCheckLastIsExpertPreference && bFirstTimeEnterExpertPreference) {
            mSelectedFlashRes = 3;
            CameraPreference.setBooleanValue(
                    "CAMERA_PREFRENCES_ADV",
                    CameraPreference.getFirstExpertPreferenceKey(), false);
        }
        chargeTimes = 0;
        if (mFlashManager != null && mFlashManager.isAvailable()) {
            if (mFlashManager.isFlashChargeReady()) {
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

    public short getFlashPower() {
        String externalFlashMode = CameraPreference.getStringValue(
                "CAMERA_PREFRENCES_ADV",
                CameraPreference.getExternalFlashModePreferenceKey(),
                "LowNoiseMode");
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

    public byte getAdjustNum() {
        return adjust_num;
    }

    public FlashManager getFlashManager() {
        return mFlashManager;
    }

    public void ExternalFlashOn(boolean isFlashOn) {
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

    @SuppressLint("DefaultLocale")
    private void refreshResol() {
        if (null != mFlashManager) {
            String[] support = getSupportResolution();
            if ((null != support)
                    && (mFlashManager.isAvailable()) && !isFrontCamera()) {
                if (support.length > 0
                                && !((1 == support.length) && support[0].equals("ALL"))) {
                    mPictureSize.clear();
                    mSupportedPictureSize.clear();

                    for (int i = support.length - 1; i >= 0; i--) {
                        String value = support[i];
                        if (null == value || value.length() <= 0) {
                            continue;
                        }
                        String resolution = value.toString().replaceAll(" ", "")
                                .toLowerCase();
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

    private void cleanTimerAndBurst() {
        if (getPreview() != null) {
            getPreview().stopBurstPhotos();
            getPreview().cancelTimer();
            stopSpecialBurst();
        }
    }

    private void cleanAction(boolean on) {
        if (getPreview() != null) {
            getPreview().stopBurstPhotos();
            getPreview().cancelTimer();
            stopSpecialBurst();
        }
        if (on) {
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
            mPreview.setExposureCompensation("0");
            CameraPreference.setStringValue(
                    "CAMERA_PREFRENCES_MAIN",
                    CameraPreference.getExposurePreferenceKey(),
                    "0");
            updateEV(0, false);
        }
    }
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

    private String[] getSupportResolution() {
        if (null == mFlashManager) {
            return null;
        }
        Set<String> supportResolution = new TreeSet<String>();
        String[] supportResol = mFlashManager.getResolutionFromDB();
        if (null == supportResol || supportResol.length <= 0) {
            return null;
        }
        if ((1 == supportResol.length) && supportResol[0].equals("ALL")) {
            return supportResol;
        }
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
        try {
            String[] supportResol1 = new String[supportResolution.size()];
            supportResol = supportResolution.toArray(supportResol1);
            return supportResol;
        } catch (Throwable e) {
            Log.e("CameraActivity", "get support resolution Exception" + e);
        }
        return null;
    }

    private int filtrateResol(Set<String> supportResolution, int width, int height) {
        if (null == supportResolution || supportResolution.size() <= 0) {
            return 0;
        }
        String[] support = new String[supportResolution.size()];
        support = supportResolution.toArray(support);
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
            if ((width1 * height) == (height1 * width)) {
                if ((width1 * height1) < (width * height)) {
                    return (i + 1);
                } else {
                    return -1;
                }
            }
        }
        return 0;
    }

    private void stall() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
