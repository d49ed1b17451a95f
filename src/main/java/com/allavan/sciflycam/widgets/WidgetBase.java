/*
 * A side-bar widget is a pair of views made here: a toggle button and a container that starts
 * hidden. The container is inflated from a layout with a title, a pin button and two option areas,
 * of which only one is used. Subclasses fill that area through addViewToContainer. A toggle click
 * only notifies the listener, except on opening, when it also shows the container with a
 * fade-and-grow animation. Closing is left to the listener's WidgetBaseClose.
 */
package com.allavan.sciflycam.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

/**
 * Base of the side bar widgets: a toggle button for the side bar and a container, shown in the
 * widgets renderer, that holds the widget's option views. The toggle opens or closes the widget.
 */
public abstract class WidgetBase {

    private static final int WIDGET_FADE_DURATION_MS = 200;
    private static final float WIDGET_FADE_SCALE = 0.75f;

    /**
     * Set only by open() and close(); public so CameraCapabilities can read it.
     */
    public boolean mIsOpen = false;
    private WidgetToggleButton mToggleButton;
    private WidgetContainer mWidget;
    /**
     * Null until setWidgetBaseListener is called; until then the toggle does nothing.
     */
    WidgetBaseListener mListener;

    public interface WidgetBaseListener {
        public abstract void WidgetBaseOpen();

        public abstract void WidgetBaseClose();
    }

    /**
     * @param context     the camera screen
     * @param iconResId   the toggle button's image
     * @param titleResId  the container's title
     * @param isScroll    true: the options scroll in one row; false: one view fills the container
     * @param isShowTitle true: the title is shown above the options
     */
    public WidgetBase(CameraActivity context, int iconResId, int titleResId, boolean isScroll,
            boolean isShowTitle) {
        mWidget = new WidgetContainer(context, titleResId, isScroll, isShowTitle);
        // The tag lets a container found in the renderer lead back to its widget.
        mWidget.setTag(this);
        mToggleButton = new WidgetToggleButton(context);
        mToggleButton.setBackground(iconResId);
        // The title also serves as the button's accessibility description.
        mToggleButton.setContentDescription(context.getString(titleResId));
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // Opening notifies the listener before the container is shown. Closing only
                // notifies it, so the container stays visible unless the listener closes it.
                if (mIsOpen) {
                    mListener.WidgetBaseClose();
                } else {
                    mListener.WidgetBaseOpen();
                    open();
                }
            }
        });
    }

    public void setWidgetBaseListener(WidgetBaseListener listener) {
        mListener = listener;
    }

    public void setPinButtonClickListener(View.OnClickListener listener) {
        mWidget.mPinButton.setOnClickListener(listener);
    }

    public void removeAllViewFromContainer() {
        mWidget.mOptions.removeAllViews();
    }

    public void addViewToContainer(View view) {
        mWidget.mOptions.addView(view);
    }

    public void open() {
        mWidget.setVisibility(View.VISIBLE);
        mWidget.invalidate();
        mIsOpen = true;
        // Each open starts from transparent, three-quarter size at the parent's origin, and grows
        // to full size and opacity in 200 ms. Because every start value is reset here, a second
        // open replays the animation from the beginning.
        mWidget.setAlpha(0.0f);
        mWidget.setScaleX(WIDGET_FADE_SCALE);
        mWidget.setScaleY(WIDGET_FADE_SCALE);
        mWidget.setX(0.0f);
        mWidget.setY(0.0f);
        mWidget.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(WIDGET_FADE_DURATION_MS).start();
    }

    public void close() {
        // Closing hides the container at once, with no animation.
        mWidget.setVisibility(View.GONE);
        mIsOpen = false;
    }

    /**
     * Closes the widget as its toggle button does, so that the toggle shows it closed.
     */
    void closeWidget() {
        // Goes through the listener instead of close(), so whatever handles the toggle also sees
        // this closing. With no listener, or with the widget closed, nothing happens.
        if (mIsOpen && mListener != null) {
            mListener.WidgetBaseClose();
        }
    }

    public WidgetToggleButton getToggleButton() {
        return mToggleButton;
    }

    public WidgetContainer getWidgetContainer() {
        return mWidget;
    }

    public abstract void notifyOrientationChanged(int orientation);

    public abstract int widgetSign();

    public static class WidgetToggleButton extends ImageView {
        public WidgetToggleButton(Context context) {
            super(context);
        }

        /**
         * Takes a resource id, unlike View.setBackground, which takes a Drawable.
         */
        public void setBackground(int resId) {
            setBackgroundResource(resId);
        }
    }

    public static class WidgetContainer extends FrameLayout {
        private ViewGroup mOptions;
        private Button mPinButton;

        public WidgetContainer(Context context, int titleResId, boolean isScroll, boolean isShowTitle) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the root attaches the layout's views to the container itself.
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.widget_container, this);
            TextView title = (TextView) root.findViewById(R.id.text_title_n);
            title.setText(titleResId);
            title.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
            mPinButton = (Button) root.findViewById(R.id.btn_pin_widget_n);
            // Only one options group is used: a scrolling row for isScroll, a plain container
            // otherwise. The other group is hidden so it takes no room.
            if (isScroll) {
                mOptions = (ViewGroup) root.findViewById(R.id.widget_container_s);
                root.findViewById(R.id.widget_container).setVisibility(View.GONE);
            } else {
                mOptions = (ViewGroup) root.findViewById(R.id.widget_container);
                root.findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
            int pad = getResources().getDimensionPixelSize(R.dimen.widget_container_padding);
            setPadding(pad, pad, pad, pad);
            setVisibility(View.GONE);
        }

        /**
         * Turns the option buttons upright for the new orientation.
         */
        public void notifyOrientationChanged(int orientation, boolean fastforward) {
            // Only option buttons rotate, so any other view in the options keeps its angle.
            // fastforward sets the duration to 0, so the buttons turn at once.
            for (int i = 0; i < mOptions.getChildCount(); i++) {
                View child = mOptions.getChildAt(i);
                if (child instanceof WidgetOptionButton) {
                    child.animate().rotation(orientation).setDuration(fastforward ? 0 : 200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                }
            }
        }
    }

    public static class WidgetOptionButton extends ImageView {
        public WidgetOptionButton(int resId, Context context) {
            super(context);
            setImageResource(resId);
            // Same padding as the containers, taken from the same dimension.
            int pad = getResources().getDimensionPixelSize(R.dimen.widget_container_padding);
            setPadding(pad, pad, pad, pad);
        }
    }
}
