/*
 * Stand-in for the ZenFlash external flash on USB OTG (vendor 5325, product 4636), at the other end of
 * Robolectric's UsbDeviceConnection, and for Android's USB service around it (UsbService below: it hands
 * the flash the connection the app opens and answers the app's permission request as Android does for a
 * device the app may use). It answers the light level, ROM id and charge queries, is charged a while
 * after it is plugged in or fired, and records each setup, delay adjust and shutter command it receives.
 * Use: @Config(shadows = FlashDevice.UsbService.class), then FlashDevice.plugIn(context).
 */
package com.zalverex.asuszenflash.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.talvevio.FlashController;
import com.talvevio.FlashManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlashDevice implements Runnable {
    public static final int CHARGE_MILLIS = 300;

    private static volatile FlashDevice plugged;

    public final UsbDevice device;
    public volatile byte als = 0x20;
    public volatile byte romId = FlashController.ROM_ID_U04;
    /** false: a flash that never gets charged */
    public volatile boolean charges = true;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    private final Context context;
    private volatile ShadowUsbDeviceConnection connection;
    private volatile long chargedAt;
    private volatile boolean running = true;
    private final Thread thread = new Thread(this, "FlashDevice");

    /** Plugs the flash in: listed by the UsbManager of the context, the app allowed to use it. */
    public static FlashDevice plugIn(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!(Shadow.extract(usbManager) instanceof UsbService)) {
            throw new IllegalStateException("name FlashDevice.UsbService in @Config(shadows = ...)");
        }
        FlashDevice flash = new FlashDevice(context);
        ((UsbService) Shadow.extract(usbManager)).addOrUpdateUsbDevice(flash.device, true);
        plugged = flash;
        flash.thread.start();
        return flash;
    }

    /** Pulls the flash out; Android tells the app with ACTION_USB_DEVICE_DETACHED. */
    public void unplug() throws InterruptedException {
        running = false;
        thread.join();
        plugged = null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ((ShadowUsbManager) Shadow.extract(usbManager)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private FlashDevice(Context context) {
        this.context = context;
        UsbInterface usbInterface = new UsbInterface(0, 0, "flash", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "flash", 0, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", FlashManager.VENDOR_ID, FlashManager.PRODUCT_ID,
                0, 0, 0, "ZenFlash", "ZenFlash", "1.0", new UsbConfiguration[] {configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        chargedAt = System.currentTimeMillis() + CHARGE_MILLIS;
    }

    /** The setup, delay adjust and shutter commands received, once there are count of them or 2 s have passed. */
    public List<byte[]> commands(int count) throws InterruptedException {
        for (int i = 0; i < 200 && received.size() < count; i++) {
            Thread.sleep(10);
        }
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                byte[] command = nextCommand();
                if (command != null) {
                    answer(command);
                } else {
                    Thread.sleep(2);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    // the next command the app sent, or null; polled, as the pipe does not wake a waiting reader
    private byte[] nextCommand() throws IOException {
        ShadowUsbDeviceConnection usb = connection;
        InputStream in;
        try {
            in = usb == null ? null : usb.getOutgoingDataStream();
            if (in == null || in.available() == 0) {
                return null;
            }
        } catch (NullPointerException e) { // the app has not claimed the interface yet
            return null;
        }
        DataInputStream data = new DataInputStream(in);
        byte opcode = data.readByte();
        byte[] command = new byte[length(opcode)];
        command[0] = opcode;
        data.readFully(command, 1, command.length - 1);
        return command;
    }

    private static int length(byte opcode) {
        switch (opcode) {
            case FlashController.CMD_SETUP:
            case FlashController.CMD_DEBUG_WRITE:
                return 5;
            case FlashController.CMD_SHUTTER:
                return 6;
            default:
                return 2;
        }
    }

    private void answer(byte[] command) {
        long now = System.currentTimeMillis();
        switch (command[0]) {
            case FlashController.CMD_GET_ALS:
                reply(command[0], als);
                break;
            case FlashController.CMD_GET_ROM_ID:
                reply(command[0], romId);
                break;
            case FlashController.CMD_GET_CHARGE:
                reply(command[0], charges && now >= chargedAt ? FlashController.CHARGE_READY : 0);
                break;
            case FlashController.CMD_SHUTTER:
                chargedAt = now + CHARGE_MILLIS;
                received.add(command);
                break;
            case FlashController.CMD_SETUP:
            case FlashController.CMD_DELAY_ADJUST:
                received.add(command);
                break;
            default:
                break;
        }
    }

    private void reply(byte opcode, byte value) {
        connection.writeIncomingData(new byte[] {opcode, value});
    }

    @Implements(UsbManager.class)
    public static class UsbService extends ShadowUsbManager {
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice usbDevice) {
            UsbDeviceConnection usbConnection = super.openDevice(usbDevice);
            FlashDevice flash = plugged;
            if (flash != null && flash.device.equals(usbDevice)) {
                flash.connection = Shadow.extract(usbConnection);
            }
            return usbConnection;
        }

        @Implementation
        protected void requestPermission(UsbDevice usbDevice, PendingIntent pendingIntent) {
            if (!hasPermission(usbDevice)) {
                return; // the user has not answered Android's dialog
            }
            try {
                pendingIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                        .putExtra(UsbManager.EXTRA_DEVICE, usbDevice)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
