/*
 * A full-screen picker for white-balance variants of the photo held by CameraApplication. On
 * resume, a message to uiHandler runs updateUI. updateUI builds one small and one full-size bitmap
 * per entry of Constants.u, fills a one-row grid with the small ones and shows the full-size
 * bitmap for the selected index in the preview. The confirm and cancel buttons recycle both
 * arrays, then report to the hosting activity through BtnClickListener. Orientation changes resize
 * the root frame and rotate the whole view to match.
 */
package com.zalverex.asuszenflash;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavan.sciflycam.base.ExposureCorrect;
import com.allavan.sciflycam.ui.ImageGalleryAdapter;
import com.allavan.sciflycam.ui.ThumbnailFlinger;
import com.allavan.sciflycam.utils.Constants;
import com.allavan.sciflycam.utils.ImageTools;

public class ImageEditFragment extends Fragment {
    private static final String TAG = "ImageEditFragment";
    private Bitmap mOriginalBitmap;
    private View mView;
    private ExposureCorrect mExposureCorrect = new ExposureCorrect();
    private Button mCancelBtn;
    private Button mSureBtn;
    private ThumbnailFlinger mThumbnailFlinger;
    /**
     * Index into both bitmap arrays; it starts at Constants.originalIndex and is shared by the
     * grid click handler, the confirm button and the preview.
     */
    private int selectPostion = Constants.originalIndex;
    private GridView mGridView;
    private int mOrientation;

    /**
     * Grid thumbnails; entry i of this array and of originalImages get the same white-balance
     * parameters, so a grid position maps straight to a preview bitmap.
     */
    private Bitmap[] images = new Bitmap[Constants.u.length];
    private Bitmap[] originalImages = new Bitmap[Constants.u.length];

    private LinearLayout mParentLayout;

    private TextView mTotal;
    private TextView mSelected;

    private LinearLayout mTopLayout;
    private HorizontalScrollView mBottomLayout;
    private LinearLayout mButtonLayout;
    private Bitmap mThumbnailBitmap;

    private int mWindowWidth = 0;
    private int mWindowHeight = 0;
    private FrameLayout ll_left;

    public ImageEditFragment(int WindowWidth,int WindowHeight){
        mWindowWidth = WindowWidth;
        mWindowHeight = WindowHeight;
    }

