/*
 * Robolectric checks of the camera's custom views and helpers, driven by synthetic touch events,
 * explicit measure and layout passes, and a main looper whose clock only moves when a test idles
 * it. The listeners in each test append to the shared `events` list, and the test ends by
 * comparing that list's string form, so the order of the callbacks is part of what is checked. The
 * `drag` helper plays a whole gesture and then idles and draws frames, so that a scroll the pager
 * animates has settled before the next assertion reads `getScrollX`.
 */
package com.allavan.sciflycam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allavan.sciflycam.ui.imageview.util.PhotoInfo;
import com.allavan.sciflycam.ui.imageview.util.ThumbnailFactory;
import com.allavan.sciflycam.ui.showcase.HorizontalPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with this list empty.
     */
    private final List<String> events = new ArrayList<String>();

    private static void touch(View view, long down, long time, int action, float x, float y) {
        // All events of one gesture pass the same down time; metaState 0 means no modifier keys
        // are held.
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** a drag from one x to another in five moves over the given time, then the frames drawn after it */
    private static void drag(View pager, float from, float to, long millis) {
        // Event times come from the current uptime, which Robolectric ties to the looper clock
        // that `idleFor` advances later in this method.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        touch(pager, down, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 5; i++) {
            // The five moves are evenly spaced in time and position: a drag from 300 to 220 over
            // 1000 ms reports 284, 268, 252, 236 and 220 at 200, 400, 600, 800 and 1000 ms, about
            // 80 px a second.
            touch(pager, down, down + millis * i / 5, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y);
        }
        touch(pager, down, down + millis, MotionEvent.ACTION_UP, to, y);
        // The canvas matches the pager's size; drawing the root view draws the pager as a child,
        // which lets a scroll that advances during drawing move on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        // Twelve frames of 50 ms give each drag 600 ms of looper time to settle.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.getRootView().draw(canvas);
        }
    }

    @Test
    public void horizontalPagerSwitchesByFlingOrByAQuarterDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalPager pager = new HorizontalPager(activity, null);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(activity));
        }
        // A 400 px wide pager puts screen n at scrollX n * 400, and a quarter of the width is 100
        // px.
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 300));
        // Idling runs the layout pass, so the pager has its size before `drag` reads its width and
        // height.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
            @Override
            public void onScreenSwitched(int screen) {
                events.add("screen " + screen);
            }

            @Override
            public void onSlideFinish() {
                events.add("finish");
            }
        });

        // 80 px is below the 100 px quarter and the drag is slow, so the pager reports screen 0
        // again.
        drag(pager, 300, 220, 1000);   // slow, a fifth of the width: back
        // 120 px is past the 100 px quarter, so the pager moves to screen 1.
        drag(pager, 300, 180, 1000);   // slow, more than a quarter: next
        // Only 20 px, yet covered in 20 ms, so the speed and not the distance moves it to screen
        // 2.
        drag(pager, 100, 80, 20);      // a fast swipe left: next
        // Screen 2 of three starts at 2 * 400.
        assertEquals(800, pager.getScrollX());
        // With no screen to its right, the listener hears `onSlideFinish` and no screen number.
        drag(pager, 300, 100, 50);     // on the last screen: the slide ends
        drag(pager, 80, 100, 20);      // a fast swipe right: back
        assertEquals(400, pager.getScrollX());
        // Every drag reports the screen it settles on, even the first one that stays on screen 0,
        // except the drag past the last screen, which reports "finish" instead.
        assertEquals("[screen 0, screen 1, screen 2, finish, screen 1]", events.toString());
    }

    @Test
    public void zoomSeekbarZoomsOnlyWhenDragged() {
        ZoomSeekbar bar = new ZoomSeekbar(RuntimeEnvironment.getApplication(), null);
        // The bar is measured and laid out at 220 by 40 because a touch position is read against
        // its width; x 219 is its right end.
        bar.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 220, 40);
        bar.setListener(new ZoomSeekbar.ZoomSeekbarListener() {
            @Override
            public void setSeekZoom(int zoomFactor) {
                events.add("shown " + zoomFactor);
            }

            @Override
            public void setZoom(int zoomNum) {
                events.add("zoom " + zoomNum);
            }
        });
        bar.setSeekbarMax(10);         // the camera opened
        bar.setSeekbarNum(4);          // the camera zoomed by itself
        long down = SystemClock.uptimeMillis();
        // Pressing and releasing at the right end, x 219 on a 220 px bar, asks for the top of the
        // range, 10.
        touch(bar, down, down, MotionEvent.ACTION_DOWN, 219, 20);
        touch(bar, down, down + 10, MotionEvent.ACTION_UP, 219, 20);
        // `setSeekbarMax` and `setSeekbarNum` only reach `setSeekZoom` (0, then 4), while only the
        // touch reaches `setZoom`, with the top value 10.
        assertEquals("[shown 0, shown 4, shown 10, zoom 10]", events.toString());
    }

    @Test
    public void seekCircleProgressIsTheAngleFromTheTop() {
        SeekCircle circle = new SeekCircle(RuntimeEnvironment.getApplication(), null);
        // A 200 by 200 layout puts the centre at (100, 100), so the three touch points lie right,
        // below and left of it.
        circle.layout(0, 0, 200, 200);
        circle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
            @Override
            public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                events.add(progress + "/" + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekCircle seekCircle) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekCircle seekCircle) {
                events.add("stop");
            }
        });
        long down = SystemClock.uptimeMillis();
        // The down and the first move are at the same point, and the listener hears a single 25
        // for them.
        touch(circle, down, down, MotionEvent.ACTION_DOWN, 200, 100);
        touch(circle, down, down + 10, MotionEvent.ACTION_MOVE, 200, 100);
        // Progress is the clockwise angle from the top on a 0 to 100 scale: right of the centre is
        // 90 degrees, giving 25, below it 180 degrees gives 50, and left of it 270 degrees gives
        // 75.
        touch(circle, down, down + 20, MotionEvent.ACTION_MOVE, 100, 200);
        touch(circle, down, down + 30, MotionEvent.ACTION_MOVE, 0, 100);
        touch(circle, down, down + 40, MotionEvent.ACTION_UP, 0, 100);
        assertEquals("[start, 25/true, 50/true, 75/true, stop]", events.toString());
    }

    @Test
    public void blackClothTakesTheSizeItIsOfferedOrNone() {
        BlackClothView cloth = new BlackClothView(RuntimeEnvironment.getApplication());
        // Under AT_MOST the view takes the whole 200 px it is offered.
        cloth.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(200, cloth.getMeasuredWidth());
        // With UNSPECIFIED specs and a size of 0 it measures to 0 wide.
        cloth.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, cloth.getMeasuredWidth());
    }

    @Test
    public void externalFlashGrowsOnlyWhileTurnedSideways() {
        // The cast picks the constructor that takes a Handler.
        ExternalFlash flash = new ExternalFlash(RuntimeEnvironment.getApplication(), (android.os.Handler) null);
        // At 90 degrees the flash icon is sideways, and the animation should grow it to 1.35 times
        // its size.
        flash.setRotation(90);
        flash.doAnimationStart();
        // 400 ms of looper time is enough for the scale animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1.35f, flash.getScaleX(), 0.001f);
        // Turned back upright, the same start call leaves the scale at 1.
        flash.setRotation(0);
        flash.doAnimationStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, flash.getScaleX(), 0.001f);
    }

    /**
     * Only the source size is set; `resizeInfo` writes the fitted size into the resized fields,
     * returned as "WxH".
     */
    private static String resized(int width, int height, int maxWidth, int maxHeight) {
        PhotoInfo info = new PhotoInfo();
        info.mWidth = width;
        info.mHeight = height;
        ThumbnailFactory.resizeInfo(info, maxWidth, maxHeight);
        return info.mResizedWidth + "x" + info.mResizedHeight;
    }

    @Test
    public void thumbnailFactoryFitsPicturesInTheBox() throws Exception {
        // 4000x3000 in a 1024 box: the width limits it, 1024 / 4000 = 0.256, and 3000 * 0.256 =
        // 768.
        assertEquals("1024x768", resized(4000, 3000, 1024, 1024));
        // 1000x2000 in 700x500: the height limits it, 500 / 2000 = 0.25, giving 250x500.
        assertEquals("250x500", resized(1000, 2000, 700, 500));
        // Smaller pictures are scaled up too: 100x50 grows by 10.24 to 1024x512.
        assertEquals("1024x512", resized(100, 50, 1024, 1024));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 64x48 JPEG is written so that `getPhotoInfo` reads its size from the file.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(file.toPath(), jpeg.toByteArray());
        PhotoInfo photo = ThumbnailFactory.getPhotoInfo(file.getPath());
        assertEquals("64x48", photo.mWidth + "x" + photo.mHeight);

        assertEquals("300x200", resized(0, 0, 300, 200));   // a picture that can't be read
    }
}
