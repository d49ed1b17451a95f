package com.allavan.sciflycam.ui.imageview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * support-v4's ViewPager, whose scroll can be ended from outside.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	private static final String TAG = "ViewPager";

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ends a running page scroll at the page where it was going.
	 */
	public void completeScroll() {
		try {
			// completeScroll is private in the support ViewPager, so reflection is used. If the
			// call fails, a warning is logged and the scroll goes on.
			Method method = android.support.v4.view.ViewPager.class
					.getDeclaredMethod("completeScroll");
			method.setAccessible(true);
			method.invoke(this);
		} catch (Exception e) {
			Log.w(TAG, "completeScroll", e);
		}
	}

	public interface OnPageChangeListener extends
			android.support.v4.view.ViewPager.OnPageChangeListener {
	}
}
