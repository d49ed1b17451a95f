package com.allavan.sciflycam.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shutter: a black cloth whose hole closes before the picture is taken.
 */
public class ShutterBlackClothView extends BlackClothView {

	private ShutterBlackClothViewListener mListener;

	public ShutterBlackClothView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every end the cloth reports reaches the listener as onAnimatorClose.
		setCallBack(new CallBack() {

			@Override
			public void onEnd() {
				// With no listener set, the end of the animation goes unheard.
				if (mListener != null) {
					mListener.onAnimatorClose();
				}
			}
		});
	}

	public void setListener(ShutterBlackClothViewListener listener) {
		mListener = listener;
	}

	/**
	 * shrinks the hole to nothing; the listener hears onAnimatorClose then.
	 */
	public void closeSutterBlackCloth() {
		setScalRadiusMin();
	}

	public interface ShutterBlackClothViewListener {
		public void onAnimatorOpen();

		public void onAnimatorClose();
	}
}
