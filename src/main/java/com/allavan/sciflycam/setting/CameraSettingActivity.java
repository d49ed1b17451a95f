/*
 * Shows the camera settings screen as two lists, general and camera, where each row pairs a label
 * string with the current value read from the "CAMERA_PREFRENCES_ADV" preferences and turned into
 * display text. onCreate builds the view holder and its click listeners in initView, then initData
 * reads the camera id and size lists from the launching intent and fills both adapters, so
 * initView must run first. A FlashManager listener is attached in onResume and removed in onPause.
 * When no flash is available, or one is detached, the holder's UpdataSetting view is switched to
 * list every picture size. initSettingData and onActivityResult write preferences and then rerun
 * onCreate, which rebuilds the lists from the new values.
 */
package com.allavan.sciflycam.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.utils.ImageTools;
import com.zalverex.asuszenflash.CameraApplication;
import com.zalverex.asuszenflash.R;
import com.talvevio.FlashManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraSettingActivity extends Activity {
	public CameraSettingHolder holder;
	public ArrayList<Map<String, Object>> generallistItems;
	public ArrayList<Map<String, Object>> cameralistItems;
	public MyAdapter generaladapter;
	public MyAdapter cameraadapter;
	public int[] general_setting;
	public int[] camera_setting;
	public int setting_name;
	public String []general_setting_key;
	public String []camera_setting_key;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public int FILE_RESULT_CODE = 1;
	/**
	 * Loaded from R.array.picture_static_time; index 0 is shown as the boost label rather than a
	 * number of seconds.
	 */
	public int[] picture_static_time;
	
	private int mCameraId;
	private String mCurrentVideoQuality;
	/**
	 * These start empty but are replaced by intent extras in initData, and getStringArrayListExtra
	 * yields null when an extra is absent.
	 */
	private ArrayList<String> mSupportVideoSize = new ArrayList<String>();
	private ArrayList<String> mSupportPictureSize = new ArrayList<String>();
	private ArrayList<String> mAllPictureSize = new ArrayList<String>();
	
	public CameraSettingTitleListenr Titlelisten;
	public CameraSettingListener Settinglisten;
	public CameraGeneralSettingListener GeneralSettingListen;
	public UpdataListener updataSettingListen;
	private CameraSettingActivity mActivity;
	public ArrayList<String> getSupportPictureSize() {
		return mSupportPictureSize;
	}

	public ArrayList<String> getAllPictureSize() {
		return mAllPictureSize;
	}

	public ArrayList<String> getSupportVideoSize() {
		return mSupportVideoSize;
	}

	public int getCameraId() {
		return mCameraId;
	}
	
	private FlashManager mFlashManager = null;
	private FlashManagerListener mFlashManagerListener = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When launched with Secure_camera set, the window may show above the lock screen.
		boolean isSecureCamera = getIntent().getBooleanExtra("Secure_camera",false);
		if(isSecureCamera)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);   	
		super.onCreate(savedInstanceState);
		
		// Registered with the application so QuitSetting can remove it again.
		CameraApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		mActivity = this;
		initView();
		initData();
		
		// The null checks keep the existing listener and manager when onCreate is rerun by
		// initSettingData or onActivityResult.
		if (mFlashManagerListener == null) {
			mFlashManagerListener = new FlashManagerListener();
		}
		if (mFlashManager == null) {
			mFlashManager = FlashManager.getInstance(getApplicationContext());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mFlashManager != null && mFlashManagerListener != null) {
			mFlashManager.setListener(mFlashManagerListener);
		}
		// With no flash available, the size list shows every picture size, and mSupportPictureSize
		// becomes the same list object as mAllPictureSize.
		if (mFlashManager != null && !mFlashManager.isAvailable()) {
			holder.updatasetting.setList(mActivity, mAllPictureSize, mAllPictureSize);
			mSupportPictureSize = mAllPictureSize;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Flash callbacks reach this screen only between onResume and onPause.
		if (mFlashManager != null) {
			mFlashManager.setListener(null);
		}
	}
	
	private void initView()
	{
		// The holder looks up views in the layout set by setContentView, so it must be created
		// after that call.
		holder = new CameraSettingHolder(this);
		general_setting=holder.general_setting;
		camera_setting=holder.camera_setting;
		general_setting_key=holder.general_setting_key;
		camera_setting_key=holder.camera_setting_key;
		Titlelisten = new CameraSettingTitleListenr(this);
		Settinglisten = new CameraSettingListener(this);
		GeneralSettingListen = new CameraGeneralSettingListener(this) ;
		updataSettingListen=new UpdataListener(this);
		holder.registerListener(Settinglisten);
		holder.registerGeneralListener(GeneralSettingListen);
		holder.TitleOnClick(Titlelisten);
	}

	@SuppressLint("WorldReadableFiles")
	private void initData(){
		// Intent extras are read only while mCurrentVideoQuality is null. Once initSettingData or
		// setCurrentVideoQuality sets it, a rerun of onCreate keeps the camera id and size lists
		// already held.
		if(mCurrentVideoQuality == null){
			mCameraId = getIntent().getIntExtra("Camera_id", 0);
			mSupportVideoSize = getIntent().getStringArrayListExtra("Video_size");
			mCurrentVideoQuality = getIntent().getStringExtra("Current_quality");
			mSupportPictureSize = getIntent().getStringArrayListExtra("Picture_size");
			mAllPictureSize = getIntent().getStringArrayListExtra("All_Picture_size");
		}
		
		picture_static_time = getResources().getIntArray(R.array.picture_static_time);
		String save_location = "";
		String quality = "";
		String mGridLine = "";
		String resolution = "";
		String reset = null;
		String general_setting_att[];
		String[] camera_setting_att;
		String no_focus = "";
		String imageEdit ="";
		String bright_flashing = "";
		save_location = CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getSaveLocationPreferenceKey(), "FlashCamera");
		// Both the stored fallback "FlashCamera" and the default folder path are shown as the
		// localized default label; any other path is shown as it is.
		if ("FlashCamera".equals(save_location) || ImageTools.getDefaultFolder().equals(save_location)) {
			save_location = intToString(R.string.img_load_default);

		}

		quality = CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getQualityPreferenceKey(), "90");
		// Stored quality "20", "50" and "90" map to the 1m, 2m and 3m labels; any other value is
		// shown raw.
		if ("50".equals(quality)) {
			quality = intToString(R.string.img_qua_2m);
		}else if("20".equals(quality)){
			quality = intToString(R.string.img_qua_1m);
		}else if("90".equals(quality)){
			quality = intToString(R.string.img_qua_3m);
		}

		mGridLine = CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getShowGridPreferenceKey(),"preference_grid_none");
		// For example, "preference_grid_3x3" shows the Sudoku label, and any value other than none
		// or 3x3 shows the gold label.
		if("preference_grid_none".equals(mGridLine)){
			mGridLine = intToString(R.string.close);
		}else if("preference_grid_3x3".equals(mGridLine)){
			mGridLine = intToString(R.string.Sudoku);
		}else{
			mGridLine = intToString(R.string.gold);
		}

		// Camera id 1 reads the front resolution key; every other id reads the back key.
		if (mCameraId == 1) {
			resolution = CameraPreference.getStringValue(
					"CAMERA_PREFRENCES_ADV",
					CameraPreference.getResolutionPreferenceFrontKey(mCameraId), CameraPreference.IMAGE_SCALE_DEFAULT);
		} else{
			resolution = CameraPreference.getStringValue(
					"CAMERA_PREFRENCES_ADV",
					CameraPreference.getResolutionPreferenceBackKey(mCameraId), CameraPreference.IMAGE_SCALE_DEFAULT);
		}

		// The order must match the holder's general_setting labels: quality, resolution, location,
		// grid, reset. The reset row gets a null value.
		general_setting_att =new String[]{
				quality,
				resolution,
				save_location,
				mGridLine,
				reset,
		};
		
		boolean noFocusIsEnabled = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getTakeWithNoFocusPreferenceKey(), false);
		
		// Boolean preferences go into the attribute column as the strings "true" or "false".
		if(noFocusIsEnabled){
			no_focus = "true";
		}else{
			no_focus = "false";
		}
		boolean expertIsEnabled = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getExpertModePreferenceKey(), false);
		
		if(expertIsEnabled){
		}else{
		}

		
		boolean imageEditIsEnabled = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
				CameraPreference.getImageEditPreferenceKey(), true);
		
		if(imageEditIsEnabled){
			imageEdit = "true";
		}else{
			imageEdit = "false";	
		}
		
		// A stored 0 means boost; for example, a stored 3 shows as "3 " followed by the localized
		// second string.
		int picture_static_time_float = CameraPreference.getIntValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getPictureStaticTimePreferenceKey(), 0);		
		String picture_static_time_str = intToString(R.string.boost);
		if(picture_static_time_float != 0){
			picture_static_time_str = picture_static_time_float+" "+getString(R.string.second);
		}
		
		
		boolean boolean_bright_flashing = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getBrightFlashingPreferenceKey(), false);
	
		if(boolean_bright_flashing){
			bright_flashing = "true";
		}else{
			bright_flashing = "false";
		}
		
		String flash_exposure = "";
		flash_exposure = CameraPreference.getStringValue(
				"CAMERA_PREFRENCES_ADV",
				CameraPreference.getAntibandingPreferenceKey(), "auto");
		
		// Antibanding values "auto", "50hz", "60hz" and "off" map to their labels; "60hz" uses
		// img_flashexp_100, and an unrecognized value stays raw.
		if("auto".equals(flash_exposure))
		{
		flash_exposure = intToString(R.string.img_flashexp_auto);
		} 
		else if ("50hz".equals(flash_exposure))
		{
		flash_exposure = intToString(R.string.img_flashexp_50); 
		} 
		else if("60hz".equals(flash_exposure))
		{
		flash_exposure = intToString(R.string.img_flashexp_100);
		}
		else if("off".equals(flash_exposure))
		{
		flash_exposure = intToString(R.string.img_flashexp_pli); 
		}

		// The order must match the holder's camera_setting labels: static time, no focus,
		// antibanding, image edit, bright flashing.
		camera_setting_att = new String[]{	
				picture_static_time_str,
				no_focus,
				flash_exposure,
				imageEdit,
				bright_flashing,
				
		};

		// Labels and values are paired by index. setListViewHeight runs after setAdapter because
		// it measures the rows through the adapter.
		generallistItems=getlist(intToString(general_setting),general_setting_att);
		generaladapter=new MyAdapter(holder,this,generallistItems);
		holder.generalsetting.setAdapter(generaladapter);
		setListViewHeight(holder.generalsetting);
		
		cameralistItems=getlist(intToString(camera_setting),camera_setting_att);
		cameraadapter=new MyAdapter(holder,this,cameralistItems);
		holder.camerasetting.setAdapter(cameraadapter);
		setListViewHeight(holder.camerasetting);
	}
	
	/**
	 * Builds one map per label with keys "name" and "attribute". Looping over setting_name means
	 * setting_att must be at least as long, or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<Map<String, Object>> getlist(String[] setting_name,String[] setting_att) {
		ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < setting_name.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("name", setting_name[i]);
				listItem.put("attribute", setting_att[i]);
				listItems.add(listItem);
		}
		return listItems;
	}

	public String [] intToString(int[] id)
	{
		String result[]=new String[id.length];
		for(int i = 0;i<id.length;i++)
			result[i]=getString(id[i]);
		return result;
	
	}
	public String intToString(int id)
	{
		return getString(id);
	}
	
	/**
	 * Returns the boost label for index 0, a null array or an index past the end. Otherwise an
	 * array value v gives "v s".
	 */
	public String getPictureStaticTime(int index){
		String time = intToString(R.string.boost);
		if(picture_static_time != null && picture_static_time.length>index){
			if(index>0){
			time = picture_static_time[index] +" s";
			}
		}
		return time;
	}
	
	public void initSettingData()
	{
		// Resets stored preferences to defaults. The resolution becomes the first supported size
		// whose text contains "16:9"; if none does, it is left unchanged.
		CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getQualityPreferenceKey(), "90");
		if(mSupportPictureSize != null && mSupportPictureSize.size()>0){
			for(int i = 0; i<mSupportPictureSize.size(); i++){
				if(mSupportPictureSize.get(i).toString().indexOf("16:9")!=-1){
					Log.d("test", " isFrontCamera() "+getCameraId() + " c " + mSupportPictureSize.get(i));
					if(getCameraId() == 1)	{
					CameraPreference.setStringValue(
							"CAMERA_PREFRENCES_ADV",
							CameraPreference.getResolutionPreferenceFrontKey(getCameraId()), mSupportPictureSize.get(i));
					break;
					}else{
						CameraPreference.setStringValue(
							"CAMERA_PREFRENCES_ADV",
							CameraPreference.getResolutionPreferenceBackKey(getCameraId()),mSupportPictureSize.get(i));
						break;
					}
				}
			}
		}
		
		CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getSaveLocationPreferenceKey(), ImageTools.getDefaultFolder());
		CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",CameraPreference.getVideoQualityPreferenceKey(mCameraId),"Quality_480P");
		// Video quality defaults to 480P and is raised to 720P when the supported list contains
		// "Quality_720P". Setting mCurrentVideoQuality here also makes the rerun of initData skip
		// the intent extras.
		mCurrentVideoQuality="Quality_480P";
		if(mSupportVideoSize!=null && mSupportVideoSize.contains("Quality_720P")){
			mCurrentVideoQuality ="Quality_720P";	
			CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV",CameraPreference.getVideoQualityPreferenceKey(mCameraId),"Quality_720P");
		}
		// Exposure is the one value written to "CAMERA_PREFRENCES_MAIN" rather than the advanced
		// preferences.
		CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN", CameraPreference.getExposurePreferenceKey(), "0");
		CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getShowGridPreferenceKey(), "preference_grid_none");
		CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getPictureStaticTimePreferenceKey(), 0);				
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getTakeWithNoFocusPreferenceKey(), false);
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getExpertModePreferenceKey(), false);
		CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getAntibandingPreferenceKey(), "auto");
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getImageEditPreferenceKey(), true);
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getBrightFlashingPreferenceKey(), false);
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getMuteSoundPreferenceKey(), false);
		CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getTimerPreferenceKey(), "0");
		CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getFaceDetectionPreferenceKey(), false);
		CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getFlashModePreferenceKey(), 3);
		CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getBuiltInFlashModePreferenceKey(), 0);
		// Reruns onCreate with no saved state, which rebuilds the holder, listeners and both lists
		// from the reset preferences.
		onCreate(null);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on press so the default finish does not run; onKeyUp decides what back
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){

		// A first back release shows the scroll view again if it is hidden; otherwise it quits.
		// Repeated key events are ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){

			if(holder.setting_scrollview.getVisibility() == View.GONE)
			{
				holder.setting_scrollview.setVisibility(View.VISIBLE);
			}
			else 
			{
				QuitSetting();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void QuitSetting(){
		// Removing itself from the application list before finishing mirrors addActivity in
		// onCreate.
		CameraApplication.getInstance().removeActivity(this);
		this.finish();
	}
	
	/**
	 * Returns null until initData has loaded the array. Entry 0 is the boost label, and later
	 * entries read as seconds.
	 */
	public String[] getPictureStaticTimeList(){
		if(picture_static_time!=null){
			String[] strName = new String[picture_static_time.length];
			for(int i=0; i<picture_static_time.length; i++){
				if(i == 0 ){
					strName[i] =  intToString(R.string.boost);
				}else{
					strName[i] = picture_static_time[i] + " " + getString(R.string.second);
				}
			}
			return strName;
		}else{
			return null;
		}
		
	}
	
	/**
	 * Sums the measured height of each row plus one divider between each pair of rows. For
	 * example, 5 rows of 100px with a 2px divider give 500 + 8 = 508.
	 */
	public void setListViewHeight(ListView listView) {
		   
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {   
	        // pre-condition   
	        return;   
	    }   
	 
	    int totalHeight = 0;   
	    int len = listAdapter.getCount();   
	    for (int i = 0; i < len; i++) {
	    	View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);  // unspecified measure to get the natural height
	        totalHeight += listItem.getMeasuredHeight();
	    }   
	 
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
	    listView.setLayoutParams(params);   
	}
	
	public void setCurrentVideoQuality(String videoQuality){
		mCurrentVideoQuality = videoQuality;
	}
	
	public void startLoadFileManager(boolean isExternal) {
		// Opens LoadFileManager, passing the IsExternalLoad flag; its result comes back through
		// onActivityResult under FILE_RESULT_CODE.
		Intent intent = new Intent(CameraSettingActivity.this, LoadFileManager.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("IsExternalLoad", isExternal);
		intent.putExtras(bundle);		
		startActivityForResult(intent, FILE_RESULT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if( FILE_RESULT_CODE == requestCode){
			if(data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					// The "file" extra is stored as the save location through UpdataListener.
					// onCreate then reruns so the general list shows the new path.
					updataSettingListen.setSaveLocation(bundle.getString("file"));
					Log.d("test", "1  "+bundle.getString("file"));
					onCreate(null);
				}
			}
		}
	
	}
	
	/**
	 * Only the detach callback does any work; it widens the size list in the same way as onResume
	 * does.
	 */
	private class FlashManagerListener implements FlashManager.FlashManagerListener {

		@Override
		public void onFlashAttached(int devType) {
		}

		@Override
		public void onFlashDetached(int devType) {
			holder.updatasetting.setList(mActivity, mAllPictureSize, mAllPictureSize);
			mSupportPictureSize = mAllPictureSize;
		}

		@Override
		public void onFlashError(int devType) {
		}

		@Override
		public void onNeednotFlash(int reason) {
		}

		@Override
		public void onFlashWarnings(int reason) {
		}

	}
}
