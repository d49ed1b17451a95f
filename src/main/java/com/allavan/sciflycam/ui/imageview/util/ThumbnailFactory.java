package com.allavan.sciflycam.ui.imageview.util;

import android.graphics.BitmapFactory;

/**
 * Sizes of pictures on disk and of their thumbnails.
 */
public class ThumbnailFactory {

	/**
	 * reads the picture's size without decoding it; 0 x 0 when it can't be read.
	 */
	public static PhotoInfo getPhotoInfo(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled, and no bitmap is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		PhotoInfo info = new PhotoInfo();
		// outWidth is -1 when the file cannot be decoded. Clamping turns that into 0.
		info.mWidth = Math.max(options.outWidth, 0);
		info.mHeight = Math.max(options.outHeight, 0);
		return info;
	}

	/**
	 * fits the picture in maxWidth x maxHeight, keeping its shape; a picture
	 * of unknown size gets the whole box.
	 */
	public static void resizeInfo(PhotoInfo info, int maxWidth, int maxHeight) {
		if (info.mWidth <= 0 || info.mHeight <= 0) {
			info.mResizedWidth = maxWidth;
			info.mResizedHeight = maxHeight;
			return;
		}
		// Small pictures are scaled up too. For example, 4000x3000 in 800x800 gives scale 0.2 and
		// a size of 800x600.
		float scale = Math.min((float) maxWidth / info.mWidth,
				(float) maxHeight / info.mHeight);
		info.mResizedWidth = Math.round(info.mWidth * scale);
		info.mResizedHeight = Math.round(info.mHeight * scale);
	}
}
