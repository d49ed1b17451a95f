/*
 * Tests what the camera app does after a shot. It covers handing a photo back to another app that
 * asked with ACTION_IMAGE_CAPTURE, opening the newest photo or the picture list from the gallery
 * button, and browsing, zooming and deleting photos in the in-app list when started over the lock
 * screen. Camera, display surface and media scanning run through the shadows named in the config,
 * and setUp calls Phone.newProcess, installs MediaStoreProvider and grants camera and storage
 * permissions. Most steps click a view and then call Phone.idle so posted work finishes before the
 * asserts. Gestures are fed as raw MotionEvents, and animations are advanced by drawing the decor
 * view frame by frame.
 */
package com.zalverex.asuszenflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.setting.ExpertDialog;
import com.allavan.sciflycam.ui.imageview.ExtendedViewPager;
import com.allavan.sciflycam.ui.imageview.MyGallery;
import com.allavan.sciflycam.ui.imageview.view.TouchImageView;
import com.allavan.sciflycam.utils.ImageTools;
import com.talvevio.FlashManager;
import com.zalverex.asuszenflash.stubs.CameraDevice;
import com.zalverex.asuszenflash.stubs.DisplaySurface;
import com.zalverex.asuszenflash.stubs.MediaStoreProvider;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.class, DisplaySurface.class, MediaStoreProvider.Scanner.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterPhotoTest {

    @Before
    public void setUp() {
        Phone.newProcess();
        MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // The caller's output location; registerOutputStream routes anything the app writes to it into
    // written.
    private final Uri output = Uri.parse("content://com.example.notes/photo/1");
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /** Another app asks for a photo, as Android delivers its intent. */
    private ActivityController<TakePhotoActivity> askForPhoto() {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(output, written);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Resolving through the package manager checks that the manifest declares
        // TakePhotoActivity for ACTION_IMAGE_CAPTURE, as a real caller would reach it.
        assertEquals(TakePhotoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(capture, 0).activityInfo.name);
        return Robolectric.buildActivity(TakePhotoActivity.class, capture).setup();
    }

    // TakePhotoActivity does not show the camera itself; it starts CameraActivity with the action
    // "take_photo_from_third_app", which this helper then builds from that very intent.
    private static CameraActivity cameraFor(ActivityController<TakePhotoActivity> caller) {
        Intent next = shadowOf(caller.get()).getNextStartedActivity();
        assertEquals("take_photo_from_third_app", next.getAction());
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        Phone.idle();
        return a;
    }

    @After
    public void tearDown() {
        if (FlashManager.isInstance()) { // the app's one FlashManager outlives the test's activity
            FlashManager.getInstance(null).release();
        }
    }

    @Test
    public void anotherAppGetsThePhotoAtItsOutput() throws Exception {
        ActivityController<TakePhotoActivity> caller = askForPhoto();
        CameraActivity a = cameraFor(caller);
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        byte[] jpeg = written.toByteArray();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, which is enough to confirm JPEG data without
        // decoding the pixels.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertTrue(a.isFinishing());
        // The caller is paused and resumed, returning it to the foreground, before its result code
        // and finishing state are checked.
        caller.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(caller.get()).getResultCode());
        assertTrue(caller.get().isFinishing());
    }

    @Test
    public void backingOutGivesTheCallerCanceledAndNoPhoto() throws Exception {
        ActivityController<TakePhotoActivity> caller = askForPhoto();
        CameraActivity a = cameraFor(caller);
        for (int i = 0; i < 2; i++) { // the first press only tells to press again
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            Phone.idle();
            // Only the second press and release finishes the activity.
            assertEquals(i == 1, a.isFinishing());
        }
        caller.pause().resume();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(caller.get()).getResultCode());
        assertTrue(caller.get().isFinishing());
        // Backing out writes nothing to the caller's output.
        assertEquals(0, written.size());
    }

    // Passes when cameraFor's own checks pass: without an output extra, TakePhotoActivity still
    // starts CameraActivity with its action.
    @Test
    public void aCaptureWithoutExtrasOpensTheCamera() throws Exception {
        // the thumbnail request: no output, no extras
        cameraFor(Robolectric.buildActivity(TakePhotoActivity.class, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup());
    }

    /** The newest row of the media store whose file is path. */
    private static Uri mediaUri(String path) {
        // Matches rows in the external images table whose _data column equals path; the first
        // row's id is appended to the table URI to give the row's content URI.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=?", new String[] {path}, null);
        assertTrue(c.moveToFirst());
        Uri uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        return uri;
    }

    @Test
    public void galleryButtonOpensTheNewestPhotoInTheGallery() throws Exception {
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        // Two shutter clicks leave exactly two files in the image folder.
        File[] files = ImageTools.getImageFolder().listFiles();
        assertEquals(2, files.length);
        // one row in the media store for each
        android.database.Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(2, rows.getCount());
        rows.close();
        // Sorting by path puts the later shot at files[1], which the review assertion below relies
        // on.
        java.util.Arrays.sort(files);
        a.findViewById(R.id.photo_button).performClick();
        Phone.idle();
        Intent review = shadowOf(a).getNextStartedActivity();
        // The REVIEW intent carries the media-store URI of the newest file, not its file path.
        assertEquals("com.android.camera.action.REVIEW", review.getAction());
        assertEquals(mediaUri(files[1].getPath()), review.getData());
    }

    // checkActivities(true) makes startActivity fail for intents no activity resolves, so only the
    // registered VIEW filter on content URIs can answer.
    @Test
    public void withoutPhotoOrReviewTheGalleryButtonViewsThePictureList() throws Exception {
        // only ACTION_VIEW is handled, by a gallery app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.View");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("content");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, view);
        // No photo has been taken, so the button falls back to viewing the whole external images
        // collection.
        CameraActivity a = (CameraActivity) Phone.start(true).get();
        a.findViewById(R.id.photo_button).performClick();
        Phone.idle();
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shown.getData());
    }

    private static CameraActivity startOverLockScreen() {
        // The isSecureCamera extra starts the lock-screen mode, in which the tests below expect
        // the gallery button to open the in-app list instead of another activity.
        Intent secure = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("isSecureCamera", true);
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class, secure).setup().get();
        Phone.idle();
        shadowOf(a).clearNextStartedActivities(); // the first run's welcome guide
        return a;
    }

    /** The screen's frames: Robolectric draws none, and a view's animation moves only as it is drawn. */
    private static void frames(Activity a) {
        // Draws the decor view ten times into an offscreen bitmap of its size, advancing the
        // looper clock by 50 ms after each draw, about half a second of frames in all.
        View decor = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (int i = 0; i < 10; i++) {
            // the frame time, as ViewRootImpl.draw sets it
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            decor.draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    // A down and up at (1, 1), inside v, so the view's own touch handling runs rather than
    // performClick.
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Phone.idle();
    }

    /** One finger across v, from x to x. */
    private static void swipe(View v, float from, float to) {
        // Five MOVE steps at 10 ms intervals; for example, from 50 to 450 passes 130, 210, 290,
        // 370 and 450.
        long t = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The answer to ExpertDialog's question. */
    private static void confirm(boolean sure) {
        // The latest dialog must be an ExpertDialog; true clicks its sure button, false its cancel
        // button.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ExpertDialog);
        d.findViewById(sure ? R.id.sure : R.id.cancel).performClick();
        Phone.idle();
    }

    /** Two fingers on v, spread from one span apart to another. */
    private static void pinch(View v, int from, int to) {
        // Pointer ids 0 and 1, both fingers; the same properties are reused for every two-pointer
        // event.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        float cx = v.getWidth() / 2f;
        float cy = v.getHeight() / 2f;
        // The first finger goes down alone at the centre minus half the starting span.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - from / 2f, cy, 0));
        for (int step = 0; step <= 4; step++) {
            // Interpolates the span in four steps; from 200 to 500 gives 200, 275, 350, 425, 500,
            // with fingers at cx ∓ span / 2.
            float span = from + (to - from) * step / 4f;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = cx + (i == 0 ? -span : span) / 2;
                at[i].y = cy;
            }
            // At step 0 the second finger joins: ACTION_POINTER_DOWN with pointer index 1 shifted
            // into the action's index bits; later steps are plain moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 4) {
                // At the last step the second finger lifts first and then the first finger, ending
                // the gesture.
                v.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, MotionEvent.ACTION_POINTER_UP
                        | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, MotionEvent.ACTION_UP, at[0].x, cy, 0));
            }
        }
        Phone.idle();
    }

    // The image matrix's horizontal scale, used to compare zoom before and after a pinch.
    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[android.graphics.Matrix.MSCALE_X];
    }

    /** The picture the pager shows, once its file is loaded. */
    private static TouchImageView page(ExtendedViewPager pager) throws InterruptedException {
        // Pages are looked up by an id equal to their position in the pager.
        TouchImageView v = (TouchImageView) pager.findViewById(pager.getCurrentItem());
        // Waits up to 200 × 20 ms = 4 s for the drawable to become a BitmapDrawable, idling
        // between checks so the load can finish.
        for (int i = 0; i < 200 && !(v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(20);
            Phone.idle();
        }
        assertTrue(v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        return v;
    }

    @Test
    public void overTheLockScreenTheGalleryButtonListsThisSessionsPhotos() throws Exception {
        CameraActivity a = startOverLockScreen();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        a.findViewById(R.id.photo_button).performClick();
        Phone.idle();
        // Over the lock screen no activity is started; the list fragment opens in place.
        assertNull(shadowOf(a).getNextStartedActivity());
        PictureListFragment list = (PictureListFragment) a.getFragmentManager().findFragmentByTag("GAllERY");
        View root = list.getView();
        assertEquals("2", ((TextView) root.findViewById(R.id.total_num)).getText().toString());
        MyGallery gallery = (MyGallery) root.findViewById(R.id.myGallery);
        ExtendedViewPager pager = (ExtendedViewPager) root.findViewById(R.id.extendedViewPager);
        // performItemClick needs the child view for position 1, and children are indexed from the
        // first visible position.
        gallery.performItemClick(gallery.getChildAt(1 - gallery.getFirstVisiblePosition()), 1, 1);
        frames(a);
        // the older photo, full screen
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // A left-to-right swipe moves to the previous page, position 0.
        swipe(pager, 50, pager.getWidth() - 50);
        frames(a);
        assertEquals(0, pager.getCurrentItem());
        TextView current = (TextView) root.findViewById(R.id.current_index);
        // current_index counts from 1, so page 0 shows "1".
        assertEquals("1", current.getText().toString());
        TouchImageView picture = page(pager);
        float fit = scale(picture);
        pinch(picture, 200, 500);
        // Spreading the fingers from 200 to 500 must raise the scale by more than half over the
        // fitted scale.
        assertTrue(scale(picture) > fit * 1.5f);
        pinch(picture, 500, 100); // below its size: back to the strip
        frames(a);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.INVISIBLE, pager.getVisibility());

        File[] files = ImageTools.getImageFolder().listFiles();
        java.util.Arrays.sort(files);
        File newest = files[1];
        // The delete button is touched through dispatch, then confirm(true) answers the
        // ExpertDialog.
        touch(root.findViewById(R.id.delete_btn));
        confirm(true);
        assertFalse(newest.exists());
        assertTrue(files[0].exists());
        // Only the older file remains, and the count drops to 1.
        assertEquals("1", ((TextView) root.findViewById(R.id.total_num)).getText().toString());

        // Leaving the list removes the fragment, and the camera still takes another shot, bringing
        // the folder back to two files.
        touch(root.findViewById(R.id.back_layout));
        assertNull(a.getFragmentManager().findFragmentByTag("GAllERY"));
        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        assertEquals(2, ImageTools.getImageFolder().listFiles().length);
    }

    @Test
    public void thePictureListHoldsOnlyThisSessionsPhotosAndEndsWithTheLast() throws Exception {
        CameraPreference.initPreferences(RuntimeEnvironment.getApplication());
        File older = new File(ImageTools.getImageFolder(), "IMG_20240101_120000.jpg"); // an earlier session's
        older.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(older);
        // CameraDevice.scene gives a bitmap, and compressing it writes a real JPEG into the folder
        // before the session starts.
        CameraDevice.scene().compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        CameraActivity a = startOverLockScreen();
        a.findViewById(R.id.photo_button).performClick();
        Phone.idle();
        // The folder holds only an earlier file, so the list has nothing to show and no fragment
        // is added.
        assertNull(a.getFragmentManager().findFragmentByTag("GAllERY"));

        a.findViewById(R.id.btn_shutter).performClick();
        Phone.idle();
        a.findViewById(R.id.photo_button).performClick();
        Phone.idle();
        View root = a.getFragmentManager().findFragmentByTag("GAllERY").getView();
        // Only this session's shot is counted, though the folder holds two files.
        assertEquals("1", ((TextView) root.findViewById(R.id.total_num)).getText().toString());
        touch(root.findViewById(R.id.delete_btn));
        confirm(false);
        // Cancelling keeps both files.
        assertEquals(2, ImageTools.getImageFolder().listFiles().length);
        touch(root.findViewById(R.id.delete_btn));
        confirm(true);
        // Deleting the session's last photo closes the list.
        assertNull(a.getFragmentManager().findFragmentByTag("GAllERY"));
        assertEquals(List.of(older), List.of(ImageTools.getImageFolder().listFiles()));
        // gallery_bitmap is cleared once no photo from this session is left.
        assertNull(a.gallery_bitmap);
    }
}
