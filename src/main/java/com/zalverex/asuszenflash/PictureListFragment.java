/*
 * Shows a set of picture files as a gallery strip that can be opened into a full-screen swipeable,
 * zoomable pager, and handles rotating the view, deleting the current picture and leaving the
 * screen. setImageList hands the same path list to both adapters and keeps it in mPicList. The
 * gallery and the pager both write the shared mSelectIndex, which deletePicture later reads.
 * Opening and closing switch which of the two views is visible, with a 200 ms scale tween on the
 * gallery. Orientation changes first play a rotate tween, then resize and rotate the inner layout
 * and resize the adapters.
 */
package com.zalverex.asuszenflash;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavan.sciflycam.setting.ExpertDialog;
import com.allavan.sciflycam.ui.imageview.ExtendedViewPager;
import com.allavan.sciflycam.ui.imageview.GalleryAdapter;
import com.allavan.sciflycam.ui.imageview.MyGallery;
import com.allavan.sciflycam.ui.imageview.TouchImageViewAdapter;
import com.allavan.sciflycam.ui.imageview.detector.ScreenOrientationDetector;
import com.allavan.sciflycam.ui.imageview.view.TouchImageView;
import com.allavan.sciflycam.ui.imageview.view.ViewPager;

import java.io.File;
import java.util.ArrayList;

public class PictureListFragment extends Fragment {

    protected static final String TAG = "PictureListFragment";

