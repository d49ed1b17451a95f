/*
 * A single-type tip dialog. The constructor stores the type, and onCreate sizes a square window,
 * binds the views and sets the color-temperature-preview text. After that, the OK button is wired
 * to dismiss the dialog and the remember row to store its check state under the color preview key.
 * registerListeners depends on findViews having run first. rotation animates the root layout and
 * setRotation snaps it, and both do nothing until onCreate has found it.
 */
package com.zalverex.asuszenflash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;

/**
 * this class is a dialog of tips.
 */
public class FunctionTipDialog extends Dialog {
    private Button mDownButton;
    private CheckBox mCheckBox;
    private TextView mBoxDescription;

    // the layout of check_box
    private LinearLayout mRememberLayout;

    /**
     * Only TIP_TYPE_COLOR_PREVIEW has a text and a preference key. Other values leave the layout's
     * default text and store nothing.
     */
    private int mCurrentType;

    public static final int TIP_TYPE_COLOR_PREVIEW = 0;

    /**
     * constructor of function tip dialog.
     * @param context It this a context
     * @param type type of tip dialog
     */
    public FunctionTipDialog(Context context, int type) {
        super(context);
        mCurrentType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.function_tip);

        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Width and height both come from the display width minus this margin, so a
        // 1080-pixel-wide screen gives an 880 by 880 window.
        int margin = 200;
        w.setLayout(point.x - margin, point.x - margin);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        findViews();
        registerListeners();

    }

    private void registerListeners() {
        if (mDownButton != null) {
            mDownButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FunctionTipDialog.this.dismiss();

                }
            });
        }

        if (mRememberLayout != null) {
            mRememberLayout.setOnClickListener(new View.OnClickListener() {

                /**
                 * toggles the check box and stores the choice.
                 */
                public void onClick(View v) {
                    boolean remember;
                    // The click lands on the row, so the box is toggled by hand here, and the new
                    // state rather than the old one is saved.
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                        remember = false;
                    } else {
                        mCheckBox.setChecked(true);
                        remember = true;
                    }

                    if (mCurrentType == TIP_TYPE_COLOR_PREVIEW) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference
                                        .getColorPreviewTipPreferenceKey(),
                                remember);
                    }
                }
            });
        }
    }

    private void findViews() {
        mDownButton = (Button) findViewById(R.id.sure);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mRememberLayout = (LinearLayout) findViewById(R.id.remember_box);
        mBoxDescription = (TextView) findViewById(R.id.box_description);
        // Assigned only here, so rotation calls made before onCreate are ignored.
        mLayout = (RelativeLayout) findViewById(R.id.function_tip);
        if (mCurrentType == TIP_TYPE_COLOR_PREVIEW) {
            mBoxDescription.setText(R.string.color_temperature_preview);
        }
    }

    private RelativeLayout mLayout;

    /**
     * function of rotate.
     * @param rotation target rotation in degrees
     */
    public void rotation(int rotation) {
        if (mLayout != null) {
            // Animates to an absolute angle in degrees over 200 ms, decelerating toward the end.
            mLayout.animate().rotation(rotation).setDuration(200)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Sets the angle at once, with no animation, unlike rotation.
     */
    public void setRotation(int mOrientationCompensation) {
        if (mLayout != null) {
            mLayout.setRotation(mOrientationCompensation);
        }
    }
}
