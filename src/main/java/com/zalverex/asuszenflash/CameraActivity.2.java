package com.zalverex.asuszenflash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.allavan.sciflycam.base.CameraController;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.Preview;
import com.allavan.sciflycam.base.SoundManager;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.utils.ToastFactory;
import com.talvevio.FlashManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class CameraActivity extends Activity implements ImageEditFragment.BtnClickListener,
		GalleryFragment.GalleryEventListener {

	public int mWindowHeight;
	public int mWindowWidth;
	private boolean isCreated = false;
	private FlashManager mFlashManager = null;
	private Preview mPreview = null;
	private boolean bFlashWork = false;
	private GetPictureNum getPictureNum = null; 
	private CameraHolder mHolder;
	private CameraOrientationEventListener mOrientationListener;
	private int ShutterButtonImageResourceID = R.drawable.btn_ring_camera_normal;
	private int mSelectedFlashRes = 3;
	private long mStartRecordingTime;
	private int mOrientationCompensation = 0;
	private ArrayList<CameraController.Size> mSupportedPictureSize = new ArrayList<CameraController.Size>();
	private ArrayList<String> mPictureSize = new ArrayList<String>();
	private ArrayList<String> mAllPictureSize = new ArrayList<String>();
	private boolean mBSecureCamera = false;
	private RequestPermissionDialog mRequestPermissionDialog;
	private FlashNotSupportTip mLongTimeTip;

	private FlashNotSupportTip mDistanceCloseTip;
	private FlashNotSupportTip mChargeTip;
	private FlashNotSupportTip mBrightnessTip;
	private int mZoomFactor = 0;
	private boolean mBCameraOpenDone = false;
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
			case 4:
				if (data != null) {
					String video_name = (String) data.getString("video_name");
					if (video_name != null) {
						File file = new File((String) video_name);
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
					if (bFlashWork && SPECIAL_BURST_TIMES <= 0
							&& CameraPreference.getBooleanValue(
									"CAMERA_PREFRENCES_ADV",
									CameraPreference.getImageEditPreferenceKey(),
									true)) {
						dealPreviewImage(burstMode, picFile, true);
						return;
					}
					
					if (picFile != null) {
						if (bFlashWork) {
							updateLocalFile(Constants.originalIndex, picFile);
						} else {
							broadcastFile(picFile, true, false);
						}
						filePath = picFile.getPath();
					}
					
					if (!mBSecureCamera) {
						uiHandler.removeMessages(41);
						uiHandler.sendEmptyMessageDelayed(41, 500);
					}

					// if the image is taken
					// by third party, return
					// the result
					if (isFromThirdApp()) {
						afterTakePictureFromThirdApp(Activity.RESULT_OK);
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
			case 11:// camera done
				if (mPreview != null) {
					mHolder.getZoomSeekbar().setSeekbarMax(
							mPreview.getMaxZoomFactor());
					changeStrobe();
					stopSpecialBurst();
					List<CameraController.Size> sizes = mPreview
							.getSupportedPictureSizes();
					if (sizes != null) {
						Log.i("CameraActivity", "mWindowHeight : " + mWindowHeight + "  "
								+ mWindowWidth);
						final int wHeight = Math.min(mWindowHeight, mWindowWidth);
						final int wWidth = Math.max(mWindowHeight, mWindowWidth);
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
				
				uiHandler.removeMessages(51);
				uiHandler.sendEmptyMessage(51);
				
				mBCameraOpenDone = true;
				
				checkExternalFlash();
				if (mBSecureCamera && mHolder != null && mFlashManager != null
						&& mFlashManager.isAvailable()) {
					setExternalFlashMode();
				}
				break;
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
			case 21:
				getHolder().getRecordTime()
						.setVisibility(View.INVISIBLE);
				uiHandler
						.removeMessages(19);
				break;
			case 24:
				checkSpaceLeft();
				break;
			case 25:
				showErrorTip();
				break;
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
			case 31:
				if (mHolder != null && mSelectedFlashRes == 2) {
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
								0);
						mLongTimeTip.show();
						setDialogRotation(mOrientationCompensation);
					}
				} else if (msg.arg1 == 3) {
					checkSupport();
				}
				break;
			case 37:
				if (isCreated) {
					isCreated = false;
					if (!PhoneModel.isSpecialPhone()) {
						checkSupport();
					}
				}
				break;
			case 38:
				Log.i("CameraActivity", "LONG_TIME_NO_USE");
				if(isNeedLongTimeNoUseTip()) {
					mLongTimeTip = new FlashNotSupportTip(
							CameraActivity.this,
							3);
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
			case 41:
				isPicCorrectDone = true;
				break;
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
			case 46:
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
			case 54:
				screenBright();
				
			}
		}
	};
	
	private int SPECIAL_BURST_TIMES;
	
}
