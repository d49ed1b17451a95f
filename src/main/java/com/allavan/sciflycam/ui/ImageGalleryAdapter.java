/*
 * Supplies a fixed array of bitmaps to an AdapterView as 200x200 tiles, each showing a
 * center-square crop of its image. One position is marked with a focus background. The selected
 * index lives in a single field that setSelection writes and getSelectPosition and getView read,
 * so a new selection appears only when views are built again.
 */
package com.allavan.sciflycam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.allavan.sciflycam.utils.ImageTools;
import com.zalverex.asuszenflash.R;

public class ImageGalleryAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;

    private Bitmap images[];

    /**
     * Index of the highlighted tile. It starts at 0, so the first image is marked until
     * setSelection is called, and nothing checks it against the array length.
     */
    private int clickTemp = 0;

    /**
     * Initialization of the adapter.
     * 
     * @param context the context to initialization
     */
    public ImageGalleryAdapter(Context context, Bitmap[] resizenImages) {
        this.context = context;
        this.images = resizenImages;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelection(int c) {
        clickTemp = c;
    }

    /**
     * get the select position.
     * 
     * @return the selected position
     */
    public int getSelectPosition() {
        return clickTemp;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return images.length;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return images[position];
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0L;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressLint("ViewHolder")
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new view is inflated on each call and the supplied convertView is never reused, so
        // scrolling creates fresh views and fresh cropped bitmaps.
        ImageView imageView = (ImageView)inflater.inflate(R.layout.image_edit_item, null);
        imageView.setBackgroundColor(Color.WHITE);
        // A recycled bitmap is skipped, leaving the tile without an image rather than trying to
        // crop it.
        if (!images[position].isRecycled()) {
            imageView.setImageBitmap(ImageTools.centerSquareScaleBitmap(images[position]));
        }
        imageView.setScaleType(ScaleType.FIT_XY);
        // The size is in raw pixels; FIT_XY stretches the square crop to fill it exactly.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        if (clickTemp == position) {
            imageView.setBackgroundResource(R.drawable.image_select_focus);
        } else {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        return imageView;
    }

}
