package com.allavan.sciflycam.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One choice of a HScrollView: an icon over its name. updateImage() swaps
 * the icon and its pressed form.
 */
public class OptionItem extends TextView {

    private int mImageResId;
    private int mOtherImageResId;

    public OptionItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setImageResource(int resId, int otherResId) {
        mImageResId = resId;
        mOtherImageResId = otherResId;
        // The icon goes above the text.
        setCompoundDrawablesWithIntrinsicBounds(0, mImageResId, 0, 0);
    }

    public void updateImage() {
        // Passing the pair reversed means each call toggles between the two icons.
        setImageResource(mOtherImageResId, mImageResId);
    }
}
