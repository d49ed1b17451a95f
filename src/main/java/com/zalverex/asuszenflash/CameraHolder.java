/*
 * Looks up and caches the views of the camera screen from the CameraActivity layout, then hands
 * them out through getters so that other code does not repeat findViewById. It also holds the
 * visibility rules for the bottom and top buttons. The flash button is shown only when the
 * settings popup is hidden, and show methods change only views that are INVISIBLE. A single
 * CameraListener receives every button event through setClickListener. The activity's content view
 * must already be set when this is constructed, because all lookups happen in the constructor.
 */
package com.zalverex.asuszenflash;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.ui.CustomClipLoading;
import com.allavan.sciflycam.ui.ExternalFlashModeView;
import com.allavan.sciflycam.ui.FlashExternalButton;
import com.allavan.sciflycam.ui.FlashPowerSeekbar;
import com.allavan.sciflycam.ui.FocusHudRing;
import com.allavan.sciflycam.ui.IsoSeekbarView;
import com.allavan.sciflycam.ui.Notifier;
import com.allavan.sciflycam.ui.PopupWidgetSetting;
import com.allavan.sciflycam.ui.SeekCircle;
import com.allavan.sciflycam.ui.ShutterBlackClothView;
import com.allavan.sciflycam.ui.ZoomSeekbar;
import com.allavan.sciflycam.widgets.SideBar;
import com.allavan.sciflycam.widgets.WidgetRenderer;

public class CameraHolder {
	
	private CameraActivity mContext;
	private ViewGroup mMainView;
	
	private ImageView mScreenView, mBlackView;
	
	private FocusHudRing mFocusHudRing;
	
	private FrameLayout mRootLayout;
	
	private SideBar mSideBar;
	
	private WidgetRenderer mWidgetRenderer;
	
	private FlashExternalButton mFlashButton;
	private ImageButton mReverseButton, mSettingButton, mPhotoButton,
			mSideBarButton;
	
	private ImageButton mShutterButton;
	public SeekCircle getFlashlightRotate() {
		return mFlashlightRotate;
	}

	private SeekCircle mFlashlightRotate;
	private PopupWidgetSetting BtnPopupWidgetSetting;
	private ShutterBlackClothView mShutterBlackClothView;
	
	private TextView mRecordTime,mFlashStrength,mFlashElectric,mpictureNum;
	
	private boolean mbFrontCamera;

	private Notifier mNotifier;
	
	private LinearLayout photo_button_bg,photo_num_bg,light_power,mProgressDialog;
	
	private CustomClipLoading ccl;

	private FlashPowerSeekbar mFlashPower;
	
	private FrameLayout mFlashPromptBox;
	
	private TextView mFlashPromptText;

	private ImageView mExpertImageView;
	
	private ExternalFlashModeView mFlashMode;
	
	private IsoSeekbarView mIsoSeekbarView;
	
	private ZoomSeekbar mZoomSeekbar;
	
	private TextView mZoomSeekbarTextView;
	
	private LinearLayout mZoomTextLayout;
	
	private ImageView mZoomMinView,mZoomMaxView;
	
	/**
	 * The Activity passed in must be a CameraActivity; the cast throws ClassCastException
	 * otherwise.
	 */
	public CameraHolder(Activity context, Handler uiHandler) {
		mContext = (CameraActivity) context;
		findViews(uiHandler);
	}

