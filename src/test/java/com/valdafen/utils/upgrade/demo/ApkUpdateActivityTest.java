/*
 * Runs the upgrade demo activity against a local UpgradeServer that advertises version 2.0 and
 * serves a 300 KB random file, then checks the update dialog, the downloaded bytes and the final
 * notification. Each test starts the activity and pumps the main looper until the dialog appears.
 * It then acts either by clicking the dialog's confirm button or by calling the activity's
 * download listener directly with a network error. The download finishes off the main thread, so
 * the tests detect completion by polling the notification manager for the notification that
 * carries FLAG_AUTO_CANCEL. The server is created during startup and stopped after each test.
 */
package com.valdafen.utils.upgrade.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdafen.utils.upgrade.ErrorCode;
import com.valdafen.utils.upgrade.UpgradeServerConstants;
import com.zalverex.asuszenflash.R;
import com.zalverex.asuszenflash.stubs.UpgradeServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled with seeded random bytes, so a truncated or reordered download would not match the
     * served file.
     */
    private final byte[] apk = new byte[300 * 1024];
    private UpgradeServer server;

    /** Starts the demo against the stand-in, which serves a newer version, and waits for the update dialog. */
    private ApkUpdateActivity startWithNewerVersionOnTheServer() throws Exception {
        // A fixed seed gives the same content on every run.
        new Random(3).nextBytes(apk);
        File served = tmp.newFile("app.apk");
        Files.write(served.toPath(), apk);
        // Version code 2 is above the app's own, and the package name matches the app, so the
        // version check offers an update.
        server = new UpgradeServer(0, "com.zalverex.asuszenflash", served, 2, "2.0", "faster flash");
        // The URL is static, so it must be set before the activity is built and runs its check.
        UpgradeServerConstants.setSERVER_URL(server.url());
        ApkUpdateActivity activity = Robolectric.buildActivity(ApkUpdateActivity.class).setup().get();
        // Waits up to 5 s; idling each round lets results posted back to the main thread run, and
        // the dialog appears only after that.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Waits for the download's last notification, the one at 100 % that the user taps to install. */
    private static Notification lastNotification(ApkUpdateActivity activity) throws InterruptedException {
        // Returns whatever was last seen, which can be null or a progress notification if the 10 s
        // limit runs out.
        Notification notification = null;
        // Progress notifications lack FLAG_AUTO_CANCEL, so the loop keeps polling until a
        // notification carrying that flag replaces them.
        for (int i = 0; i < 1000
                && (notification == null || (notification.flags & Notification.FLAG_AUTO_CANCEL) == 0); i++) {
            Thread.sleep(10);
            notification = shadowOf(activity.mNotificationManager).getNotification(ApkUpdateActivity.NOTIFICATIONID);
        }
        return notification;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsTheServedApk() throws Exception {
        ApkUpdateActivity activity = startWithNewerVersionOnTheServer();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Current version: 1.0", text(dialog.findViewById(R.id.current_version)));
        assertEquals("New version: 2.0", text(dialog.findViewById(R.id.new_version)));
        assertEquals("faster flash", text(dialog.findViewById(R.id.update_log)));

        dialog.findViewById(R.id.update_confirm).performClick();
        // The file is saved under external storage with a fixed name, not the name it was served
        // under.
        File written = new File(Environment.getExternalStorageDirectory(), "com.valdafen.babao.babaofan.apk");
        Notification notification = lastNotification(activity);
        assertArrayEquals(apk, Files.readAllBytes(written.toPath()));
        // contentView is a RemoteViews; apply inflates it so its percentage text and progress bar
        // can be read.
        View content = notification.contentView.apply(activity, null);
        assertEquals("100%", text(content.findViewById(R.id.notificationPercent)));
        assertEquals(100, ((ProgressBar) content.findViewById(R.id.notificationProgress)).getProgress());
        // Tapping the notification fires an ACTION_VIEW intent whose data path is the written
        // file.
        Intent install = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(written.getPath(), install.getData().getPath());
    }

    @Test
    public void aNetworkErrorIsToastedAndThePendingDownloadResumesOnMobileNetwork() throws Exception {
        final ApkUpdateActivity activity = startWithNewerVersionOnTheServer();
        // Sets the flag that tapping Update would set, without starting a download.
        activity.mIsDownloading = true; // "Update" was tapped, and the network dropped
        // The callback runs off the main thread; join with a 5 s bound and the isAlive check show
        // that it returned instead of blocking.
        Thread task = new Thread(() -> activity.mDownloadListener.onDownloadException(ErrorCode.NET_EXCEPTION));
        task.start();
        task.join(5000);
        assertFalse(task.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // The toast shows only after idling the main looper, so the callback must have posted it
        // there.
        assertTrue(ShadowToast.showedToast("网络异常"));

        // Because mIsDownloading is still true, the connectivity broadcast starts the download
        // again, and the whole file ends up written.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // mobile data is connected
        shadowOf(Looper.getMainLooper()).idle();
        lastNotification(activity);
        File written = new File(Environment.getExternalStorageDirectory(), "com.valdafen.babao.babaofan.apk");
        assertArrayEquals(apk, Files.readAllBytes(written.toPath()));
    }

    private static String text(View view) {
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }
}
