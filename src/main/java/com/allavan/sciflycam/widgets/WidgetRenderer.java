/*
 * Sends two calls, close and orientation change, to the widgets stored as tags on this layout's
 * children. Both loops walk the children in index order and skip any child whose tag is null or is
 * not a WidgetBase.
 */
package com.allavan.sciflycam.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the containers of the side bar widgets (each tagged with its widget) over the preview.
 */
public class WidgetRenderer extends FrameLayout {

    public WidgetRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeAllWidgets() {
        for (int i = 0; i < getChildCount(); i++) {
            Object widget = getChildAt(i).getTag();
            if (widget instanceof WidgetBase) {
                ((WidgetBase) widget).closeWidget();
            }
        }
    }

    /**
     * The orientation value is passed on unchanged, with no range check here.
     */
    public void notifyOrientationChanged(int orientation) {
        for (int i = 0; i < getChildCount(); i++) {
            Object widget = getChildAt(i).getTag();
            if (widget instanceof WidgetBase) {
                ((WidgetBase) widget).notifyOrientationChanged(orientation);
            }
        }
    }
}
