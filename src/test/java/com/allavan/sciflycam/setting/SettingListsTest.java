/*
 * Starts CameraSettingActivity under Robolectric with the intent extras the main screen sends. It
 * then clicks rows of the general list, the camera list and the pop-up list of choices. It checks
 * the values saved to the advanced preference file and the text and icons the rows show. The flash
 * is a fake USB device served by a shadowed USB service. The main looper is run idle after every
 * click so that posted work is done before the asserts. tearDown releases the FlashManager
 * singleton when one was made.
 */
package com.allavan.sciflycam.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.talvevio.FlashManager;
import com.zalverex.asuszenflash.R;
import com.zalverex.asuszenflash.stubs.FlashDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules of the settings lists, on the screen started as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
// PhoneModel reads Build once: instrumented, its static initializer can run again for the flash's phone
@Config(shadows = FlashDevice.UsbService.class, instrumentedPackages = "com.allavan.sciflycam.utils")
public class SettingListsTest {
    /**
     * The advanced preference file, where every setting checked here is stored.
     */
    private static final String ADV = "CAMERA_PREFRENCES_ADV";
    /**
     * BIG appears only in All_Picture_size, while WIDE is also the only entry of Picture_size.
     */
    private static final String BIG = "4160x3120(4:3)";
    private static final String WIDE = "1920x1080(16:9)";

    private CameraSettingActivity s;

    @After
    public void tearDown() {
        if (FlashManager.isInstance()) {
            FlashManager.getInstance(RuntimeEnvironment.getApplication()).release();
        }
    }

    /** The camera's sizes, of which the flash allows only 1920x1080, and its video qualities. */
    private void open() {
        CameraPreference.initPreferences(RuntimeEnvironment.getApplication()); // done by the main screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingActivity.class)
                .putExtra("Camera_id", 0)
                .putStringArrayListExtra("Video_size", new ArrayList<>(Arrays.asList("Quality_480P", "Quality_720P")))
                .putExtra("Current_quality", "Quality_480P")
                .putStringArrayListExtra("Picture_size", new ArrayList<>(Arrays.asList(WIDE)))
                .putStringArrayListExtra("All_Picture_size", new ArrayList<>(Arrays.asList(BIG, WIDE)));
        s = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        // Lets work posted during setup finish before the first assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView row(ListView list, int position, int id) {
        // Builds a new row view from the adapter, so the text reflects the adapter's current state
        // rather than a view already on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private String value(ListView list, int position) {
        return row(list, position, R.id.setting_att).getText().toString();
    }