	/**
	 * findViewById returns null for an id that is not in the current layout. The calls on the
	 * popup, flash power and ISO views below dereference the result directly, so those ids must
	 * exist.
	 */
	private void findViews(Handler uiHandler) {
		if (mContext != null) {
			mMainView = (ViewGroup) mContext
					.findViewById(R.id.gl_renderer_container);
			mRootLayout = (FrameLayout) mContext
					.findViewById(R.id.camera_app_root);
			mFocusHudRing = (FocusHudRing) mContext
					.findViewById(R.id.hud_ring_focus);
			if (mFocusHudRing != null) {
				mFocusHudRing.setHandler(uiHandler);
			}
			mSideBar = (SideBar) mContext.findViewById(R.id.sidebar_scroller);

			mWidgetRenderer = (WidgetRenderer) mContext
					.findViewById(R.id.widgets_container);

			mFlashButton = (FlashExternalButton) mContext
					.findViewById(R.id.strobe_button);
			mReverseButton = (ImageButton) mContext
					.findViewById(R.id.reverse_button);

			mSettingButton = (ImageButton) mContext
					.findViewById(R.id.setting_button);

			mPhotoButton = (ImageButton) mContext
					.findViewById(R.id.photo_button);

			mNotifier = (Notifier) mContext
					.findViewById(R.id.notifier_container);

			mSideBarButton = (ImageButton) mContext
					.findViewById(R.id.btn_slide_Side);
			
			mFlashStrength = (TextView)mContext.findViewById(R.id.strobe_text);
			mFlashElectric = (TextView)mContext.findViewById(R.id.strobe_electric);
			mpictureNum = (TextView)mContext.findViewById(R.id.pic_text);
			
			// Must follow the mFlashButton lookup, since showFlashButton sets its image.
			// mbShowFlash is declared further down, but its field initializer runs before the
			// constructor body, so the value written here is kept.
			showFlashButton(false);
			mbFrontCamera = true;
			mShutterButton = (ImageButton) mContext
					.findViewById(R.id.btn_shutter);

			mFlashlightRotate = (SeekCircle) mContext
					.findViewById(R.id.flashlight);
			BtnPopupWidgetSetting = (PopupWidgetSetting) mContext
					.findViewById(R.id.btn_setting_popup);
			// Gives the popup a reference to the activity before any initView call uses it.
			BtnPopupWidgetSetting.setWidgetcon(mContext);

			mShutterBlackClothView = (ShutterBlackClothView) mContext
					.findViewById(R.id.black_cloth);

			mRecordTime 		= (TextView) mContext.findViewById(R.id.record_time);
			photo_button_bg		= (LinearLayout) mContext.findViewById(R.id.photo_button_bg);
			ccl					= (CustomClipLoading) mContext.findViewById(R.id.customClipLoading);
			photo_num_bg		= (LinearLayout) mContext.findViewById(R.id.pic_num_bg);
			
			mFlashPower 		= (FlashPowerSeekbar) mContext.findViewById(R.id.flash_light_power);
			mFlashPower.setCameraActivity(mContext);
			light_power			= (LinearLayout) mContext.findViewById(R.id.light_power);
			
			mFlashPromptBox 	= (FrameLayout) mContext.findViewById(R.id.flash_prompt_box);
			mFlashPromptText 	= (TextView) mContext.findViewById(R.id.prompt_text);
			
			mFlashMode 			= (ExternalFlashModeView) mContext.findViewById(R.id.external_flash_mode_view);
			
			mIsoSeekbarView		= (IsoSeekbarView)mContext.findViewById(R.id.flash_iso);
			mIsoSeekbarView.openISO(mContext);
			mProgressDialog 	= (LinearLayout) mContext.findViewById(R.id.progress_dialog);
			
			mBlackView 			= (ImageView) mContext.findViewById(R.id.black);
			mScreenView 		= (ImageView) mContext.findViewById(R.id.screen_black);
			
			mZoomSeekbar		= (ZoomSeekbar) mContext.findViewById(R.id.zoom_in_out_view);
			mZoomSeekbarTextView= (TextView) mContext.findViewById(R.id.zoom_textview);
			mZoomTextLayout	= (LinearLayout) mContext.findViewById(R.id.zoom_text_layout);
			
			mZoomMinView= (ImageView) mContext.findViewById(R.id.zoom_min_view);
			mZoomMaxView= (ImageView) mContext.findViewById(R.id.zoom_max_view);
		}
	}
	
	public CustomClipLoading getFlashReady(){
		return ccl;
	}

	public LinearLayout getPhotobgButton(){
		return photo_button_bg;
	}
	
	public TextView getRecordTime(){
		return mRecordTime;
	}
	
	public ShutterBlackClothView getBlackCloth() {
		return mShutterBlackClothView;
	}
	
	public void setBlack(boolean bTrue){
		if (mBlackView != null){
			if (bTrue)
				mBlackView.setVisibility(View.VISIBLE);
			else 
				mBlackView.setVisibility(View.GONE);
			}
	}
	
	public void setScreenBlack(boolean bTrue){
		if (mScreenView != null){
			if (bTrue)
				mScreenView.setVisibility(View.VISIBLE);
			else 
				mScreenView.setVisibility(View.GONE);
			}
	}

	public ImageButton getShutterButton() {
		return mShutterButton;
	}

	public SideBar getSideBar() {
		return mSideBar;
	}

