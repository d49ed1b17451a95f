/*
 * A centred dialog, full screen width and half the screen height, that shows the installed version
 * name, the new version and its update log. Confirm shows a 0% notification, starts the update
 * with the activity's shared listener, marks the activity as downloading and closes the dialog.
 * Cancel only closes it. The filePath and apkName constructor arguments are not kept.
 */
package com.valdafen.utils.upgrade.demo;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;
import com.valdafen.utils.upgrade.impl.ApkUpgradeImpl;

/**
 * 下载提示
 * 
 * 
 */
public class DownloadDialog extends Dialog {

    /**
     * The owning activity supplies resources, the package manager, the shared DownloadListener and
     * the mIsDownloading flag.
     */
    private ApkUpdateActivity mApkUpdateActivity;

    private ApkUpgradeImpl mApkUpdate;

    private Button mDownButton;

    private Button mCancleButton;
    
    public DownloadDialog(ApkUpdateActivity apkUpdateActivity, ApkUpgradeImpl apkUpgrade, String filePath, String apkName) {
        super(apkUpdateActivity);
        mApkUpdateActivity=apkUpdateActivity;
        mApkUpdate =apkUpgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update);
        Window w = getWindow();
        WindowManager m = w.getWindowManager();
        Display d = m.getDefaultDisplay();
        Drawable drawable = mApkUpdateActivity.getResources().getDrawable(R.drawable.aboutus_bg);
        w.setBackgroundDrawable(drawable);
        int width = d.getWidth(); // 宽度为当前设备屏幕的宽度
        // For a 1280-pixel-tall screen the dialog is 640 pixels high.
        int height = (int) (d.getHeight() * 0.5); // 高度为当前设备屏幕高度的一半
        w.setLayout(width, height); // 设置窗口宽度，高度
        w.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = w.getAttributes();
        w.setAttributes(wl);
        findViews();
        registerListeners();
    }

    private void findViews() {
        mDownButton = (Button) findViewById(R.id.update_confirm);
        mCancleButton = (Button) findViewById(R.id.update_cancel);
        // If the package lookup throws, the error is only logged and the current-version text
        // keeps its layout default.
        try {
            ((TextView) findViewById(R.id.current_version)).setText(mApkUpdateActivity.getString(R.string.cur_version)
                    + mApkUpdateActivity.getPackageManager().getPackageInfo(mApkUpdateActivity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.new_version)).setText(mApkUpdateActivity.getString(R.string.upgrade_version)
                + mApkUpdate.getAPKVersion());
        ((TextView) findViewById(R.id.update_log)).setText(mApkUpdate.getUpdateLog());
    }

    private void registerListeners() {
        mCancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mApkUpdateActivity.mDownloadListener.onDownloadSizeChange(0);//开始下载时显示通知
                // The download uses the activity's listener, so progress, errors and the 100%
                // install step go through the same notification as network-triggered restarts.
                mApkUpdate.update(mApkUpdateActivity.mDownloadListener);
                // Setting this flag lets the activity's network listener restart the download
                // after an outage. DownloadListener clears it at 100%.
                mApkUpdateActivity.mIsDownloading = true;
                dismiss();
            }
        });
    }

}
