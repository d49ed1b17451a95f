/*
 * Tests of the main screen with the FlashDevice shadow plugged in over USB, on a phone chosen
 * through ShadowBuild and re-read by PhoneModel. setUp gives each test a new process and the
 * phone; most tests then plug the flash in and start CameraActivity through start or startCharged,
 * which grant the permissions and broadcast the battery level. They mix Thread.sleep, for work off
 * the main thread, with simulated looper time. Assertions read the byte commands the flash
 * received, views, CameraPreference values, dialogs and toasts. tearDown releases the flash
 * manager and unplugs the flash so no test leaves either behind.
 */
package com.zalverex.asuszenflash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.widgets.ExternalFlashWidget;
import com.talvevio.FlashController;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;
import com.zalverex.asuszenflash.stubs.FlashDevice;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The main screen with the USB flash stand-in plugged in, on a phone of the device database (ZB551KL). */
@RunWith(RobolectricTestRunner.class)
// PhoneModel reads Build once: instrumented, its static initializer runs again for the phone set here
@Config(shadows = { CameraDevice.class, DisplaySurface.class, FlashDevice.UsbService.class },
        instrumentedPackages = "com.allavan.sciflycam.utils")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalFlashScreenTest {
    // The application context; battery broadcasts and plugIn both go through it.
    private final Context context = RuntimeEnvironment.getApplication();
    private FlashDevice flash;
    // Set by start and read by tearDown, so a test that never starts leaves it null.
    private ActivityController<CameraActivity> c;
    // The started activity that every view helper reads; those helpers need start to have run.
    private CameraActivity a;

    @Before
    public void setUp() {
        Phone.newProcess();
        phone("asus", "ASUS_X013D");
    }

    @After
    public void tearDown() throws Exception {
        // The null checks cover tests that never start and activities that have no flash manager.
        if (a != null && a.getFlashManager() != null) {
            a.getFlashManager().release(); // as onDestroy does (which then ends the process)
        }
        // Tests that unplug the flash themselves set flash to null first, so tearDown does not
        // unplug it twice.
        if (flash != null) {
            flash.unplug();
        }
    }

    /** Runs the main looper for about the given simulated seconds. */
    private static void idle(int seconds) {
        // Each pass runs the due tasks, then moves the clock on by 500 ms, so seconds * 2 passes
        // cover the time asked for; idle(24) makes 48 passes, about 24 s, and idle(0) does
        // nothing.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
    }

    static void phone(String manufacturer, String model) {
        // Both setters must run before the static initializer is called again, because PhoneModel
        // reads Build only there.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        // The instrumentedPackages setting makes Robolectric keep the initializer as
        // __staticInitializer__, which lets it run once more for the new phone.
        ReflectionHelpers.callStaticMethod(PhoneModel.class, "__staticInitializer__");
    }

    /** Starts the app as the launcher does, the phone's battery at the given level (as Android reports it). */
    private CameraActivity start(int battery) {
        // With both permissions granted beforehand, no permission dialog comes up, unlike
        // Phone.start(false).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c = Robolectric.buildActivity(CameraActivity.class).create();
        // The level is broadcast after create and before the rest of the lifecycle, so receivers
        // registered by then get it.
        battery(battery);
        c.start().postCreate(null).resume().visible();
        // Lets the work posted during startup run for two simulated seconds before the activity is
        // handed back.
        idle(2);
        a = c.get();
        return a;
    }

    private void battery(int level) {
        // With a scale of 100 the level reads as a percentage; level 25 is 25 %.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    /** Plugs the flash in, starts the app, closes the flash mode chooser it opens and waits for the charge. */
    private CameraActivity startCharged() throws Exception {
        return startCharged(80);
    }

    private CameraActivity startCharged(int battery) throws Exception {
        flash = FlashDevice.plugIn(context);
        start(battery);
        // The shutter stays hidden while the mode chooser is up, so the chooser must be closed
        // before any shot.
        a.findViewById(R.id.btn_flash_mode).performClick();
        waitCharged();
        return a;
    }

    private void waitCharged() throws InterruptedException {
        // At most 40 rounds of 50 ms real sleep plus two simulated seconds, which is about 2 s
        // real and 80 s simulated; the loop stops early once the shutter is enabled, and the
        // assertion fails if it never is.
        for (int i = 0; i < 40 && !a.findViewById(R.id.btn_shutter).isEnabled(); i++) {
            Thread.sleep(50);
            idle(2);
        }
        assertTrue(a.findViewById(R.id.btn_shutter).isEnabled());
    }

    private static File[] pictures() {
        File[] files = ImageTools.getImageFolder().listFiles();
        return files == null ? new File[0] : files;
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int background(View v) {
        // Reads the resource id the background drawable was created from, which tests compare with
        // R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The EXIF user comment of the one new photo, once it is in place with one. */
    private static String comment(java.util.Set<File> before) {
        // The new photo is whatever file is in the folder now and was not in the before set.
        java.util.List<File> files = new java.util.ArrayList<>(java.util.Arrays.asList(pictures()));
        files.removeAll(before);
        try {
            // With no new file yet, files.get(0) throws, and the catch turns that into null so the
            // caller polls again.
            TiffField field = ((JpegImageMetadata) Sanselan.getMetadata(files.get(0)))
                    .findEXIFValue(ExifTagConstants.EXIF_TAG_USER_COMMENT);
            // Gives null while more than one new file is there, while the file name ends in p.jpg,
            // or while it has no user comment.
            return files.size() == 1 && !files.get(0).getName().endsWith("p.jpg") && field != null
                    ? field.getStringValue() : null;
        } catch (Exception e) { // not there yet, or being replaced
            return null;
        }
    }

    private static boolean charging(CameraActivity a) {
        // Reads the private running field of the loading view by reflection; true while the charge
        // animation runs.
        return ReflectionHelpers.getField(a.findViewById(R.id.customClipLoading), "running");
    }

    /** The shutter command the flash got for the next photo. */
    private byte[] shoot() throws Exception {
        // Counts the commands sent so far, so a shot can be checked for exactly two new ones.
        int before = flash.commands(0).size();
        a.findViewById(R.id.btn_shutter).performClick();
        idle(2);
        List<byte[]> commands = flash.commands(before + 2);
        assertEquals(before + 2, commands.size());
        // A shot sends a delay adjust and then the shutter command, in that order; only the
        // shutter bytes are returned.
        assertEquals(FlashController.CMD_DELAY_ADJUST, commands.get(before)[0]);
        assertEquals(FlashController.CMD_SHUTTER, commands.get(before + 1)[0]);
        return commands.get(before + 1);
    }

    private static FlashNotSupportTip tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a FlashNotSupportTip that is showing, so tests can
        // assert that no tip came up.
        return d instanceof FlashNotSupportTip && d.isShowing() ? (FlashNotSupportTip) d : null;
    }

    private static String tipText() {
        // Must only be called while a tip is showing, since tip() gives null otherwise.
        return ((TextView) tip().findViewById(R.id.description)).getText().toString();
    }

    @Test
    public void attachShowsTheFlashControlsChargingUntilReadyAndDetachBringsThePhonesBack() throws Exception {
        flash = FlashDevice.plugIn(context);
        // With charging off, the flash never gets ready, which keeps the charging state on screen
        // for the checks.
        flash.charges = false;
        start(80);
        // the permission was asked and granted: the flash is open, its mode chooser comes first
        assertTrue(a.getFlashManager().isAvailable());
        assertTrue(shown(R.id.external_flash_mode_view));
        assertFalse(shown(R.id.btn_shutter));
        a.findViewById(R.id.btn_flash_mode).performClick();
        idle(1);
        assertFalse(shown(R.id.external_flash_mode_view));
        for (int id : new int[] { R.id.strobe_button, R.id.btn_shutter, R.id.customClipLoading, R.id.pic_num_bg }) {
            assertTrue(shown(id));
        }
        // charging: the battery animates, no photo yet
        View ready = a.findViewById(R.id.customClipLoading);
        assertTrue(charging(a));
        assertFalse(a.findViewById(R.id.btn_shutter).isEnabled());
        // While charging, the battery image shows the empty drawable; once charged, it shows the
        // full one.
        assertEquals(R.drawable.flash_battery_null, background(((com.allavan.sciflycam.ui.CustomClipLoading) ready).getImageView()));
        flash.charges = true;
        waitCharged();
        assertFalse(charging(a));
        assertEquals(R.drawable.flash_battery_full, background(((com.allavan.sciflycam.ui.CustomClipLoading) ready).getImageView()));

        flash.unplug();
        // Cleared so that tearDown does not unplug the flash a second time.
        flash = null;
        idle(1);
        assertFalse(a.getFlashManager().isAvailable());
        assertFalse(shown(R.id.customClipLoading));
        assertFalse(shown(R.id.pic_num_bg));
        assertTrue(shown(R.id.btn_shutter));
        assertTrue(a.findViewById(R.id.btn_shutter).isEnabled());
    }

    @Test
    public void aFlashThatNeverGetsReadyOpensTheExceptionDialogAndIsLetGo() throws Exception {
        flash = FlashDevice.plugIn(context);
        flash.charges = false;
        start(80);
        a.findViewById(R.id.btn_flash_mode).performClick();
        idle(24); // beyond the 15 polls, 1.5 s apart, that the flash has to get ready
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be the flash exception dialog, still showing after the wait.
        assertEquals(FlashExceptionDialog.class, d.getClass());
        assertTrue(d.isShowing());
        // Confirming the dialog lets go of the flash, so the manager reports it unavailable and
        // the charge view hides.
        d.findViewById(R.id.sure).performClick();
        idle(1);
        assertFalse(a.getFlashManager().isAvailable());
        assertFalse(shown(R.id.customClipLoading));
    }

    @Test
    public void aPhotoWithTheFlashSendsItsTimingAndPowerAndKeepsThemInTheExif() throws Exception {
        // The image edit preference is turned off before the app starts.
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getImageEditPreferenceKey(), false);
        startCharged();
        String left = ((TextView) a.findViewById(R.id.pic_text)).getText().toString();
        java.util.Set<File> before = new java.util.HashSet<>(java.util.Arrays.asList(pictures()));
        byte[] shutter = shoot(); // the camera shoots once the black cloth has closed
        // ISO auto is sent as 100; ZB551KL's 4160x3120 row of the U04 table: timing 0x0140; distance 2.5 m: power 70
        assertArrayEquals(new byte[] {FlashController.CMD_SHUTTER, 0x01, 0x40, 0, 70, 0}, shutter);
        // the flash is polled for its charge again; one photo fewer left
        assertTrue(charging(a));
        // pic_text shows the shots left, and one shot takes it down by exactly one.
        assertEquals(Integer.parseInt(left) - 1, Integer.parseInt(((TextView) a.findViewById(R.id.pic_text)).getText().toString()));
        // the JPEG is written again in the background, with the EXIF comment, and renamed into place
        String comment = null;
        // Polls for up to 200 rounds of 50 ms, about 10 s, because the file is rewritten off the
        // main thread.
        for (int i = 0; i < 200 && comment == null; i++) {
            Thread.sleep(50);
            comment = comment(before);
        }
        assertNotNull(comment);
        // The comment must start with "320 " and contain " 700 "; on failure the comment is shown.
        assertTrue(comment, comment.startsWith("320 "));
        assertTrue(comment, comment.contains(" 700 "));
        waitCharged();
    }

    @Test
    public void theFlashSettingsChangeWhatTheNextShotSendsAndAreSaved() throws Exception {
        startCharged();
        // the power seek bar, low noise mode: 0.5 m is the least power
        ((SeekBar) a.findViewById(R.id.power_progressBarNew)).setProgress(0);
        assertEquals("5", CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getLowLightPowerKey(), null));
        assertEquals(2, shoot()[4]);
        waitCharged();

        // the modes view: night backlight shows the ISO seek bar, whose ISO the next shot's timing follows
        a.findViewById(R.id.btn_slide_Side).performClick();
        // The side button brings the modes view back.
        assertTrue(shown(R.id.external_flash_mode_view));
        a.findViewById(R.id.flash_mode_night_backlight).performClick();
        idle(1);
        assertEquals("NightBacklightMode", CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getExternalFlashModePreferenceKey(), null));
        assertTrue(shown(R.id.flash_iso));
        ((SeekBar) a.findViewById(R.id.iso_power_progressBarNew)).setProgress(0); // ISO 50: this camera lacks it
        // ISO 50 is stored as 100, the least ISO this camera has.
        assertEquals("100", CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getNightBacklightISOPreferenceKey(), null));
        com.allavan.sciflycam.ui.IsoSeekbarView isoBar = (com.allavan.sciflycam.ui.IsoSeekbarView) a.findViewById(R.id.flash_iso);
        // "3200" contains "200" but must not match it; "ISO200" matches at index 2.
        assertEquals(-1, isoBar.getIsoIndex("3200")); // not taken for 200
        assertEquals(2, isoBar.getIsoIndex("ISO200"));
        ((SeekBar) a.findViewById(R.id.iso_power_progressBarNew)).setProgress(2);
        assertEquals("200", CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getNightBacklightISOPreferenceKey(), null));
        // at ISO 200 the 2.5 m of the night backlight power take less power, timed by the U04 table's ISO 200 row;
        // the camera shoots at ISO 200
        byte[] shutter = shoot();
        assertEquals(10, shutter[4]);
        // Bytes 1 and 2 form the timing, high byte first: 0x00 << 8 | 0xd0 gives 0x00d0, which is
        // 208.
        assertEquals(0x00d0, (shutter[1] & 0xFF) << 8 | shutter[2] & 0xFF);
        assertEquals("200", a.getPreview().getISO());

        // the smart mode hands over to the phone's own camera app (and ends this one)
        a.findViewById(R.id.btn_slide_Side).performClick();
        SecurityManager sm = System.getSecurityManager();
        // Smart mode calls System.exit(0), so this manager turns the exit into a SecurityException
        // and the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // The empty checkPermission allows every other action, including putting the old
            // manager back in the finally block.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            a.findViewById(R.id.flash_mode_smart).performClick();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(sm);
        }
        // Before exiting, the activity started the phone's own camera app by class name and began
        // finishing.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.teltario.camera.CameraApp", started.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theExternalFlashWidgetChangesTheNextShotsDelayAdjustAndIsSaved() throws Exception {
        startCharged();
        a.findViewById(R.id.btn_slide_Side).performClick();
        // The widget is found through the tags of the container's children; if none matches,
        // widget stays null and the next line throws.
        ExternalFlashWidget widget = null;
        ViewGroup widgets = (ViewGroup) a.findViewById(R.id.widgets_container);
        for (int i = 0; i < widgets.getChildCount(); i++) {
            if (widgets.getChildAt(i).getTag() instanceof ExternalFlashWidget) {
                widget = (ExternalFlashWidget) widgets.getChildAt(i).getTag();
            }
        }
        assertTrue(widget.getToggleButton().isShown());
        widget.getToggleButton().performClick();
        // -30..30, at 0: two steps up
        widget.getWidgetContainer().findViewById(R.id.externalflash_btn_add).performClick();
        widget.getWidgetContainer().findViewById(R.id.externalflash_btn_add).performClick();
        assertEquals("2", CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getExternalFlashWidgeKey(), null));
        a.findViewById(R.id.btn_slide_Side).performClick();
        shoot();
        List<byte[]> sent = flash.commands(0);
        // The delay adjust is the second-to-last command, just before the shutter, and it carries
        // the stored step 2.
        assertArrayEquals(new byte[] {FlashController.CMD_DELAY_ADJUST, 2}, sent.get(sent.size() - 2));
    }

    @Test
    public void aLongPressOnTheFlashWidgetStepsWhileHeldAndNoMoreOnceReleasedOrCancelled() throws Exception {
        startCharged();
        a.findViewById(R.id.btn_slide_Side).performClick();
        ViewGroup widgets = (ViewGroup) a.findViewById(R.id.widgets_container);
        for (int i = 0; i < widgets.getChildCount(); i++) {
            if (widgets.getChildAt(i).getTag() instanceof ExternalFlashWidget) {
                ((ExternalFlashWidget) widgets.getChildAt(i).getTag()).getToggleButton().performClick();
            }
        }
        idle(1);
        View add = a.findViewById(R.id.externalflash_btn_add);
        int before = 0;
        // Each round holds the add button down for 800 simulated ms and then ends the touch with
        // either UP or CANCEL.
        for (int end : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
            long t = SystemClock.uptimeMillis();
            add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
            add.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, end, 5, 5, 0));
            String held = CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getExternalFlashWidgeKey(), null);
            // While held, the value must have risen above the one reached before; in the second
            // round that is the first round's value.
            assertTrue(held, Integer.parseInt(held) > before);
            idle(1);
            // One more second of idling must not change the value, so the steps stop with the end
            // of the touch.
            assertEquals(held, CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV", CameraPreference.getExternalFlashWidgeKey(), null));
            before = Integer.parseInt(held);
        }
    }

    @Test
    public void tooCloseIsToldUntilItsFlagIsSaved() throws Exception {
        // The long-time-no-use tip is marked as shown so it stays out of the way of the tip under
        // test.
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getLongTimeNoUseTipPreferenceKey(), true);
        startCharged();
        shoot(); // the camera focused closer than 0.2 m
        assertEquals(a.getString(R.string.external_warning_too_close), tipText());
        FlashNotSupportTip close = tip();
        // Ticking the remember box before confirming saves the flag; without it the tip would come
        // again.
        close.findViewById(R.id.remember_box).performClick();
        close.findViewById(R.id.sure).performClick();
        assertTrue(CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getDistanceTooCloseTipPreferenceKey(), false));
        waitCharged();
        shoot();
        // With the flag saved, the next shot brings up no tip.
        assertEquals(null, tip());
    }

    @Test
    public void tooBrightASceneFiresNoFlashAndIsToldOnce() throws Exception {
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getLongTimeNoUseTipPreferenceKey(), true);
        CameraPreference.setBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getDistanceTooCloseTipPreferenceKey(), true);
        // A 64x48 all-white picture becomes the camera scene, which makes the scene too bright for
        // the flash.
        android.graphics.Bitmap white = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        white.eraseColor(android.graphics.Color.WHITE);
        CameraDevice.install(white);
        startCharged();
        int sent = flash.commands(0).size();
        a.findViewById(R.id.btn_shutter).performClick();
        idle(2);
        // No command reached the flash for that shot.
        assertEquals(sent, flash.commands(0).size());
        assertEquals(a.getString(R.string.external_flash_ambient_light), tipText());
        tip().findViewById(R.id.remember_box).performClick();
        tip().findViewById(R.id.sure).performClick();
        waitCharged();
        a.findViewById(R.id.btn_shutter).performClick();
        idle(2);
        assertEquals(null, tip());
        // Both shutter presses took a picture, the first while the tip came up.
        assertEquals(2, CameraDevice.pictures()); // taken without the flash
    }

    @Test
    public void aLowPhoneBatteryStopsTheFlashAndTheShotsLeftAreShown() throws Exception {
        flash = FlashDevice.plugIn(context);
        // At 15 % the toast is shown at start, and the flash is still charged once the chooser is
        // closed.
        start(15);
        assertEquals(a.getString(R.string.external_not_need_work_too_low_battery), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_flash_mode).performClick();
        waitCharged();
        int left = Integer.parseInt(((TextView) a.findViewById(R.id.pic_text)).getText().toString());
        assertTrue(left > 0);
        int sent = flash.commands(0).size();
        a.findViewById(R.id.btn_shutter).performClick();
        idle(2);
        // The shot sends nothing to the flash, yet the camera still takes its one picture.
        assertEquals(sent, flash.commands(0).size());
        assertEquals(1, CameraDevice.pictures());
    }

    // the rules

    @Test
    public void batteryBounds() throws Exception {
        // from 20 % the flash fires; under 30 % the phone is told to charge
        startCharged(25);
        // 25 % lies between the two bounds in the comment above, so the shot is fired but the
        // charge warning is shown.
        assertEquals(a.getString(R.string.external_connect_check_battery), ShadowToast.getTextOfLatestToast());
        shoot();
        // the estimate of the shots left follows the level
        int at25 = Integer.parseInt(((TextView) a.findViewById(R.id.pic_text)).getText().toString());
        // Sets the estimator's batteryPercent to 50 by reflection and recomputes, so the count
        // should double within 2; at25 = 10 gives 18 to 22.
        GetPictureNum estimate = ReflectionHelpers.getField(a, "getPictureNum");
        ReflectionHelpers.setField(estimate, "batteryPercent", 50);
        estimate.setPictureNum();
        assertEquals(at25 * 2, Integer.parseInt(((TextView) a.findViewById(R.id.pic_text)).getText().toString()), 2);
    }

    @Test
    public void theShotsLeftAndTheWarningFollowTheBatteryLevel() throws Exception {
        startCharged(80);
        int at80 = Integer.parseInt(((TextView) a.findViewById(R.id.pic_text)).getText().toString());
        battery(40);
        idle(1);
        // 40 % is half of 80 %, so the shots left should be about half, within 2.
        assertEquals(at80 / 2, Integer.parseInt(((TextView) a.findViewById(R.id.pic_text)).getText().toString()), 2);
        battery(25);
        idle(1);
        assertEquals(a.getString(R.string.external_connect_check_battery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTipIsShownUntilItsShownFlagIsSaved() throws Exception {
        // a phone the device database lacks: the model is not supported
        phone("Google", "Pixel 9");
        flash = FlashDevice.plugIn(context);
        start(80);
        assertEquals(a.getString(R.string.not_support_flash_model), tipText());
        assertFalse(a.getFlashManager().isAvailable());
        tip().findViewById(R.id.remember_box).performClick();
        tip().findViewById(R.id.sure).performClick();
        assertTrue(CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV", CameraPreference.getModelNotSupportTipPreferenceKey(), false));
        // checkSupport is run again by reflection; with the flag saved it shows no tip.
        ReflectionHelpers.callInstanceMethod(a, "checkSupport");
        assertEquals(null, tip());

        // ten flashes within 90 s: the charge tip
        for (int i = 0; i < 10; i++) {
            a.recordUseTime();
        }
        assertEquals(a.getString(R.string.external_warning_charge), tipText());
        tip().findViewById(R.id.remember_box).performClick();
        tip().findViewById(R.id.sure).performClick();
        // After the charge tip's flag is saved, another use brings no tip.
        a.recordUseTime();
        assertEquals(null, tip());
    }
}
