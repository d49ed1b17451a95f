/*
 * These tests open the settings screen the way the main screen does, make choices there, go back,
 * and check the camera parameters and the next photo. openSettings starts the app, captures the
 * intent sent by the settings popup, stops the main activity and builds the settings activity from
 * that intent. back finishes the settings activity and restarts the main one, and shoot then takes
 * a photo. The helpers click, value and choose drive the settings lists through their adapters.
 */
package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.allavan.sciflycam.setting.CameraSettingActivity;
import com.allavan.sciflycam.setting.LoadFileManager;
import com.allavan.sciflycam.utils.ImageTools;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Map;

/** The settings screen as the main screen opens it, and what the main screen does with its choices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    // Kept so that back can restart and resume the same main activity.
    private ActivityController<? extends Activity> main;
    private CameraActivity camera;

    @Before
    public void setUp() {
        Phone.newProcess();
    }

    static void click(ListView list, int position) {
        // The row view is built through the adapter, and its position is passed both as the
        // position and as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Phone.idle();
    }

    /** The value that a row of a settings list shows. */
    static String value(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.setting_att))
                .getText().toString();
    }

    /** Opens an entry of the general list and picks the row that reads text. */
    static void choose(CameraSettingActivity s, ListView list, int entry, String text) {
        click(list, entry);
        // The list of choices shown once the entry has been clicked.
        ListView choices = s.holder.updatasetting.Updatalistview;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            TextView row = (TextView) choices.getAdapter().getView(i, null, choices).findViewById(R.id.updateseting_text);
            if (text.equals(row.getText().toString())) {
                click(choices, i);
                return;
            }
        }
        // Fails when no row's text equals the given text.
        throw new AssertionError("no choice " + text);
    }

    /** Main screen, settings button, "More settings" in its popup: the settings screen it starts. */
    private CameraSettingActivity openSettings() throws Exception {
        main = Phone.start(true);
        camera = (CameraActivity) main.get();
        camera.findViewById(R.id.setting_button).performClick();
        ListView popup = (ListView) camera.findViewById(R.id.btn_setting_list);
        // The last row of the popup is the one that starts the settings screen.
        click(popup, popup.getAdapter().getCount() - 1);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped as if the new screen covered it, because
        // Robolectric does not start the next activity itself.
        main.pause().stop();
        CameraSettingActivity s = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        Phone.idle();
        return s;
    }

    /** Title tapped: the settings screen goes, the main screen comes back. */
    private void back(CameraSettingActivity s) {
        s.holder.setting_title_text.performClick();
        // Tapping the title finishes the settings activity.
        assertTrue(s.isFinishing());
        // restart and resume bring the main activity back, and it picks up the saved choices.
        main.restart().resume();
        Phone.idle();
    }

    private File shoot() throws Exception {
        camera.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        File[] files = ImageTools.getImageFolder().listFiles();
        // The photo must be the only file in the image folder.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void choicesMadeInSettingsAreTheCamerasOnTheMainScreen() throws Exception {
        CameraSettingActivity s = openSettings();
        // each choice builds the screen again (onCreate): the lists are looked up anew
        assertEquals("4160x3120(4:3)", value(s.holder.generalsetting, 1));
        choose(s, s.holder.generalsetting, 1, "1920x1080(16:9)");
        choose(s, s.holder.generalsetting, 0, s.getString(R.string.img_qua_1m));
        choose(s, s.holder.camerasetting, 2, s.getString(R.string.img_flashexp_50));
        assertEquals("1920x1080(16:9)", value(s.holder.generalsetting, 1));
        assertEquals(s.getString(R.string.img_qua_1m), value(s.holder.generalsetting, 0));
        assertEquals(s.getString(R.string.img_flashexp_50), value(s.holder.camerasetting, 2));
        back(s);

        Camera.Parameters p = camera.getPreview().getCamera().getParameters();
        // The quality and antibanding chosen above now appear in the camera parameters of the main
        // screen.
        assertEquals(20, p.getJpegQuality());
        assertEquals("50hz", p.getAntibanding());
        File photo = shoot();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the JPEG's dimensions are read; no pixels are decoded.
        o.inJustDecodeBounds = true;
        byte[] jpeg = java.nio.file.Files.readAllBytes(photo.toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        // The photo has the picture size chosen in settings.
        assertEquals(1920, o.outWidth);
        assertEquals(1080, o.outHeight);
    }

    @Test
    public void customSaveLocationChosenInLoadFileManagerHoldsTheNextPhoto() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "MyPhotos");
        // mkdirs returns false when the folder already exists, so it must not exist before this
        // test.
        assertTrue(folder.mkdirs());
        CameraSettingActivity s = openSettings();
        choose(s, s.holder.generalsetting, 2, s.getString(R.string.img_load_diy));
        // Choosing the custom entry starts LoadFileManager for a result.
        ShadowActivity.IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(LoadFileManager.class.getName(), asked.intent.getComponent().getClassName());

        // Built by hand from the captured intent, since Robolectric does not start it.
        LoadFileManager files = Robolectric.buildActivity(LoadFileManager.class, asked.intent).setup().get();
        ListView rows = files.getListView();
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row's item is a map, and its "text" entry holds the folder name.
            if ("MyPhotos".equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("text"))) {
                row = i;
            }
        }
        click(rows, row);
        files.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(files.isFinishing());
        // The file manager's result code and intent are handed back to the settings activity as
        // the system would.
        shadowOf(s).receiveResult(asked.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        Phone.idle();
        // The settings row now shows the chosen folder's path.
        assertEquals(folder.getPath(), value(s.holder.generalsetting, 2));
        back(s);

        File photo = shoot();
        // The next photo is saved in the chosen folder.
        assertEquals(folder, photo.getParentFile());
    }
}