    /**
     * Built without a Looper argument, so it runs messages on the thread that creates the
     * fragment. Message 0 rebuilds the UI and message 1 cancels the edit.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateUI();
                    break;
                    
                case 1:
                    cancelEdit();
                    break;
                    
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, with its selection and bitmaps, across activity recreation.
        setRetainInstance(true);
        mView = inflater.inflate(R.layout.image_edit, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        mThumbnailFlinger = (ThumbnailFlinger) view.findViewById(R.id.preview_image);
        mSureBtn = (Button) view.findViewById(R.id.sure);
        mCancelBtn = (Button) view.findViewById(R.id.cancel);
        mGridView = (GridView) view.findViewById(R.id.image_effect);
        mTotal = (TextView) view.findViewById(R.id.total_num);
        mSelected = (TextView) view.findViewById(R.id.current_index);
        mParentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);

        mTopLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        mBottomLayout = (HorizontalScrollView) view.findViewById(R.id.bottom_layout);
        mButtonLayout = (LinearLayout) view.findViewById(R.id.button);

        mThumbnailFlinger.setOnTouchListener(mListener);

        ll_left = (FrameLayout) mView.findViewById(R.id.fragment_horizontal);

    }
    
    @Override
    public void onResume() {
        // Applies the last known orientation before the UI is built; mOrientation is 0 until
        // onConfigurationChanged records another value.
        setFragment(mOrientation);
        super.onResume();
        // Posts the bitmap work instead of calling updateUI directly, so it runs after onResume
        // returns.
        uiHandler.sendEmptyMessage(0);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
       
    private void updateUI() {
        // Looks the views up again, so the listeners below attach to the current view hierarchy.
        initView(mView);
        mOriginalBitmap = CameraApplication.getInstance().getOriginalBitmap();
        // When the source bitmap is missing or recycled, nothing below runs: the grid stays empty
        // and the buttons get no listeners.
        if (mThumbnailFlinger != null && null != mOriginalBitmap && !mOriginalBitmap.isRecycled() ) {
            Log.i(TAG, mOriginalBitmap.getWidth() + " " + mOriginalBitmap.getHeight());
            Log.i(TAG, mOriginalBitmap.getRowBytes() * mOriginalBitmap.getHeight() + "");

            // Scales the source to the size of the application's thumbnail when one exists.
            if(null != CameraApplication.getInstance().getThumbnailBitmap()){
            mThumbnailBitmap = ImageTools.zoomImage(mOriginalBitmap,
                                                    CameraApplication.getInstance().getThumbnailBitmap().getWidth(),
                                                    CameraApplication.getInstance().getThumbnailBitmap().getHeight());

                Log.i(TAG, mThumbnailBitmap.getRowBytes() * mThumbnailBitmap.getHeight() + "");
                Log.i(TAG, mThumbnailBitmap.getWidth() + " " + mThumbnailBitmap.getHeight());
            }
            Log.i(TAG, mOriginalBitmap.getWidth() + " " + mOriginalBitmap.getHeight());
            // The circular fallback is used only when no thumbnail has been built yet in this
            // instance, because mThumbnailBitmap keeps its value between calls.
            if(mThumbnailBitmap == null){
                mThumbnailBitmap = ImageTools.getCircleBitmap(mOriginalBitmap);
            }
            for (int i = 0, size = images.length; i < size; i++) {
                // Fills every slot from the thumbnail via Bitmap.createBitmap before any effect is
                // applied.
                images[i] = Bitmap.createBitmap(mThumbnailBitmap);
            }
            
            for (int i = 0, size = originalImages.length; i < size; i++) {
                originalImages[i] = Bitmap.createBitmap(mOriginalBitmap);
            }

            // Index 0 stays unmodified; every other copy gets its own white balance effect
            if(mExposureCorrect != null){
            for (int i = 0, size = images.length; i < size; i++) {
                if(i != 0){
                    Log.d(TAG, "whitebalance_correct start: " + images[i].getWidth() + " " + images[i].getHeight());
                    // The last argument is 2 for indices below Constants.index other than
                    // originalIndex, and 0 otherwise. For example, with index 5 and originalIndex
                    // 3, slots 1, 2 and 4 pass 2, while slot 3 and slots 5 and up pass 0.
                    mExposureCorrect.whitebalance_correct(images[i], images[i].getWidth(), images[i].getHeight(), Constants.u[i],Constants.v[i] ,i < Constants.index && (i != Constants.originalIndex) ? 2 : 0);
                    Log.d(TAG, "whitebalance_correct end");
                }
            }
            
            for (int i = 0, size = originalImages.length; i < size; i++) {
                if(i != 0){
                    Log.d(TAG, "whitebalance_correct start: " + originalImages[i].getWidth() + " " + originalImages[i].getHeight());
                    // Uses the same parameters as the thumbnail loop, so the preview matches the
                    // tile the user tapped.
                    mExposureCorrect.whitebalance_correct(originalImages[i], originalImages[i].getWidth(), originalImages[i].getHeight(), Constants.u[i],Constants.v[i] ,i < Constants.index && i != Constants.originalIndex ? 2 : 0);
                    Log.d(TAG, "whitebalance_correct end");
                }
            }
            
        }
            if(mThumbnailBitmap != null){
            mTotal.setText(String.valueOf(images.length));
            mGridView.setNumColumns(images.length);
            // Each tile is given 205 pixels, so the row is as wide as all tiles together; for
            // example, 8 entries make a 1640-pixel row inside the horizontal scroll view.
            mParentLayout.setLayoutParams(new FrameLayout.LayoutParams(images.length * 205 , FrameLayout.LayoutParams.WRAP_CONTENT));
            final ImageGalleryAdapter mAdapter = new ImageGalleryAdapter(getActivity(), images);
            mGridView.setAdapter(mAdapter);
            // The adapter position is zero-based, and the label adds one for display.
            mSelected.setText(String.valueOf(mAdapter.getSelectPosition() + 1));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the tile that is already selected does nothing.
                    if (selectPostion != position) {
                        selectPostion = position;
                        mSelected.setText(String.valueOf(selectPostion + 1));
                        mThumbnailFlinger.setBitmap(originalImages[selectPostion]);
                        mAdapter.setSelection(position);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            }

            mSureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectEdit(selectPostion);
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelEdit();
                }
            });
            // Bounds check before indexing, since selectPostion keeps its value from earlier runs.
            if (selectPostion >= 0 && selectPostion < originalImages.length) {
                mThumbnailFlinger.setBitmap(originalImages[selectPostion]);
            }
            
        }

    }

    /**
     * Recycles every small and full-size bitmap before reporting the chosen index. Afterwards the
     * arrays hold only unusable bitmaps until updateUI fills them again.
     */
    protected void selectEdit(int index) {
        if (null != images) {
            for (int i = 0, size = images.length; i < size; i++) {
                images[i].recycle();
            }
        }
        if (null != originalImages) {
            for (int i = 0, size = originalImages.length; i < size; i++) {
                originalImages[i].recycle();
            }
        }
        // If the activity does not implement BtnClickListener, the bitmaps are still recycled but
        // no callback is made.
        if (getActivity() instanceof BtnClickListener) {
            ((BtnClickListener)getActivity()).onSureClick(index);
        }
    }

