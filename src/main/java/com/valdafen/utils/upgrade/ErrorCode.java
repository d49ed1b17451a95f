package com.valdafen.utils.upgrade;

/**
 * 下载过程中，异常情况的枚举
 * 
 * 
 */
public class ErrorCode {

    /** 网络异常 */
    public static final int NET_EXCEPTION = 1;

    /** IO异常 */
    public static final int IO_EXCEPTION = 2;

    /** 下载异常 */
    public static final int DOWNLOAD_EXCEPTION = 3;
}
