/*
 * Callback interface that reports a selected item by its position.
 */
package com.allavan.sciflycam.ui.imageview;

public interface OnItemSelectedListener {
	void onItemSelected(int position);
}
