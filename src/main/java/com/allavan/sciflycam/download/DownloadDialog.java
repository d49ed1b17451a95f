/*
 * Offers an app upgrade, using data read from an upgrade object when the dialog is constructed:
 * the installed version, the new version with its size, and the change log. Cancel only dismisses
 * the dialog. Confirm first removes a cached APK that was saved for a different version. It then
 * stores the remote version in private preferences, passes the upgrade object to the application
 * singleton and starts DownloadService. The views are bound in onCreate, so the text fields are
 * filled only when the dialog is first shown.
 */
package com.allavan.sciflycam.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.asuszenflash.CameraApplication;
import com.zalverex.asuszenflash.R;
import com.valdafen.utils.upgrade.impl.ApkUpgradeImpl;

import java.io.File;

public class DownloadDialog extends Dialog {

    private static final String TAG = "DownloadDialog";
    private Context mContext = null;
    private ApkUpgradeImpl mApkUpdate;

    private String mUpgradeLog;
    private String mUpgradeVersion;
    private String mApkSize;
    private String mCurVersion;

    private Button mDownButton;
    private Button mCancleButton;
    private TextView mCurrentVersion;
    private TextView mNewVersion;
    private TextView mUpdateLog;
    /**
     * Name of the private preferences file whose "version" key holds the version of the last
     * confirmed download.
     */
    public static final String UPDATE_FILE = "update";
    private String mVersionName;
    private String mPrefVerName;
    private String mFileName;

    public DownloadDialog(Context context, ApkUpgradeImpl apkUpdate,
            String path, String name, String curVersion) {
        super(context);
        this.mContext = context;
        this.mApkUpdate = apkUpdate;
        this.mCurVersion = curVersion;
        mUpgradeVersion = mApkUpdate.getAPKVersion();

        // The size text is parsed as an integer and divided by 1000. For example, "4500" becomes
        // 4.5 and then "4.5 MB". If the size is null, mApkSize stays null. Text that is not
        // numeric makes parseInt throw NumberFormatException.
        String size = mApkUpdate.getAPKsize();
        if (size != null) {
            float apksize = Integer.parseInt(mApkUpdate.getAPKsize());
            apksize = (float) (apksize / 1000.0);
            this.mApkSize = String.valueOf(apksize) + " MB";
        }
        this.mUpgradeLog = mApkUpdate.getUpdateLog();
        Log.i(TAG, "mUpgradeVersion:" + mUpgradeVersion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update);

        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // A transparent window background leaves only the layout's own drawing visible.
        w.setBackgroundDrawableResource(android.R.color.transparent);

        findViews();
        registerListeners();
    }

    private void findViews() {
        mDownButton = (Button) findViewById(R.id.update_confirm);
        mCancleButton = (Button) findViewById(R.id.update_cancel);
        mCurrentVersion = (TextView) findViewById(R.id.current_version);
        mNewVersion = (TextView) findViewById(R.id.new_version);
        mUpdateLog = (TextView) findViewById(R.id.update_log);
        // Each label is a string resource followed by the value. The new version line also adds
        // the size in parentheses.
        mCurrentVersion.setText(mContext.getResources().getText(
                R.string.cur_version)
                + mCurVersion);
        mNewVersion.setText(mContext.getResources().getText(
                R.string.upgrade_version)
                + mUpgradeVersion + " (" + mApkSize + ")");
        mUpdateLog.setText(mUpgradeLog);
    }

    private void registerListeners() {
        mCancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadDialog.this.dismiss();
            }
        });

        mDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = mContext.getSharedPreferences(
                        UPDATE_FILE, Context.MODE_PRIVATE);
                mVersionName = mApkUpdate.getVersionFormRemote();
                Log.i(TAG, "versionName:" + mVersionName);
                // This must resolve to the same file that DownloadService hands to the installer:
                // its local path plus the app name plus ".apk".
                mFileName = Environment.getExternalStorageDirectory().getPath()
                        + "/data/com.allavan.flashcamera" + "/"
                        + mContext.getResources().getString(R.string.app_name)
                        + ".apk";
                File file = new File(mFileName);
                // A cached file is deleted when the stored version differs from the remote one or
                // equals "0". For example, stored "1.2" and remote "1.3" means delete. Stored
                // "1.3" and remote "1.3" keeps the file.
                if (file.exists()) {
                    mPrefVerName = sp.getString("version", "");
                    Log.i(TAG, "prefVerName:" + mPrefVerName);
                    if (!mVersionName.equals(mPrefVerName)
                            || mPrefVerName.equals("0")) {
                        Log.i(TAG, "---->file delete!");
                        file.delete();
                    }
                }
                // The remote version is saved after the comparison, so the next confirm compares
                // against it. commit writes synchronously.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("version", mVersionName);
                edit.commit();
                if (mContext != null) {
                    Log.d("xiangy", "DownloadDialog");
                    // The upgrade object and the downloading flag must be set before startService,
                    // because DownloadService.onStart reads the object and does nothing if it is
                    // null.
                    CameraApplication.getInstance()
                            .setApkUpdate(mApkUpdate);
                    CameraApplication.getInstance().setDownloading(true);
                    Intent intent = new Intent(mContext,
                            DownloadService.class);
                    mContext.startService(intent);
                }
                DownloadDialog.this.dismiss();
            }
        });
    }

}