    /**
     * Same cleanup as selectEdit, then reports a cancel instead of an index.
     */
    protected void cancelEdit() {
        if (null != images) {
            for (int i = 0, size = images.length; i < size; i++) {
                images[i].recycle();
            }
        }
        if (null != originalImages) {
            for (int i = 0, size = originalImages.length; i < size; i++) {
                originalImages[i].recycle();
            }
        }
        if (getActivity() instanceof BtnClickListener) {
            ((BtnClickListener)getActivity()).onCancelClick();
        }
    }

    // Tapping the preview toggles the visibility of the surrounding controls
    private View.OnTouchListener mListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mTopLayout != null) {
                    // The top bar's visibility decides the new state of all three bars, so they
                    // always show or hide together.
                    if (mTopLayout.getVisibility() == View.VISIBLE) {
                        mTopLayout.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.GONE);
                        mButtonLayout.setVisibility(View.GONE);
                    } else {
                        mTopLayout.setVisibility(View.VISIBLE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mButtonLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
			// Returning false leaves the event unconsumed, so the preview view's own touch
			// handling still runs.
			return false;
		}
	};

    /**
     * Implemented by the hosting activity to receive the result of the edit.
     */
    public interface BtnClickListener {
        public void onSureClick(int index);

        public void onCancelClick();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the orientation so that onResume can apply it again later.
        mOrientation = newConfig.orientation;
        setFragment(mOrientation);
    }

    public void setFragment(int orientation){

        if (ll_left != null) {
            FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            // Adding 360 before the modulo makes negative angles work: -90 becomes 270 and 450
            // becomes 90. In both cases width and height are swapped.
            if (((orientation + 360) % 360 == 90 || (orientation + 360) % 360 == 270)) {
                ll_params.width = mWindowHeight;
                ll_params.height = mWindowWidth;
            } else {
                ll_params.width = mWindowWidth;
                ll_params.height = mWindowHeight;
            }
            ll_params.gravity = Gravity.CENTER;
            ll_left.setLayoutParams(ll_params);

            // Rotates the root view by the same angle after the frame has been given its swapped
            // size.
            rotation(orientation);
        }
    }

    public void setWindowWidth(int windowWidth) {
        mWindowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        mWindowHeight = windowHeight;
    }

    private void rotation(float rotation){
        getView().setRotation(rotation);
    }
    
}
