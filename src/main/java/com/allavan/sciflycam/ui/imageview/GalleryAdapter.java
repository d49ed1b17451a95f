/*
 * Supplies a Gallery with one ImageView per image path, each sized to fit inside a configurable
 * maximum box. Paths become ImageItem records that cache the original and resized dimensions.
 * getView first computes those sizes with doneItemInfo, then shows a dark-gray placeholder of the
 * resized size and asks NativeImageLoader for the bitmap. A bitmap returned at once is shown
 * directly; otherwise the loader callback sets it later on the same view.
 */
package com.allavan.sciflycam.ui.imageview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.allavan.sciflycam.ui.imageview.util.ImageItem;
import com.allavan.sciflycam.ui.imageview.util.PhotoInfo;
import com.allavan.sciflycam.ui.imageview.util.ThumbnailFactory;
import com.allavan.sciflycam.utils.NativeImageLoader;
import com.allavan.sciflycam.utils.NativeImageLoader.NativeImageCallBack;

import java.util.LinkedList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	protected static final String TAG = "GalleryAdapter";

	/**
	 * Items keep the order they were added in, and a Gallery position indexes straight into this
	 * list.
	 */
	private LinkedList<ImageItem> mItems = new LinkedList<ImageItem>();
	private int mMaxWidth = 100;
	private int mMaxHeight = 100;
	/**
	 * A single Point is reused for every load request and overwritten just before each
	 * loadNativeImage call.
	 */
	private Point mPoint = new Point(0, 0);

	public void setMaxSize(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	/**
	 * Replaces all items and then refreshes the Gallery; addImageLists alone does not notify.
	 */
	public void setImageLists(List<String> lists) {
		mItems.clear();
		addImageLists(lists);
		notifyDataSetChanged();
	}

	public void addImageLists(List<String> lists) {
		// A null list throws NullPointerException here.
		for (int i = 0; i < lists.size(); i++) {
			addImagePath(lists.get(i));
		}
	}

	public void addImagePath(String path) {
		ImageItem item = new ImageItem();
		item.mImageFliePath = path;
		mItems.add(item);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizes must be computed first, because the placeholder, the layout params and the load
		// request all read the resized width and height.
		doneItemInfo(position);
		ImageItem item = mItems.get(position);
		// A new ImageView is built on every call and carries its position as its id.
		final ImageView imageView = new ImageView(parent.getContext());
		imageView.setId(position);
		RectDrawable placeholder = new RectDrawable(item.mResizedImageWidth,
				item.mResizedImageHeight, Color.DKGRAY, null, Color.BLACK);
		imageView.setImageDrawable(placeholder);
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				item.mResizedImageWidth, item.mResizedImageHeight);
		imageView.setLayoutParams(layoutParams);
		mPoint.set(item.mResizedImageWidth, item.mResizedImageHeight);
		// The loader may return a bitmap right away or deliver one later through the callback;
		// both paths set it on this imageView.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				item.mImageFliePath, mPoint,
				new NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						if (bitmap != null && imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		}
		return imageView;
	}

	private void doneItemInfo(int position) {
		ImageItem item = mItems.get(position);
		doneItemInfo(item);
	}

	private void doneItemInfo(ImageItem item) {
		// A zero width or height means the file has not been measured yet, so the file is read
		// once and the result is cached on the item.
		if (item.mImageWidth == 0 || item.mImageHeight == 0) {
			PhotoInfo tmp = ThumbnailFactory
					.getPhotoInfo(item.mImageFliePath);
			item.mImageWidth = tmp.mWidth;
			item.mImageHeight = tmp.mHeight;
		}

		// Resizing runs on every call, so a later setMaxSize applies to views built after it.
		PhotoInfo showInfo = new PhotoInfo();
		showInfo.mWidth = item.mImageWidth;
		showInfo.mHeight = item.mImageHeight;
		ThumbnailFactory.resizeInfo(showInfo, mMaxWidth, mMaxHeight);
		item.mResizedImageWidth = showInfo.mResizedWidth;
		item.mResizedImageHeight = showInfo.mResizedHeight;
	}

	/**
	 * Does nothing.
	 */
	public void destory() {

	}

}
