/*
 * Provides the external flash timing widget. It builds the value list "-30" through "30" and hands
 * it, with the current value, to an ExternalFlashWidgetViewHolder that owns the slider. It
 * registers itself as its own open/close listener. Opening calls
 * cameraCapabilities.WidgetBaseCloseAll, puts the holder's view into the container and shows the
 * pressed icon; closing calls close and restores the normal icon. The pin button opens a help
 * dialog.
 */
package com.allavan.sciflycam.widgets;

import android.view.View;

import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExternalFlashWidget extends WidgetBase implements WidgetBase.WidgetBaseListener
{
	private CameraActivity mCameraActivity;
	protected ExternalFlashWidgetViewHolder mExternalFlashWidgetHolder;
	private CameraCapabilities cameraCapabilities;
	private List<String> externalFlash=null;

	public ExternalFlashWidget(final CameraActivity context, CameraCapabilities cameraCapabilities, String currentValue)
	{
		super(context, R.drawable.widget_continuous, R.string.widget_externalflash_timming, false, false);
		this.cameraCapabilities = cameraCapabilities; 
		mCameraActivity = context;
		externalFlash=new Vector<String>();
		// This gives 61 entries, so index 30 holds "0", and the holder treats that index as the
		// centre.
		for (int i = -30;i <= 30; i++) {
			externalFlash.add("" + i);
		}
		mCameraActivity.getPreview();
		// Built after mCameraActivity is set, because the holder calls getCameraActivity while
		// inflating its view.
		mExternalFlashWidgetHolder = new ExternalFlashWidgetViewHolder(this, externalFlash,currentValue);
		setWidgetBaseListener(this);
		setPinButtonClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				List<Integer> imgs=new ArrayList<Integer>();
				List<String> texts=new ArrayList<String>();
				imgs.add(R.drawable.widget_continuous);
				texts.add(mCameraActivity.getString(R.string.widget_externalflash_help));
				String title=mCameraActivity.getString(R.string.widget_externalflash_title);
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
		addViewToContainer(mExternalFlashWidgetHolder.getView());
	}

	public CameraActivity getCameraActivity()
	{
		return mCameraActivity;
	}

	@Override
	public void WidgetBaseOpen()
	{
		cameraCapabilities.WidgetBaseCloseAll();
		checkCapability();
		getToggleButton().setBackground(R.drawable.widget_continuous_p);
	}

	@Override
	public void WidgetBaseClose()
	{
		close();
		getToggleButton().setBackground(R.drawable.widget_continuous);
	}
	@Override
	public void notifyOrientationChanged(int newOrientation)
	{
		// The orientation change is forwarded only when getWidgetContainer returns a container;
		// otherwise nothing happens.
		if (getWidgetContainer() != null)
		{
			getWidgetContainer().notifyOrientationChanged(newOrientation, false);
		}
	}
	@Override
	public int widgetSign()
	{
		return R.drawable.widget_continuous;
	}

}
