package com.allavan.sciflycam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * The picture just taken, faded in and out over the preview.
 */
public class ThumbnailFlinger extends ExternalFlash {

	public ThumbnailFlinger(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThumbnailFlinger(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Only sets the image. Any fading comes from the superclass.
	 */
	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
