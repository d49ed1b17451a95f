/*
 * Offers a button for each of the first three metering modes the preview reports and passes the
 * chosen mode string to the activity. An option's index is its position in the preview's list, so
 * the icon and help text shown for a mode depend on that order, not on the mode string.
 * currentIndex starts at 2, or at the starting value's position when that value is found within
 * range. Each open closes all widgets and rebuilds the buttons.
 */
package com.allavan.sciflycam.widgets;

import android.view.View;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;

/*
 * This class is used to set Metering when it is clicked,suitable case:Metering Spot
 */
public class MeteringWidget extends WidgetBase implements View.OnClickListener,WidgetBase.WidgetBaseListener{
    private WidgetOptionButton mBtnMW;
    private List<WidgetOptionButton>mBtnMWs;
    private List<String> supported_mws;
    private ItemTag itemTag;
    private CameraCapabilities mCameraCapabilities;
    private CameraActivity mCameraActivity;
    /**
     * The default of 2 stays when the starting value is missing from the list or sits beyond the
     * three icons.
     */
    private int currentIndex=2;

    /**
     * Normal icons, pressed icons and help texts are parallel three-entry arrays, and their length
     * caps how many buttons are built.
     */
    private int[] imgageID={R.drawable.ic_widget_metering_multi,R.drawable.ic_widget_metering_centre,R.drawable.ic_widget_metering_point};
    private int[] imgagePressID={R.drawable.ic_widget_metering_multi_p,R.drawable.ic_widget_metering_centre_p,R.drawable.ic_widget_metering_point_p};

    private int[] TEXTS_PIN={R.string.metering_multi,R.string.metering_centre,R.string.metering_point};

    private List<Integer> mIndexs;
    public MeteringWidget(CameraActivity cameraActivity,CameraCapabilities widgetAllCapabilities,String currentValue){
        super(cameraActivity,R.drawable.widget_metering,R.string.widget_metering,true,true);
        mCameraCapabilities=widgetAllCapabilities;
        mCameraActivity=cameraActivity;
        mBtnMWs=new ArrayList<WidgetBase.WidgetOptionButton>();
        mIndexs = new ArrayList<Integer>();
        // Finds the starting value's position; in a list of four modes, a value at position 3
        // fails the range check and the default 2 is kept.
        int index = cameraActivity.getPreview().getSupportedMeteringModes().indexOf(currentValue);
        if (index > -1 && index < imgageID.length) {
            currentIndex = index;
        }
        setWidgetBaseListener(this);
    }


    private void cleanView() {
        removeAllViewFromContainer();
        mBtnMWs.clear();
        mIndexs.clear();
    }

    /**
     * Builds buttons for list positions 0 to 2 only and skips later modes; each tag keeps the mode
     * string for onClick.
     */
    private void checkCapability() {
        cleanView();
        Preview preview=mCameraActivity.getPreview();
        supported_mws=preview.getSupportedMeteringModes();

        if(supported_mws!=null){
            for(int i =0;i < supported_mws.size();i++){
                if(i<imgageID.length){
                    mBtnMW=new WidgetOptionButton((currentIndex==i ? imgagePressID[i]:imgageID[i]),mCameraActivity);
                    mBtnMW.setOnClickListener(this);
                    mBtnMW.setTag(new ItemTag(supported_mws.get(i), i));
                    mBtnMW.setContentDescription(supported_mws.get(i));
                    mBtnMWs.add(mBtnMW);
                    addViewToContainer(mBtnMW);
                    mIndexs.add(i);
                }
            }
        }

        // The help dialog uses the indexes of the buttons built on the latest open.
        setPinButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> imgs = new ArrayList<Integer>();
                List<String> texts = new ArrayList<String>();
                for (int i : mIndexs) {
                    imgs.add(imgageID[i]);
                    texts.add(mCameraActivity.getString(TEXTS_PIN[i]));
                }
                String title = mCameraActivity.getString(R.string.metering_title);
                new WidgetHelp().viewDialog(mCameraActivity, title, imgs, texts);

            }
        });
    }

    public void resetAllImage(){
        for(WidgetOptionButton view : mBtnMWs) {
            view.setImageResource(imgageID[((ItemTag) view.getTag()).index]);
        }
    }

    /**
     * Clears every highlight, marks the tapped button pressed, shows its normal icon on the toggle
     * button and sends its mode string to the activity.
     */
    @Override
    public void onClick(View view) {
        resetAllImage();
        itemTag = (ItemTag) view.getTag();

        currentIndex = itemTag.index;
        ((WidgetOptionButton)view).setImageResource(imgagePressID[currentIndex]);
        getToggleButton().setBackground(imgageID[currentIndex]);

        mCameraActivity.setMeteringMode(itemTag.option);

    }

    /**
     * Index 0 shows the widget's own metering icon on the toggle button instead of the first
     * option icon; WidgetBaseClose keeps the same rule.
     */
    @Override
    public void WidgetBaseOpen() {
        mCameraCapabilities.WidgetBaseCloseAll();
        checkCapability();
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_metering_p);
        }else{
            getToggleButton().setBackground(imgagePressID[currentIndex]);
        }
    }

    @Override
    public void WidgetBaseClose() {
        close();
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_metering);
        }else{
            getToggleButton().setBackground(imgageID[currentIndex]);
        }
    }

    @Override
    public void notifyOrientationChanged(int orientation) {
        if (getWidgetContainer() != null) {
            getWidgetContainer().notifyOrientationChanged(orientation,false);
        }
    }

    @Override
    public int widgetSign() {
        return R.drawable.widget_metering;
    }
}
