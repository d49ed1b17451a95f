/*
 * Runs an APK download through the upgrade object held by the application singleton. Progress
 * appears as a notification, and the installer opens when the download is complete. The default
 * onStartCommand forwards to onStart. onStart registers this service as the download listener and
 * records where the APK is written. The listener callbacks then either refresh the notification or
 * show an error toast and stop the service.
 */
package com.allavan.sciflycam.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalverex.asuszenflash.CameraApplication;
import com.zalverex.asuszenflash.R;
import com.valdafen.utils.upgrade.IDownloadListener;

import java.io.File;

public class DownloadService extends Service implements IDownloadListener {

    private static final String TAG = "DownloadService";
    /**
     * Binding hands local callers this service instance through getService.
     */
    private MyBinder mBinder = new MyBinder();
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private String mLocalPath;
    private String mApkName;
    private PendingIntent mContentIntent;

    public class MyBinder extends Binder {
        public DownloadService getService() {
            Log.v("============", "getService()");
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "DownloadService onCreate()");
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "DownloadService onStart()");
        // The manager is fetched here because every progress callback posts through it.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // If no upgrade object was stored, nothing is started and the service stays idle.
        if (CameraApplication.getInstance().getApkUpdate() != null) {
            CameraApplication.getInstance().getApkUpdate().update(this);
            File sdCardDir = Environment.getExternalStorageDirectory();
            mLocalPath = sdCardDir.getPath() + "/data/com.allavan.flashcamera";
            mApkName = getResources().getString(R.string.app_name);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "DownloadService onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass call is what runs onStart. Returning START_NOT_STICKY means the system
        // does not recreate the service after killing it.
        super.onStartCommand(intent, Service.START_STICKY, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDownloadException(final int error) {
        // The service is stopped first. The toast is posted to the main looper so that this
        // callback can run on any thread.
        stopSelf();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Code 1 shows the network message, 2 the I/O message and 3 the general download
                // error. Any other code shows nothing.
                switch (error) {
                case 1:
                    Toast.makeText(DownloadService.this,
                            getResources().getString(R.string.network_anomaly),
                            Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(DownloadService.this,
                            getResources().getString(R.string.io_anomaly),
                            Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(DownloadService.this,
                            getResources().getString(R.string.download_error),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onDownloadSizeChange(int precent) {
        // A fixed notification ID of 1 makes each progress update replace the same notification.
        showNotification(precent, 1, mLocalPath, mApkName);
    }

    private void showNotification(int currentPrecent, int notificationID,
            String localPath, String apkName) {

        mNotification = new Notification(R.drawable.ic_launcher,
                getResources().getString(R.string.task_start),
                System.currentTimeMillis());
        Intent intentForClick = new Intent();
        // Below 100 the click intent carries only task flags. At exactly 100 it becomes a VIEW
        // intent on the APK with the package-archive MIME type.
        if (currentPrecent != 100) {
            intentForClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContentIntent = PendingIntent.getActivity(this, 0,
                    intentForClick, PendingIntent.FLAG_UPDATE_CURRENT);
            Log.i(TAG, "download percent " + currentPrecent);
        } else {
            // 下载完成，点击安装
            Log.i(TAG, "download percent " + currentPrecent
                    + " ready to install...");
            intentForClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentForClick.setAction(Intent.ACTION_VIEW);
            // This is the same localPath/apkName.apk file that DownloadDialog checks and deletes.
            File updateFile = new File(localPath, apkName + ".apk");
            Log.i(TAG,
                    "the apk file is " + updateFile.getAbsolutePath()
                            + " and isExists " + updateFile.exists());
            intentForClick.setDataAndType(Uri.fromFile(updateFile),
                    "application/vnd.android.package-archive");
            mContentIntent = PendingIntent.getActivity(this, 0,
                    intentForClick, PendingIntent.FLAG_UPDATE_CURRENT);
            // On completion the downloading flag is cleared, the installer starts at once and the
            // service stops. The notification below is still posted.
            CameraApplication.getInstance()
                    .setDownloading(false);
            startActivity(intentForClick);
            stopSelf();

        }
        mNotification.setLatestEventInfo(DownloadService.this,
                getResources().getString(R.string.start_download),
                getResources().getString(R.string.downloading),
                mContentIntent);
        // An in-progress notification cannot be swept away. The final one cancels itself when
        // tapped.
        if (currentPrecent != 100) {
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // Custom layout with the app name, the percent text and a bar with a maximum of 100. For
        // example, 42 shows "42%" and a bar at 42 of 100.
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.single_task);
        contentView.setTextViewText(R.id.notificationTitle, mApkName);
        contentView.setTextViewText(R.id.notificationPercent, currentPrecent
                        + "%");
        contentView.setProgressBar(R.id.notificationProgress, 100,
                currentPrecent, false);
        mNotification.contentView = contentView;
        mNotification.contentIntent = mContentIntent;
        mNotificationManager.notify(notificationID, mNotification);
    }
}
