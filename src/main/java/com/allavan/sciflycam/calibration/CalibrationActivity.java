/*
 * An empty Activity subclass with only the platform's default behaviour.
 */
package com.allavan.sciflycam.calibration;

import android.app.Activity;

public class CalibrationActivity extends Activity {
}
