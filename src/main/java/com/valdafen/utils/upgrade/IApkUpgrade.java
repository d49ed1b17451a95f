package com.valdafen.utils.upgrade;

/**
 * apk 升级方法说明
 * <ul>
 * <li>检测新版本</li>
 * <li>提供活动下载功能
 * <ul>
 * <li>供用户调用</li>
 * <li>在网络恢复时使用</li>
 * </ul>
 * 
 * </ul>
 */
public interface IApkUpgrade {

    /**
     * 检测新版本,当服务器端有新版本提供时返回true否则返回false
     * 
     * @return
     */
    public boolean checkVersion();

    /**
     * 更新apk
     * 
     * @param downloadListener 升级通知，类似于下载过程中提示进度
     */
    public void update(IDownloadListener downloadListener);

    /**
     * 停止下载，保存当前数据
     */
    public void stopDownload();

}
