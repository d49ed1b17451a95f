/*
 * Exercises ApkUpgradeImpl directly against a local UpgradeServer: the version check, stopping and
 * resuming a download, a second update call while one is running, and progress on a small package.
 * setUp writes a 300 KB seeded random file as the served package and points a new ApkUpgradeImpl
 * at a fresh folder with the base name "app". Downloads therefore land at dir/app.apk. Tests
 * change the server's public fields between checks to drive each outcome. Listener callbacks
 * arrive on the download's own thread, so they are collected into thread-safe lists, with error
 * types stored negated so they stand apart from percentages.
 */
package com.valdafen.utils.upgrade.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdafen.utils.upgrade.IDownloadListener;
import com.zalverex.asuszenflash.stubs.UpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ApkUpgradeImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[300 * 1024];
    private UpgradeServer server;
    private ApkUpgradeImpl upgrade;
    private File dir;

    @Before
    public void setUp() throws Exception {
        new Random(5).nextBytes(apk);
        File served = tmp.newFile("served.apk");
        Files.write(served.toPath(), apk);
        // Version code 2 against the manifest's 1, with the app's own package name, so the first
        // check finds a newer version.
        server = new UpgradeServer(0, context.getPackageName(), served, 2, "2.0", "log");
        dir = tmp.newFolder();
        // Passing "app" as the base name is why every test reads the result from dir/app.apk.
        upgrade = new ApkUpgradeImpl(context, dir.getPath(), "app", "");
        upgrade.setServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionOnlyWhenServerAnswersHigherVerWithoutError() {
        assertTrue(upgrade.checkVersion());
        assertEquals("2.0", upgrade.getAPKVersion());
        assertEquals("log", upgrade.getUpdateLog());
        // The size is reported as a string holding the served file's byte count, here 307200.
        assertEquals(String.valueOf(apk.length), upgrade.getAPKsize());

        server.ver = 1; // same as the manifest's versionCode
        assertFalse(upgrade.checkVersion());

        server.ver = 2;
        server.pkg = "other.package"; // the server answers err 1
        assertFalse(upgrade.checkVersion());

        server.stop();
        // With the server stopped the request fails, and the check returns false rather than
        // throwing.
        assertFalse(upgrade.checkVersion());
    }

    @Test
    public void stoppedDownloadResumesWithRangeWhereItStopped() throws Exception {
        assertTrue(upgrade.checkVersion());
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final AtomicBoolean stopped = new AtomicBoolean();
        IDownloadListener listener = new IDownloadListener() {
            @Override
            public void onDownloadSizeChange(int percent) {
                percents.add(percent);
                // Stops only once, at the first report strictly between 0 and 50, which leaves a
                // partial file; compareAndSet keeps later callbacks from stopping again.
                if (percent > 0 && percent < 50 && stopped.compareAndSet(false, true)) {
                    upgrade.stopDownload();
                }
            }

            @Override
            public void onDownloadException(int errorType) {
                percents.add(-errorType);
            }
        };
        // Stopping with no download running must do nothing harmful.
        upgrade.stopDownload(); // nothing to stop yet
        upgrade.update(listener);
        // Waits up to 10 s until the stop has been requested and the task's static mIsDownloading
        // flag has cleared, so the partial file is no longer growing.
        for (int i = 0; i < 1000 && !(stopped.get() && !UpgradeTask.mIsDownloading); i++) {
            Thread.sleep(10);
        }
        File written = new File(dir, "app.apk");
        long partial = written.length();
        // The file on disk is neither empty nor complete, and no 100 was reported before the stop.
        assertTrue(partial > 0 && partial < apk.length);
        assertFalse(percents.contains(100));

        percents.clear();
        upgrade.update(listener);
        for (int i = 0; i < 1000 && !percents.contains(100); i++) {
            Thread.sleep(10);
        }
        // The first report of the resumed run counts the bytes already on disk; for example,
        // partial = 100,000 gives 100,000 × 100 / 307,200 = 32 in integer division.
        assertEquals((int) (partial * 100 / apk.length), (int) percents.get(0));
        // A byte-for-byte match shows the resumed bytes were appended at the right offset, not
        // restarted from zero.
        assertArrayEquals(apk, Files.readAllBytes(written.toPath()));
    }

    @Test
    public void aSecondUpdateRightAfterTheFirstStartsNoSecondDownload() throws Exception {
        assertTrue(upgrade.checkVersion());
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        // Collects the thread of every progress callback; a concurrent set is needed because
        // callbacks come from download threads.
        final Set<Thread> threads = ConcurrentHashMap.newKeySet();
        IDownloadListener listener = new IDownloadListener() {
            @Override
            public void onDownloadSizeChange(int percent) {
                percents.add(percent);
                threads.add(Thread.currentThread());
            }

            @Override
            public void onDownloadException(int errorType) {
                percents.add(-errorType);
            }
        };
        upgrade.update(listener);
        upgrade.update(listener);
        for (int i = 0; i < 1000 && !percents.contains(100); i++) {
            Thread.sleep(10);
        }
        // Only one thread ever reported progress, so the second update call started no download of
        // its own.
        assertEquals(1, threads.size());
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "app.apk").toPath()));
    }

    @Test
    public void aPackageUnder100KbReportsProgressOnTheWay() throws Exception {
        // A 50 KB prefix overwrites the file the server was given in setUp, before the check, so
        // the check sees the smaller size.
        byte[] small = Arrays.copyOf(apk, 50 * 1024);
        Files.write(new File(tmp.getRoot(), "served.apk").toPath(), small);
        assertTrue(upgrade.checkVersion());
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        upgrade.update(new IDownloadListener() {
            @Override
            public void onDownloadSizeChange(int percent) {
                percents.add(percent);
            }

            @Override
            public void onDownloadException(int errorType) {
                percents.add(-errorType);
            }
        });
        for (int i = 0; i < 1000 && !percents.contains(100); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(small, Files.readAllBytes(new File(dir, "app.apk").toPath()));
        // Requires at least one report strictly between 0 and 100; the list is printed in the
        // failure message.
        assertTrue(percents.toString(), percents.stream().anyMatch(p -> p > 0 && p < 100));
    }
}
