/*
 * Owns three containers, for program modes, shutter modes and shutter numbers; it creates them in
 * the constructor and links each back to this widget. Opening a container fades it in at the
 * origin, from transparent at 0.75 scale to full size over 200 ms. Closing hides it at once with
 * no animation. The inherited mIsOpen flag is shared by all three, so it follows whichever open or
 * close call ran last. Opening this widget closes all widgets and then shows the program-mode
 * container, while closing it hides all three.
 */
package com.allavan.sciflycam.widgets;

import android.view.View;

import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

/**
 * This class manages the containers for the program modes, the shutter modes and the
 * shutter numbers, and opens or closes them with a fade animation.
 */
public class PSWidget extends WidgetBase implements WidgetBase.WidgetBaseListener {

    private static final String DRAWABLE_TAG = "nemesis-PSWidget-mode";
    private static final int WIDGET_FADE_DURATION_MS = 200;
    private static final float WIDGET_FADE_SCALE = 0.75f;

    private CameraActivity mCameraActivity;
    private CameraCapabilities cameraCapabilities;
    protected PSWidgetContainer mPSWidget;
    protected SModeWidgetContainer mSModeWidget;
    protected NumWidgetContainer mNumWidget;

    public PSWidget(CameraActivity cameraActivity, CameraCapabilities cameraCapabilities) {
        super(cameraActivity, R.drawable.widget_ps_p, R.string.widget_ps, false, true);
        this.cameraCapabilities = cameraCapabilities;
        mCameraActivity = cameraActivity;
        mPSWidget = new PSWidgetContainer(cameraActivity);
        mPSWidget.setWidgetcon(this);
        mSModeWidget = new SModeWidgetContainer(cameraActivity);
        mSModeWidget.setTexttile(R.string.SMode_title);
        mSModeWidget.setWidgetcon(this);
        mNumWidget = new NumWidgetContainer(cameraActivity);
        mNumWidget.setTexttile(R.string.widget_bshutter);
        mNumWidget.setWidgetcon(this);
        mPSWidget.setIconId(R.drawable.widget_ps_p);

        setWidgetBaseListener(this);
    }
    @Override
    public void WidgetBaseOpen() {
        // All widgets are closed first, and only the program-mode container is opened here; the
        // other two stay hidden.
        cameraCapabilities.WidgetBaseCloseAll();
        openPS();
    }

    /**
     * Hides all three containers whichever of them is showing.
     */
    @Override
    public void WidgetBaseClose() {
        closePS();
        closeSmode();
        closeNumWidget();
    }

    public PSWidgetContainer getPSWidget() {
        return mPSWidget;
    }

    public SModeWidgetContainer getSModleWidget(){
        return mSModeWidget;
    }

    public NumWidgetContainer getNumWidgetContainer(){
        return mNumWidget;
    }

    /**
     * Sets the container's and this widget's open flags, then moves it to (0, 0) at alpha 0 and
     * 0.75 scale and animates to full opacity and size over WIDGET_FADE_DURATION_MS.
     */
    public void openPS(){
        mPSWidget.setVisibility(View.VISIBLE);
        mPSWidget.invalidate();
        mPSWidget.mIsOpen = true;
        mIsOpen = true;
        mPSWidget.setAlpha(0.0f);
        mPSWidget.setScaleX(WIDGET_FADE_SCALE);
        mPSWidget.setScaleY(WIDGET_FADE_SCALE);
        mPSWidget.setX(0.0f);
        mPSWidget.setY(0.0f);
        mPSWidget.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(WIDGET_FADE_DURATION_MS).start();
    }

    /**
     * Hides without animation and sets mIsOpen to false even if another container is still
     * visible.
     */
    public void closePS(){
        mPSWidget.setVisibility(View.GONE);
        mPSWidget.mIsOpen = false;
        mIsOpen = false;
    }

    /**
     * Runs the same fade-in sequence as openPS on the shutter-mode container.
     */
    public void openSMode(){
        mSModeWidget.setVisibility(View.VISIBLE);
        mSModeWidget.invalidate();
        mSModeWidget.mIsOpen = true;
        mIsOpen = true;
        mSModeWidget.setAlpha(0.0f);
        mSModeWidget.setScaleX(WIDGET_FADE_SCALE);
        mSModeWidget.setScaleY(WIDGET_FADE_SCALE);
        mSModeWidget.setX(0.0f);
        mSModeWidget.setY(0.0f);
        mSModeWidget.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(WIDGET_FADE_DURATION_MS).start();
    }

    public void closeSmode(){
        mSModeWidget.setVisibility(View.GONE);
        mSModeWidget.mIsOpen = false;
        mIsOpen = false;
    }

    /**
     * Runs the same fade-in sequence as openPS on the shutter-number container.
     */
    public void openNumWidget(){
        mNumWidget.setVisibility(View.VISIBLE);
        mNumWidget.invalidate();
        mNumWidget.mIsOpen = true;
        mIsOpen = true;
        mNumWidget.setAlpha(0.0f);
        mNumWidget.setScaleX(WIDGET_FADE_SCALE);
        mNumWidget.setScaleY(WIDGET_FADE_SCALE);
        mNumWidget.setX(0.0f);
        mNumWidget.setY(0.0f);
        mNumWidget.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(WIDGET_FADE_DURATION_MS).start();
    }

    public void closeNumWidget(){
        mNumWidget.setVisibility(View.GONE);
        mNumWidget.mIsOpen = false;
        mIsOpen = false;
    }

    /**
     * Only the program-mode container receives the rotation, with true as the second argument,
     * while the option widgets pass false.
     */
    @Override
    public void notifyOrientationChanged(int orientation) {
        mPSWidget.notifyOrientationChanged(orientation, true);
    }

    @Override
    public int widgetSign() {
        return R.drawable.widget_ps_p;
    }
}
