/*
 * Callback interface that receives an orientation code from ScreenOrientationDetector.
 */
package com.allavan.sciflycam.ui.imageview.detector;

public interface OnScreenOrientationChangeListener {
	void onScreenOrientationChange(int orientation);
}
