/*
 * Offers one option button for each focus mode that the preview reports and this widget knows,
 * then passes the chosen mode to the activity. The mode strings, their normal and pressed icons
 * and their help texts sit in parallel arrays, so one index selects all four. currentIndex is
 * shared by the constructor, the button builder, the click handler and the open and close
 * callbacks. It decides which button shows its pressed icon and what the toggle button shows.
 * Buttons are rebuilt on each open, after the shared capabilities object has closed all widgets.
 */
package com.allavan.sciflycam.widgets;

import android.view.View;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * in order to set the focus mode quickly
 * 
 */
public class FocusingWidget extends WidgetBase implements View.OnClickListener, WidgetBase.WidgetBaseListener{
    private WidgetOptionButton mBtnFW;
    private List<WidgetOptionButton> mBtnFWs;
    private List<String> supported_fws;
    private CameraCapabilities mCameraCapabilities;
    /**
     * Maps each mode string to its position in Options and is filled once in the constructor;
     * modes from the preview that are not keys here get no button.
     */
    private Map<String, Integer> mFSValueMap = null;
    /**
     * Tag of the last clicked button, read only inside onClick.
     */
    private ItemTag itemTag;

    private int currentIndex;
    /**
     * imgageID, imgagePressID, Options and TEXTS_PIN must keep the same length and order, because
     * checkCapability, onClick and the help dialog index all of them with one value.
     */
    private int[] imgageID = {
            R.drawable.ic_widget_face_auto,
            R.drawable.ic_widget_face_continuous_picture,
            R.drawable.ic_widget_face_continuous_video,
            R.drawable.ic_widget_face_edof,
            R.drawable.ic_widget_face_fixed,
            R.drawable.ic_widget_face_infinity,
            R.drawable.ic_widget_face_macro };
    private int[] imgagePressID = {
            R.drawable.ic_widget_face_auto_p,
            R.drawable.ic_widget_face_continuous_picture_p,
            R.drawable.ic_widget_face_continuous_video_p,
            R.drawable.ic_widget_face_edof_p,
            R.drawable.ic_widget_face_fixed_p,
            R.drawable.ic_widget_face_infinity_p,
            R.drawable.ic_widget_face_macro_p };
    private String[] Options = {
            "focus_mode_auto",
            "focus_mode_continuous_picture",
            "focus_mode_continuous_video",
            "focus_mode_edof",
            "focus_mode_fixed",
            "focus_mode_infinity",
            "focus_mode_macro" };
    /**
     * Indexes of the buttons built on the last open, in preview order; the help dialog lists
     * exactly these.
     */
    private List<Integer> mIndexs;
    private int[] TEXTS_PIN = {
            R.string.face_auto,
            R.string.face_facial,
            R.string.face_autofocusing,
            R.string.face_focusing,
            R.string.face_scenery,
            R.string.face_infinite,
            R.string.face_macro };
    private CameraActivity mCameraActivity;
    public FocusingWidget(CameraActivity cameraActivity, CameraCapabilities widgetAllCapabilities,
            String currentValue) {
        super(cameraActivity, R.drawable.widget_face, R.string.widget_fouse, true, true);
        mCameraCapabilities = widgetAllCapabilities;
        mCameraActivity = cameraActivity;
        mBtnFWs = new ArrayList<WidgetBase.WidgetOptionButton>();
        mFSValueMap = new HashMap<String, Integer>();
        mIndexs = new ArrayList<Integer>();
        for (int i = 0; i < Options.length; i++) {
            mFSValueMap.put(Options[i], Integer.valueOf(i));
        }
      // An empty value or "auto" in any case gives index 0; any other value is looked up in
      // mFSValueMap, so "focus_mode_macro" gives 6.
      if(currentValue.length()==0 || currentValue.equalsIgnoreCase("auto")){
          currentIndex=0;
      }else{
          currentIndex = mFSValueMap.get(currentValue);

      }
      // Index 0 puts the widget's own icon on the toggle button instead of the auto option icon;
      // WidgetBaseOpen and WidgetBaseClose follow the same rule.
      if(currentIndex==0){
          getToggleButton().setBackground(R.drawable.widget_face);
      }else{
          getToggleButton().setBackground(imgageID[currentIndex]);
      }
        setWidgetBaseListener(this);
    }

