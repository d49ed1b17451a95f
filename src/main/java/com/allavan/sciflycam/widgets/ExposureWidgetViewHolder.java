/*
 * Builds and drives the exposure compensation slider. The layout is inflated into a LinearLayout
 * only when at least three exposure values exist. The SeekBar then gets one step per list entry,
 * treats the centre index as zero, and starts at the centre plus the parsed current value.
 * Dragging updates the SeekbarNumView label with progress times the step. Releasing sends the list
 * entry at the final index to the camera activity unless its flash manager reports available.
 */
package com.allavan.sciflycam.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalverex.asuszenflash.R;

import java.util.List;

public class ExposureWidgetViewHolder implements SeekBar.OnSeekBarChangeListener
{
	private ExposureWidget mExposureWidget;
	private ViewGroup mRootView;
	private List<String> mSupportExposures;
	private LinearLayout mViewContainer;

	private SeekbarNumView seekbarnum;
	private SeekBar mSeekbarExp;

	private  float step_exposure_num;
	
	private int disnum = 0;

	public ExposureWidgetViewHolder(final ExposureWidget exposureWidget, final List<String> supportExposures,float step_exposure,String currentValue)
	{
		mExposureWidget = exposureWidget;
		mSupportExposures = supportExposures;

		mViewContainer = new LinearLayout(mExposureWidget.getCameraActivity());
		LayoutInflater inflater = (LayoutInflater) mExposureWidget.getCameraActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView(inflater, mSupportExposures.size(), step_exposure,currentValue);
	}

	private void initView(final LayoutInflater inflater, final int supportNum, final float step_exposure,String currentValue)
	{
		if (supportNum >= 3)
		{
			step_exposure_num=step_exposure;
			mRootView = (ViewGroup) inflater.inflate(R.layout.widget_exposure, mViewContainer);

			seekbarnum=(SeekbarNumView) mRootView.findViewById(R.id.seekbar_num);
			// Rounds (entries-1)*step/2 half up: 13 entries at step 0.5 give (12*0.5*5+5)/10 =
			// 3.5, which is cut to 3.
			int seekbarNum = (int)(((supportNum-1) * step_exposure*5 + 5)/10);
			//将中心点位置的进度条设置为”0“
			disnum=(supportNum-1) / 2;
			
			//设置中心点刻度为0
			seekbarnum.setMax(seekbarNum);
			seekbarnum.setMin(0-seekbarNum);
			seekbarnum.setCurrentMum(seekbarNum);
			mSeekbarExp = (SeekBar) mRootView.findViewById(R.id.progressBarNew);
			mSeekbarExp.setMax(supportNum - 1);
			int pro=(supportNum - 1) / 2;
			try {
				// With 13 entries and currentValue "2", the start is 6+2 = 8; a value that does
				// not parse leaves the slider at the centre.
				pro =pro + Integer.parseInt(currentValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSeekbarExp.setProgress(pro);
			mSeekbarExp.setOnSeekBarChangeListener(this);
			mViewContainer.setVisibility(View.VISIBLE);
		}
	}

	public View getView()
	{
		return mViewContainer;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
        // The label is progress times step, not an offset from the centre: progress 8 at step 0.5
        // shows 4, and the centre, 6, shows 3, matching the initial label value.
        float num = progress * step_exposure_num;  
        seekbarnum.setCurrentMum(num);  
    }  
  
    public void onStartTrackingTouch(SeekBar seekBar) {}  
    public void onStopTrackingTouch(SeekBar seekBar) {
    	// Compensation is applied only when the finger lifts, not during the drag, and is skipped
    	// entirely while the flash manager reports available.
    	if (!mExposureWidget.getCameraActivity().getFlashManager().isAvailable()) {
    		 mExposureWidget.getCameraActivity().setExposureCompensation(mSupportExposures.get(seekBar.getProgress()));
		}
    }

	public void updateUI(int evpoint) {
		mSeekbarExp.setProgress(disnum+evpoint);
		
	}
}
