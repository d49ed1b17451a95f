/*
 * Process-wide application object that other code reaches through the static getInstance and uses
 * as shared state. It keeps a list of open activities, which currentActivity and exit use, and
 * flags for upgrade checking and downloading along with the upgrade helper. It also holds the last
 * original and thumbnail bitmaps and a timer task whose run changes two public flags. getApkInfo
 * fills the local path, app name and notification manager, so those stay null until it has run;
 * onCreate only records the instance.
 */
package com.zalverex.asuszenflash;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.allavan.sciflycam.utils.Constants;
import com.valdafen.utils.upgrade.impl.ApkUpgradeImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraApplication extends Application {

	/**
	 * Set in onCreate; getInstance constructs a new object only when it is called while this is
	 * still null.
	 */
	private static CameraApplication instance;
	private static final String TAG = "CameraApplication";
	
	// google appkey
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	public static int GENERAL_TRACKER = 0;
	/**
	 * Activities in the order they were added. currentActivity treats the last entry as the
	 * current one, and exit finishes every entry. add does not check for duplicates, and remove
	 * drops only the first match.
	 */
	private List<Activity> mList = new ArrayList<Activity>();
	private boolean isNeedUpgrade = false;
	private String mLocalPath;
	private String mApkName = null;
	private String mBBNum;
	
	private boolean isCheckUpgrade = false;
	
	private boolean isDownloading = false;

	private ApkUpgradeImpl mApkUpdate;
	
	public static String mSoftVersion = "1.0.0";
	
	/** The main bitmap of the last image. */
    private Bitmap mOriginalBitmap;
    private Bitmap mThumbnailBitmap;
	
    /**
     * Public flags shared with callers; MyTimerTask clears isToTime and sets hasTask when it
     * fires.
     */
    public Boolean isToTime=false ;
    public Boolean hasTask = false;
    public Timer timer = new Timer();
    /**
     * The task handed to the shared timer; after it has been scheduled or cancelled it must be
     * replaced through resetTask before it is scheduled again.
     */
    public TimerTask task=new MyTimerTask();
    
    public NotificationManager mNotificationManager; 
	
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
	  APP_TRACKER,
	  GLOBAL_TRACKER,
	  ECOMMERCE_TRACKER,
	}

	public CameraApplication() {
		Log.d(TAG, "CameraApplication()");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	protected void getApkInfo() {
		mBBNum = Constants.bbnumber;
		// TextUtils.isEmpty covers both null and "", so either one falls back to the default
		// number.
		if (TextUtils.isEmpty(mBBNum)){
			mBBNum = Constants.defbbnumber;
		} 
		Log.e(TAG, "---update bbNumber---:" + mBBNum);

		// 获取存储卡下路径
		File sdCardFile = Environment.getExternalStorageDirectory();
		mLocalPath = sdCardFile.getPath() + "/data/com.allavan.flashcamera";

		// mkdir creates only the last path component, so /data is created first; without it the
		// project directory mkdir below would fail whenever /data is missing. The boolean results
		// of both mkdir calls are ignored.
		File dataFile = new File(sdCardFile.getPath() + "/data");
		if (!dataFile.exists()) {
			dataFile.mkdir();
		}

		File mProjectFile = new File(mLocalPath);
		if (!mProjectFile.exists()) {
			Log.e(TAG, "new project!");
			mProjectFile.mkdir();
		}
		// The app name from resources overwrites any value set earlier through setApkName.
		mApkName = getResources().getString(R.string.app_name);
		mNotificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * synchronized so that two threads calling this for the first time get the same object.
	 */
	public static synchronized CameraApplication getInstance() {
		if (instance == null) {
			instance = new CameraApplication();
		}
		return instance;
	}
	
	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public ApkUpgradeImpl getApkUpdate() {
		return mApkUpdate;
	}

	public void setApkUpdate(ApkUpgradeImpl apkUpdate) {
		mApkUpdate = apkUpdate;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * Activities are finished in the order they were added. The finally block calls System.exit(0)
	 * even if a finish call throws, so the process ends either way.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}
	
	public Activity currentActivity(){
		// Precondition: at least one activity has been added; on an empty list this is get(-1),
		// which throws IndexOutOfBoundsException.
		Activity activity = mList.get(mList.size()-1);
		return activity;
	}

	public boolean isNeedUpgrade() {
		return isNeedUpgrade;
	}

	public void setNeedUpgrade(boolean isNeedUpgrade) {
		this.isNeedUpgrade = isNeedUpgrade;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public String getApkName() {
		return mApkName;
	}

	public void setApkName(String apkName) {
		mApkName = apkName;
	}

	public String getSoftVersion() {
		return mSoftVersion;
	}

	/**
	 * Get the stored original bitmap.
	 * 
	 * @return The original bitmap.
	 */
    public Bitmap getOriginalBitmap() {
        return mOriginalBitmap;
    }

    /**
	 * Save the original bitmap.
	 * 
	 * @param originalbitmap
	 *            The original bitmap.
	 */
    public void setOriginalBitmap(Bitmap originalbitmap) {
        this.mOriginalBitmap = originalbitmap;
    }

    /**
	 * Get the stored thumbnail bitmap.
	 * 
	 * @return Bitmap in thumbnail.
	 */
    public Bitmap getThumbnailBitmap() {
        return mThumbnailBitmap;
    }

    /**
	 * Save bitmap in thumbnail.
	 * 
	 * @param thumbnailbitmap
	 *            Bitmap in thumbnail.
	 */
    public void setThumbnailBitmap(Bitmap thumbnailbitmap) {
        this.mThumbnailBitmap = thumbnailbitmap;
    }
    
    /**
     * Inner class, so run writes the flags of the enclosing application object.
     */
    class MyTimerTask extends TimerTask{
    	@Override
    	public void run(){
    		isToTime =false;
    		hasTask = true;
    	}
    }
    
    public void resetTask()
    {
    	// A TimerTask can be scheduled only once, and a cancelled one cannot be scheduled at all,
    	// so the old task is cancelled and a fresh instance takes its place.
    	task.cancel();
    	task = new MyTimerTask();
    }
    
    public void addTakePhotoActivity()
    {// 如果尚未启用，使得takephotoactivity有效
    	PackageManager pm = getPackageManager();
    	if(pm!=null)
    	{
            ComponentName cm = new ComponentName(this,TakePhotoActivity.class);
            // For example, a component never changed at runtime reports
            // COMPONENT_ENABLED_STATE_DEFAULT, which differs from ENABLED, so the branch below
            // enables it explicitly.
            int ret= pm.getComponentEnabledSetting(cm);
            Log.d(TAG, "setComponentEnabledSetting : " + ret );
            if(ret != PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            {
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(cm,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
            }
    	}
    }

}
