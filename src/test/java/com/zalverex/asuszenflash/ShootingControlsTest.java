/*
 * Drives the camera screen's shooting controls through clicks, touches, key presses and seek-bar
 * callbacks, then checks the outcome in three places: the camera parameters, the stored
 * preferences and the views with their drawables. Each test starts from the CameraActivity that
 * setUp opens. The tests run against the CameraDevice shadow, so its parameter lists fix the
 * expected values: ISO auto to 1600, exposure -6 to 6, zoom steps 0 to 4, five scenes and four
 * effects. The small helpers find side-bar widgets by view tag and collect their option views.
 * After each action, Phone.idle lets posted work finish before anything is asserted.
 */
package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.setting.CameraSettingActivity;
import com.allavan.sciflycam.ui.EffectHScrollView;
import com.allavan.sciflycam.ui.OptionItem;
import com.allavan.sciflycam.ui.SceneHScrollView;
import com.allavan.sciflycam.utils.ImageTools;
import com.allavan.sciflycam.utils.PhoneModel;
import com.allavan.sciflycam.widgets.ExposureWidget;
import com.allavan.sciflycam.widgets.FocusingWidget;
import com.allavan.sciflycam.widgets.ISOWidget;
import com.allavan.sciflycam.widgets.ItemTag;
import com.allavan.sciflycam.widgets.MeteringWidget;
import com.allavan.sciflycam.widgets.PSWidget;
import com.allavan.sciflycam.widgets.WhiteBalanceWidget;
import com.allavan.sciflycam.widgets.WidgetBase;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shooting controls of the main screen, used as a user does, read off the camera, the settings and the views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootingControlsTest {

    // These are the two preference store names the assertions read. MAIN holds flash, ISO, white
    // balance, exposure and scene. ADV holds burst, timer, mute, face detection, video quality and
    // the built-in flash mode index.
    private static final String MAIN = "CAMERA_PREFRENCES_MAIN", ADV = "CAMERA_PREFRENCES_ADV";

    // setUp reassigns this before every test, so no test sees another test's activity.
    private CameraActivity a;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        a = (CameraActivity) Phone.start(true).get();
    }

    // Fetches fresh parameters on every call, so a read made after a click sees whatever the
    // screen has just set on the camera.
    private Camera.Parameters camera() {
        return a.getPreview().getCamera().getParameters();
    }

    // performClick returns true only when a click listener handled the click, so the assert
    // catches a control that is wired to nothing. The idle afterwards runs the work the listener
    // posted.
    private static void click(View v) {
        assertTrue(v.performClick());
        Phone.idle();
    }

    // Robolectric records which resource a drawable was inflated from, so icons are compared by
    // resource id rather than by pixels.
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    /** The side-bar widget of that type, built by the screen. */
    private <T extends WidgetBase> T widget(Class<T> type) {
        // The screen hangs each widget object on the tag of a child of widgets_container, so the
        // widget is found by the tag's type, not by a view id.
        ViewGroup renderer = (ViewGroup) view(R.id.widgets_container);
        for (int i = 0; i < renderer.getChildCount(); i++) {
            if (type.isInstance(renderer.getChildAt(i).getTag())) {
                return type.cast(renderer.getChildAt(i).getTag());
            }
        }
        // If no child has a matching tag, the search fails with the type's name; this is how a
        // missing control shows up.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The options an open widget offers, by value. */
    private static List<View> options(WidgetBase w) {
        List<View> found = new ArrayList<View>();
        collect(w.getWidgetContainer(), found);
        return found;
    }

    private static void collect(View v, List<View> found) {
        // The search is depth first and in layout order, so values lists options in the order they
        // are shown. A view that carries an ItemTag is taken whole, and its children are not
        // searched.
        if (v.getTag() instanceof ItemTag) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    // Gives the option strings in display order, which the list comparisons in the
    // supported-values test rely on.
    private static List<String> values(WidgetBase w) {
        List<String> values = new ArrayList<String>();
        for (View v : options(w)) {
            values.add(((ItemTag) v.getTag()).option);
        }
        return values;
    }

    private static View option(WidgetBase w, String value) {
        for (View v : options(w)) {
            if (((ItemTag) v.getTag()).option.equals(value)) {
                return v;
            }
        }
        // The failure message includes every value found, so a wrong or renamed option can be seen
        // at once.
        throw new AssertionError("no option " + value + " in " + values(w));
    }

    private void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends the event straight into the view's dispatch instead of queuing it. Callers
        // therefore idle afterwards to run anything the touch posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP lands at the same point, 50 ms after the DOWN, so views treat the pair as a tap
        // and not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String helpTitleAfter(View pin) {
        click(pin);
        // The pin click is expected to open a help dialog. The most recent dialog Robolectric saw
        // is taken as that help.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String title = ((TextView) d.findViewById(R.id.title)).getText().toString();
        // Dismissing the dialog leaves none showing before the next widget is checked.
        d.dismiss();
        return title;
    }

    @Test
    public void switchButtonMovesThePreviewToTheFrontCameraAndBackEachWithItsSizeAndVideoQuality() {
        // Stores a picture size for each camera: 1920x1080 for id 0 (back) and 1280x960 for id 1
        // (front). Each switch should then apply its own camera's size.
        a.setStringValuePhotoRate(false, 0, ImageTools.getPictureSize(1920, 1080));
        a.setStringValuePhotoRate(true, 1, ImageTools.getPictureSize(1280, 960));
        // The video quality is keyed per camera id as well, so 1080P and 720P can only come back
        // from the matching camera.
        CameraPreference.setStringValue(ADV, CameraPreference.getVideoQualityPreferenceKey(0), "Quality_1080P");
        CameraPreference.setStringValue(ADV, CameraPreference.getVideoQualityPreferenceKey(1), "Quality_720P");

        click(view(R.id.reverse_button));
        assertEquals(1, a.getPreview().getCameraId());
        assertEquals(1280, camera().getPictureSize().width);
        assertEquals("Quality_720P", a.getPreview().getCurrentQuality());
        // The front camera has only flash mode off, and the side bar and black_cloth are hidden
        // with it.
        assertEquals(View.INVISIBLE, view(R.id.strobe_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.btn_slide_Side).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.black_cloth).getVisibility());

        // Switching back must restore the back camera's 1920 width and 1080P, showing that neither
        // value was overwritten by the front's.
        click(view(R.id.reverse_button));
        assertEquals(0, a.getPreview().getCameraId());
        assertEquals(1920, camera().getPictureSize().width);
        assertEquals("Quality_1080P", a.getPreview().getCurrentQuality());
        assertEquals(View.VISIBLE, view(R.id.strobe_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_slide_Side).getVisibility());
    }

    @Test
    public void flashButtonCyclesTheSupportedLedModesSavesAndShowsThem() {
        View flash = view(R.id.strobe_button);
        // The back camera's flash mode starts at auto. The three clicks below go off, on, auto and
        // end back at the starting mode.
        assertEquals("auto", camera().getFlashMode());
        int[] icons = { R.drawable.btn_control_flash_close, R.drawable.btn_control_flash_open,
                R.drawable.btn_control_flash_auto };
        String[] modes = { "off", "on", "auto" };
        for (int i = 0; i < 3; i++) {
            click(flash);
            assertEquals(modes[i], camera().getFlashMode());
            assertEquals("flash_" + modes[i], CameraPreference.getStringValue(MAIN,
                    CameraPreference.getFlashPreferenceKey(0), null));
            // The stored integer is 1 after off, 2 after on and 0 after auto; (i + 1) % 3 gives
            // exactly that.
            assertEquals((i + 1) % 3, CameraPreference.getIntValue(ADV,
                    CameraPreference.getBuiltInFlashModePreferenceKey(), -1));
            assertEquals(icons[i], res(((android.widget.ImageView) flash).getDrawable()));
        }

    }

    @Test
    public void slideButtonOpensTheSideBarOfWidgetsAndATouchOnTheShutterClosesIt() {
        View sideBar = view(R.id.sidebar_scroller);
        ViewGroup toggles = (ViewGroup) view(R.id.sidebar_container);
        // The side bar starts hidden; only the slide button shows it.
        assertEquals(View.INVISIBLE, sideBar.getVisibility());
        click(view(R.id.btn_slide_Side));
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        int shown = 0;
        for (int i = 0; i < toggles.getChildCount(); i++) {
            shown += toggles.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(6, shown); // ISO, white balance, exposure, metering, focus, P/S; no external flash
        click(view(R.id.btn_slide_Side));
        assertEquals(View.INVISIBLE, sideBar.getVisibility());

        // The side bar is reopened so the shutter touch below has something to close.
        click(view(R.id.btn_slide_Side));
        touch(view(R.id.btn_shutter), 10, 10);
        Phone.idle();
        assertEquals(View.INVISIBLE, sideBar.getVisibility());
    }

    @Test
    public void sideBarWidgetsSetTheCameraAndTheSettingsAndShowTheirHelp() {
        click(view(R.id.btn_slide_Side));

        ISOWidget iso = widget(ISOWidget.class);
        click(iso.getToggleButton());
        assertEquals(View.VISIBLE, iso.getWidgetContainer().getVisibility());
        click(option(iso, "400"));
        assertEquals("400", camera().get("iso"));
        assertEquals("400", CameraPreference.getStringValue(MAIN, CameraPreference.getISOPreferenceKey(), null));
        assertEquals(R.drawable.ic_widget_iso_num_400, res(iso.getToggleButton().getBackground()));
        // The pin inside an open widget opens help whose title is that widget's own title string.
        assertEquals(a.getString(R.string.iso_title), helpTitleAfter(iso.getWidgetContainer().findViewById(R.id.btn_pin_widget_n)));

        WhiteBalanceWidget wb = widget(WhiteBalanceWidget.class);
        click(wb.getToggleButton());
        click(option(wb, "daylight"));
        assertEquals("daylight", camera().getWhiteBalance());
        assertEquals("daylight", CameraPreference.getStringValue(MAIN, CameraPreference.getWhiteBalancePreferenceKey(), null));
        assertEquals(R.drawable.ic_widget_wb_daylight, res(wb.getToggleButton().getBackground()));
        assertEquals(a.getString(R.string.wb_title), helpTitleAfter(wb.getWidgetContainer().findViewById(R.id.btn_pin_widget_n)));

        ExposureWidget ev = widget(ExposureWidget.class);
        click(ev.getToggleButton());
        // The exposure widget uses a seek bar instead of option views. Its range of -6 to 6 maps
        // to progress 0 to 12.
        SeekBar bar = (SeekBar) ev.getWidgetContainer().findViewById(R.id.progressBarNew);
        assertEquals(12, bar.getMax()); // -6..6
        bar.setProgress(9);
        // setProgress alone does not apply the value; the widget acts in onStopTrackingTouch,
        // which is called here as a finger lift would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 9 minus the middle 6 gives compensation 3, which is stored as the string "3".
        assertEquals(3, camera().getExposureCompensation());
        assertEquals("3", CameraPreference.getStringValue(MAIN, CameraPreference.getExposurePreferenceKey(), null));
        assertEquals(a.getString(R.string.exp_help), helpTitleAfter(ev.getWidgetContainer().findViewById(R.id.btn_pin_widget_n)));

        MeteringWidget metering = widget(MeteringWidget.class);
        click(metering.getToggleButton());
        click(option(metering, "spot-metering"));
        assertEquals("spot-metering", camera().get("auto-exposure"));
        assertEquals(R.drawable.ic_widget_metering_point, res(metering.getToggleButton().getBackground()));
        assertEquals(a.getString(R.string.metering_title), helpTitleAfter(metering.getWidgetContainer().findViewById(R.id.btn_pin_widget_n)));

        FocusingWidget focus = widget(FocusingWidget.class);
        click(focus.getToggleButton());
        click(option(focus, "focus_mode_infinity"));
        assertEquals("infinity", camera().getFocusMode());
        assertEquals(R.drawable.ic_widget_face_infinity, res(focus.getToggleButton().getBackground()));
        assertEquals(a.getString(R.string.face_title), helpTitleAfter(focus.getWidgetContainer().findViewById(R.id.btn_pin_widget_n)));
    }

    @Test
    public void widgetsBuiltAgainShowTheCamerasMeteringAndAnIsoTheyDoNotOfferAsAuto() {
        // On the way through the front camera, an ISO of 50 is stored that the back camera does
        // not list.
        click(view(R.id.reverse_button));
        CameraPreference.setStringValue(MAIN, CameraPreference.getISOPreferenceKey(), "50"); // not among the options
        click(view(R.id.reverse_button)); // the back camera's side bar is built again
        click(view(R.id.btn_slide_Side));
        ISOWidget iso = widget(ISOWidget.class);
        // When rebuilt with a stored ISO that it does not offer, the widget shows the generic ISO
        // icon, the same one it shows for auto, and not a number icon.
        assertEquals(R.drawable.widget_iso, res(iso.getToggleButton().getBackground()));
        // updateUI with the same unknown value keeps the generic icon and does not fail.
        iso.updateUI("50");
        assertEquals(R.drawable.widget_iso, res(iso.getToggleButton().getBackground()));

        MeteringWidget metering = widget(MeteringWidget.class);
        click(metering.getToggleButton());
        // The camera's own metering, frame-average, is what the rebuilt widget starts from. Each
        // metering option shows its own icon.
        assertEquals("frame-average", camera().get("auto-exposure"));
        assertEquals(R.drawable.ic_widget_metering_multi_p,
                res(((android.widget.ImageView) option(metering, "frame-average")).getDrawable()));
        assertEquals(R.drawable.ic_widget_metering_point,
                res(((android.widget.ImageView) option(metering, "spot-metering")).getDrawable()));
    }

    @Test
    public void withoutFaceDetectionTheQuickSettingsRowsAfterItKeepTheirRules() {
        Camera.Parameters p = camera();
        // Zero hardware faces means no face detection. The two switches below rebuild the back
        // camera's quick settings from the changed parameters.
        p.set("max-num-detected-faces-hw", 0);
        a.getPreview().getCamera().setParameters(p);
        click(view(R.id.reverse_button));
        click(view(R.id.reverse_button));
        click(view(R.id.setting_button));
        ListView list = (ListView) view(R.id.btn_setting_list);
        // The face detection row is gone, so the list has four rows and more settings moves up
        // from index 4 to 3.
        assertEquals(4, list.getAdapter().getCount());
        View more = list.getAdapter().getView(3, null, list);
        assertEquals(a.getString(R.string.set_more), ((TextView) more.findViewById(R.id.set_title)).getText().toString());
        // The divider under the last row is hidden.
        assertEquals(View.GONE, more.findViewById(R.id.set_line).getVisibility()); // the last row
        a.setCameraMode(2); // video: the more settings row stays
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.set_title).getVisibility());
        a.setCameraMode(1);
        // With the keyguard in restricted input mode, the more settings row hides its title, so
        // that row is not offered.
        shadowOf((android.app.KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.set_title).getVisibility());
    }

    @Test
    public void psWidgetGoesFromPToSModeThenToTheShutterTimeDigits() {
        click(view(R.id.btn_slide_Side));
        PSWidget ps = widget(PSWidget.class);
        click(ps.getToggleButton());
        assertEquals(View.VISIBLE, ps.getPSWidget().getVisibility());
        assertEquals(a.getString(R.string.exp_help), helpTitleAfter(ps.getPSWidget().findViewById(R.id.btn_pin_widget)));

        // The S button swaps the P/S panel for the S-mode panel and sets the S icon on the toggle.
        click(ps.getPSWidget().findViewById(R.id.btn_s));
        assertEquals(View.GONE, ps.getPSWidget().getVisibility());
        assertEquals(View.VISIBLE, ps.getSModleWidget().getVisibility());
        assertEquals(R.drawable.widget_ps_s, res(ps.getToggleButton().getBackground()));
        TextView time = (TextView) ps.getSModleWidget().findViewById(R.id.btn_stime2);
        click(time);
        // Tapping a shutter time marks it as chosen by colouring it springgreen.
        assertEquals(a.getColor(R.color.springgreen), time.getCurrentTextColor());
        assertEquals(a.getString(R.string.SMode_title), helpTitleAfter(ps.getSModleWidget().findViewById(R.id.btn_pin_widget)));

        // The btime4 button opens the digit panel for the shutter time.
        click(ps.getSModleWidget().findViewById(R.id.btn_btime4));
        assertEquals(View.VISIBLE, ps.getNumWidgetContainer().getVisibility());
        click(ps.getNumWidgetContainer().findViewById(R.id.btn_add1));
        click(ps.getNumWidgetContainer().findViewById(R.id.btn_minus3));
        // After add on digit 1 and minus on digit 3, digit 1 reads "1" and digit 3 reads "9." with
        // its trailing point, so the minus step goes past zero to 9.
        assertEquals("1", ((TextView) ps.getNumWidgetContainer().findViewById(R.id.btn_text1)).getText().toString());
        assertEquals("9.", ((TextView) ps.getNumWidgetContainer().findViewById(R.id.btn_text3)).getText().toString());
    }

    @Test
    public void sceneAndEffectChoicesSetTheCameraAndShowTheChoice() {
        ViewGroup root = (ViewGroup) view(R.id.camera_app_root);
        // Built here from an empty attribute set because the screen does not show a scene strip by
        // itself.
        SceneHScrollView scenes = new SceneHScrollView(a, Robolectric.buildAttributeSet().build());
        // initWithSupportedValues fills the first child with the items, so a container must exist
        // before it is called.
        scenes.addView(new LinearLayout(a));
        root.addView(scenes);
        scenes.initWithSupportedValues(a, false);
        ViewGroup sceneItems = (ViewGroup) scenes.getChildAt(0);
        // One item per scene-mode-values entry of the back camera, in the same order, so index 1
        // is night.
        assertEquals(5, sceneItems.getChildCount()); // auto, night, portrait, landscape, sports
        OptionItem night = (OptionItem) sceneItems.getChildAt(1);
        Drawable before = night.getCompoundDrawables()[1];
        click(night);
        assertEquals("night", camera().getSceneMode());
        assertEquals("night", CameraPreference.getStringValue(MAIN, CameraPreference.getSceneModePreferenceKey(), null));
        // Choosing a scene resets the stored ISO to auto, and the slide button is hidden so the
        // manual widgets cannot be changed alongside it.
        assertEquals("auto", CameraPreference.getStringValue(MAIN, CameraPreference.getISOPreferenceKey(), null));
        // The item's top drawable is replaced to show that it is selected.
        assertTrue(before != night.getCompoundDrawables()[1]);
        assertEquals(View.INVISIBLE, view(R.id.btn_slide_Side).getVisibility());

        EffectHScrollView effects = new EffectHScrollView(a, Robolectric.buildAttributeSet().build());
        effects.addView(new LinearLayout(a));
        root.addView(effects);
        effects.initWithSupportedValues(a, false);
        ViewGroup effectItems = (ViewGroup) effects.getChildAt(0);
        // One item per effect-values entry, shown with a capitalised label ("Mono") while the
        // camera is set to "mono".
        assertEquals(4, effectItems.getChildCount()); // none, mono, negative, sepia
        OptionItem mono = (OptionItem) effectItems.getChildAt(1);
        assertEquals("Mono", mono.getText().toString());
        click(mono);
        assertEquals("mono", camera().getColorEffect());
    }

    @Test
    public void quickSettingsSetBurstFaceDetectionTimerAndMuteAndOpenTheSettingsScreen() {
        click(view(R.id.setting_button));
        View popup = view(R.id.btn_setting_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        ListView list = (ListView) view(R.id.btn_setting_list);
        // Five rows with face detection available: mute 0, timer 1, burst 2, face detection 3,
        // more settings 4.
        assertEquals(5, list.getAdapter().getCount());

        item(list, 2); // burst 1 -> 3
        assertEquals("3", CameraPreference.getStringValue(ADV, CameraPreference.getBurstModePreferenceKey(), null));
        item(list, 1); // timer 0 -> 5 s
        assertEquals("5", CameraPreference.getStringValue(ADV, CameraPreference.getTimerPreferenceKey(), null));
        View timerRow = list.getAdapter().getView(1, null, list);
        // The timer row shows the icon for the 5 s setting.
        assertEquals(R.drawable.btn_set_time_a_p, res(((android.widget.ImageView) timerRow.findViewById(R.id.set_img)).getDrawable()));
        item(list, 3); // face detection on
        assertTrue(CameraPreference.getBooleanValue(ADV, CameraPreference.getFaceDetectionPreferenceKey(), false));
        // Turning face detection on also closes the popup, which is why the setting button is
        // pressed again before mute.
        assertEquals(View.INVISIBLE, popup.getVisibility());

        click(view(R.id.setting_button));
        item(list, 0); // mute
        assertTrue(CameraPreference.getBooleanValue(ADV, CameraPreference.getMuteSoundPreferenceKey(), false));
        // Mute is applied to the system as well: the notification stream is muted, not only the
        // preference.
        assertTrue(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE))
                .isStreamMute(AudioManager.STREAM_NOTIFICATION));

        // Uses the back camera's smallest size, so each of the three JPEGs below is encoded at
        // 640x480.
        a.setStringValuePhotoRate(false, 0, ImageTools.getPictureSize(640, 480));
        a.getPreview().setPhotoResolutionSize(0);
        // There is no idle after this click, so the timer can be seen running before any picture
        // is taken.
        assertTrue(view(R.id.btn_shutter).performClick()); // the 5 s timer runs, then a burst of 3
        assertTrue(a.getPreview().isOnTimer());
        // 4.5 s is short of the 5 s timer, so no picture is taken yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(0, CameraDevice.pictures());
        // Idling runs the rest of the timer and the captures, and the burst of 3 gives three
        // pictures.
        Phone.idle();
        assertEquals(3, CameraDevice.pictures());

        click(view(R.id.setting_button));
        item(list, 4); // more settings
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is opened for camera 0, the back camera in use.
        assertEquals(0, next.getIntExtra("Camera_id", -1));
    }

    private static void item(ListView list, int position) {
        // Passes the row's own view, as a tap on the list would, and then idles so the item's work
        // takes effect before the next check.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Phone.idle();
    }

    @Test
    public void zoomBarAndZenFoneVolumeKeysZoomTheCameraAndTheBarFollows() throws Exception {
        SeekBar bar = (SeekBar) view(R.id.zoom_in_out_view);
        // The bar's maximum equals the back camera's max-zoom of 4.
        assertEquals(4, bar.getMax());
        // The listener is called directly, as a user drag would call it; fromUser true marks the
        // change as the user's.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        Phone.idle();
        assertEquals(3, camera().getZoom());
        // Zoom 3 picks the fourth zoom ratio, 250, which is shown divided by 100 as "2.5".
        assertEquals("2.5", ((TextView) view(R.id.zoom_textview)).getText().toString());

        // The real values are saved so the finally block can put them back; they are static and
        // outlive this test.
        String model = PhoneModel.PhoneModel, maker = PhoneModel.PhoneManuF;
        // The screen reads this static list of model names to decide whether volume keys zoom; its
        // first entry is used as this phone's model.
        List<String> zenFones = ReflectionHelpers.getStaticField(PhoneModel.class, "ASUS_ZX551ML");
        try { // this phone as a ZenFone Zoom (ZX551ML), whose volume keys zoom
            setFinal("PhoneManuF", "asus");
            setFinal("PhoneModel", zenFones.get(0));
            // Volume down steps the zoom down by one, 3 to 2, and the bar follows.
            a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(2, camera().getZoom());
            assertEquals(2, bar.getProgress());
            a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            // Three volume-up presses go 2, 3, 4, then stop at the camera's max-zoom of 4.
            assertEquals(4, camera().getZoom()); // no further than the camera's largest
            assertEquals(4, bar.getProgress());
        } finally {
            setFinal("PhoneManuF", maker);
            setFinal("PhoneModel", model);
        }
        // Volume keys only zoom here; none of them took a picture.
        assertEquals(0, CameraDevice.pictures());
    }

    /** PhoneModel reads Build once into static finals: only Unsafe can write them. */
    private static void setFinal(String name, String value) throws Exception {
        // getField finds only public fields, so the field must be public on PhoneModel.
        java.lang.reflect.Field f = PhoneModel.class.getField(name);
        // The Unsafe instance is read from its private static field, since Unsafe offers no public
        // way to obtain it.
        sun.misc.Unsafe u = ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe");
        // staticFieldBase and staticFieldOffset locate the field's storage. putObject writes there
        // directly, which sets the field despite its final modifier.
        u.putObject(u.staticFieldBase(f), u.staticFieldOffset(f), value);
    }

    @Test
    public void touchOnThePreviewFocusesAndTheRingShowsFocusingThenSuccessOrFailure() {
        View ring = view(R.id.hud_ring_focus);
        android.widget.ImageView image = (android.widget.ImageView) ring;
        // The touch starts a focus at that point. The ring appears at once with the start drawable
        // while autoFocus's posted callback is still waiting.
        touch(a.getPreview(), 100, 100);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(R.drawable.hud_focus_ring_start, res(image.getDrawable()));
        // Idling 200 ms runs the posted autofocus callback, which reports success by default, so
        // the ring switches to its success drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.hud_focus_ring_success, res(image.getDrawable()));

        CameraDevice.focusSucceeds(false);
        touch(a.getPreview(), 200, 300);
        assertEquals(R.drawable.hud_focus_ring_start, res(image.getDrawable()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.hud_focus_ring_fail, res(image.getDrawable()));
        // The ring is centred on the touch point: its left edge plus half its width gives 200,
        // within 1 pixel.
        assertEquals(200, ring.getX() + ring.getWidth() / 2f, 1);
        assertEquals(300, ring.getY() + ring.getHeight() / 2f, 1);
        // About 4 s after the result, the ring is hidden entirely (GONE).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void aFailedFocusTakesNoPhotoWhenTheSettingsDisallowItAndTheShutterStaysReady() {
        CameraDevice.focusSucceeds(false);
        // The shutter focuses first. Because the focus fails, no picture is taken.
        click(view(R.id.btn_shutter));
        assertEquals(0, CameraDevice.pictures());
        // The shutter is not left busy after the failed focus, so the next press below can take a
        // picture.
        assertFalse(a.getPreview().isTakingPhoto());

        CameraDevice.focusSucceeds(true);
        click(view(R.id.btn_shutter));
        assertEquals(1, CameraDevice.pictures());
    }

    // the rules these controls rest on

    @Test
    public void onlyTheCamerasSupportedValuesAreOfferedOrSetAndAMissingFeatureDropsItsControl() {
        click(view(R.id.btn_slide_Side));
        ISOWidget iso = widget(ISOWidget.class);
        click(iso.getToggleButton());
        // Each list matches the back camera's advertised values in order. Focus modes are offered
        // under focus_mode_ names but applied without the prefix, as in the widget test.
        assertEquals(Arrays.asList("auto", "100", "200", "400", "800", "1600"), values(iso));
        WhiteBalanceWidget wb = widget(WhiteBalanceWidget.class);
        click(wb.getToggleButton());
        assertEquals(Arrays.asList("auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight"), values(wb));
        FocusingWidget focus = widget(FocusingWidget.class);
        click(focus.getToggleButton());
        assertEquals(Arrays.asList("focus_mode_auto", "focus_mode_continuous_picture", "focus_mode_infinity",
                "focus_mode_macro"), values(focus));

        // A white balance the camera does not list is not applied, and the camera keeps auto.
        a.setWhiteBalance("twilight"); // not one of this camera's
        assertEquals("auto", camera().getWhiteBalance());

        // a back camera without exposure compensation nor face detection
        Camera.Parameters p = camera();
        // A min and max of 0 mean no exposure compensation. Two switches rebuild the back camera's
        // controls from these parameters.
        p.set("min-exposure-compensation", 0);
        p.set("max-exposure-compensation", 0);
        p.set("max-num-detected-faces-hw", 0);
        a.getPreview().getCamera().setParameters(p);
        click(view(R.id.reverse_button));
        click(view(R.id.reverse_button));
        assertEquals(0, a.getPreview().getCameraId());
        // Every widget in the rebuilt side bar is checked, and none may be the exposure widget.
        for (int i = 0; i < ((ViewGroup) view(R.id.widgets_container)).getChildCount(); i++) {
            assertFalse(((ViewGroup) view(R.id.widgets_container)).getChildAt(i).getTag() instanceof ExposureWidget);
        }
        click(view(R.id.setting_button));
        assertEquals(4, ((ListView) view(R.id.btn_setting_list)).getAdapter().getCount()); // no face detection
    }

    @Test
    public void openingAWidgetClosesTheOpenOneAndATouchClosesTheWidgetThenTheSideBar() {
        click(view(R.id.btn_slide_Side));
        ISOWidget iso = widget(ISOWidget.class);
        WhiteBalanceWidget wb = widget(WhiteBalanceWidget.class);
        PSWidget ps = widget(PSWidget.class);
        click(iso.getToggleButton());
        click(wb.getToggleButton());
        // mIsOpen is the widget's own open flag. Opening white balance clears it on ISO and hides
        // ISO's container.
        assertFalse(iso.mIsOpen);
        assertEquals(View.GONE, iso.getWidgetContainer().getVisibility());
        assertTrue(wb.mIsOpen);
        click(ps.getToggleButton());
        // The S-mode panel of P/S is opened as well, so the next ISO click must close a P/S
        // sub-panel and not just a plain widget.
        click(ps.getPSWidget().findViewById(R.id.btn_s));
        assertFalse(wb.mIsOpen);
        click(iso.getToggleButton());
        assertEquals(View.GONE, ps.getSModleWidget().getVisibility());
        assertEquals(View.VISIBLE, iso.getWidgetContainer().getVisibility());
        click(iso.getToggleButton());
        assertFalse(iso.mIsOpen);

        click(wb.getToggleButton());
        // The first touch outside closes only the open widget; the side bar stays visible.
        touch(view(R.id.btn_shutter), 10, 10);
        Phone.idle();
        assertFalse(wb.mIsOpen);
        assertEquals(View.VISIBLE, view(R.id.sidebar_scroller).getVisibility());
        // A second touch, with no widget open, closes the side bar.
        touch(view(R.id.btn_shutter), 10, 10);
        Phone.idle();
        assertEquals(View.INVISIBLE, view(R.id.sidebar_scroller).getVisibility());
    }

    @Test
    public void isoValuesMapToTheirOwnIconsAndExposureStaysInTheCamerasRange() {
        click(view(R.id.btn_slide_Side));
        ISOWidget iso = widget(ISOWidget.class);
        // An ISO the camera does not offer has no index, which is why the stored "50" earlier
        // falls back to the generic icon.
        assertEquals(-1, iso.getIsoIndex("50")); // ISO 50 is not offered
        assertEquals(3, iso.getIsoIndex("ISO200"));
        // "ISO3200" must map to index 7 and not match the 200 inside it; both the ISO-prefixed and
        // the bare forms are accepted.
        assertEquals(7, iso.getIsoIndex("ISO3200")); // not taken for 200
        assertEquals(6, iso.getIsoIndex("1600"));

        ExposureWidget ev = widget(ExposureWidget.class);
        click(ev.getToggleButton());
        SeekBar bar = (SeekBar) ev.getWidgetContainer().findViewById(R.id.progressBarNew);
        // Progress 6 is the middle of 0 to 12, so the bar opens at 0 EV.
        assertEquals(6, bar.getProgress()); // the middle is 0 EV
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(-6, camera().getExposureCompensation());
        // A value beyond +6 is not applied, and the camera keeps the -6 set just before.
        a.setExposureCompensation("9"); // beyond the camera's +6
        assertEquals(-6, camera().getExposureCompensation());
    }
}
