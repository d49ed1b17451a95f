/*
 * A horizontal strip of option items, each keyed by a tag and added to the first child, which must
 * be a LinearLayout. The first tag added becomes current. A click refreshes the images of the
 * previous current item and the clicked one, records the clicked tag as current and passes it to
 * the listener.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class HScrollView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Lets a click find the previous current item by tag. A repeated tag replaces the map entry,
     * while both views stay in the strip.
     */
    private Map<Object, OptionItem> mOptionMaps = null;
    private Context mContainer = null;
    protected String mParameterKey = null;

    private Object mCurrentItemTag = null;

    private OnClickItemListener mOnClickItemListener = null;

    public HScrollView(Context container, AttributeSet attrs) {
        super(container, attrs);
        mOptionMaps = new HashMap<Object, OptionItem>();
        mContainer = container;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    /**
     * Clears only the views; the tag map and the current tag keep their values.
     */
    public void removeViewFromContainer() {
        LinearLayout group = (LinearLayout) getChildAt(0);
        group.removeAllViews();
    }

    public Boolean addOptionItem(int iconResId, int pressIocnResId, String text, Object tag) {
        if (mContainer == null || mOptionMaps == null) {
            return false;
        }
        LinearLayout group = (LinearLayout) getChildAt(0);
        OptionItem item = new OptionItem(mContainer);
        item.setImageResource(iconResId, pressIocnResId);
        item.setText(text);
        item.setTag(tag);
        item.setOnClickListener(this);
        if (mCurrentItemTag == null) {
            mCurrentItemTag = tag;
        }

        mOptionMaps.put(tag, item);
        group.addView(item);

        return true;
    }

    /**
     * Rotates each item to the given absolute angle over 200 ms, easing out, while the scroll
     * container itself stays unrotated.
     */
    public void onOrientationChanged(int orientation) {
        LinearLayout group = (LinearLayout) getChildAt(0);
        for (int i =0; i < group.getChildCount(); ++i) {
            View v = group.getChildAt(i);
            v.animate().rotation(orientation).setDuration(200).setInterpolator(new DecelerateInterpolator())
            .start();
        }
    }

    public void onClick(View v) {
        OptionItem currentItem = (OptionItem) v;
        // When the clicked item is already current, the map returns that same item, and
        // updateImage runs on it twice.
        OptionItem lastItem = mOptionMaps.get(mCurrentItemTag);
        if (lastItem != null) {
            lastItem.updateImage();
        }
        currentItem.updateImage();
        mCurrentItemTag = currentItem.getTag();
        if (mOnClickItemListener != null) {
            mOnClickItemListener.onClickItem(mCurrentItemTag);
        }
    }

    public interface OnClickItemListener {
        public void onClickItem(Object tag);
    }
}