	public WidgetRenderer getWidgetRenderer() {
		return mWidgetRenderer;
	}

	public Notifier getNotifier() {
		return mNotifier;
	}

	public ImageButton getReverseButton() {
		return mReverseButton;
	}

	public ImageButton getSettingButton() {
		return mSettingButton;
	}

	public ImageButton getPhotoButton() {
		return mPhotoButton;
	}

	public FlashExternalButton getFlashButton() {
		return mFlashButton;
	}

	public ImageButton getSideBarButton() {
		return mSideBarButton;
	}
	
	public PopupWidgetSetting getBtnPopupWidgetSetting() {
		return BtnPopupWidgetSetting;
	}
	
	public TextView getFlashTextView() {
		return mFlashStrength;
	}
	
	public TextView getFlashElectric() {
		return mFlashElectric;
	}
	
	public LinearLayout getPhotobgLinear() {
		return photo_num_bg;
	}
	
	public TextView getPictureNum() {
		return mpictureNum;
	}
	
	public FlashPowerSeekbar getFlashPower(){
		return mFlashPower;
	}
	
	public LinearLayout getFlashPowerLayout(){
		return light_power;
	}
	
	public FrameLayout getFlashPromptBoxLayout(){
		return mFlashPromptBox;
	}
	
	public TextView getFlashPromptText(){
		return mFlashPromptText;
	}
	
	public ImageView getExpertPromptImageView(){
		return mExpertImageView;
	}
	
	public ExternalFlashModeView getFlashAttachedMode(){
		return mFlashMode;
	}

	public boolean getShowFlash() {
		// Reflects the last argument given to showFlashButton; construction leaves it false.
		return mbShowFlash;
	}
	
	public IsoSeekbarView getISOSeekbarView(){
		return mIsoSeekbarView;
	}
	
	public ZoomSeekbar getZoomSeekbar(){
		return mZoomSeekbar;
	}
	
	public TextView getZoomSeekbarTextView(){
		return mZoomSeekbarTextView;
	}
	
	public LinearLayout getZoomTextLayout(){
		return mZoomTextLayout;
	}
	
	public ImageView getZoomMinImageView(){
		return mZoomMinView;
	}

	public ImageView getZoomMaxImageView(){
		return mZoomMaxView;
	}
	
	private boolean mbShowFlash = false;
	/**
	 * When bShow is false the icon follows the stored flash mode for the current camera id, with
	 * "flash_auto" as the default. For example, a stored "flash_on" gives the open icon,
	 * "flash_auto" the auto icon, and any other value, or having no preview yet, gives the closed
	 * icon.
	 */
	private void showFlashButton(boolean bShow) {
		if (bShow) {
			mFlashButton.setImageResource(R.drawable.btn_control_flash_external);
		} else {
			if (mContext.getPreview() != null){
				String flashMode = CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN", CameraPreference
						.getFlashPreferenceKey(mContext.getPreview().getCameraId()), "flash_auto");
				if (flashMode.equals("flash_auto")) {
					mFlashButton.setImageResource(R.drawable.btn_control_flash_auto);
				}else if (flashMode.equals("flash_on")){
					mFlashButton.setImageResource(R.drawable.btn_control_flash_open);
				}else {
					mFlashButton.setImageResource(R.drawable.btn_control_flash_close);
				}
			}else {
				mFlashButton.setImageResource(R.drawable.btn_control_flash_close);
			}
		}
		