    private FrameLayout mAbsoluteLayout;
    private RelativeLayout mRelativeLayout;
    private MyGallery mGallery;
    private ExtendedViewPager mExtendedViewPager;
    private TextView mTotal;
    private TextView mSelected;
    /**
     * Starts at 2, so the first setAdapterSize call in onCreateView uses the 2/6 sizing branch.
     */
    private int mOrientation = 2;
    private ImageButton mDeleteBtn;
    private RelativeLayout mTopLayout;
    private LinearLayout mBackLayout;
    private ArrayList<String> mPicList = new ArrayList<String>(); // Filenames
    // of
    // all the
    // picture
    private ArrayList<String> mRemoveFile = new ArrayList<String>(); // Deleted
    // picture
    // file
    // list
    private int mSelectIndex = -1;
    public static final int DELETE_PIC = 1;
    public static final int INIT_ORIENTATION = 2;
    /**
     * Read only by the INIT_ORIENTATION message, so initOrientation must be called before that
     * message is handled, or 0 is used.
     */
    private int mInitOrientation;
    private int mCurrentPage = -1;
    /**
     * Last value passed to onPageScrollStateChanged, kept so the next call can compare the old and
     * new state.
     */
    private int mPrePageState = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pictures, container, false);
        initViews(rootView);
        setCallback();
        setAdapterSize();
        // Runs setOrientation 100 ms later on the handler, applying whatever initOrientation
        // stored.
        uiHandler.sendEmptyMessageDelayed(INIT_ORIENTATION, 100);
        return rootView;
    }

    private void initViews(View rootView) {

        mAbsoluteLayout = (FrameLayout) rootView;

        mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.pictures);
        mGallery = (MyGallery) rootView.findViewById(R.id.myGallery);
        mGallery.setAdapter(mGalleryAdapter);
        mExtendedViewPager = (ExtendedViewPager) rootView.findViewById(R.id.extendedViewPager);
        mExtendedViewPager.setAdapter(mTouchImageViewAdapter);

        mTotal = (TextView) rootView.findViewById(R.id.total_num);
        mSelected = (TextView) rootView.findViewById(R.id.current_index);
        mDeleteBtn = (ImageButton) rootView.findViewById(R.id.delete_btn);
        mTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        mBackLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
        // The top bar starts hidden, and a tap on a pager item toggles it.
        mTopLayout.setVisibility(View.GONE);
        // Consumes every touch on the top bar so that it does not fall through to the pager
        // underneath.
        mTopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBackLayout.setOnTouchListener(mOnTouchListener);
        mDeleteBtn.setOnTouchListener(mOnTouchListener);
        // Shows "1" first and then overwrites it with the list size whenever the list exists, so
        // an empty list shows "0".
        mTotal.setText("1");
        if (mPicList != null) {
            mTotal.setText(String.valueOf(mPicList.size()));
        }
        mSelected.setText("1");
    }

    /**
     * Sizes gallery thumbnails from the display size, with width and height swapped for
     * orientations 0 and 4. On a 1920x1080 display, case 2 gives 1344x540 and case 0 gives
     * 648x1152. Other values keep the previous sizes but still refresh the gallery.
     */
    private void setAdapterSize() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        switch (mOrientation) {
            case 0:
            case 4:
                mGalleryAdapter.setMaxSize((int) (display.getHeight() * 0.6f), (int) (display.getWidth() * 0.6f));
                mTouchImageViewAdapter.setMaxSize(1024, 1024);
                break;
            case 2:
            case 6:
                mGalleryAdapter.setMaxSize((int) (display.getWidth() * 0.7f), (int) (display.getHeight() * 0.5f));
                mTouchImageViewAdapter.setMaxSize(1024, 1024);
                break;
            default:
                break;
        }
        mGalleryAdapter.notifyDataSetChanged();
    }

    private GalleryAdapter mGalleryAdapter = new GalleryAdapter();
    private TouchImageViewAdapter mTouchImageViewAdapter = new TouchImageViewAdapter();

    /**
     * The same list object is kept in mPicList and passed to both adapters, so deletePicture edits
     * it in place and then calls this again to refresh both views.
     */
    public void setImageList(ArrayList<String> imageFilePaths) {
        mPicList = imageFilePaths;
        mGalleryAdapter.setImageLists(imageFilePaths);
        mTouchImageViewAdapter.setImageLists(imageFilePaths);
    }

    /**
     * The pager page is set before the tween so it is ready when it is revealed. The gallery item
     * is looked up among its attached children by subtracting the first visible position. If that
     * item is not attached, nothing else happens and the gallery stays shown.
     */
    public void openPicture(final int position, boolean useTweenAnim) {

        // Init ExtendedViewPager first
        mExtendedViewPager.setCurrentItem(position, false);

        View view = mGallery.getChildAt(position - mGallery.getFirstVisiblePosition());
        if (view != null) {
            int viewW = view.getWidth();
            int viewH = view.getHeight();
            int screnW = mRelativeLayout.getWidth();
            int screnH = mRelativeLayout.getHeight();
            Log.i(TAG, "openPicture:" + position + " w:" + viewW + " h:" + viewH + " sw:" + screnW + " sh:" + screnH);
            float scaleW = (float) screnW / (float) viewW;
            float scaleH = (float) screnH / (float) viewH;
            // Takes the smaller of the two ratios so the item grows until one side fills the
            // layout. For a 200x150 item in a 1080x720 layout, scaleW is 5.4 and scaleH is 4.8, so
            // it scales by 4.8.
            float scale = scaleW < scaleH ? scaleW : scaleH;

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mGallery.clearAnimation();
                    // The gallery is swapped for the pager only after the zoom tween ends.
                    openPictureQuick(position);
                }
            });
            mGallery.clearAnimation();
            mGallery.setAnimation(scaleAnimation);
            scaleAnimation.startNow();
        }
    }

    private void openPictureQuick(int position) {
        mGallery.setVisibility(View.INVISIBLE);
        mExtendedViewPager.setVisibility(View.VISIBLE);
        mExtendedViewPager.setCurrentItem(position, false);
    }

    /**
     * Swaps back to the gallery at once, then plays the reverse tween from the fill scale down to
     * 1, computed the same way as in openPicture.
     */
    private void closePicture(int position) {

        mExtendedViewPager.setCurrentItem(position, false);
        closePictureQuick(position);

        View view = mGallery.getChildAt(position - mGallery.getFirstVisiblePosition());
        if (view != null) {
            int viewW = view.getWidth();
            int viewH = view.getHeight();
            int screnW = mRelativeLayout.getWidth();
            int screnH = mRelativeLayout.getHeight();
            Log.i(TAG, "openPicture:" + position + " w:" + viewW + " h:" + viewH + " sw:" + screnW + " sh:" + screnH);
            float scaleW = (float) screnW / (float) viewW;
            float scaleH = (float) screnH / (float) viewH;
            float scale = scaleW < scaleH ? scaleW : scaleH;

            ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mGallery.clearAnimation();
                }
            });
            mGallery.clearAnimation();
            mGallery.setAnimation(scaleAnimation);
            scaleAnimation.startNow();
        }

    }

    private void closePictureQuick(int position) {

        setAllImageZoomToNormal();

        mGallery.setVisibility(View.VISIBLE);
        mExtendedViewPager.setVisibility(View.INVISIBLE);
        mGallery.setSelection(position, false);
    }

    /**
     * Resets every attached pager child that is a TouchImageView to zoom 1, so a picture is not
     * still zoomed when it is shown again.
     */
    private void setAllImageZoomToNormal() {
        for (int i = 0; i < mExtendedViewPager.getChildCount(); i++) {
            View touchview = mExtendedViewPager.getChildAt(i);
            if (touchview instanceof TouchImageView) {
                TouchImageView touchImageView = (TouchImageView) touchview;
                touchImageView.setZoom(1);
            } else {
                Log.i(TAG, "touchview not a instanceof TouchImageView:" + touchview);

            }
        }

    }

    private void setCallback() {

        mGallery.setOnScaleGestureListener(new ScaleGestureDetector.OnScaleGestureListener() {

            // Reflects only the last onScale step: a pinch ends with the picture opened only if
            // its final step spread the fingers (factor above 1).
            boolean mIsOpen = false;

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mIsOpen) {
                    openPicture(mGallery.getSelectedItemPosition(), true);
                }
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mIsOpen = false;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() > 1) {
                    mIsOpen = true;
                } else {
                    mIsOpen = false;
                }
                return true;
            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick position:" + position);
                openPicture(position, true);
            }
        });

        mGallery.setCallbackDuringFling(false);

        // Keeps the shared selection index and the "current" label in step with the gallery.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectIndex = position;
                mSelected.setText(String.valueOf(position + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mTouchImageViewAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick position:" + position);

                if ((mTopLayout) != null) {
                    if ((mTopLayout).getVisibility() == View.VISIBLE) {
                        mTopLayout.setVisibility(View.GONE);
                    } else {
                        mTopLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Pinching a full-screen picture below the adapter's threshold returns to the gallery at
        // that position.
        mTouchImageViewAdapter.setOnItemScaleTooSmallListener(new TouchImageViewAdapter.OnItemScaleTooSmallListener() {
            @Override
            public boolean onItemScaleTooSmall(int position, float scale) {
                closePicture(position);
                return true;
            }
        });

        mExtendedViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected position:" + position);
                mSelectIndex = position;
                mSelected.setText(String.valueOf(position + 1));
                // Also resets zoom on all attached pages, so a picture swiped away does not stay
                // zoomed.
                mExtendedViewPager.setCurrentItem(position);
                setAllImageZoomToNormal();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Records the page last reported while scrolling, which onPageScrollStateChanged
                // uses to detect a drag that settles on page 0.
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged : " + mPrePageState + " " + state + " " + mCurrentPage);
                // When the previous state was 1, the new state is 0 and the last scrolled page is
                // 0, the hosting activity's onExit receives the current list, provided it
                // implements the listener.
                if (((mPrePageState == 1) && (state == 0)) && (mCurrentPage == 0)) {
                    if (getActivity() instanceof GalleryFragment.GalleryEventListener) {
                        ((GalleryFragment.GalleryEventListener) getActivity()).onExit(mPicList);
                    }
                }
                mPrePageState = state;
            }

        });
    }

    public void initOrientation(int orientation) {
        mInitOrientation = orientation;
    }

    /**
     * The pair of checks keeps the tween at a 90 degree turn: going from 0 to 270 becomes 0 to
     * -90, and going from 270 to 0 becomes -90 to 0. The new orientation is stored before the
     * tween, and the layout change itself happens only in setOrientationQuick when the tween ends.
     */
    public void setOrientation(final int orientation) {
        float startAngle = ScreenOrientationDetector.getRotationByOrientation(mOrientation);
        float endAngle = ScreenOrientationDetector.getRotationByOrientation(orientation);
        if ((startAngle == 0) && (endAngle == 270)) {
            endAngle = -90;
        }
        if ((startAngle == 270) && (endAngle == 0)) {
            startAngle = -90;
        }
        mOrientation = orientation;
        if (mGallery != null) {
            RotateAnimation rotateAnimation;
            mGallery.clearAnimation();
            rotateAnimation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRelativeLayout.clearAnimation();
                    setOrientationQuick(orientation);
                }
            });
            // Clears any rotation left from an earlier setOrientationQuick, so the tween starts
            // from the unrotated view.
            mRelativeLayout.setRotation(0);
            mRelativeLayout.clearAnimation();
            mRelativeLayout.setAnimation(rotateAnimation);
            rotateAnimation.startNow();
        }

    }

    /**
     * For orientations 0 and 4 the inner layout gets the root's height and width swapped, and
     * margins that keep its center on the root's center before it is rotated. On a 1920x1080 root
     * this gives a 1080x1920 layout at left 420 and top -420, whose center (960, 540) is the
     * root's center.
     */
    public void setOrientationQuick(int orientation) {
        if (mAbsoluteLayout != null) {
            int rotate = (int) ScreenOrientationDetector.getRotationByOrientation(orientation);
            int w = mAbsoluteLayout.getWidth();
            int h = mAbsoluteLayout.getHeight();
            int x = 0;
            int y = 0;

            switch (orientation) {
                case 0:
                case 4:
                    x = (w - h) / 2;
                    y = -(w - h) / 2;
                    int t = w;
                    w = h;
                    h = t;
                    break;
                case 2:
                case 6:
                    x = 0;
                    y = 0;
                    break;
                default:
                    break;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            // Finishes any pager scroll still in progress before the pager's size changes.
            mExtendedViewPager.completeScroll();
            mAbsoluteLayout.updateViewLayout(mRelativeLayout, layoutParams);

            mRelativeLayout.setRotation(rotate);
            setAdapterSize();
        }
    }

    @Override
    public void onDestroy() {
        mGalleryAdapter.destory();
        mTouchImageViewAdapter.destory();
        super.onDestroy();
    }

    /**
     * Acts only on ACTION_UP. It returns false, so the views still handle the touch themselves.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.back_layout:
                        if (getActivity() instanceof GalleryFragment.GalleryEventListener) {
                            ((GalleryFragment.GalleryEventListener) getActivity()).onExit(mPicList);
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

    /**
     * Runs deletions and the delayed first orientation on the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_PIC:
                    deletePicture();
                    break;
                case INIT_ORIENTATION:
                    setOrientation(mInitOrientation);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the MediaStore image rows whose DATA column equals each recorded path, reusing one
     * argument array. An IllegalArgumentException is printed and the loop goes on. The list is
     * cleared afterwards, so a second call does nothing until more pictures are deleted.
     */
    public void removePicInfoFromMediaScanner() {
        if (mRemoveFile == null || mRemoveFile.size() <= 0) {
            return;
        }
        int size = mRemoveFile.size();
        String path;
        String[] pathSelectionArgs = new String[1];
        for (int i = 0; i < size; i++) {
            path = mRemoveFile.get(i);

            pathSelectionArgs[0] = path;
            try {
                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", pathSelectionArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mRemoveFile.clear();
    }

    private void onTouchDeleteBtn() {
        ExpertDialog dialog = new ExpertDialog(getActivity(), R.string.delete_image);
        dialog.setCallBack(new ExpertDialog.CallBack() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // The deletion is posted to the handler and does not run inside the dialog
                    // callback.
                    uiHandler.sendEmptyMessage(DELETE_PIC);
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes the selected path from the shared list, records it in mRemoveFile and deletes the
     * file if it exists. The index is then clamped: deleting index 2 of 3 leaves 2 items and index
     * 1. Deleting the last remaining picture leaves index -1, which calls onExit instead of
     * refreshing the views.
     */
    protected void deletePicture() {
        if (mPicList != null) {
            if (mSelectIndex < mPicList.size() && mSelectIndex >= 0) {
                String path = mPicList.get(mSelectIndex);
                mPicList.remove(mSelectIndex);

                if (mSelectIndex > (mPicList.size() - 1)) {
                    mSelectIndex = mPicList.size() - 1;
                }

                if (path != null) {
                    mRemoveFile.add(path);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                if (mSelectIndex < 0) {
                    if (getActivity() instanceof GalleryFragment.GalleryEventListener) {
                        ((GalleryFragment.GalleryEventListener) getActivity()).onExit(mPicList);
                    }
                } else {
                    setImageList(mPicList);
                    mGallery.setSelection(mSelectIndex);
                    updateIndex();
                }
            }
        }
    }

    /**
     * Shows the 1-based position of the shared selection index next to the total count.
     */
    private void updateIndex() {
        if (mPicList != null) {
            mTotal.setText(String.valueOf(mPicList.size()));
        }
        mSelected.setText(String.valueOf(mSelectIndex + 1));
    }

}
