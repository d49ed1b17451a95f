/*
 * An untitled dialog that records a yes or no choice as a boolean preference under
 * "CAMERA_PREFRENCES_ADV", using the key from CameraPreference.getInspirePreferenceKey(). onCreate
 * sets the layout, sizes the window, then finds the views and attaches listeners, in that order. A
 * tap on either row updates both checkboxes and stores the value at once. The confirm button only
 * closes the dialog.
 */
package com.zalverex.asuszenflash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.allavan.sciflycam.base.CameraPreference;

public class InspireDialog extends Dialog {
    private LinearLayout mAgreeLayout;
    private LinearLayout mRefuseLayout;
    private Button mSureBtn;
    private CheckBox mAgreeCheckBox;
    private CheckBox mRefuseCheckBox;

    public InspireDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspire);

        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Leaves a 50-pixel margin on each axis; for example, a 1080×1920 display gives a
        // 1030×1870 window.
        w.setLayout(point.x - 50, point.y - 50);

        // Must follow setContentView, since findViewById searches the content just set.
        // registerListeners relies on the fields it fills.
        findViews();
        registerListeners();
    }

    private void registerListeners() {
        if (mAgreeLayout != null) {
            mAgreeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The two checkboxes are kept mutually exclusive here by hand rather than by a
                    // radio group.
                    mRefuseCheckBox.setChecked(false);
                    mAgreeCheckBox.setChecked(true);
                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getInspirePreferenceKey(), true);
                }
            });
        }

        if (mRefuseLayout != null) {
            mRefuseLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAgreeCheckBox.setChecked(false);
                    mRefuseCheckBox.setChecked(true);

                    CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getInspirePreferenceKey(), false);
                }
            });
        }

        if (mSureBtn != null) {
            mSureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing stores nothing; the choice was already saved when a row was
                    // tapped.
                    dismiss();
                }
            });
        }
    }

    private void findViews() {
        mAgreeLayout = (LinearLayout) findViewById(R.id.agree_box);
        mRefuseLayout = (LinearLayout) findViewById(R.id.refuse_box);
        mAgreeCheckBox = (CheckBox) findViewById(R.id.agree_check_box);
        mRefuseCheckBox = (CheckBox) findViewById(R.id.refuse_check_box);
        mSureBtn = (Button) findViewById(R.id.sure);

        // Defaults to true when nothing is stored yet, so agree is checked the first time the
        // dialog is shown.
        boolean isAgree = CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getInspirePreferenceKey(), true);

        if (isAgree) {
            mAgreeCheckBox.setChecked(true);
            mRefuseCheckBox.setChecked(false);

            // Writes the value back so that the default also ends up stored explicitly.
            CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV",
                    CameraPreference.getInspirePreferenceKey(), true);
        } else {
            mAgreeCheckBox.setChecked(false);
            mRefuseCheckBox.setChecked(true);

            CameraPreference
                    .setBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getInspirePreferenceKey(), false);
        }
    }
}
