/*
 * Routes the camera screen's button events to CameraActivity. Clicks are matched by view id to the
 * matching activity method, and each known button is then reported as a "main ui" event. A long
 * press on the flash button has its own handler. A touch on the photo button switches its
 * background between pressed and normal.
 */
package com.zalverex.asuszenflash;

import android.view.MotionEvent;
import android.view.View;

import com.allavan.sciflycam.ui.SeekCircle;

public class CameraListener implements View.OnClickListener,
		SeekCircle.OnSeekCircleChangeListener, View.OnLongClickListener, View.OnTouchListener {
	private CameraActivity mActivity;

	public CameraListener(CameraActivity cameraActivity) {
		mActivity = cameraActivity;
	}

	@Override
	public void onClick(View view) {
		String label = "";
		switch (view.getId()) {
		case R.id.btn_slide_Side:
			mActivity.clickSlideButton();
			label = "btn_slide_Side";
			break;
		case R.id.photo_button:
			mActivity.clickPhotoButton();
			label = "photo_button";
			break;
		case R.id.reverse_button:
			mActivity.clickReverseButton();
			label = "reverse_button";
			break;
		case R.id.setting_button:
			mActivity.clickSettingButton();
			label = "setting_button";
			break;
		case R.id.strobe_button:
			mActivity.clickFlashButton();
			label = "strobe_button";
			break;
		}

		// The label stays "" for an id not listed above, so only the five known buttons produce an
		// event.
		if(label.length() > 1){
			String category = "main ui";
			String action = "button click";
			mActivity.setupEvent(category, action, label);
		}
	}

	@Override
	public void onProgressChanged(SeekCircle seekCircle, int mProg,
			boolean isZoomGesture) {

	}

	@Override
	public void onStartTrackingTouch(SeekCircle seekCircle) {

	}

	@Override
	public void onStopTrackingTouch(SeekCircle seekCircle) {

	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.strobe_button:
			mActivity.LongclickFlashButton();
			break;
		}
		// Returning true consumes the long press, so no click follows it on the same button.
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.photo_button:
			// The background changes only when the activity reports that a picture exists;
			// otherwise the touch leaves it unchanged.
			boolean valid = mActivity.getPictureIsExit();
			if(valid){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mActivity.getHolder().getPhotobgButton().setBackgroundResource(R.drawable.btn_control_photo_bg_press);
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					mActivity.getHolder().getPhotobgButton().setBackgroundResource(R.drawable.btn_control_photo_bg_normal);
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the view go on handling the touch, so the photo button's onClick
		// still fires.
		return false;
	}
}
