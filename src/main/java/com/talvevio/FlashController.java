/*
 * Builds the flash's command byte arrays and sends them over whichever FlashComm create set, until
 * release clears it. Plain commands only report whether the transfer went through. Queries send
 * {opcode, 0}, wait a fixed time, then read a two-byte reply into a shared buffer, and accept it
 * only if its first byte echoes the opcode. sendCommand and query are both synchronized on this
 * object, so a query's send, wait and read cannot interleave with another command.
 */
package com.talvevio;

/**
 * The flash's commands over a FlashComm link (USB or audio jack).
 * A command is {opcode, arguments...}, multi-byte values high byte first.
 * Only the queries (light level, ROM id, charge state) are answered,
 * with {opcode, value}.
 */
public class FlashController {
	public static final byte CMD_SETUP = 0x01;
	public static final byte CMD_DELAY_ADJUST = 0x02;
	public static final byte CMD_SHUTTER = 0x03;
	public static final byte CMD_GET_ALS = 0x04;
	public static final byte CMD_GET_ROM_ID = 0x05;
	public static final byte CMD_GET_CHARGE = 0x06;
	public static final byte CMD_ALS_ACCURACY = 0x07;
	public static final byte CMD_DEBUG_WRITE = 0x08;

	public static final int REPLY_SIZE = 2;
	public static final byte ROM_ID_U04 = 0x04;
	public static final byte CHARGE_READY = 0x01;

	private static final int TIMEOUT = 500;
	private static final int ANSWER_TIME = 20;

	/**
	 * Volatile so a release on one thread is seen by a sender on another. Each sender copies it
	 * once into a local, so a concurrent release cannot turn it null in the middle of a call.
	 */
	private volatile FlashComm mFlashComm = null;
	private byte[] mResult = new byte[REPLY_SIZE];

	public void create(FlashComm flashComm) {
		mFlashComm = flashComm;
	}

	public void release() {
		mFlashComm = null;
	}

	public synchronized boolean sendCommand(byte[] command) {
		FlashComm comm = mFlashComm;
		return comm != null && comm.controlTransfer(command, command.length, TIMEOUT);
	}

	// sends a query and returns the value of its answer, or -1
	private synchronized int query(byte opcode) {
		FlashComm comm = mFlashComm;
		if (comm == null || !sendCommand(new byte[] { opcode, 0 }))
			return -1;
		try {
			Thread.sleep(ANSWER_TIME);
		} catch (InterruptedException e) {
			return -1;
		}
		if (comm.readResult(mResult, TIMEOUT) != REPLY_SIZE || mResult[0] != opcode)
			return -1;
		// Masking gives 0..255, so an answer byte 0xC8 yields 200 and never a negative that could
		// be mistaken for the -1 failure.
		return mResult[1] & 0xff;
	}

	public void debugWrite(int address, int value) {
		sendCommand(new byte[] { CMD_DEBUG_WRITE, (byte) (address >> 8), (byte) address,
				(byte) (value >> 8), (byte) value });
	}

	public void setALSMoreAccuracy() {
		sendCommand(new byte[] { CMD_ALS_ACCURACY, 1 });
	}

	public byte getALS() {
		int als = query(CMD_GET_ALS);
		return als < 0 ? 0 : (byte) als;
	}

	public boolean getRomId() {
		return query(CMD_GET_ROM_ID) == ROM_ID_U04;
	}

	public boolean getChargeStatus() {
		return query(CMD_GET_CHARGE) == CHARGE_READY;
	}

	public boolean sendSetupCmd(byte charger, byte delta, byte threshold, byte led) {
		return sendCommand(new byte[] { CMD_SETUP, charger, delta, threshold, led });
	}

	public boolean sendDelayAdjust(byte adjust) {
		return sendCommand(new byte[] { CMD_DELAY_ADJUST, adjust });
	}

	public boolean sendShutterCmd(short delayTiming, short flashPower, boolean preFlash) {
		return sendCommand(new byte[] { CMD_SHUTTER, (byte) (delayTiming >> 8), (byte) delayTiming,
				(byte) (flashPower >> 8), (byte) flashPower, (byte) (preFlash ? 1 : 0) });
	}
}
