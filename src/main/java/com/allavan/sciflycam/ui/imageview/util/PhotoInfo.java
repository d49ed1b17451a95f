/*
 * Holds a photo's original and resized width and height in pixels.
 */
package com.allavan.sciflycam.ui.imageview.util;

public class PhotoInfo {

	public int mWidth;
	public int mHeight;

	public int mResizedWidth;
	public int mResizedHeight;
}
