/*
 * Builds and handles the flash-mode rows. Options comes from the flash_values string array, and
 * NamesId and imgageId are indexed in the same order, so that array's order must match their three
 * entries. The checkSupprot method inflates one row per supported value found in Options, tags it
 * with its index, and marks the stored mode green while updating the activity's flash button. A
 * click reads the tag back to apply that mode.
 */
package com.allavan.sciflycam.ui;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;

public class PopupWidgetHolder implements OnClickListener {
    public static final String TAG = "ScrollViewSenceViewHolder";

    private CameraActivity mCameraActivity;

    private String Options[];

    private int[] NamesId = {
            R.string.exp_aut, R.string.exp_open, R.string.exp_close
    };

    private int[] imgageId = {
            R.drawable.btn_control_flash_auto, R.drawable.btn_control_flash_open,
            R.drawable.btn_control_flash_close
    };

    /**
     * Rows created so far, kept so every label can be reset to black before a new one is
     * highlighted.
     */
    private List<LinearLayout> mListViews = new ArrayList<LinearLayout>();

    public PopupWidgetHolder(CameraActivity context) {
        mCameraActivity = context;
        Options = mCameraActivity.getResources().getStringArray(R.array.flash_values);
    }

    public void checkSupprot(List<String> supportOptions, ViewGroup viewContainer) {
        LinearLayout view;
        TextView txview;
        int index;
        // On the first call the list is still empty, so this reset changes nothing.
        resetAllTextColor();
        for (String support : supportOptions) {
            index = getIndexFromOptions(support);
            if (index > -1) {
                view = (LinearLayout)LinearLayout.inflate(mCameraActivity,
                        R.layout.textadapter, null);
                view.setOnClickListener(this);
                txview = (TextView)view.findViewById(R.id.text_adp);
                txview.setText(NamesId[index]);
                // The stored mode is kept per camera id, defaults to "flash_auto" and is compared
                // ignoring case, so "FLASH_AUTO" also matches.
                if (Options[index].equalsIgnoreCase(CameraPreference.getStringValue(
                        "CAMERA_PREFRENCES_MAIN",
                        CameraPreference.getFlashPreferenceKey(mCameraActivity.getPreview()
                                .getCameraId()), "flash_auto"))) {
                    txview.setTextColor(Color.GREEN);
                    mCameraActivity.updateFlashBtnImage(imgageId[index]);
                }
                // The tag stores the index into Options, NamesId and imgageId; onClick unboxes it
                // as an Integer.
                view.setTag(index);
                mListViews.add(view);
                viewContainer.addView(view);
            }
        }
    }

    /**
     * Returns the first case-insensitive match, or -1 when the value is not listed, in which case
     * checkSupprot creates no row.
     */
    public int getIndexFromOptions(String value) {
        for (int i = 0; i < Options.length; i++) {
            if (Options[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        this.resetAllTextColor();
        TextView txview = (TextView)view.findViewById(R.id.text_adp);
        txview.setTextColor(Color.GREEN);
        int index = (Integer)view.getTag();
        mCameraActivity.setFlashMode(Options[index]);
        mCameraActivity.updateFlashBtnImage(imgageId[index]);
        mCameraActivity.hideMainControl(0);
    }

    public void resetAllTextColor() {
        TextView txview;
        for (LinearLayout view : mListViews) {
            txview = (TextView)view.findViewById(R.id.text_adp);
            // Black marks an unselected row, and onClick then turns the clicked one green.
            txview.setTextColor(Color.BLACK);
        }
    }
}