    private int icon(int position) {
        ListView list = s.holder.camerasetting;
        ImageView img = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.setting_img);
        // Compares the resource id Robolectric recorded for the drawable, since the drawable
        // objects themselves differ.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private String resolution() {
        // The resolution saved for camera 0 under the Back key, or null when nothing is saved.
        return CameraPreference.getStringValue(ADV, CameraPreference.getResolutionPreferenceBackKey(0), null);
    }

    @Test
    public void withTheFlashOnlyItsSizesAreOfferedWithoutItAllTheCamerasSizes() throws Exception {
        // Build is set to the flash's phone, and PhoneModel's static initializer is run again so
        // that it reads these values.
        ShadowBuild.setManufacturer("asus");
        ShadowBuild.setModel("ASUS_Z00LD");
        ReflectionHelpers.callStaticMethod(PhoneModel.class, "__staticInitializer__");
        // The fake flash is plugged in before FlashManager is created, so the manager finds it.
        FlashDevice flash = FlashDevice.plugIn(RuntimeEnvironment.getApplication());
        // the main screen has the flash attached before it opens the settings
        FlashManager.getInstance(RuntimeEnvironment.getApplication());
        // Lets work posted while attaching the flash finish before the settings open.
        shadowOf(Looper.getMainLooper()).idle();
        open();
        assertTrue(FlashManager.getInstance(s).isAvailable());
        // General row 1 is the picture size, and clicking it opens the list of sizes.
        click(s.holder.generalsetting, 1);
        ListView sizes = s.holder.updatasetting.Updatalistview;
        assertEquals(BIG, row(sizes, 0, R.id.updateseting_text).getText().toString());
        // With the flash, BIG is listed but disabled. Clicking it saves nothing, while WIDE is
        // saved and shown.
        assertFalse(row(sizes, 0, R.id.updateseting_text).isEnabled());
        assertTrue(row(sizes, 1, R.id.updateseting_text).isEnabled());
        click(sizes, 0);
        assertEquals(null, resolution());
        click(sizes, 1);
        assertEquals(WIDE, resolution());
        assertEquals(WIDE, value(s.holder.generalsetting, 1));

        // After unplugging, the same list offers every size, and BIG can be chosen and shown.
        flash.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        click(s.holder.generalsetting, 1);
        sizes = s.holder.updatasetting.Updatalistview;
        assertTrue(row(sizes, 0, R.id.updateseting_text).isEnabled());
        click(sizes, 0);
        assertEquals(BIG, value(s.holder.generalsetting, 1));
    }

    @Test
    public void choicesAndSwitchesShowWhatTheySave() {
        open();
        // back from a list of choices returns to the settings, nothing chosen
        click(s.holder.generalsetting, 3);
        // The choice list replaces the settings scroll view while open. Back restores the scroll
        // view without finishing the activity or saving the grid key.
        assertEquals(View.GONE, s.holder.setting_scrollview.getVisibility());
        s.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, s.holder.setting_scrollview.getVisibility());
        assertFalse(s.isFinishing());
        assertFalse(CameraPreference.contains(ADV, CameraPreference.getShowGridPreferenceKey()));
        click(s.holder.generalsetting, 3);
        // Choice 2 of the grid list saves preference_grid_3x3, and the row shows the Sudoku label.
        click(s.holder.updatasetting.Updatalistview, 2);
        assertEquals("preference_grid_3x3", CameraPreference.getStringValue(ADV, CameraPreference.getShowGridPreferenceKey(), null));
        assertEquals(s.getString(R.string.Sudoku), value(s.holder.generalsetting, 3));
        // Camera row 0 saves its choice as an int: choice 2 stores 2, and the row reads "2 "
        // followed by the seconds label.
        click(s.holder.camerasetting, 0);
        click(s.holder.updatasetting.Updatalistview, 2);
        assertEquals(2, CameraPreference.getIntValue(ADV, CameraPreference.getPictureStaticTimePreferenceKey(), 0));
        assertEquals("2 " + s.getString(R.string.second), value(s.holder.camerasetting, 0));
        // General row 2 is the save folder, and choice 0 puts it back to the default folder.
        click(s.holder.generalsetting, 2);
        click(s.holder.updatasetting.Updatalistview, 0);
        assertEquals(ImageTools.getDefaultFolder(), ImageTools.getImageFolder().getPath());
        assertEquals(s.getString(R.string.img_load_default), value(s.holder.generalsetting, 2));

        // no-focus shot, image edit mode, bright flashing: a tap turns each over
        assertEquals(R.drawable.setting_ic_false, icon(1));
        assertEquals(R.drawable.setting_ic_true, icon(3));
        assertEquals(R.drawable.setting_ic_false, icon(4));
        // Each tap flips the saved boolean and the icon. Image edit starts true, and the other two
        // start false.
        click(s.holder.camerasetting, 1);
        click(s.holder.camerasetting, 3);
        click(s.holder.camerasetting, 4);
        assertTrue(CameraPreference.getBooleanValue(ADV, CameraPreference.getTakeWithNoFocusPreferenceKey(), false));
        assertFalse(CameraPreference.getBooleanValue(ADV, CameraPreference.getImageEditPreferenceKey(), true));
        assertTrue(CameraPreference.getBooleanValue(ADV, CameraPreference.getBrightFlashingPreferenceKey(), false));
        assertEquals(R.drawable.setting_ic_true, icon(1));
        assertEquals(R.drawable.setting_ic_false, icon(3));
        assertEquals(R.drawable.setting_ic_true, icon(4));
    }

    @Test
    public void aRowViewReusedForAnotherSettingShowsThatSettingOnly() {
        open();
        ListView list = s.holder.generalsetting;
        View grid = list.getAdapter().getView(3, null, list);   // grid lines: a value and an arrow
        list.getAdapter().getView(4, null, list);               // another row inflated after it
        list.getAdapter().getView(4, grid, list);               // the grid row's view reused for reset
        // The reused view must show reset's name and clear the value text and drawable that the
        // grid row had set.
        assertEquals(s.getString(R.string.img_reset), ((TextView) grid.findViewById(R.id.setting_name)).getText().toString());
        assertEquals("", ((TextView) grid.findViewById(R.id.setting_att)).getText().toString());
        assertEquals(null, ((ImageView) grid.findViewById(R.id.setting_img)).getDrawable());
    }

    @Test
    public void backReturnsFromTheChoicesAndOtherKeysAreLeftToTheSystem() {
        open();
        // A key the screen does not handle returns false, so the system gets it.
        assertFalse(s.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        click(s.holder.generalsetting, 3);
        // Back goes through dispatchKeyEvent as a down and up pair, as the framework delivers it,
        // and the up closes the choice list.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, s.holder.setting_scrollview.getVisibility());
        assertFalse(s.isFinishing());
    }

    @Test
    public void resetRestoresTheDefaultsAndTheListsShowThem() {
        CameraPreference.initPreferences(RuntimeEnvironment.getApplication());
        // Non-default values are stored before the screen opens, so the effect of the reset shows
        // on each of them.
        CameraPreference.setStringValue(ADV, CameraPreference.getQualityPreferenceKey(), "20");
        CameraPreference.setStringValue(ADV, CameraPreference.getResolutionPreferenceBackKey(0), BIG);
        CameraPreference.setStringValue(ADV, CameraPreference.getSaveLocationPreferenceKey(), "/sdcard/Elsewhere");
        CameraPreference.setStringValue(ADV, CameraPreference.getShowGridPreferenceKey(), "preference_grid_gold");
        CameraPreference.setStringValue(ADV, CameraPreference.getAntibandingPreferenceKey(), "off");
        CameraPreference.setBooleanValue(ADV, CameraPreference.getTakeWithNoFocusPreferenceKey(), true);
        open();
        assertEquals("/sdcard/Elsewhere", value(s.holder.generalsetting, 2));

        // General row 4 is reset. It restores quality 90, resolution WIDE instead of the stored
        // BIG, 720P as camera 0's video quality, and the default folder.
        click(s.holder.generalsetting, 4);
        assertEquals("90", CameraPreference.getStringValue(ADV, CameraPreference.getQualityPreferenceKey(), null));
        assertEquals(WIDE, resolution());
        assertEquals("Quality_720P", CameraPreference.getStringValue(ADV, CameraPreference.getVideoQualityPreferenceKey(0), null));
        assertEquals(ImageTools.getDefaultFolder(), ImageTools.getImageFolder().getPath());
        // The rows then read back the defaults: the quality label, WIDE, the default folder, grid
        // closed, camera row 2 on its auto label, and a false no-focus icon.
        assertEquals(s.getString(R.string.img_qua_3m), value(s.holder.generalsetting, 0));
        assertEquals(WIDE, value(s.holder.generalsetting, 1));
        assertEquals(s.getString(R.string.img_load_default), value(s.holder.generalsetting, 2));
        assertEquals(s.getString(R.string.close), value(s.holder.generalsetting, 3));
        assertEquals(s.getString(R.string.img_flashexp_auto), value(s.holder.camerasetting, 2));
        assertEquals(R.drawable.setting_ic_false, icon(1));
    }
}
