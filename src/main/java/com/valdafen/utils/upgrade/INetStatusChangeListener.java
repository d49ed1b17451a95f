package com.valdafen.utils.upgrade;

/**
 * 网络状态改变
 * 
 * 
 */
public interface INetStatusChangeListener {

    /**
     * 网络改变状态
     * 
     * @param isOnline 当前网络状态 true: 在线状态 ，false： 网络不可用
     */
    public void onNetStatusChange(boolean isOnline);
}
