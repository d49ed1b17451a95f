/*
 * A widget that lists the camera's supported white-balance modes as option buttons, marks the
 * selected one and passes the choice to the activity. Each mode has an index that selects its
 * entry in four parallel arrays: mode string, icon, pressed icon and help label. `currentIndex` is
 * the shared state, and every path that changes it redraws the toggle button. Opening the widget
 * closes the other widgets and rebuilds the buttons from the preview's current supported list. A
 * button click applies the mode, and `updateUI` syncs the state when the mode changes elsewhere.
 */
package com.allavan.sciflycam.widgets;

import android.util.Log;
import android.view.View;

import com.allavan.sciflycam.base.Preview;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhiteBalanceWidget extends WidgetBase implements View.OnClickListener,
		WidgetBase.WidgetBaseListener {
	private ItemTag itemTag;
	private WidgetOptionButton mBtnWB;
	private List<String> supported_wbs;
	private int currentIndex = 0;
	/**
	 * `imgageID`, `imgagePressID`, `Options` and `TEXTS_PIN` are indexed together, so slot 6 is
	 * the shade icon, the shade pressed icon, "shade" and its label; a new mode must go into the
	 * same slot of all four arrays.
	 */
	private int[] imgageID = { R.drawable.ic_widget_wb_auto,
			R.drawable.ic_widget_wb_daylight,
			R.drawable.ic_widget_wb_daylight_cloudy,
			R.drawable.ic_widget_wb_incandescent,
			R.drawable.ic_widget_wb_fluorescent,
			R.drawable.ic_widget_wb_fluorescent_warm,
			R.drawable.ic_widget_wb_shade, R.drawable.ic_widget_wb_twilight };
	private int[] imgagePressID = { R.drawable.ic_widget_wb_auto_press,
			R.drawable.ic_widget_wb_daylight_press,
			R.drawable.ic_widget_wb_daylight_cloudy_p,
			R.drawable.ic_widget_wb_incandescent_p,
			R.drawable.ic_widget_wb_fluorescent_p,
			R.drawable.ic_widget_wb_fluorescent_warm_p,
			R.drawable.ic_widget_wb_shade_p, R.drawable.ic_widget_wb_twilight_p };
	private String[] Options = { "auto", "daylight", "cloudy-daylight",
			"incandescent", "fluorescent", "warm-fluorescent", "shade",
			"twilight" };
	private int[] TEXTS_PIN = { R.string.wb_auto, R.string.wb_daynight,
			R.string.wb_cloudy, R.string.wb_incandescent,
			R.string.wb_fluorescent, R.string.wb_fluorescent_warm,
			R.string.shade, R.string.twilight };
	/**
	 * Built in the constructor from `Options`, mapping each mode string to its slot, e.g.
	 * "cloudy-daylight" to 2.
	 */
	private Map<String, Integer> mWBValueMap = null;
	private CameraCapabilities mCameraCapabilities;
	private CameraActivity mCameraActivity;
	private List<WidgetOptionButton> mBtnWBs;
	/**
	 * Holds the slot of each button added, in display order, so the help dialog lists exactly the
	 * modes shown as buttons.
	 */
	private List<Integer> mIndexs;

	public WhiteBalanceWidget(CameraActivity activity,
			CameraCapabilities mCameraCapabilities, String currentWBMode) {
		super(activity, R.drawable.widget_whilebalance, R.string.widget_wb,
				true, true);
		this.mCameraCapabilities = mCameraCapabilities;
		mCameraActivity = activity;
		mBtnWBs = new ArrayList<WidgetOptionButton>();
		mIndexs = new ArrayList<Integer>();
		mWBValueMap = new HashMap<String, Integer>();
		for (int i = 0; i < Options.length; i++) {
			mWBValueMap.put(Options[i], i);
		}
		// An empty string or "auto" gives slot 0; any other value must be one of the `Options`
		// strings, because the map lookup is unboxed straight into an int.
		if (currentWBMode.length() == 0
				|| currentWBMode.equalsIgnoreCase("auto")) {
			currentIndex = 0;
		} else {
			currentIndex = mWBValueMap.get(currentWBMode);
		}
		// Slot 0 shows the generic widget sign rather than the auto icon; the same rule recurs in
		// open, close and `updateUI`.
		if (this.currentIndex == 0) {
			getToggleButton().setBackground(R.drawable.widget_whilebalance);
		} else {
			getToggleButton().setBackground(imgageID[currentIndex]);
		}

		setWidgetBaseListener(this);

	}

	/**
	 * Called before every rebuild so reopening the widget does not add the buttons a second time.
	 */
	private void cleanView() {
		removeAllViewFromContainer();
		supported_wbs = null;
		mBtnWBs.clear();
		mIndexs.clear();
	}

	private void checkCapability() {
		Log.d("WhiteBalanceWidget", "checkCapability....");
		cleanView();
		Preview preview = mCameraActivity.getPreview();
		// A null list leaves the container empty, but the help listener is still installed.
		supported_wbs = preview.getSupportedWhiteBalances();
		if (supported_wbs != null) {
			for (String wb : supported_wbs) {

				// values follow the WHITE_BALANCE_* constants of Camera.Parameters
				Integer index = mWBValueMap.get(wb);
				// Modes the preview reports that are not in `Options` get no button.
				if (null != index) {
					// The button for the current mode starts with its pressed icon.
					mBtnWB = new WidgetOptionButton(
							(currentIndex == index) ? imgagePressID[index]
									: imgageID[index], mCameraActivity);

					mBtnWB.setOnClickListener(this);
					// The tag carries both the mode string and its slot, which `onClick` and
					// `resetAllImage` read back.
					mBtnWB.setTag(new ItemTag(wb, index));
					mBtnWB.setContentDescription(wb);
					mBtnWBs.add(mBtnWB);
					addViewToContainer(mBtnWB);
					mIndexs.add(index);
				}

			}
		}
		// pin button click, show current supported white balances
		setPinButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				List<Integer> imgs = new ArrayList<Integer>();
				List<String> texts = new ArrayList<String>();
				// Builds icon and label lists from `mIndexs`, so the dialog follows the order the
				// preview reported.
				for (int i : mIndexs) {
					imgs.add(imgageID[i]);
					texts.add(mCameraActivity.getString(TEXTS_PIN[i]));
				}
				String title = mCameraActivity.getString(R.string.wb_title);
				WidgetHelp widgetHelp = new WidgetHelp();
				widgetHelp.viewDialog(mCameraActivity, title, imgs, texts);

			}

		});
	}

	/**
	 * Puts every option button back to its unpressed icon, using the slot stored in its tag.
	 */
	public void resetAllImage() {

		for (WidgetOptionButton view : mBtnWBs) {
			view.setImageResource(imgageID[((ItemTag) view.getTag()).index]);
		}
	}

	/**
	 * Applies the white balance of the clicked option button.
	 * 
	 * @param view the clicked option button
	 */
	@Override
	public void onClick(View view) {
		// The scene mode is set to auto first, and only then is the white balance applied through
		// the activity.
		mCameraActivity.updateSceneMode("auto");
		resetAllImage();
		itemTag = (ItemTag) view.getTag();
		currentIndex = itemTag.index;
		((WidgetOptionButton) view).setImageResource(imgagePressID[currentIndex]);
		getToggleButton().setBackground(imgageID[currentIndex]);
		mCameraActivity.setWhiteBalance(itemTag.option);

	}

	@Override
	public void WidgetBaseOpen() {
		// All widgets are closed through the capabilities object before this one rebuilds its
		// buttons.
		mCameraCapabilities.WidgetBaseCloseAll();
		checkCapability();
		// background sign pressed
		if (this.currentIndex == 0) {
			getToggleButton().setBackground(
					R.drawable.widget_whilebalance_p);
		} else {
			getToggleButton().setBackground(imgagePressID[currentIndex]);
		}

	}

	@Override
	public void WidgetBaseClose() {
		close();
		// background sign released
		if (this.currentIndex == 0) {
			getToggleButton().setBackground(R.drawable.widget_whilebalance);
		} else {
			getToggleButton().setBackground(imgageID[currentIndex]);
		}

	}

	@Override
	public void notifyOrientationChanged(int orientation) {
		// The container can be null here, and the orientation update is then skipped.
		if (getWidgetContainer() != null)
			getWidgetContainer().notifyOrientationChanged(orientation, false);
	}

	@Override
	public int widgetSign() {
		return R.drawable.widget_whilebalance;
	}

	/**
	 * Accepts null in addition to the constructor's cases and redraws only the toggle button; the
	 * option button icons are refreshed on the next open.
	 */
	public void updateUI(String mode) {
		if (mode == null || mode.length() == 0 || mode.equalsIgnoreCase("auto")) {
			currentIndex = 0;
		} else {
			currentIndex = mWBValueMap.get(mode);
		}
		if (this.currentIndex == 0) {
			getToggleButton().setBackground(R.drawable.widget_whilebalance);
		} else {
			getToggleButton().setBackground(imgageID[currentIndex]);
		}
	}
}
