/*
 * Shows a list of picture paths in a swipeable, zoomable gallery with a position counter, a top
 * bar toggled by touch and a delete button. The host supplies the paths with setPicList and the
 * window size before the view is created. onResume then sizes and rotates the container for the
 * stored orientation and posts UPDATE_UI, which rebuilds the views and feeds the list to the
 * adapter. Deleting goes through a confirm dialog and the handler: the file is removed at once and
 * its path is queued so that removePicInfoFromMediaScanner can later drop its media store rows.
 * The host learns of exit through GalleryEventListener and receives the current, possibly
 * shortened, list.
 */
package com.zalverex.asuszenflash;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavan.sciflycam.setting.ExpertDialog;
import com.allavan.sciflycam.ui.MyImageView;
import com.allavan.sciflycam.ui.PicGallery;
import com.allavan.sciflycam.utils.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery of Picture.
 */
public class GalleryFragment extends Fragment implements
        PicGallery.onMyTouchEvent, AdapterView.OnItemClickListener {
    private static final String TAG = "ImageEditFragment";
    public static final int UPDATE_UI = 0;
    public static final int DELETE_PIC = 1;

    /**
     * Posted 100 ms after every setFragment call so the gallery recalibrates its position after
     * the container's layout parameters have changed.
     */
    public static final int POSITION_CAL = 3;
    private GalleryAdapter mAdapter;
    private TextView mTotal;
    private TextView mSelected;
    private ImageButton mDeleteBtn;
    private int mOrientation;
    private View mView;
    private PicGallery mGallery;
    /**
     * Position of the selected picture, or -1 before anything is selected. initView uses it to
     * restore the selection after rebuilding the views. It becomes -1 again when the last picture
     * is deleted.
     */
    private int mSelectIndex = -1;
    private int mWindowWidth = 0;
    private int mWindowHeight = 0;
    /**
     * setPicList stores the caller's list object itself, so deletePicture removes entries from
     * that same list.
     */
    private ArrayList<String> mPicList = new ArrayList<String>();
    private boolean mBMinState = false;
    /**
     * Target size handed to the image loader. Every item view's measure callback overwrites it, so
     * all items share the most recently measured size.
     */
    private Point mPoint = new Point(0, 0);
    private RelativeLayout mTopLayout;
    private LinearLayout mBackLayout;

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on ACTION_UP and returns false, so the touched view still handles the
            // event normally.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                case R.id.back_layout:
                    if (getActivity() instanceof GalleryEventListener) {
                        ((GalleryEventListener) getActivity())
                                .onExit(mPicList);
                    }

                    break;
                case R.id.delete_btn:
                    onTouchDeleteBtn();
                    break;
                default:
                    break;
                }

            }
            return false;
        }
    };

    public GalleryFragment() {
    }

    /**
     * Constructor of GalleryFragment.
     * @param width It is width of window
     * @param height It is height of window
     */
    public GalleryFragment(int width, int height) {
        mWindowWidth = width;
        mWindowHeight = height;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Retaining the instance keeps mPicList, mSelectIndex and the removal queue across
        // activity recreation.
        setRetainInstance(true);
        mView = inflater.inflate(R.layout.gallery, container, false);
        initView(mView);

        return mView;
    }

    private void initView(View view) {
        mGallery = (PicGallery) view.findViewById(R.id.pic_gallery);
        mGallery.setVerticalFadingEdgeEnabled(false);
        mGallery.setHorizontalFadingEdgeEnabled(false);
        mGallery.setDetector(new GestureDetector(
                getActivity(), new MySimpleGesture()));
        mGallery.setWindowHeight(mWindowHeight);
        mGallery.setWindowWidth(mWindowWidth);

        // Every call to initView creates a fresh adapter, which stays empty until updateUI passes
        // it the list.
        mAdapter = new GalleryAdapter(getActivity());
        mGallery.setAdapter(mAdapter);
        mGallery.setMyTouchEvent(this);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps mSelectIndex and the one-based counter in step with swiping: position 0
                // shows "1".
                mSelectIndex = position;
                mSelected.setText(String.valueOf(position + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the previous selection when the views are rebuilt, as updateUI does on each
        // resume.
        if (mSelectIndex != -1) {
            mGallery.setSelection(mSelectIndex);
        }

        mTotal = (TextView) view.findViewById(R.id.total_num);
        mSelected = (TextView) view.findViewById(R.id.current_index);
        mDeleteBtn = (ImageButton) view.findViewById(R.id.delete_btn);
        mTopLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        mBackLayout = (LinearLayout) view.findViewById(R.id.back_layout);
        // The top bar starts hidden, and onSingleTouch toggles it.
        mTopLayout.setVisibility(View.GONE);
        mTopLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the top bar so that taps there stop at the bar.
                return true;
            }
        });
        mBackLayout.setOnTouchListener(mOnTouchListener);
        mDeleteBtn.setOnTouchListener(mOnTouchListener);
        ll_left = (FrameLayout) mView.findViewById(R.id.fragment_horizontal);

    }

    @Override
    public void onResume() {
        // Lays out and rotates for the last stored orientation before the posted UPDATE_UI
        // refreshes the views.
        setFragment(mOrientation);
        super.onResume();
        uiHandler.sendEmptyMessage(UPDATE_UI);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateUI() {
        // Calls initView again, which re-finds all views and re-attaches all listeners and a new
        // adapter before the data is set.
        initView(mView);
        // Shows 1 when mPicList is null; otherwise the list size replaces it on the next line.
        mTotal.setText("1");
        if (mPicList != null) {
            mTotal.setText(String.valueOf(mPicList.size()));
        }
        mSelected.setText("1");
        mAdapter.setData(mPicList);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        setFragment(mOrientation);

    }

    private FrameLayout ll_left;

    /**
     *  set Fragment.
     * @param orientation It is current orientation
     */
    public void setFragment(int orientation) {
        if (ll_left != null) {
            FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Adding 360 before the modulo handles negative angles: -90 becomes 270, so width and
            // height are swapped as for 90, while 0 and 180 keep the window's width by height.
            // Only values from -360 upward are normalised this way.
            if (((orientation + 360) % 360 == 90) || ((orientation + 360) % 360 == 270)) {
                ll_params.width = mWindowHeight;
                ll_params.height = mWindowWidth;
            } else {
                ll_params.width = mWindowWidth;
                ll_params.height = mWindowHeight;
            }
            ll_params.gravity = Gravity.CENTER;
            ll_left.setLayoutParams(ll_params);
            // The fragment's whole view is turned by the same angle that decided the swap above.
            rotation(orientation);
        }
        // Posted even when ll_left is null; the handler null-checks the gallery before
        // calibrating.
        uiHandler.sendEmptyMessageDelayed(POSITION_CAL, 100);
    }

    /**
     *  set window width.
     * @param windowWidth width of imageView container.
     */
    public void setWindowWidth(int windowWidth) {
        mWindowWidth = windowWidth;
    }

    /**
     *  set window Height.
     * @param windowHeight height of imageView container.
     */
    public void setWindowHeight(int windowHeight) {
        mWindowHeight = windowHeight;
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_UI:
                updateUI();
                break;

            case DELETE_PIC:
                // DELETE_PIC is sent only after the user confirms in the dialog opened by
                // onTouchDeleteBtn.
                deletePicture();
                break;

            case POSITION_CAL:
                if (mGallery != null) {
                    mGallery.positionCalibration();
                }
                break;

            default:
                break;
            }
        }
    };

    private void rotation(float rotation) {
        getView().setRotation(rotation);
    }

    /**
     * class of Gallery Adapter.
     */
    private class GalleryAdapter extends BaseAdapter {

        private ArrayList<String> mItems;
        private Context context;

        /**
         * set data.
         * @param data of picture list.
         */
        public void setData(ArrayList<String> data) {
            mItems = data;
            notifyDataSetChanged();
        }

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives an empty gallery instead of an exception.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // A new image view is made for every position and convertView is not reused, so each
            // item gets its own zoom state and loader callback.
            final MyImageView view = new MyImageView(context);
            view.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String path = mItems.get(position);
            view.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });

            // A bitmap returned here is set at once, and the callback also sets any bitmap passed
            // to it, so either path fills the view.
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
                    path, mPoint,
                    new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    if (bitmap != null && view != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
            return view;

        }

    }

    @Override
    public void onSingleTouch() {
        if (mTopLayout != null) {
            if (mTopLayout.getVisibility() == View.VISIBLE) {
                mTopLayout.setVisibility(View.GONE);
            } else {
                mTopLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * set picture list.
     * @param picList A picture list
     */
    public void setPicList(ArrayList<String> picList) {
        mPicList = picList;
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning true marks the confirmed single tap as handled.
            return true;
        }

        public boolean onDoubleTap(MotionEvent e) {

            View view = mGallery.getSelectedView();
            if (view instanceof MyImageView) {
                MyImageView imageView = (MyImageView) view;
                // Toggles zoom: any scale above the minimum snaps back to the minimum, otherwise
                // the view zooms to the maximum.
                if (imageView.getScale() > imageView.getMiniZoom()) {
                    imageView.zoomTo(imageView.getMiniZoom());
                } else {
                    imageView.zoomTo(imageView.getMaxZoom());
                }
            }
            return true;
        }

    }

    private void onTouchDeleteBtn() {
        final ExpertDialog dialog = new ExpertDialog(getActivity(),
                R.string.delete_image);
        dialog.setCallBack(new ExpertDialog.CallBack() {

            @Override
            public void onResult(boolean result) {
                if (result) {
                    // The deletion is posted to uiHandler instead of running inside the dialog
                    // callback.
                    uiHandler.sendEmptyMessage(DELETE_PIC);
                }

            }
        });
        dialog.show();
    }

    protected void deletePicture() {
        // Returns early for a null list or an index outside 0 to size minus 1, which includes the
        // starting value -1.
        if (mPicList == null || mSelectIndex >= mPicList.size()
                || mSelectIndex < 0) {
            return;
        }
        String path = mPicList.get(mSelectIndex);
        mPicList.remove(mSelectIndex);
        // Keeps the index in range after removal: with 3 pictures and index 2, the list shrinks to
        // 2 and the index moves to 1, while deleting the only picture gives -1.
        if (mSelectIndex > mPicList.size() - 1) {
            mSelectIndex = mPicList.size() - 1;
        }
        if (path != null) {
            // The path is queued whether or not the file still exists, so
            // removePicInfoFromMediaScanner clears its media store rows later.
            mRemoveFile.add(path);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        // An empty list ends the gallery by handing it to the host; otherwise the adapter, the
        // selection and the counter are refreshed.
        if (mSelectIndex < 0) {
            if (getActivity() instanceof GalleryEventListener) {
                ((GalleryEventListener) getActivity())
                        .onExit(mPicList);
            }
        } else {
            mAdapter.setData(mPicList);
            mGallery.setSelection(mSelectIndex);
            updateIndex();
        }
    }

    private ArrayList<String> mRemoveFile = new ArrayList<String>();

    /**
     * remove deleted pictures from the media store.
     */
    public void removePicInfoFromMediaScanner() {
        if (mRemoveFile == null || mRemoveFile.size() <= 0) {
            return;
        }

        String[] urlStrings = mRemoveFile.toArray(new String[mRemoveFile
                .size()]);
        // the selection has a single placeholder, so delete one path per call
        for (String url : urlStrings) {
            try {
                // An IllegalArgumentException for one path is ignored, and the remaining paths are
                // still tried.
                getActivity().getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                        new String[] {url});

            } catch (IllegalArgumentException e) {

            }
        }

        // Cleared even if some deletes failed, so each queued path is tried only once.
        mRemoveFile.clear();

    }

    private void updateIndex() {
        if (mPicList != null) {
            mTotal.setText(String.valueOf(mPicList.size()));
        }
        // The stored index is zero-based, so one is added for display.
        mSelected.setText(String.valueOf(mSelectIndex + 1));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (view != null) {
            openPicture(position);
        }

    }

    private void openPicture(int position) {
        mBMinState = false;
        mSelectIndex = position;
        mGallery.setSelection(mSelectIndex);
        mGallery.setVisibility(View.VISIBLE);
    }

    /**
     * Gallery Listener Interface.
     */
    public interface GalleryEventListener {

        /**
         * Called with the current list when the back area is released or the last picture has been
         * deleted.
         */
        void onExit(ArrayList<String> picList);
    }

}
