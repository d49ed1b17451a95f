/*
 * Shows one fixed warning dialog, chosen by the type code passed to the constructor, with an OK
 * button that closes it and a "remember" row that writes its check state to a preference key for
 * that type. The constructor only stores the type. onCreate sizes the window, then findViews looks
 * up the views and sets the message text for that type. registerListeners runs last and relies on
 * the views findViews has already found. The two rotation methods act on the root layout found in
 * findViews and do nothing before onCreate has run.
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

public class FlashNotSupportTip extends Dialog {
    private Button mDownButton;
    private CheckBox mCheckBox;
    private TextView mDescription;

    // the layout of check_box
    private LinearLayout mRememberLayout;

    /**
     * One of the TIP_TYPE_ constants; it picks both the message text and the preference key. Any
     * other value leaves the layout's default text and makes the remember row store nothing.
     */
    private int mCurrentType;

    public static final int TIP_TYPE_IMAGE_UPDATE = 0;
    public static final int TIP_TYPE_NOT_SUPPORT_MODEL = 1;

    public static final int TIP_TYPE_LONG_TIME_NO_USE = 2;

    /**
     * Uses the same text as TIP_TYPE_LONG_TIME_NO_USE but hides the remember row, and the click
     * handler has no preference key for it.
     */
    public static final int TIP_TYPE_NO_USE = 3;

    public static final int TIP_TYPE_TOO_CLOSE = 4;

    public static final int TIP_TYPE_CHARGE = 5;

    public static final int TIP_TYPE_TOO_BRIGHTNESS = 6;

    public FlashNotSupportTip(Context context, int type) {
        super(context);
        mCurrentType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.not_support_tip);

        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Width and height both come from the display width minus this margin, so the dialog is
        // square: a 1080-pixel-wide screen gives 980 by 980.
        int margin = 100;
        w.setLayout(point.x - margin, point.x - margin);
        // A transparent window background means only the layout's own background is visible.
        w.setBackgroundDrawableResource(android.R.color.transparent);
        // findViews must run before registerListeners, which null-checks the fields it fills.
        findViews();
        registerListeners();

    }

    private void registerListeners() {
        if (mDownButton != null) {
            mDownButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlashNotSupportTip.this.dismiss();

                }
            });
        }

        if (mRememberLayout != null) {
            mRememberLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click lands on the row, not on the box, so the box is toggled by hand
                    // here. The new state is the one stored: ticking stores true and unticking
                    // stores false.
                    boolean remember;
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                        remember = false;
                    } else {
                        mCheckBox.setChecked(true);
                        remember = true;
                    }

                    // Each type maps to its own key from CameraPreference, all under the same
                    // preference name. TIP_TYPE_NO_USE and unknown types match no branch and store
                    // nothing.
                    if (mCurrentType == TIP_TYPE_IMAGE_UPDATE) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference
                                        .getImageUpdateTipPreferenceKey(),
                                remember);
                    } else if (mCurrentType == TIP_TYPE_NOT_SUPPORT_MODEL) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference
                                        .getModelNotSupportTipPreferenceKey(),
                                remember);
                    } else if (mCurrentType == TIP_TYPE_LONG_TIME_NO_USE) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference
                                        .getLongTimeNoUseTipPreferenceKey(),
                                remember);
                    } else if (mCurrentType == TIP_TYPE_TOO_CLOSE) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference
                                        .getDistanceTooCloseTipPreferenceKey(),
                                remember);
                    } else if (mCurrentType == TIP_TYPE_CHARGE) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference.getChargeTipPreferenceKey(),
                                remember);
                    } else if (mCurrentType == TIP_TYPE_TOO_BRIGHTNESS) {
                        CameraPreference.setBooleanValue(
                                "CAMERA_PREFRENCES_ADV",
                                CameraPreference.getTooBrightnessTipPreferenceKey(),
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
        mDescription = (TextView) findViewById(R.id.description);
        // mLayout is the view that gets rotated. It stays null until this line runs, which is why
        // both rotation methods check it.
        mLayout = (RelativeLayout) findViewById(R.id.dialog_tip);
        if (mCurrentType == TIP_TYPE_IMAGE_UPDATE) {
            mDescription.setText(R.string.not_support_flash_image);

        } else if (mCurrentType == TIP_TYPE_NOT_SUPPORT_MODEL) {
            mDescription.setText(R.string.not_support_flash_model);
        } else if (mCurrentType == TIP_TYPE_NO_USE) {
            mDescription.setText(R.string.long_time_no_use);
            // The no-use variant offers no remember option, so its row is removed from layout
            // entirely.
            mRememberLayout.setVisibility(View.GONE);
        } else if (mCurrentType == TIP_TYPE_LONG_TIME_NO_USE) {
            mDescription.setText(R.string.long_time_no_use);
        } else if (mCurrentType == TIP_TYPE_TOO_CLOSE) {
            mDescription.setText(R.string.external_warning_too_close);
        } else if (mCurrentType == TIP_TYPE_CHARGE) {
            mDescription.setText(R.string.external_warning_charge);
        } else if (mCurrentType == TIP_TYPE_TOO_BRIGHTNESS) {
            mDescription.setText(R.string.external_flash_ambient_light);
        }
    }

    private RelativeLayout mLayout;

    /**
     * Animates to the given absolute angle in degrees over 200 ms, slowing toward the end.
     * setRotation applies the angle instantly instead.
     */
    public void rotation(int rotation) {
        if (mLayout != null) {
            mLayout.animate().rotation(rotation).setDuration(200)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Applies the angle at once with no animation, unlike rotation.
     */
    public void setRotation(int mOrientationCompensation) {
        if (mLayout != null) {
            mLayout.setRotation(mOrientationCompensation);
        }
    }
}
