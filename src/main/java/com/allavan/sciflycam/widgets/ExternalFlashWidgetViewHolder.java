/*
 * Drives the external flash timing slider through a SeekBar, an ExternalFalshSeekbarView label and
 * plus/minus buttons, which all share externalFlashNum as the current list index. Setup restores
 * the saved value from CameraPreference and turns it into an index by adding the centre offset.
 * Every progress change, whether from a drag, a tap or the repeat handler, sends the entry text to
 * the camera activity and saves it. A tap steps once; a long press starts a Handler loop that
 * steps every 50 ms until the touch listener sees the finger lift.
 */
package com.allavan.sciflycam.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.allavan.sciflycam.base.CameraPreference;
import com.zalverex.asuszenflash.R;

import java.util.List;

public class ExternalFlashWidgetViewHolder implements SeekBar.OnSeekBarChangeListener
{
	private ExternalFlashWidget mExternalFlashWidget;
	private ViewGroup mRootView;
	private List<String> mSupportExternalFlash;
	private LinearLayout mViewContainer;
	private ImageButton mImageButtonMin,mImageButtonAdd;

	private ExternalFalshSeekbarView seekbarnum;
	private SeekBar mSeekbarExp;
	private int externalFlashNum;

	public ExternalFlashWidgetViewHolder(final ExternalFlashWidget ExternalFlashWidget, final List<String> supportExternalFlash,String currentValue)
	{
		mExternalFlashWidget = ExternalFlashWidget;
		mSupportExternalFlash = supportExternalFlash;

		mViewContainer = new LinearLayout(mExternalFlashWidget.getCameraActivity());
		LayoutInflater inflater = (LayoutInflater) mExternalFlashWidget.getCameraActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView(inflater, mSupportExternalFlash.size(),currentValue);
	}

	private void initView(final LayoutInflater inflater, final int supportNum,String currentValue)
	{
		if (supportNum >= 3)
		{
			mRootView = (ViewGroup) inflater.inflate(R.layout.widget_externalflash, mViewContainer);
			seekbarnum=(ExternalFalshSeekbarView) mRootView.findViewById(R.id.externalflash_seekbar_num);
			//将中心点位置的进度条设置为”0“
			int seekbarNum = (supportNum-1) / 2;
			//设置中心点刻度为0
			seekbarnum.setMax(seekbarNum);
			seekbarnum.setMin(0-seekbarNum);
			
			// The saved value is the entry text, such as "-5". With 61 entries the centre is 30,
			// so "-5" becomes index 25, and a missing value falls back to "0", which is index 30.
			String curNum=CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getExternalFlashWidgeKey(), Integer.toString(0));
			int num = Integer.parseInt(curNum);
			num=num+seekbarNum;
			seekbarnum.setCurrentMum(num);
			
			ButtonClickListener listener=new ButtonClickListener();
			ButtonOnLongClickListener LongClickListener=new ButtonOnLongClickListener();
			ButtonTouchListener touchListener=new ButtonTouchListener();
			mImageButtonAdd=(ImageButton) mRootView.findViewById(R.id.externalflash_btn_add);
			mImageButtonMin=(ImageButton) mRootView.findViewById(R.id.externalflash_btn_min);
			mImageButtonAdd.setOnClickListener(listener);
			mImageButtonAdd.setOnLongClickListener(LongClickListener);
			mImageButtonAdd.setOnTouchListener(touchListener);
			mImageButtonMin.setOnClickListener(listener);
			mImageButtonMin.setOnLongClickListener(LongClickListener);
			mImageButtonMin.setOnTouchListener(touchListener);
			
			externalFlashNum = num ;
			mSeekbarExp = (SeekBar) mRootView.findViewById(R.id.externalflash_progressBarNew);
			mSeekbarExp.setMax(supportNum - 1);
			int pro=(supportNum - 1) / 2;
			try {
				pro =pro + Integer.parseInt(currentValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Progress is set before the listener is attached, so restoring the saved value
			// neither resends nor resaves it.
			mSeekbarExp.setProgress(num);
			mSeekbarExp.setOnSeekBarChangeListener(this);
			mViewContainer.setVisibility(View.VISIBLE);
		}
	}

	public View getView()
	{
		return mViewContainer;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
        // Keeps the shared index in step with drags, so later button presses start from the
        // slider's current position.
        externalFlashNum = progress;
        seekbarnum.setCurrentMum(progress); 
        // For example, progress 35 sends and stores "5"; this happens on every step, not only when
        // the finger lifts.
        mExternalFlashWidget.getCameraActivity().setExternalFlashCompensation(mSupportExternalFlash.get(seekBar.getProgress()));
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getExternalFlashWidgeKey(), mSupportExternalFlash.get(seekBar.getProgress()));
    }  
  
