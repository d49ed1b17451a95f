/*
 * A demo activity that checks for a newer APK on a worker thread and, through mHandler, shows
 * either the download dialog or a "no new version" toast. The dialog sets mIsDownloading when a
 * download starts, and DownloadListener clears it at 100%. While mIsDownloading is true, a
 * network-online event restarts the update. The network receiver is rebuilt on every onResume,
 * with the previous one unregistered first.
 */
package com.valdafen.utils.upgrade.demo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalverex.asuszenflash.R;
import com.valdafen.utils.upgrade.INetStatusChangeListener;
import com.valdafen.utils.upgrade.NetStatusBroadcastReceiver;
import com.valdafen.utils.upgrade.impl.ApkUpgradeImpl;

public class ApkUpdateActivity extends Activity {

    /** 检测更新 */
    private static final int CHECK_VERSION = 0;

    /** 检测更新，没有新版本 */
    private static final int CHECK_VERSION_NO = 1;

    /** 通知ID */
    public static final int NOTIFICATIONID = 1;

    /** 通知管理器 */
    protected NotificationManager mNotificationManager;

    /** 通知 */
    protected Notification mNotification;

    /** apk升级工具类 */
    public ApkUpgradeImpl mApkUpdate;

    /** 是否在升级 */
    protected boolean mIsDownloading = false;

    protected DownloadListener mDownloadListener;

    private String mLocalPath;

    private String mApkName;

    private NetStatusBroadcastReceiver mBroadcastReceiver;

    private NetStatusChangeListener mNetStatusChangeListener;

    /**
     * This Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. That lets the worker thread's result open a dialog or a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any message other than CHECK_VERSION, which in practice means CHECK_VERSION_NO,
            // shows the toast.
            if (msg.what == CHECK_VERSION) {
                mDownloadDialog = new DownloadDialog(ApkUpdateActivity.this,
                        mApkUpdate, mLocalPath, mApkName);
                mDownloadDialog.show();
            } else {
                Toast.makeText(ApkUpdateActivity.this, "没有新版本", Toast.LENGTH_LONG)
                        .show();
            }
        };
    };

    private DownloadDialog mDownloadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // The download directory is the external storage root, and the same path and name are
        // shared with the updater and the listener so that they refer to the same APK file.
        mLocalPath = Environment.getExternalStorageDirectory().toString();
        mApkName = "com.valdafen.babao.babaofan";
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mApkUpdate = new ApkUpgradeImpl(this, mLocalPath, mApkName, "");
        mDownloadListener = new DownloadListener(this, mLocalPath, mApkName);
        // checkVersion runs off the main thread, and its result reaches the UI only through
        // mHandler.
        new VersionCheckThread().start();
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 重新注册前先注销上一次注册的监听
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unRegisterListeners();
        }
        // A fresh listener and receiver on every resume. The receiver's constructor registers it
        // immediately.
        mNetStatusChangeListener = new NetStatusChangeListener();
        mBroadcastReceiver = new NetStatusBroadcastReceiver(this,
                mNetStatusChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBroadcastReceiver.unRegisterListeners();
    }

    /**
     * Returns the app's display label, or null if the package lookup throws.
     */
    private String getLableName() {
        String version = null;
        try {
            PackageInfo infor = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = infor.applicationInfo.loadLabel(getPackageManager())
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 网络监听事件
     * 
     * 
     */
    class NetStatusChangeListener implements INetStatusChangeListener {

        @Override
        public void onNetStatusChange(boolean isOnline) {
            // Only reacts when the link comes back while a download is marked active. The
            // notification is reset to 0% before the update is started again.
            if (isOnline && mIsDownloading) {
                mDownloadListener.onDownloadSizeChange(0);
                if (null != mApkUpdate) {
                    mApkUpdate.update(mDownloadListener);
                }
            }
        }
    }

    /**
     * 版本检测
     * 
     * 
     */
    class VersionCheckThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Runs on this worker thread and maps the boolean to one of two message codes.
            boolean isNewVersion = mApkUpdate.checkVersion();
            if (isNewVersion) {
                mHandler.sendEmptyMessage(CHECK_VERSION);
            } else {
                mHandler.sendEmptyMessage(CHECK_VERSION_NO);
            }
        }
    }

}
