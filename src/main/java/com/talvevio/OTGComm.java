/*
 * Opens the USB device handed to init, claims its first interface and picks its bulk endpoints.
 * Commands then go out with a blocking bulk transfer, and answers come in through an asynchronous
 * UsbRequest. controlTransfer must run before readResult, because it creates the IN request that
 * readResult queues and waits on. unInit closes that request and gives the interface and the
 * connection back. The audio tone is not supported on this link.
 */
package com.talvevio;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * FlashComm over USB OTG: commands go out on the flash's bulk OUT endpoint,
 * answers come back on its bulk IN endpoint.
 */
public class OTGComm implements FlashComm {
	private UsbDeviceConnection mConnection = null;
	private UsbInterface mInterface = null;
	private UsbEndpoint mEndpointOut = null;
	private UsbEndpoint mEndpointIn = null;
	private UsbRequest mRequest = null;

	@Override
	public boolean init(Context context, Object deviceHandler) {
		UsbDevice device = (UsbDevice) deviceHandler;
		if (context == null || device == null || device.getInterfaceCount() == 0) {
			return false;
		}
		mInterface = device.getInterface(0);
		// When several bulk endpoints share a direction, the last one found is kept.
		for (int i = 0; i < mInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = mInterface.getEndpoint(i);
			if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
				continue;
			}
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				mEndpointOut = endpoint;
			} else {
				mEndpointIn = endpoint;
			}
		}
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mConnection = usbManager.openDevice(device);
		// The connection is kept only when both directions were found and the interface was
		// claimed, with the kernel driver forced off. Otherwise it is closed and init reports
		// false.
		if (mConnection != null && (mEndpointOut == null || mEndpointIn == null
				|| !mConnection.claimInterface(mInterface, true))) {
			mConnection.close();
			mConnection = null;
		}
		return mConnection != null;
	}

	private void closeRequest() {
		if (mRequest != null) {
			mRequest.close();
			mRequest = null;
		}
	}

	@Override
	public boolean unInit() {
		closeRequest();
		if (mConnection != null) {
			mConnection.releaseInterface(mInterface);
			mConnection.close();
			mConnection = null;
		}
		return true;
	}

	@Override
	public boolean controlTransfer(byte[] command, int commandSize, int timeout) {
		if (mConnection == null || command == null) {
			return false;
		}
		// a fresh IN request for each command, in place before the answer comes
		closeRequest();
		mRequest = new UsbRequest();
		mRequest.initialize(mConnection, mEndpointIn);
		return mConnection.bulkTransfer(mEndpointOut, command, commandSize, timeout) == commandSize;
	}

	@Override
	public int readResult(byte[] receiveData, int timeout) {
		UsbDeviceConnection connection = mConnection;
		UsbRequest request = mRequest;
		ByteBuffer buffer = ByteBuffer.wrap(receiveData);
		// A return of 0 stands for every failure: no connection, no request prepared by
		// controlTransfer, or queueing refused.
		if (connection == null || request == null || !request.queue(buffer)) {
			return 0;
		}
		try {
			if (connection.requestWait(timeout) != request) {
				return 0;
			}
		} catch (TimeoutException e) {
			request.cancel();
			return 0;
		}
		// The request fills the wrapped array from position 0, so the position after completion is
		// the number of bytes received, for example 2 for a full reply.
		return buffer.position();
	}

	@Override
	public boolean transferSinTone(int freqOfTone) {
		return false;
	}

	@Override
	public int getDeviceType() {
		return DEVICE_TYPE_OTG;
	}
}
