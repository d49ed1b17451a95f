/*
 * A PagerAdapter that builds one TouchImageView page per image path, using the same sizing and
 * loading steps as the gallery adapter. Each page takes its position as its view id, so click and
 * scale-too-small events on a page can be reported by position. The adapter registers itself on
 * every page and forwards these events to optional listeners. setMaxSize should precede page
 * creation, because sizes are recomputed each time a page is instantiated.
 */
package com.allavan.sciflycam.ui.imageview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;

import com.allavan.sciflycam.ui.imageview.util.ImageItem;
import com.allavan.sciflycam.ui.imageview.util.PhotoInfo;
import com.allavan.sciflycam.ui.imageview.util.ThumbnailFactory;
import com.allavan.sciflycam.ui.imageview.view.TouchImageView;
import com.allavan.sciflycam.ui.imageview.view.TouchImageView.OnScaleTooSmallLinstener;
import com.allavan.sciflycam.utils.NativeImageLoader;
import com.allavan.sciflycam.utils.NativeImageLoader.NativeImageCallBack;

import java.util.LinkedList;
import java.util.List;

public class TouchImageViewAdapter extends PagerAdapter implements
		OnClickListener, OnScaleTooSmallLinstener {

	protected static final String TAG = "TouchImageViewAdapter";
	/**
	 * Items keep the order they were added in, and a page position indexes straight into this
	 * list.
	 */
	private LinkedList<ImageItem> mItems = new LinkedList<ImageItem>();
	private OnItemClickListener mOnItemClickListener = null;
	private OnItemScaleTooSmallListener mOnItemScaleTooSmallListener = null;
	private int mMaxWidth = 100;
	private int mMaxHeight = 100;
	/**
	 * A single Point is reused for every load request and overwritten just before each call.
	 */
	private Point mPoint = new Point(0, 0);

	public void setMaxSize(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	public void setImageLists(List<String> lists) {
		mItems.clear();
		addImageLists(lists);
		notifyDataSetChanged();
	}

	public void addImageLists(List<String> lists) {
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
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page after notifyDataSetChanged,
		// so setImageLists also refreshes pages already on screen.
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// Sizes must be computed before the placeholder and the load request read them.
		doneItemInfo(position);
		ImageItem item = mItems.get(position);
		final TouchImageView imageView = new TouchImageView(
				container.getContext());
		// The id stores the position; onClick and onScaleTooSmall read it back as the item
		// position.
		imageView.setId(position);
		RectDrawable placeholder = new RectDrawable(item.mResizedImageWidth,
				item.mResizedImageHeight, Color.DKGRAY, null, Color.BLACK);
		imageView.setImageDrawable(placeholder);
		mPoint.set(item.mResizedImageWidth, item.mResizedImageHeight);
		// The loader may return a bitmap right away or deliver one later through the callback;
		// both paths set it on this page.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				item.mImageFliePath, mPoint, new NativeImageCallBack() {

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

		// Both -1 arguments equal MATCH_PARENT, so the page fills the container while the
		// placeholder keeps the resized size.
		container.addView(imageView, -1, -1);
		imageView.setOnClickListener(this);
		// The adapter itself receives the too-small callback, with 1.0f as the scale threshold.
		imageView.setOnScaleTooSmallLinstener(this, 1.0f);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem returned; this works because that view is also the
		// key object, as isViewFromObject checks.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private void doneItemInfo(int position) {
		ImageItem item = mItems.get(position);
		doneItemInfo(item);
	}

	private void doneItemInfo(ImageItem item) {
		// A zero width or height means the file has not been measured yet, so the file is read
		// once and the result is cached.
		if (item.mImageWidth == 0 || item.mImageHeight == 0) {
			PhotoInfo tmp = ThumbnailFactory.getPhotoInfo(item.mImageFliePath);
			item.mImageWidth = tmp.mWidth;
			item.mImageHeight = tmp.mHeight;
		}

		PhotoInfo showInfo = new PhotoInfo();
		showInfo.mWidth = item.mImageWidth;
		showInfo.mHeight = item.mImageHeight;
		ThumbnailFactory.resizeInfo(showInfo, mMaxWidth, mMaxHeight);
		item.mResizedImageWidth = showInfo.mResizedWidth;
		item.mResizedImageHeight = showInfo.mResizedHeight;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (null != mOnItemClickListener) {
			// The AdapterView argument is null, and the view id, which equals the page position,
			// is passed as both position and id.
			mOnItemClickListener.onItemClick(null, v, v.getId(), v.getId());
		}

	}

	/**
	 * Does nothing.
	 */
	public void destory() {
	}

	/**
	 * Receives the page position, taken from the view id, along with the scale reported by
	 * TouchImageView.
	 */
	public interface OnItemScaleTooSmallListener {
		boolean onItemScaleTooSmall(int id, float scale);
	}

	@Override
	public boolean onScaleTooSmall(View v, float scale) {
		// Returns false when no listener is set; otherwise it returns the listener's answer.
		boolean retVal = false;
		if (null != mOnItemScaleTooSmallListener) {
			retVal = mOnItemScaleTooSmallListener.onItemScaleTooSmall(
					v.getId(), scale);
		}
		return retVal;
	}

	public void setOnItemScaleTooSmallListener(
			OnItemScaleTooSmallListener OnScaleTooSmallListener) {
		mOnItemScaleTooSmallListener = OnScaleTooSmallListener;

	}

}
