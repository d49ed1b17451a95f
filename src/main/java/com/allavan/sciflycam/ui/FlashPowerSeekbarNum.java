/*
 * Draws the power labels above the flash seek bar: the start and end values, a label at each
 * multiple of the spacing, and the current value in a highlight color moved to its position. All
 * range values come from FlashPowerSeekbar's static fields, so setISOChangeFlashPower changes what
 * the next draw shows. The current value arrives through setCurrentMum in progress units, from 0
 * to the bar range, and each call triggers a redraw. Text size scales with the view width.
 */
package com.allavan.sciflycam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalverex.asuszenflash.R;

import java.text.DecimalFormat;

@SuppressLint("DrawAllocation")
public class FlashPowerSeekbarNum extends View 
{

	private Paint mPaint;

	private int mInactiveColor;
	private int mColor2;
	/**
	 * Holds the current value in progress units, not power; onDraw adds the start power back.
	 */
	private float mSeekbarCurrent = 3;
	private int mSeekbarChang = 3;

	private Rect mTextRect;
	private int mWidth;
	
    private float rate = 1.0f;
	/**
	 * Pixels per dp, used for the 15dp side margins and the small label shifts.
	 */
	private final float dpSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
            getResources().getDisplayMetrics());
	
	public FlashPowerSeekbarNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextRect = new Rect();
		init();
	};

	public FlashPowerSeekbarNum(Context context) {
		super(context);
		mTextRect = new Rect();
		init();
	};

	public FlashPowerSeekbarNum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextRect = new Rect();
		init();
	};

	public void init() {

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mColor2 = getResources().getColor(R.color.asus_color);
		mInactiveColor = Color.parseColor("#ffffff");
		mPaint.setColor(mInactiveColor);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getWidth here still returns the previous layout's width; onSizeChanged also sets mWidth
		// during layout, before drawing.
		mWidth = getWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        // Scales text against a 320-pixel reference: a 640-pixel wide view gives rate 2 and
        // 36-pixel labels.
        rate = (float)w / 320.0f;
        super.onSizeChanged(w, h, oldw, oldh);
    }
	@Override
	protected void onDraw(Canvas canvas) {

		float seekbar_width = mWidth-30*dpSize;  //seekbar 距离控件边界两侧距离15*dpSize;
		float seekbar_leftWidth =15*dpSize;  //seekbar 距离控件边界左侧的距离15*dpSize;
		float Text_size = 18*rate;
		Rect mSizeRect;

		mSizeRect = new Rect();
		
		mPaint.getTextBounds("0", 0, 1, mSizeRect);
		mPaint.setColor(mInactiveColor);
		mPaint.setTextSize(Text_size);
		// The bounds of "1.0" at the final text size give the label width used to center each
		// label on its tick.
		mPaint.getTextBounds("1.0", 0, 3, mTextRect);
		
		// Walks every progress step. With the defaults (range 20, spacing 5), labels are drawn at
		// i = 0, 5, 10, 15 and 20.
		for (int i = 0; i <= FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER; i++) {
			canvas.save();
			
			// Turns step i back into power: i = 10 gives (5 + 10) / 10 = 1.5.
			float seekNum = (float)(FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER_MIN+i)/FlashPowerSeekbar.FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO;
			String mSeekNum = seekNum+"";
			
			mPaint.setTextSize(Text_size);
			if(i == FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER)
			{
				 // Shifts the end label a further quarter of a label width to the left.
				 canvas.drawText(convertNumFormat(FlashPowerSeekbar.FLASH_POWER_NUMBER_END), seekbar_width + seekbar_leftWidth -  (mTextRect.width() / 2)-mTextRect.width()/4, Text_size, mPaint);
			}
			else if(i == 0)
			{
				canvas.drawText(convertNumFormat(FlashPowerSeekbar.FLASH_POWER_NUMBER_START), i + seekbar_leftWidth -  (mTextRect.width() / 2), Text_size, mPaint);
				
			}
			else if(i%FlashPowerSeekbar.SEEK_BAR_PROGRESS_CONVERT_RADIO == 0)
			{
				// Inner labels sit at i/range of the track width and are nudged left by half a dp
				// per whole spacing multiple: i = 10 with spacing 5 gives 2 * 0.5dp = 1dp.
				float widthI = i/FlashPowerSeekbar.SEEK_BAR_PROGRESS_CONVERT_RADIO;
				widthI =(float) (widthI*0.5*dpSize);
				float seekbar_position = (i*seekbar_width)/FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER;
				canvas.drawText(convertNumFormat(seekNum), (seekbar_position) + seekbar_leftWidth  - ( mTextRect.width()/2)-widthI,Text_size, mPaint);
			}
			canvas.restore();
		}

		canvas.save();
		mPaint.setColor(mColor2);
		mPaint.setTextSize(Text_size);
		int mSeekbarCurrentNum = (int)mSeekbarCurrent;
		float powerOffset = mSeekbarCurrent/FlashPowerSeekbar.FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO;
		// The highlighted label snaps down to the previous spacing multiple: 13 has remainder 3,
		// so powerOffset becomes 10 / 10 = 1.0 and the power becomes 1.0 + 0.5 = 1.5.
		int tempnum = mSeekbarCurrentNum%FlashPowerSeekbar.SEEK_BAR_PROGRESS_CONVERT_RADIO;
        if(tempnum != 0)
        {
        	powerOffset = (float)(mSeekbarCurrentNum-tempnum)/FlashPowerSeekbar.FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO;
        }
		float power = powerOffset+FlashPowerSeekbar.FLASH_POWER_NUMBER_START;
		
		DecimalFormat df = new DecimalFormat("##0.0");
		String CurNum = df.format(power);
		mPaint.setTextSize(Text_size);
		// Ends are drawn at the same spots as the fixed end labels, overlaying them in the
		// highlight color.
		if(power == FlashPowerSeekbar.FLASH_POWER_NUMBER_END)
		{
			 canvas.drawText(convertNumFormat(FlashPowerSeekbar.FLASH_POWER_NUMBER_END), seekbar_width + seekbar_leftWidth -  (mTextRect.width() / 2)-mTextRect.width()/4, Text_size, mPaint);
		}
		else if(power == FlashPowerSeekbar.FLASH_POWER_NUMBER_START)
		{
			canvas.drawText(convertNumFormat(FlashPowerSeekbar.FLASH_POWER_NUMBER_START), seekbar_leftWidth -  (mTextRect.width() / 2), Text_size, mPaint);
		}
		else
		{
			float widthI = mSeekbarCurrentNum/FlashPowerSeekbar.SEEK_BAR_PROGRESS_CONVERT_RADIO;
			widthI =(float) (widthI*0.5*dpSize);
			// Moves by the fraction of the track the offset covers: offset 1.0 with range 20 gives
			// 1.0 * 10 / 20, half the track. The restore below undoes the move.
			canvas.translate(((seekbar_width * powerOffset)*FlashPowerSeekbar.FLASH_POWER_NUMBER_AND_PROGRESS_CONVERT_RADIO)/FlashPowerSeekbar.FLASH_SEEKBAR_NUMBER, 0); // 调整文本显示位置 
			canvas.drawText(CurNum, ((float) (seekbar_leftWidth) - ( mTextRect.width() / 2)-widthI), Text_size, mPaint);
		}

		canvas.restore();

		super.onDraw(canvas);
	}
	
	/**
	 * Takes progress units, not power, and schedules a redraw.
	 */
	public void setCurrentMum(float Currentnum) {
		this.mSeekbarCurrent = Currentnum;
		invalidate();

	}

	private String convertNumFormat(float num) {
		DecimalFormat df = new DecimalFormat("##0.0");
		String CurNum = df.format(num);
		return CurNum;
	}
}
