package com.valdafen.utils.upgrade;

/**
 * 监听下载大小的变化
 * 
 * 
 */
public interface IDownloadListener {
    /**
     * 下载大小的变化
     * 
     * @param downloadSizes 当前下载的大小
     */
    public void onDownloadSizeChange(int downloadSizes);

    /**
     * 下载异常
     * 
     * @param errorType 异常类型
     */
    public void onDownloadException(int errorType);
}