    public void onStartTrackingTouch(SeekBar seekBar) {}  
    public void onStopTrackingTouch(SeekBar seekBar) {
    	
    }
    
    
    /**
     * Set by the touch listener on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; the
     * handler below keeps repeating only while it is true. The handler is built with the
     * no-argument constructor, so it runs on the Looper of the thread that constructs this holder.
     */
    private boolean isTouch=false;
    // Repeats the step every 50 ms while the button stays pressed
    private Handler mhandler = new Handler(){

    	// Message 0 steps up and 1 steps down, clamped to 0..size-1. The step is applied before
    	// the isTouch check, so the first message handled after release still moves
    	// externalFlashNum once, but it updates no views and ends the loop.
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case 0:
    			externalFlashNum = externalFlashNum+1;
    			if (externalFlashNum>mSupportExternalFlash.size()-1) {
    				externalFlashNum = mSupportExternalFlash.size()-1;
    			}
    			break;
    		case 1:
    			externalFlashNum =externalFlashNum -1;
    			if (externalFlashNum<0) {
    				externalFlashNum = 0;
    			}
    			break;
    			
    		default:
    			break;
    		}
			if(isTouch){
				seekbarnum.setCurrentMum(externalFlashNum);
    			// setProgress fires onProgressChanged when the value changes, and that callback
    			// applies and saves the new value.
    			mSeekbarExp.setProgress(externalFlashNum);
    			mhandler.sendEmptyMessageDelayed(msg.what, 50);
    		}
    	};
    };
    class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.externalflash_btn_min:
				externalFlashNum =externalFlashNum -1;
				if(externalFlashNum <0){
					externalFlashNum =0;
				}
				break;
			case R.id.externalflash_btn_add:
				externalFlashNum =  externalFlashNum+1;
				if (externalFlashNum>mSupportExternalFlash.size()-1) {
					externalFlashNum = mSupportExternalFlash.size()-1;
				}
				break;
			}
			// Pushing the index to the SeekBar lets onProgressChanged apply and save it; at a
			// clamped end the progress does not change, so nothing is sent.
			seekbarnum.setCurrentMum(externalFlashNum);
			mSeekbarExp.setProgress(externalFlashNum);
		}
	}
    class ButtonOnLongClickListener implements View.OnLongClickListener
    {
    	
    	@Override
    	public boolean onLongClick(View v) {
    		switch (v.getId())
    		{
    		case R.id.externalflash_btn_min:
    			// The first step runs later, when the handler processes the message, so the views
    			// updated below still show the value from before that step.
    			mhandler.sendEmptyMessage(1);
    			break;
    		case R.id.externalflash_btn_add:
    			mhandler.sendEmptyMessage(0);
    			break;
    		}
    		seekbarnum.setCurrentMum(externalFlashNum);
    		mSeekbarExp.setProgress(externalFlashNum);
    		// Returning true consumes the long press, so the click listener does not also step
    		// once.
    		return true;
    	}
    	
    }
    
    
    class ButtonTouchListener implements View.OnTouchListener
    {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		
    		if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
    			isTouch=false;
    		}else if (event.getAction()==MotionEvent.ACTION_DOWN) {
    			isTouch=true;
    		}
    		// Returning false leaves click and long-click handling to the button; this listener
    		// only records whether a finger is down.
    		return false;
    	}
    }
    
}