		mbShowFlash = bShow;
	}

	/**
	 * One listener serves every control. The photo button gets both click and touch handlers, and
	 * the flash button also gets a long-click handler.
	 */
	public void setClickListener(CameraListener cameraListener) {

		mFlashButton.setOnClickListener(cameraListener);
		mFlashButton.setOnLongClickListener(cameraListener);
		mReverseButton.setOnClickListener(cameraListener);
		mSettingButton.setOnClickListener(cameraListener);
		mPhotoButton.setOnClickListener(cameraListener);
		mSideBarButton.setOnClickListener(cameraListener);
		mFlashlightRotate.setOnSeekCircleChangeListener(cameraListener);

		mPhotoButton.setOnTouchListener(cameraListener);
	}

	public FocusHudRing getFocusHudRing() {
		return mFocusHudRing;
	}

	public ViewGroup getMainView() {
		return mMainView;
	}

	public FrameLayout getRootView() {
		return mRootLayout;
	}

	/**
	 * A resID of -1 hides the flash button. Any other id updates the icon, but makes the button
	 * visible only for the rear camera. For example, (R.drawable.x, true) changes the image and
	 * leaves the front-camera visibility as it was.
	 */
	public void updateFlashBtnImage(int resID, boolean isFrontCamera) {		
			if (-1 == resID) {
				flashButtonVisibility(View.INVISIBLE);
			} else {
				if (!isFrontCamera) {
					flashButtonVisibility(View.VISIBLE);
				}
				mFlashButton.setImageResource(resID);
			}
		}

	public void updateEffectBtnImage(int resID) { 
	}

	public void updateSenceBtnImage(int resID) {

	}
	
	public void updateFocusRingBound(int width, int height) {
		mFocusHudRing.updateRingBound(width,height);
		
	}

	public void notify(String msg, int duration) {
		
		mNotifier.notify(msg, duration);
	}

	/**
	 * Hides only the photo button, while showBottom restores both the photo and side-bar buttons.
	 */
	public void hideBottom() {
		mPhotoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only INVISIBLE buttons are made visible, so a button set to GONE elsewhere stays hidden.
	 */
	public void showBottom() {
		if (mPhotoButton.getVisibility() == View.INVISIBLE) {
			mPhotoButton.setVisibility(View.VISIBLE);
		}
		if (mSideBarButton.getVisibility() == View.INVISIBLE) {
			mSideBarButton.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Toggles the settings popup and swaps the settings icon to match. initView runs before each
	 * show so the popup refreshes its contents every time it opens. The flash button is not hidden
	 * here; only later flashButtonVisibility calls take the open popup into account.
	 */
	public void clickSettingBtn() {
		if (BtnPopupWidgetSetting.getVisibility() == View.VISIBLE) {
			BtnPopupWidgetSetting.setVisibility(View.INVISIBLE);
			getSettingButton().setImageResource(
					R.drawable.btn_control_set_normal);
		} else {
			BtnPopupWidgetSetting.initView();
			BtnPopupWidgetSetting.setVisibility(View.VISIBLE);
			getSettingButton().setImageResource(R.drawable.btn_control_set_click);
		}
	}
	
	public void initSetting() {
		if (BtnPopupWidgetSetting != null) {
			BtnPopupWidgetSetting.initView();
		}
	}

	/**
	 * The flash button is then shown only if the settings popup is closed.
	 */
	public void setupFlashLight() {
		mFlashlightRotate.setVisibility(View.INVISIBLE);
		flashButtonVisibility(View.VISIBLE);
	}

	/**
	 * Restores buttons hidden by hideButton, plus the settings button, which hideButton leaves
	 * alone. The flash button comes back only for the rear camera.
	 */
	public void showButton(boolean isFrontCamera) {
		
		if (mFlashButton.getVisibility() == View.INVISIBLE && !isFrontCamera) {
			flashButtonVisibility(View.VISIBLE);
		}

		if (mReverseButton.getVisibility() == View.INVISIBLE) {
			mReverseButton.setVisibility(View.VISIBLE);
		}
		if (mPhotoButton.getVisibility() == View.INVISIBLE) {
			mPhotoButton.setVisibility(View.VISIBLE);
		}
		if (mSideBarButton.getVisibility() == View.INVISIBLE) {
			mSideBarButton.setVisibility(View.VISIBLE);
		}
		if (mSettingButton.getVisibility() == View.INVISIBLE)
			mSettingButton.setVisibility(View.VISIBLE);
	}

	public void hideButton() {
		flashButtonVisibility(View.INVISIBLE);
		mReverseButton.setVisibility(View.INVISIBLE);
		mPhotoButton.setVisibility(View.INVISIBLE);
		mSideBarButton.setVisibility(View.INVISIBLE);
	
	}
	
	/**
	 * A request for VISIBLE becomes INVISIBLE while the settings popup is showing. Any other
	 * value, including GONE, is turned into INVISIBLE, so the button keeps its layout space.
	 */
	public void flashButtonVisibility(int visibility){
		if (visibility == View.VISIBLE) {
			if(getBtnPopupWidgetSetting().getVisibility() !=View.VISIBLE){
				mFlashButton.setVisibility(View.VISIBLE);
			}else{
				mFlashButton.setVisibility(View.INVISIBLE);
			}
		}else {
			mFlashButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public LinearLayout getProgressDialog(){
		return mProgressDialog;
	}
	
}
