/*
 * Turns x, y and z sensor values into one of four screen orientations and reports each change to a
 * listener. The angle of the x, y vector is divided into eight sectors of PI/4, numbered 0 to 7.
 * Only even sectors count, and readings with z at or beyond plus or minus 8 are ignored.
 * getRotationByOrientation converts an orientation code to degrees.
 */
package com.allavan.sciflycam.ui.imageview.detector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ScreenOrientationDetector implements SensorEventListener {

	public static final int RIGHT_SIDE_UPWARDS = 0;
	public static final int UP_SIDE_UPWARDS = 2;
	public static final int LEFT_SIDE_UPWARDS = 4;
	public static final int DOWN_SIDE_UPWARDS = 6;
	/**
	 * -1 means unknown, and getOrientation only returns 0 to 7, so with the one-argument
	 * constructor the first accepted reading always notifies.
	 */
	private int mOrientation = -1;
	private OnScreenOrientationChangeListener mListener = null;

	public ScreenOrientationDetector(
			OnScreenOrientationChangeListener orientationChangeListener) {
		mListener = orientationChangeListener;
	}

	public ScreenOrientationDetector(
			OnScreenOrientationChangeListener orientationChangeListener,
			int orientation) {
		mListener = orientationChangeListener;
		mOrientation = orientation;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The DATA_X, DATA_Y and DATA_Z constants select value indexes 0, 1 and 2.
		float y = event.values[SensorManager.DATA_Y];
		float x = event.values[SensorManager.DATA_X];
		float z = event.values[SensorManager.DATA_Z];
		double angle = getAngle(x, y);
		int orientation = getOrientation(angle);
		// ignore a device lying flat and the diagonal sectors
		if (!(z >= 8 || z <= -8) && orientation != mOrientation
				&& orientation != 1 && orientation != 3 && orientation != 5
				&& orientation != 7) {
			mOrientation = orientation;
			if (null != mListener) {
				mListener.onScreenOrientationChange(mOrientation);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public static double doAngle(double angle) {
		// Normalizes into the range 0 to 2*PI; for example, -PI/2 becomes 3*PI/2.
		return (angle + (Math.PI * 2)) % (Math.PI * 2);
	}

	// splits the circle into eight sectors of PI/4, centred on the axes
	public static int getOrientation(double angle) {
		double offset = Math.PI / 8;
		double doAdd = (doAngle(angle) + offset) % (Math.PI * 2);
		// With angle PI/2, doAdd is 5*PI/8, and dividing by PI/4 gives 2.5, which truncates to 2
		// (UP_SIDE_UPWARDS); angle 0 gives 0.5, which truncates to 0 (RIGHT_SIDE_UPWARDS).
		int retVal = (int) (doAdd / (offset * 2));
		return retVal;
	}

	/**
	 * Works like atan2(y, x) but returns values from -PI/2 to 3*PI/2; for example, x=-1 and y=0
	 * give PI, and x=0 with y=0 gives PI/2.
	 */
	public static double getAngle(float x, float y) {
		double angle = 0;
		if (x > 0) {
			angle = Math.atan(y / x);
		} else if (x < 0) {
			angle = Math.PI + Math.atan(y / x);
		} else {
			if (y >= 0) {
				angle = Math.PI / 2;
			} else {
				angle = -Math.PI / 2;
			}
		}
		return angle;
	}

	public static float getRotationByOrientation(int orientation) {
		float retVal = 0;
		switch (orientation) {
		case UP_SIDE_UPWARDS:
			retVal = 0;
			break;
		case DOWN_SIDE_UPWARDS:
			retVal = 180;
			break;
		case LEFT_SIDE_UPWARDS:
			retVal = 270;
			break;
		case RIGHT_SIDE_UPWARDS:
			retVal = 90;
			break;

		// Odd sector codes and any unknown code give a rotation of 0.
		default:
			break;
		}

		return retVal;
	}
}
