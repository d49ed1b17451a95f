/*
 * Offers one option button for each ISO value from the preview that maps to a known icon, then
 * sends the chosen value to the activity. getIsoIndex turns a value string into an index shared by
 * three parallel icon arrays: normal, pressed and greyed-out. currentIndex comes from a value
 * string in the constructor and in updateUI, or from a tapped button in onClick. It drives both
 * the highlighted button and the toggle icon. Buttons are rebuilt on each open after all widgets
 * are closed, and while the flash manager reports itself available the other options are greyed
 * out and made unclickable.
 */
package com.allavan.sciflycam.widgets;

import android.util.Log;
import android.view.View;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;

public class ISOWidget extends WidgetBase implements View.OnClickListener, WidgetBase.WidgetBaseListener {

    private WidgetOptionButton mBtnISO;
    private List<WidgetOptionButton> mBtnISOList;
    private List<String> supported_isos;
    private CameraCapabilities mCameraCapabilities;
    private CameraActivity mCameraActivity;
    private ItemTag itemTag;
    /**
     * Index into the icon arrays and Options, where 0 means auto.
     */
    private int currentIndex = 0;

    private int[] imgageID = {
             R.drawable.ic_widget_iso_auto,
             R.drawable.ic_widget_iso_num_50,
             R.drawable.ic_widget_iso_num_100,
             R.drawable.ic_widget_iso_num_200,
             R.drawable.ic_widget_iso_num_400,
             R.drawable.ic_widget_iso_num_800,
             R.drawable.ic_widget_iso_num_1600,
             R.drawable.ic_widget_iso_num_3200 };
    private int[] imgagePressID = {
             R.drawable.ic_widget_iso_auto_p,
             R.drawable.ic_widget_iso_num_50_p,
             R.drawable.ic_widget_iso_num_100_p,
             R.drawable.ic_widget_iso_num_200_p,
             R.drawable.ic_widget_iso_num_400_p,
             R.drawable.ic_widget_iso_num_800_p,
             R.drawable.ic_widget_iso_num_1600_p,
             R.drawable.ic_widget_iso_num_3200_p };
    /**
     * Greyed-out icons that unckickUpdateUI uses for options that cannot be chosen while the flash
     * is available.
     */
    private int[] imgageUnclickID = {
             R.drawable.ic_widget_iso_auto_un,
             R.drawable.ic_widget_iso_num_50_un,
             R.drawable.ic_widget_iso_num_100_un,
             R.drawable.ic_widget_iso_num_200_un,
             R.drawable.ic_widget_iso_num_400_un,
             R.drawable.ic_widget_iso_num_800_un,
             R.drawable.ic_widget_iso_num_1600_un,
             R.drawable.ic_widget_iso_num_3200_un };

