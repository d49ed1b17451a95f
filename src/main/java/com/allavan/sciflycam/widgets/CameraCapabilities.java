/*
 * Builds and controls the camera screen's side-bar widgets. populateSidebar makes one widget for
 * each feature the preview reports, in a fixed order. It puts each toggle button in the side bar
 * and each container in the renderer. The hide, show and EV methods may be called before or after
 * a build. Each records the requested state in a flag and applies it to whatever widgets exist,
 * and populateSidebar applies the flags again to the new widgets.
 */
package com.allavan.sciflycam.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the side bar widgets that the current camera supports and keeps at most one of them open.
 */
public class CameraCapabilities {

    private CameraActivity mCameraActivity;
    /**
     * Package-visible so the side bar can tell whether the widgets were ever built; the order of
     * this list is the order of the toggle buttons.
     */
    List<WidgetBase> mWidgets = new ArrayList<WidgetBase>();
    private ISOWidget mISOWidget;
    private ExposureWidget mExposureWidget;
    private ExternalFlashWidget mExternalFlashWidget;
    // the last state asked for, kept when the widgets are built again
    private boolean mIsoAndExposureHidden = false;
    private boolean mExternalFlashHidden = true;
    private boolean mEVUnclick = false;

    public CameraCapabilities(CameraActivity activity) {
        mCameraActivity = activity;
    }

    /**
     * Builds the widgets again: their toggle buttons go to the side bar, their containers to the
     * widgets renderer.
     */
    void populateSidebar(ViewGroup sideBarContainer, ViewGroup widgetsContainer) {
        // Everything from the last build is dropped first, so a camera without a feature gets no
        // button for it. The ISO and exposure references are cleared because those widgets may not
        // be made again.
        sideBarContainer.removeAllViews();
        widgetsContainer.removeAllViews();
        mWidgets.clear();
        mISOWidget = null;
        mExposureWidget = null;
        Preview preview = mCameraActivity.getPreview();
        if (preview.getSupportedISOs() != null) {
            mISOWidget = new ISOWidget(mCameraActivity, this, CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_MAIN", CameraPreference.getISOPreferenceKey(), "auto"));
            mWidgets.add(mISOWidget);
        }
        if (preview.getSupportedWhiteBalances() != null) {
            mWidgets.add(new WhiteBalanceWidget(mCameraActivity, this, CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_MAIN", CameraPreference.getWhiteBalancePreferenceKey(), "auto")));
        }
        // The exposure widget needs at least three compensation values.
        if (preview.getSupportedExposures() != null && preview.getSupportedExposures().size() >= 3) {
            mExposureWidget = new ExposureWidget(mCameraActivity, this, CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_MAIN", CameraPreference.getExposurePreferenceKey(), "0"));
            mWidgets.add(mExposureWidget);
        }
        if (preview.getSupportedMeteringModes() != null) {
            // The metering widget starts from the camera's raw auto-exposure parameter, not from a
            // saved preference.
            mWidgets.add(new MeteringWidget(mCameraActivity, this,
                    preview.getCamera().getParameters().get("auto-exposure")));
        }
        if (preview.getSupportedFocusValues() != null) {
            mWidgets.add(new FocusingWidget(mCameraActivity, this, ""));
        }
        // The PS and external flash widgets are added whatever the camera supports.
        PSWidget psWidget = new PSWidget(mCameraActivity, this);
        mWidgets.add(psWidget);
        mExternalFlashWidget = new ExternalFlashWidget(mCameraActivity, this,
                CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                        CameraPreference.getExternalFlashWidgeKey(), "0"));
        mWidgets.add(mExternalFlashWidget);

        for (WidgetBase widget : mWidgets) {
            sideBarContainer.addView(widget.getToggleButton());
            // The PS widget shows three separate views instead of one container. Each is tagged
            // with the widget, as WidgetBase tags its own container, so any view in the renderer
            // leads back to its widget.
            if (widget == psWidget) {
                addWidgetView(widgetsContainer, psWidget, psWidget.getPSWidget());
                addWidgetView(widgetsContainer, psWidget, psWidget.getSModleWidget());
                addWidgetView(widgetsContainer, psWidget, psWidget.getNumWidgetContainer());
            } else {
                widgetsContainer.addView(widget.getWidgetContainer());
            }
        }
        // Reapplies states requested before this build; showWidget and setEVClickable skip widgets
        // that weren't built.
        showWidget(mISOWidget, !mIsoAndExposureHidden);
        showWidget(mExposureWidget, !mIsoAndExposureHidden);
        showWidget(mExternalFlashWidget, !mExternalFlashHidden);
        if (mEVUnclick) {
            setEVClickable(false);
        }
    }

    private void addWidgetView(ViewGroup widgetsContainer, WidgetBase widget, View view) {
        view.setTag(widget);
        widgetsContainer.addView(view);
    }

    private void showWidget(WidgetBase widget, boolean show) {
        if (widget != null) {
            // Closing before hiding keeps an open container from staying on screen with no button
            // to close it.
            if (!show) {
                widget.closeWidget();
            }
            widget.getToggleButton().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setEVClickable(boolean clickable) {
        if (mExposureWidget != null) {
            if (!clickable) {
                // The EV widget is likewise closed before its button stops taking clicks, and the
                // button switches to the other drawable.
                mExposureWidget.closeWidget();
            }
            mExposureWidget.getToggleButton().setBackground(
                    clickable ? R.drawable.widget_exposure : R.drawable.widget_exposure_un);
            mExposureWidget.getToggleButton().setClickable(clickable);
        }
    }

    public void WidgetBaseCloseAll() {
        // closeWidget skips widgets that are already closed, so only open ones reach their
        // listener.
        for (WidgetBase widget : mWidgets) {
            widget.closeWidget();
        }
    }

    public boolean WidgetBaseIsOpen() {
        for (WidgetBase widget : mWidgets) {
            if (widget.mIsOpen) {
                return true;
            }
        }
        return false;
    }

    public void isoAndExposureHide() {
        mIsoAndExposureHidden = true;
        showWidget(mISOWidget, false);
        showWidget(mExposureWidget, false);
    }

    public void isoAndExposureShow() {
        mIsoAndExposureHidden = false;
        showWidget(mISOWidget, true);
        showWidget(mExposureWidget, true);
    }

    public void ExternalFlashHide() {
        mExternalFlashHidden = true;
        showWidget(mExternalFlashWidget, false);
    }

    public void ExternalFlashShow() {
        mExternalFlashHidden = false;
        showWidget(mExternalFlashWidget, true);
    }

    public void ExternalFlashclickEV() {
        mEVUnclick = false;
        setEVClickable(true);
    }

    public void ExternalFlashUnclickEV() {
        mEVUnclick = true;
        setEVClickable(false);
    }
}
