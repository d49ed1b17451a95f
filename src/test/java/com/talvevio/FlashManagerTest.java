package com.talvevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.os.Looper;
import android.os.Parcelable;

import com.allavan.sciflycam.utils.PhoneModel;
import com.zalverex.asuszenflash.stubs.FlashDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// PhoneModel reads Build once: instrumented, its static initializer can run again for each phone
@Config(shadows = FlashDevice.UsbService.class, instrumentedPackages = "com.allavan.sciflycam.utils")
public class FlashManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private FlashDevice flash;
    private FlashManager manager;
    /**
     * Read inside `startWith`, so a test that wants another flash ROM sets it before calling that.
     */
    private byte romId = FlashController.ROM_ID_U04;

    private void startWith(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        // Rerunning the initializer makes `PhoneModel` pick up the Build values set just above.
        ReflectionHelpers.callStaticMethod(PhoneModel.class, "__staticInitializer__");
        flash = FlashDevice.plugIn(context);
        flash.romId = romId;
        manager = FlashManager.getInstance(context);
        manager.setListener(new FlashManager.FlashManagerListener() {
            public void onFlashAttached(int state) { heard.add("attached"); }
            public void onFlashDetached(int state) { heard.add("detached"); }
            public void onFlashError(int state) { heard.add("error"); }
            public void onFlashWarnings(int state) { heard.add("warning " + state); }
            public void onNeednotFlash(int state) { heard.add("neednot " + state); }
        });
        // Idling delivers the attach callback queued on the main looper, so "attached" is in
        // `heard` when `startWith` returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitCharged() throws InterruptedException {
        // At most 250 waits of 20 ms, about five seconds, for the charge to be reported ready.
        for (int i = 0; i < 250 && !manager.isFlashChargeReady(); i++) {
            Thread.sleep(20);
        }
        assertTrue(manager.isFlashChargeReady());
    }

    @After
    public void tearDown() throws InterruptedException {
        // `getInstance` returns a shared manager, so releasing it keeps one test's state from
        // reaching the next.
        manager.release();
        if (flash != null) {
            flash.unplug();
        }
    }

    @Test
    public void supportedPhoneSetsUpChargesAndFiresTheFlash() throws InterruptedException {
        startWith("asus", "ASUS_Z00LD");
        assertTrue(manager.checkSupport());
        assertEquals(List.of("attached"), heard);
        // the U04 flash is set up from the phone's row in flashCameraDBForU04.db
        assertArrayEquals(new byte[] {FlashController.CMD_SETUP, 0x78, 6, (byte) 0xb4, 0x02}, flash.commands(1).get(0));
        waitCharged();

        // At distance 12 with ISO "100" this gives 7, as `powerByDistance` shows.
        short power = manager.getFlashPowerWithDistance((short) 12, "100");
        assertTrue(manager.beginShutter((short) 100, (short) 12, power, (byte) 3, "4160x3120", 30, false));
        // In all three commands are expected: the setup, then the delay adjust carrying the fifth
        // argument, 3, and then the shutter command.
        List<byte[]> commands = flash.commands(3);
        assertEquals(3, commands.size());
        assertArrayEquals(new byte[] {FlashController.CMD_DELAY_ADJUST, 3}, commands.get(1));
        assertArrayEquals(new byte[] {FlashController.CMD_SHUTTER, 0x01, 0x40, 0, 7, 0}, commands.get(2));

        // too bright a scene outside expert mode: no flash (its light level query
        // answered, the flash has read all that came before)
        assertFalse(manager.beginShutter((short) 100, (short) 12, power, (byte) 3, "4160x3120", 60, false));
        assertEquals(3, flash.commands(0).size());

        flash.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugging and idling delivers the detach callback after the earlier attach.
        assertEquals(List.of("attached", "detached"), heard);
        assertFalse(manager.isAvailable());
    }

    @Test
    public void unsupportedPhoneSendsNothing() throws InterruptedException {
        startWith("Google", "Pixel 9");
        assertFalse(manager.checkSupport());
        // On an unsupported model the shot is turned down before any command is sent or any attach
        // is reported.
        assertFalse(manager.beginShutter((short) 100, (short) 12, (short) 7, (byte) 3, "4160x3120", 30, false));
        assertTrue(flash.commands(0).isEmpty());
        assertFalse(heard.contains("attached"));
    }

    @Test
    public void timingTableWalk() throws InterruptedException {
        // Set before `startWith`, which hands it to the flash.
        romId = 3; // a U03 flash: the table of flashCameraDB.db
        startWith("asus", "ASUS_Z00LD");
        assertTrue(manager.beginShutter((short) 100, (short) 20, (short) 10, (byte) 0, "4160x3120", 30, false));
        // The timing follows the ISO and the picture size: 4160x3120 at ISO 100 gives 0x0120,
        // 1920x1080 gives 0x0100, ISO 200 gives 0x00c0.
        assertEquals(0x0120, manager.getCurrentDelayTiming());
        assertTrue(manager.beginShutter((short) 100, (short) 20, (short) 10, (byte) 0, "1920x1080", 30, false));
        assertEquals(0x0100, manager.getCurrentDelayTiming());
        assertTrue(manager.beginShutter((short) 200, (short) 20, (short) 10, (byte) 0, "1920x1080", 30, false));
        assertEquals(0x00c0, manager.getCurrentDelayTiming());
        // A sixth argument of 99 still fires when the last argument is true, giving 0x0080 for ISO
        // 400.
        assertTrue(manager.beginShutter((short) 400, (short) 20, (short) 10, (byte) 0, "1920x1080", 99, true));
        assertEquals(0x0080, manager.getCurrentDelayTiming());
        // a timing of 0 (ISO 800) and an ISO the table lacks are errors, and nothing is fired
        int sent = flash.commands(9).size();
        assertFalse(manager.beginShutter((short) 800, (short) 20, (short) 10, (byte) 0, "1920x1080", 30, false));
        assertFalse(manager.beginShutter((short) 1600, (short) 20, (short) 10, (byte) 0, "1920x1080", 30, false));
        assertEquals(List.of("attached", "error", "error"), heard);
        assertEquals(sent, flash.commands(0).size());

        // pulled out, the flash takes no more shots and raises no error
        flash.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        // Once detached, ISO 800 is refused without the error callback it raised before.
        assertFalse(manager.beginShutter((short) 800, (short) 20, (short) 10, (byte) 0, "1920x1080", 30, false));
        assertEquals(List.of("attached", "error", "error", "detached"), heard);
    }

    @Test
    public void shotsWhileTheFlashChargesKeepOneChargePoll() throws InterruptedException {
        // A thread made now takes the next id, so polling threads started later in the test have
        // greater ids.
        long before = new Thread().getId();
        startWith("asus", "ASUS_Z00LD");
        // With the flash never reporting a charge, every shot has to wait for one.
        flash.charges = false;
        for (int i = 0; i < 3; i++) {
            assertTrue(manager.beginShutter((short) 100, (short) 12, (short) 7, (byte) 3, "4160x3120", 30, false));
        }
        // Up to 200 waits of 10 ms for the first polling thread to show up.
        for (int i = 0; i < 200 && chargePolls(before) == 0; i++) {
            Thread.sleep(10);
        }
        // Three shots while charging leave a single polling thread, not one each.
        assertEquals(1, chargePolls(before));
    }

    // the live threads, started after the one of id `after`, that poll the flash's charge
    private static long chargePolls(long after) {
        // A thread counts when its id is above `after` and any frame of its stack belongs to a
        // class whose name ends in "$ChargeQuery".
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getId() > after
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("$ChargeQuery"))).count();
    }

    @Test
    public void aFlashWithoutItsAnswerEndpointIsNotUsed() {
        // Taking the manager first gives tearDown a manager to release.
        manager = FlashManager.getInstance(context);
        flash = FlashDevice.plugIn(context);
        flash.device.getInterface(0).setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        OTGComm comm = new OTGComm();
        assertFalse(comm.init(context, flash.device));
        // After the failed init, a charge query is refused too.
        assertFalse(comm.controlTransfer(new byte[] {FlashController.CMD_GET_CHARGE, 0}, 2, 500));
    }

    @Test
    public void powerByDistance() {
        manager = FlashManager.getInstance(context);
        assertEquals(2, manager.getFlashPowerWithDistance((short) 5, "100"));
        // A null ISO gives the same 7 as "100" at distance 12.
        assertEquals(7, manager.getFlashPowerWithDistance((short) 12, null));
        assertEquals(2, manager.getFlashPowerWithDistance((short) 1024, "100")); // 1024: no distance, taken as 5
        assertEquals(70, manager.getFlashPowerWithDistance((short) 400, "100")); // beyond 50: 50
        // At distance 12, ISO "50" needs 70, and higher ISOs need less: 7 at "100", 4 at "200", 3
        // at "400".
        assertEquals(70, manager.getFlashPowerWithDistance((short) 12, "50"));
        assertEquals(4, manager.getFlashPowerWithDistance((short) 12, "200"));
        assertEquals(3, manager.getFlashPowerWithDistance((short) 12, "400"));
    }
}
