/*
 * Turns download callbacks into UI. Error codes become toasts posted to the main thread, and
 * progress becomes one notification under a fixed ID that is rebuilt and replaced on every call.
 * At exactly 100 the notification's tap opens the downloaded APK with the package installer,
 * becomes dismissible, and clears the activity's mIsDownloading flag.
 */
package com.valdafen.utils.upgrade.demo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalverex.asuszenflash.R;
import com.valdafen.utils.upgrade.ErrorCode;
import com.valdafen.utils.upgrade.IDownloadListener;

import java.io.File;

/**
 * 监听下载大小的变化
 * 
 * 
 */
public class DownloadListener implements IDownloadListener {

    private ApkUpdateActivity mApkUpdateActivity;

    /** 通知 */
    private Notification mNotification;

    private PendingIntent mContentIntent;

    private String mLocalPath;

    private String mApkName;

    public DownloadListener(ApkUpdateActivity apkUpdateActivity,String localPath, String apkName) {
        mApkUpdateActivity = apkUpdateActivity;
        mLocalPath = localPath;
        mApkName = apkName;
    }

    @Override
    public void onDownloadException(final int errorType) {
        // Callbacks may arrive from a download thread, and a Toast must be shown on a looper
        // thread, so the work is posted to the UI thread.
        mApkUpdateActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // DOWNLOAD_EXCEPTION and any other code fall to the default branch and show
                // nothing.
                switch (errorType) {
                    case ErrorCode.NET_EXCEPTION:
                        Toast.makeText(mApkUpdateActivity, "网络异常", Toast.LENGTH_LONG).show();
                        break;
                    case ErrorCode.IO_EXCEPTION:
                        Toast.makeText(mApkUpdateActivity, "下载过程中IO异常", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
        
    }
    
    @Override
    public void onDownloadSizeChange(int downloadSizes) {
        // The value is used as a percentage from 0 to 100 in the progress bar and text, not as a
        // byte count.
        showNotification(downloadSizes, ApkUpdateActivity.NOTIFICATIONID, mLocalPath,mApkName);
    }
    
    private void showNotification(int currentPrecent, int notificationID, String localPath,String apkName) { // 创建并发出下载进度通知
        mNotification = new Notification(R.drawable.aboutus_ic, mApkUpdateActivity
                .getString(R.string.task_start), System.currentTimeMillis());
        Intent intent = new Intent();
        // Only exactly 100 counts as finished. For example, 99 keeps the ongoing notification.
        if (currentPrecent != 100) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and updates
            // its contents on each call.
            mContentIntent = PendingIntent.getActivity(mApkUpdateActivity, 0,
                   intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else { // 安装apk
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // With localPath "/sdcard" and apkName "app", this opens /sdcard/app.apk with the APK
            // MIME type so the package installer handles it.
            intent.setDataAndType(Uri.fromFile(new File(localPath, apkName
                    + ".apk")), "application/vnd.android.package-archive");
            mContentIntent = PendingIntent.getActivity(mApkUpdateActivity, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Clearing the flag stops later network-online events from starting the download
            // again.
            mApkUpdateActivity.mIsDownloading = false;
        }

        mNotification.setLatestEventInfo(mApkUpdateActivity, mApkUpdateActivity.getString(R.string.start_download),
                mApkUpdateActivity.getString(R.string.downloading), mContentIntent);
       
        // While in progress the notification cannot be cleared by the user. At 100 it can, and it
        // cancels itself when tapped.
        if (currentPrecent != 100) {
            mNotification.flags |= Notification.FLAG_NO_CLEAR;// 不允许清除
        } else {
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击自动清除
        }
        // The custom RemoteViews layout replaces the standard content set by setLatestEventInfo
        // above.
        RemoteViews contentView = new RemoteViews(mApkUpdateActivity.getPackageName(), R.layout.single_task);
         contentView.setTextViewText(R.id.notificationTitle, mApkName);
        contentView.setTextViewText(R.id.notificationPercent, currentPrecent + "%");
        // A determinate bar with a maximum of 100, so currentPrecent maps directly to its
        // position.
        contentView.setProgressBar(R.id.notificationProgress, 100, currentPrecent, false);
        mNotification.contentView = contentView;
        mNotification.contentIntent = mContentIntent;
        // Reusing the same ID replaces the previous progress notification instead of stacking a
        // new one.
        mApkUpdateActivity.mNotificationManager.notify(notificationID, mNotification);// 发出通告
    }
}