    /**
     * Empties the container and both lists so a rebuild does not stack new buttons on those from
     * an earlier open.
     */
    private void cleanView() {
        removeAllViewFromContainer();
        mBtnFWs.clear();
        mIndexs.clear();
    }

    /**
     * Rebuilds the buttons from the preview's current focus values, gives the pressed icon to the
     * one matching currentIndex, and tags each with its mode string and index for onClick.
     */
    private void checkCapability() {
        cleanView();
        Preview preview = mCameraActivity.getPreview();
        supported_fws = preview.getSupportedFocusValues();

        if (supported_fws != null) {
            for (String fs : supported_fws) {
                Integer index = mFSValueMap.get(fs);
                if (index != null) {
                    mBtnFW = new WidgetOptionButton(currentIndex==index ? imgagePressID[index]
                            : imgageID[index],
                            mCameraActivity);
                    mBtnFW.setOnClickListener(this);
                    mBtnFW.setTag(new ItemTag(fs, index));
                    mBtnFW.setContentDescription(fs);
                    mBtnFWs.add(mBtnFW);
                    addViewToContainer(mBtnFW);
                    mIndexs.add(index);
                }
            }
        }

        // The dialog is built at click time from mIndexs, so it reflects the latest rebuild; for
        // example, indexes [0, 6] show the auto and macro icons with their texts.
        setPinButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Integer> imgs = new ArrayList<Integer>();
                List<String> texts = new ArrayList<String>();
                for (int i : mIndexs) {
                    imgs.add(imgageID[i]);
                    texts.add(mCameraActivity.getString(TEXTS_PIN[i]));
                }
                String title = mCameraActivity.getString(R.string.face_title);
                new WidgetHelp().viewDialog(mCameraActivity, title, imgs, texts);

            }
        });
    }

    /**
     * Returns every button to its normal icon, using the index stored in its tag.
     */
    public void resetAllImage() {
        for (WidgetOptionButton view : mBtnFWs) {
            view.setImageResource(imgageID[((ItemTag) view.getTag()).index]);
        }
    }

    /**
     * Clears every highlight first so only the tapped button shows pressed, then stores its index,
     * shows its normal icon on the toggle button and sends its mode string to the activity.
     */
    @Override
    public void onClick(View view) {
        resetAllImage();
        itemTag = (ItemTag)view.getTag();
        currentIndex = itemTag.index;
        ((WidgetOptionButton)view).setImageResource(imgagePressID[currentIndex]);
        getToggleButton().setBackground(imgageID[currentIndex]);

        mCameraActivity.setFocusMode(itemTag.option);
    }

    /**
     * Closes all widgets through the shared capabilities object before rebuilding, then shows the
     * pressed form of the current icon on the toggle button while the list is open.
     */
    @Override
    public void WidgetBaseOpen() {
        mCameraCapabilities.WidgetBaseCloseAll();
        checkCapability();
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_face_p);
        }else{
            getToggleButton().setBackground(imgagePressID[currentIndex]);
        }
    }

    /**
     * Hides the option list and gives the toggle button the unpressed icon for currentIndex.
     */
    @Override
    public void WidgetBaseClose() {
        close();
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_face);
        }else{
            getToggleButton().setBackground(imgageID[currentIndex]);
        }
    }

    /**
     * Forwards rotation to the option container, and skips it while no container exists.
     */
    @Override
    public void notifyOrientationChanged(int orientation) {
        if (getWidgetContainer() != null) {
            getWidgetContainer().notifyOrientationChanged(orientation,false);
        }
    }

    @Override
    public int widgetSign() {
        return R.drawable.widget_face;
    }
}
