/*
 * Dialog that shows the charge-failure message with a single confirm button that dismisses it, its
 * cancel button hidden. Its content can be rotated to match the device orientation, either
 * animated through rotation or at once through setRotation.
 */
package com.zalverex.asuszenflash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlashExceptionDialog extends Dialog {
	private RelativeLayout mLayout;
	public FlashExceptionDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sure);
		// set popup dialog width & height
        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Width and height both come from the display width, giving a square. For example, a
        // 1080-pixel-wide display gives a 980 x 980 window.
        w.setLayout(point.x - 100, point.x - 100);
        // The transparent window background lets the layout's own background show at the edges.
        w.setBackgroundDrawableResource(android.R.color.transparent);
        findViews();
	}
	
	private void findViews() { 
		Button sure = (Button) findViewById(R.id.sure);      
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		TextView description = (TextView) findViewById(R.id.description);
		description.setText(R.string.charge_fail);
		mLayout = (RelativeLayout) findViewById(R.id.dialog_tip);
		sure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlashExceptionDialog.this.dismiss();
			}
		});
		
	}
	
	/**
	 * Animates over 200 ms with deceleration. This does nothing until onCreate has run, because
	 * mLayout is found there; setRotation below has the same precondition but applies the angle at
	 * once.
	 */
	public void rotation(int rotation) {  
        if (mLayout != null) 
        	mLayout.animate().rotation(rotation).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
    }
	
	public void setRotation(int mOrientationCompensation) { 
        if (mLayout != null) 
        	mLayout.setRotation(mOrientationCompensation);
    } 
}