    public ISOWidget(CameraActivity cameraActivity, CameraCapabilities widgetAllCapabilities,
            String currentValue) {
        super(cameraActivity, R.drawable.widget_iso, R.string.widget_iso, true, true);
        mCameraCapabilities = widgetAllCapabilities;
        mCameraActivity = cameraActivity;
        if(currentValue.length()==0 || currentValue.equalsIgnoreCase("auto")){
            currentIndex=0;
        }else{
            // getIsoIndex returns -1 for a value that contains "50" or matches no entry, and
            // Math.max turns that into 0, the auto index.
            currentIndex = Math.max(getIsoIndex(currentValue), 0);
        }
        // Index 0 shows the widget's own ISO icon rather than the auto option icon;
        // WidgetBaseOpen, WidgetBaseClose and updateUI follow the same rule.
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_iso);
        }else{
            getToggleButton().setBackground(imgageID[currentIndex]);
        }
        mBtnISOList = new ArrayList<WidgetOptionButton>();
        setWidgetBaseListener(this);
        // The help dialog shows one fixed ISO icon and text, whatever values the preview supports.
        setPinButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> imgs = new ArrayList<Integer>();
                List<String> texts = new ArrayList<String>();

                imgs.add(R.drawable.widget_iso);
                texts.add(mCameraActivity.getString(R.string.iso));

                String title = mCameraActivity.getString(R.string.iso_title);
                new WidgetHelp().viewDialog(mCameraActivity, title, imgs, texts);
            }
        });
    }

    /**
     * Returns every button to its normal icon by the index in its tag; in onClick, unckickUpdateUI
     * then greys the blocked ones again.
     */
    public void resetAllImage() {
        for (WidgetOptionButton view : mBtnISOList) {
            view.setImageResource(imgageID[((ItemTag) view.getTag()).index]);
        }
    }

    private void cleanView() {
        removeAllViewFromContainer();
        mBtnISOList.clear();
    }

    /**
     * Builds one button for each supported value whose index is not -1. Each tag keeps the raw
     * value string, so onClick passes it on unchanged. The button matching currentIndex starts
     * pressed.
     */
    private void checkCapability() {
        cleanView();
        Preview preview = mCameraActivity.getPreview();
        supported_isos = preview.getSupportedISOs();
        if (supported_isos != null) {
            for (String iso : supported_isos) {
                int index = getIsoIndex(iso);
                if(index>-1){
                    mBtnISO = new WidgetOptionButton(currentIndex==index ? imgagePressID[index]
                            : imgageID[index],
                            mCameraActivity);
                    mBtnISO.setOnClickListener(this);
                    mBtnISO.setTag(new ItemTag(iso, index));
                    mBtnISO.setContentDescription(iso);

                    mBtnISOList.add(mBtnISO);
                    addViewToContainer(mBtnISO);
                }
            }
        }
    }

    /**
     * getIsoIndex tests these entries in this order by substring, so the order decides which entry
     * a value matches first.
     */
    private String[] Options = {
            "auto",
            "50",
            "100",
            "200",
            "400",
            "800",
            "1600",
            "3200" };
    // Maps an ISO value to its image index; ISO 50 is not offered (-1)
    public int getIsoIndex(String iso){
        int index = -1;
        for(int i = 0;i<Options.length;i++){
            if(iso.contains(Options[i])){
                // "3200" contains "200", so the search stops at index 3 and the value is moved to
                // 7; for example, "ISO3200" gives 7 while "400" passes entries 0 to 3 and gives 4.
                if(i==3&&iso.contains(Options[7])){
                    index = 7;
                }else if(i==1){
                    index = -1;
                }else{
                    index = i;
                }
                // Only the first match counts; a value that contains no entry leaves index at -1.
                break;
            }
        }
        return index;
    }

    /**
     * Resets the highlights and greys out the flash-blocked options again before marking the
     * tapped button, so the pressed icon is applied last.
     */
    @Override
    public void onClick(View view) {
        resetAllImage();
        unckickUpdateUI();
        itemTag = (ItemTag) view.getTag();
        currentIndex = itemTag.index;
        ((WidgetOptionButton) view).setImageResource(imgagePressID[currentIndex]);
        getToggleButton().setBackground(imgageID[currentIndex]);
        mCameraActivity.setISO(itemTag.option,true);
    }

    /**
     * Closes all widgets, rebuilds the buttons, applies the flash restriction, and then shows the
     * pressed form of the current icon on the toggle button.
     */
    @Override
    public void WidgetBaseOpen() {
        mCameraCapabilities.WidgetBaseCloseAll();
        checkCapability();
        unckickUpdateUI();
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_iso_p);
        }else{
            getToggleButton().setBackground(imgagePressID[currentIndex]);
        }
    }

    /**
     * Hides the list and restores the unpressed toggle icon for currentIndex.
     */
    @Override
    public void WidgetBaseClose() {
        close();
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_iso);
        }else{
            getToggleButton().setBackground(imgageID[currentIndex]);
        }
    }

    @Override
    public void notifyOrientationChanged(int orientation) {
        if (getWidgetContainer() != null) {
            getWidgetContainer().notifyOrientationChanged(orientation, false);
        }
    }

    @Override
    public int widgetSign() {
        return R.drawable.widget_iso;
    }
    /**
     * Brings the toggle icon in line with a value set outside this widget without rebuilding
     * buttons; a null, empty or "auto" value selects index 0.
     */
    public void updateUI(String value){
        Log.d("IsoWidgetLog","value = "+value);

        if(value==null || value.length()==0 || value.equalsIgnoreCase("auto")){
            currentIndex=0;
        }else{
            currentIndex = Math.max(getIsoIndex(value), 0);
        }
        Log.d("IsoWidgetLog","currentIndex = "+currentIndex);
        if(currentIndex==0){
            getToggleButton().setBackground(R.drawable.widget_iso);
        }else{
            getToggleButton().setBackground(imgageID[currentIndex]);
        }
    }

    // With the flash available only auto and ISO 100 stay selectable
    public void unckickUpdateUI(){
        // Reads the flash state on every call, so the restriction follows the manager's current
        // availability.
        if(mCameraActivity.getFlashManager().isAvailable()){
            for(WidgetOptionButton ob : mBtnISOList){
                if(!(((ItemTag) ob.getTag()).index == 0 || ((ItemTag) ob.getTag()).index == 2)){
                    ob.setImageResource(imgageUnclickID[((ItemTag) ob.getTag()).index]);
                    ob.setClickable(false);
                }
            }
        }
    }
}
