/*
 * Lets the user pick ISO 50, 100, 200 or 400 for the night/backlight mode, using a four-step seek
 * bar with one label button per step. The init method inflates the layout and attaches the
 * progress listener. The openISO method must be called before the bar is used, because it stores
 * the activity that checkCapability, setISOSeekbarNum and the listener all dereference. It then
 * shows the buttons for ISO values the preview reports, restores the saved value, and passes that
 * value to the activity. Seek bar progress, button number and Options index are the same number
 * throughout.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.List;

public class IsoSeekbarView extends FrameLayout {
    private CameraActivity mCameraActivity;

    private static final String TAG = null;

    private SeekBar mSeekbarExp;

    private ViewGroup mRootView;

    private Button mISO50;

    private Button mISO100;

    private Button mISO200;

    private Button mISO400;

    /**
     * Position in this array equals seek bar progress and button number, and getIsoIndex maps
     * preference or camera strings onto these positions.
     */
    private String Options[] = {
            "50", "100", "200", "400"
    };

    /**
     * Accent colour for the selected label. As a field initializer it is evaluated before the
     * constructor body calls init.
     */
    int mColor = getResources().getColor(R.color.asus_color);

    private List<String> supported_isos;

    public IsoSeekbarView(Context context) {
        super(context);
        init();
    }

    public IsoSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IsoSeekbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = this.getContext();

        if (context == null) {
            Log.e(TAG, "Null context when initializing widget");
            return;
        }

        Resources res = this.getResources();
        if (res == null) {
            Log.e(TAG, "Null resources when initializing widget");
            return;
        }

        // Inflate the widget's XML file
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout to this FrameLayout and returns
        // it, so the lookups below search its children.
        mRootView = (ViewGroup)inflater.inflate(R.layout.iso_seekbar_view, this);

        if (mRootView == null) {
            Log.e(TAG, "Error inflating the widget layout XML");
            return;
        }
        mISO50 = (Button)mRootView.findViewById(R.id.iso50);
        mISO100 = (Button)mRootView.findViewById(R.id.iso100);
        mISO200 = (Button)mRootView.findViewById(R.id.iso200);
        mISO400 = (Button)mRootView.findViewById(R.id.iso400);
        mSeekbarExp = (SeekBar)mRootView.findViewById(R.id.iso_power_progressBarNew);
        // A maximum of 3 gives progress values 0 to 3, one step per Options entry.
        mSeekbarExp.setMax(3);
        mSeekbarExp.setOnSeekBarChangeListener(new ChangeProgressListener());

    }

    public void openISO(CameraActivity activity) {
        mCameraActivity = activity;
        checkCapability();
        setISOSeekbarNum();
    }

    private void checkCapability() {

        Preview preview = mCameraActivity.getPreview();
        supported_isos = preview.getSupportedISOs();
        // When no list is reported, the buttons keep whatever visibility the layout gives them.
        if (supported_isos == null)
            return;
        for (String option : supported_isos) {
            int index = getIsoIndex(option);
            if (index > -1) {
                // Buttons are only ever made visible here, never hidden, and camera values outside
                // Options are ignored.
                selectISO(index, option);
            }
        }
    }

    public void setISOSeekbarNum() {
        String mPictureISO = CameraPreference.getStringValue(
                "CAMERA_PREFRENCES_ADV", CameraPreference
                        .getNightBacklightISOPreferenceKey(), "100");
        // A stored "ISO200" has "ISO" stripped, giving "200" and index 2. A value such as "800"
        // yields -1 and falls back to index 1, which is ISO 100.
        int index = getIsoIndex(mPictureISO);
        if (index == -1)
            index = 1;
        // If this changes the progress, the listener also fires and repeats the two activity calls
        // below.
        mSeekbarExp.setProgress(index);
        mCameraActivity.setNightBacklightISO(Options[index], true);
        mCameraActivity.setISOChangePowerSeeBar(Options[index]);
        changeISOUi(index);
    }

    private void selectISO(int index, String value) {
        switch (index) {
            case 0:
                mISO50.setVisibility(VISIBLE);
                break;
            case 1:
                mISO100.setVisibility(VISIBLE);
                break;
            case 2:
                mISO200.setVisibility(VISIBLE);
                break;
            case 3:
                mISO400.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Every "ISO" substring is removed, so "ISO100" and "100" both match index 1. The comparison
     * is otherwise exact and case-sensitive, and a null value throws.
     */
    public int getIsoIndex(String value) {
        for (int i = 0; i < Options.length; i++) {
            if (value.replace("ISO", "").equals(Options[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * All four labels are reset to white first, so only the matching one keeps the accent colour;
     * an out-of-range progress leaves all of them white.
     */
    private void changeISOUi(int progress) {
        mISO50.setTextColor(Color.WHITE);
        mISO100.setTextColor(Color.WHITE);
        mISO200.setTextColor(Color.WHITE);
        mISO400.setTextColor(Color.WHITE);
        switch (progress) {
            case 0:
                mISO50.setTextColor(mColor);
                break;
            case 1:
                mISO100.setTextColor(mColor);
                break;
            case 2:
                mISO200.setTextColor(mColor);
                break;
            case 3:
                mISO400.setTextColor(mColor);
                break;
            default:
                break;
        }

    }

    class ChangeProgressListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            List<String> isos = mCameraActivity.getPreview().getSupportedISOs();
            // A null ISO list counts as support for every step. Otherwise the step is accepted
            // only if some reported ISO maps to this progress.
            boolean supported = isos == null;
            for (int i = 0; !supported && i < isos.size(); i++) {
                supported = getIsoIndex(isos.get(i)) == progress;
            }
            // For example, if the camera reports ["ISO100","ISO400"] and the user drags to step 2,
            // no match is found. The method returns with the thumb at 2, while the highlighted
            // label and the activity keep the previous ISO.
            if (!supported) {
                return;
            }
            mCameraActivity.setISOChangePowerSeeBar(Options[progress]);
            mCameraActivity.setNightBacklightISO(Options[progress], true);
            changeISOUi(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }
}
