/*
 * Holds a seek bar and a number strip that together choose a flash power between a start and an
 * end value. Power is scaled by ten into whole progress units, so the defaults 0.5 to 2.5 give MIN
 * 5, MAX 25 and a bar range of 20. Dragged progress is snapped to a multiple of the spacing,
 * copied to the number strip, and reported to the camera activity as power times ten. The range is
 * kept in static fields, so every instance and FlashPowerSeekbarNum's drawing read the same
 * values. setCameraActivity must run before any progress change, because the listener calls the
 * activity directly.
 */
package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

public class FlashPowerSeekbar extends FrameLayout {
	private ViewGroup mRootView;
	private SeekBar mSeekbarExp;
	private FlashPowerSeekbarNum seekbarnum;
	private CameraActivity mCameraActivity;
	
	public static float FLASH_POWER_NUMBER_END = 2.5f;		//闪光灯预览结束节点闪光灯强度
	public static float FLASH_POWER_NUMBER_START =0.5f;	//闪光灯预览开始节点闪光灯强度
	public static int SEEK_BAR_PROGRESS_CONVERT_RADIO = 5;  //在闪光灯开始到结束之间转化的进度条比率,为5表示每5个闪光灯间隔放大一个标尺数字
	public static final int FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO = 10; // 闪光灯预览节点到进度条的比率，
	
	/**
	 * The int cast truncates these derived values: 0.5*10 = 5, 2.5*10 = 25 and (2.5-0.5)*10 = 20.
	 * setISOChangeFlashPower recomputes all three together.
	 */
	public static int FLASH_SEEKBAR_NUMBER_MIN = (int)(FLASH_POWER_NUMBER_START*FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO);
	public static int FLASH_SEEKBAR_NUMBER_MAX = (int)(FLASH_POWER_NUMBER_END*FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO);
	public static int FLASH_SEEKBAR_NUMBER = (int)((FLASH_POWER_NUMBER_END-FLASH_POWER_NUMBER_START)*FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO);
	
    public static final String TAG = "FlashPowerSeekbar";
	public FlashPowerSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}
	
	public FlashPowerSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public FlashPowerSeekbar(Context context) {
		super(context);
		initialize();
	}
	
	/**
	 * Besides storing the activity, this reapplies the current static range, which resets the bar
	 * maximum and shows the full-range value on the number strip.
	 */
	public void setCameraActivity(CameraActivity mActivity)
	{
		mCameraActivity = mActivity;
		setISOChangeFlashPower(FLASH_POWER_NUMBER_START,FLASH_POWER_NUMBER_END,SEEK_BAR_PROGRESS_CONVERT_RADIO);
	}
	
	/**
	 * The bar starts at its maximum, and the listener is registered only after that, so the
	 * initial setProgress never reaches the activity.
	 */
	private void initialize() {
		Context context = getContext();
		if (context == null) {
			Log.e(TAG, "Null context when initializing widget");
			return;
		}
		
        mRootView = (ViewGroup) ((LayoutInflater) context.getSystemService( 
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                		R.layout.flash_power_seekbar, this);
        
        if (mRootView == null) {
            Log.e(TAG, "Error inflating the widget layout XML");
        } else {
	       // 获取SeekBar进度控制器对象         
            mSeekbarExp = (SeekBar) mRootView.findViewById(R.id.power_progressBarNew);   
            // 设置SeekBar进度控制器的最大值        
            mSeekbarExp.setMax(FLASH_SEEKBAR_NUMBER);         
            // 设置SeekBar进度控制器的当前值 
            mSeekbarExp.setProgress(FLASH_SEEKBAR_NUMBER);  
            // 注册SeekBar进度控制器拖动更新监听器          
            mSeekbarExp.setOnSeekBarChangeListener(new ChangeProgressListener());  
            
            seekbarnum = (FlashPowerSeekbarNum)mRootView.findViewById(R.id.power_seekbar_num);
            seekbarnum.setCurrentMum(FLASH_SEEKBAR_NUMBER);

        }

	}
	
	/** 
     * 进度条拖动更新监听器 
     * 实现接口OnSeekBarChangeListener   
     */  
    class ChangeProgressListener implements SeekBar.OnSeekBarChangeListener {        
       @Override        
       public void onStopTrackingTouch(SeekBar seekBar) {        
      }         
      @Override        
      public void onStartTrackingTouch(SeekBar seekBar) {         
     }   

       /** 
        * 数值更新回调接口 
        */  
       @Override        
       public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
       {
    	   // Snaps with a fixed remainder threshold of 2. With spacing 5, progress 13 has
    	   // remainder 3 and becomes 15, while 12 has remainder 2 and becomes 10.
    	   int tempnum = progress % SEEK_BAR_PROGRESS_CONVERT_RADIO;
    	   int num = 0 ;
           if(tempnum > 2)
           {
        	   num = progress-tempnum+SEEK_BAR_PROGRESS_CONVERT_RADIO;
           }
           else
           {
        	   num = progress-tempnum;
           }

           seekbarnum.setCurrentMum(num); 
           // Writing the snapped value back moves the thumb onto the mark. If it differs, the bar
           // calls this method again with a value that is already a multiple, which snaps to
           // itself.
           mSeekbarExp.setProgress(num);
           
           // Converts back to power times ten for the activity: progress 15 plus MIN 5 gives 20,
           // meaning 2.0.
           int  Currentnum = num+FLASH_SEEKBAR_NUMBER_MIN;
          mCameraActivity.SeekCircleChange(Currentnum);
       }   
    } 
    
    /**
     * Replaces the shared range for all instances, and power_Spacing becomes the snap and label
     * spacing. The bar maximum is updated but its progress is not, and the strip is set to the
     * full range.
     */
    public void setISOChangeFlashPower(float power_start,float power_end,int power_Spacing) 
    {
    	FlashPowerSeekbar.FLASH_POWER_NUMBER_END = power_end;
    	FlashPowerSeekbar.FLASH_POWER_NUMBER_START = power_start;
    	FlashPowerSeekbar.SEEK_BAR_PROGRESS_CONVERT_RADIO = power_Spacing;
    	FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER_MIN = (int)(power_start*FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO);
    	FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER_MAX = (int)(power_end*FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO);
    	FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER  =(int)((power_end - power_start)*FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO);
		mSeekbarExp.setMax(FLASH_SEEKBAR_NUMBER);
		seekbarnum.setCurrentMum(FLASH_SEEKBAR_NUMBER);
    }
    
    /**
     * Takes a value in the units reported to the activity, removes the MIN offset and caps it at
     * the range: with the defaults, 30 gives 25, which is capped to 20. A changed setProgress also
     * runs the listener, which snaps the value and reports it.
     */
    public void setProgressNum(int mCurrentNum)
    {
       int  num = mCurrentNum - FLASH_SEEKBAR_NUMBER_MIN;
       if(num > FLASH_SEEKBAR_NUMBER)
       {
    	   num = FLASH_SEEKBAR_NUMBER;
       }
       mSeekbarExp.setProgress(num);
       seekbarnum.setCurrentMum(num); 
       
    }
    
    /**
     * Consuming every touch that reaches the frame stops it from passing to views behind; the seek
     * bar child still gets its own touches first.
     */
    public boolean onTouchEvent(MotionEvent event) 
    {
    	return true;
    }
}
