/*
 * Shows a full-screen dialog without a title whose one button asks the hosting activity to request
 * the CAMERA and WRITE_EXTERNAL_STORAGE runtime permissions. Only the permissions not yet granted
 * are requested.
 */
package com.zalverex.asuszenflash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;

@TargetApi(23)
public class RequestPermissionDialog extends Dialog {

    private Activity mContext;
    private Button requestBtn;

    public RequestPermissionDialog(Context context) {
        super(context);
        // The context must be an Activity; any other context makes this cast throw.
        mContext = (Activity) context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.request_permission);
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes the window to the full display size reported by the window manager.
        window.setLayout(size.x, size.y);
        findViews();
        registerListeners();
    }

    private void registerListeners() {
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNeedPermissions();
            }
        });
    }

    private void findViews() {
        requestBtn = (Button) findViewById(R.id.request);
    }

    private void requestNeedPermissions() {
        ArrayList<String> permissions = new ArrayList<String>();
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Nothing is requested when both are already granted. Otherwise the request goes out with
        // request code 0, and the activity receives the answer in onRequestPermissionsResult.
        if (permissions.size() > 0) {
            String[] strs = new String[permissions.size()];
            permissions.toArray(strs);
            mContext.requestPermissions(strs, 0);
        }
    }
}
