/*
 * Provides the exposure compensation widget. The constructor builds an ExposureWidgetViewHolder
 * from the preview's supported exposure list, its step and the current value, and registers this
 * object as its own open/close listener. Opening first calls
 * cameraCapabilities.WidgetBaseCloseAll, then puts the holder's view into the container and
 * switches the toggle to the pressed icon. Closing calls close and restores the normal icon. The
 * pin button opens a help dialog, and updateUI passes slider offsets on to the holder.
 */
package com.allavan.sciflycam.widgets;

import android.view.View;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;

public class ExposureWidget extends WidgetBase implements WidgetBase.WidgetBaseListener
{
	private CameraActivity mCameraActivity;
	protected ExposureWidgetViewHolder mExposureWidgetHolder;
	private CameraCapabilities cameraCapabilities;

	public ExposureWidget(final CameraActivity context, CameraCapabilities cameraCapabilities, String currentValue)
	{
		super(context, R.drawable.widget_exposure, R.string.widget_exposure, false, false);
		this.cameraCapabilities = cameraCapabilities; 
		mCameraActivity = context;
		
		final Preview preview = mCameraActivity.getPreview();
		// The holder calls getCameraActivity while it inflates its view, so mCameraActivity must
		// be assigned above before this line runs.
		mExposureWidgetHolder = new ExposureWidgetViewHolder(this, preview.getSupportedExposures(),preview.getSupportedExposuresStep(),currentValue);
		setWidgetBaseListener(this);
		setPinButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				List<Integer> imgs=new ArrayList<Integer>();
				List<String> texts=new ArrayList<String>();
				imgs.add(R.drawable.widget_exposure);
				texts.add(mCameraActivity.getString(R.string.exp_com_text));
				String title=mCameraActivity.getString(R.string.exp_help);
				WidgetHelp widgetHelp=new WidgetHelp();
				widgetHelp.viewDialog(mCameraActivity,title,imgs,texts);
			}
		});
	}

	/**
	 * Replaces the container content with this widget's view.
	 */
	private void checkCapability()
	{
		removeAllViewFromContainer();
		addViewToContainer(mExposureWidgetHolder.getView());
	}

	public CameraActivity getCameraActivity()
	{
		return mCameraActivity;
	}

	@Override
	public void WidgetBaseOpen()
	{
		// WidgetBaseCloseAll runs before checkCapability, so the container is filled with this
		// widget's view only after the other widgets have been told to close.
		cameraCapabilities.WidgetBaseCloseAll();
		checkCapability();
		getToggleButton().setBackground(R.drawable.widget_exposure_p);
	}

	@Override
	public void WidgetBaseClose()
	{
		close();
		getToggleButton().setBackground(R.drawable.widget_exposure);
	}
	@Override
	public void notifyOrientationChanged(int newOrientation)
	{
		if (getWidgetContainer() != null)
		{
			getWidgetContainer().notifyOrientationChanged(newOrientation, false);
		}
	}
	@Override
	public int widgetSign()
	{
		return R.drawable.widget_exposure;
	}

	/**
	 * evpoint is an offset from the slider centre, not a list index: with 13 exposures, -2 maps to
	 * progress 6-2 = 4.
	 */
	public void updateUI(int evpoint)
	{
		mExposureWidgetHolder.updateUI(evpoint);
		
	}
}
