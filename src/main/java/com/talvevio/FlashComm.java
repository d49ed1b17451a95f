package com.talvevio;

import android.content.Context;

/**
 * defines interface for FlashComm
 */
public interface FlashComm {

    /**
     * Values returned by getDeviceType.
     */
    public static final int DEVICE_TYPE_OTG = 0;	// 适用于OTG连接的U盘
    public static final int DEVICE_TYPE_MIC = 1;	// 适用于拾音器音频接口连接的线圈

    /*
     *  init and prepare to communication
     * @param context - application context
     * @param devicehandler - OTG connection: the handler of OTG device's fd,
     *                      mic connection: null
     */
    boolean init(Context context, Object deviceHandler);
    boolean unInit();
    /**
     * commandSize is the number of bytes of command to send.
     */
    boolean controlTransfer(byte command[], int commandSize, int timeout);
    /**
     * Returns how many bytes were stored in receiveData.
     */
    int readResult(byte receiveData[], int timeout);
    boolean transferSinTone(int freqOfTone);
    int getDeviceType();
}
