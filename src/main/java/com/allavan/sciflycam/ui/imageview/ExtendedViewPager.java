package com.allavan.sciflycam.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.allavan.sciflycam.ui.imageview.view.TouchImageView;
import com.allavan.sciflycam.ui.imageview.view.ViewPager;

/**
 * The pager of full pictures: a zoomed picture is moved before the page.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// A picture that can still pan takes the drag, and the page turns only at the
			// picture's edge. dx is the finger's move, which is the opposite of a scroll
			// direction, hence -dx.
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
