/*
 * A broadcast receiver that registers itself in its constructor for Ethernet, PPPoE,
 * connectivity-change and Wi-Fi network-state broadcasts. Each broadcast it receives becomes one
 * online or offline boolean, which it passes to the listener. Every broadcast is judged only on
 * the network type it describes, and the other types count as down. The owner must call
 * unRegisterListeners on the same context to detach it.
 */
package com.valdafen.utils.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 监听网络状态
 * 
 * 
 */
public class NetStatusBroadcastReceiver extends BroadcastReceiver {
    /** TAG */
    private static final String TAG = "SambaReceiver";

    /** 连接改变 */
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    
    /**pppoe状态改变*/
    private static final String PPPOE_STATE_ACTION="android.net.pppoe.PPPOE_STATE_ACTION";

    /**
     * Key of the string extra in a PPPoE broadcast that holds "connect" or "disconnect".
     */
    private static final String PPPOE_STATE_STATUE = "PppoeStatus";

    private static final String PPPOE_STATE_CONNECT = "connect";
    
    private static final String PPPOE_STATE_DISCONNECT="disconnect";

    private static final String ETHERNET_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_STATE_CHANGED";

    /**
     * Values of the "ETHERNET_state" int extra. 1 and 3 mark Ethernet as up, 2 and 4 mark it as
     * down.
     */
    private static final int EVENT_INTERFACE_CONFIGURATION_SUCCEEDED = 1;

    private static final int EVENT_INTERFACE_CONFIGURATION_FAILED = 2;

    private static final int EVENT_HW_CONNECTED = 3;

    private static final int EVENT_HW_DISCONNECTED = 4;

    /** 上下文 */
    private Context mContext;

    /** 网络状态监听事件 */
    private INetStatusChangeListener mNetStatusChangeListener;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param netStatusChangeListener 监听事件
     */
    public NetStatusBroadcastReceiver(Context context,
            INetStatusChangeListener netStatusChangeListener) {
        mContext = context;
        mNetStatusChangeListener = netStatusChangeListener;
        // Registration happens here, so every new instance is live at once. A caller that replaces
        // an instance must unregister the old one first, or both will deliver events.
        registerListeners();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flags are local and start false on every broadcast, so no state carries over between
        // events.
        boolean mobileFlag = false;
        boolean wifiFlag = false;
        boolean ethernetFlag = false;
        boolean pppoeFlag = false;
        String action = intent.getAction();

        if (action.equals(PPPOE_STATE_ACTION)) {
            String state = intent.getStringExtra(PPPOE_STATE_STATUE);
            // A state string other than "connect" or "disconnect" leaves pppoeFlag false, which
            // reports offline.
            if (state.equals(PPPOE_STATE_CONNECT)) {
                pppoeFlag = true;
            } else if (state.equals(PPPOE_STATE_DISCONNECT)) {
                pppoeFlag = false;
            }
        } else if (action.equals(ETHERNET_STATE_CHANGED_ACTION)) {
            // A missing extra gives 0, which matches no case, so ethernetFlag stays false.
            int state = intent.getIntExtra("ETHERNET_state", 0);
            switch (state) {
                case EVENT_INTERFACE_CONFIGURATION_SUCCEEDED:
                    ethernetFlag = true;
                    break;
                case EVENT_INTERFACE_CONFIGURATION_FAILED:
                    ethernetFlag = false;
                    break;
                case EVENT_HW_CONNECTED:
                    ethernetFlag = true;
                    break;
                case EVENT_HW_DISCONNECTED:
                    ethernetFlag = false;
                    break;
                default:
                    break;
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

            NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A missing NetworkInfo counts as disconnected.
            boolean isConnected = info != null && info.isConnected();
            if (isConnected) {
                wifiFlag = true;
            } else {
                wifiFlag = false;
            }
        } else if (action.equals(CONNECTIVITY_CHANGE)) {
            // On this action only the mobile network is queried. A device whose only link is Wi-Fi
            // therefore gets false here, and true comes only from the Wi-Fi broadcast.
            ConnectivityManager mConnMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetInfo = mConnMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetInfo != null && mMobileNetInfo.isConnected()) {
                mobileFlag = true;
            } else {
                mobileFlag = false;
            }
        }
        Log.d(TAG, "mobileFlag>>>>>>>>>" + mobileFlag + "wifiFlag +++++"
                + wifiFlag);
        // Every broadcast produces exactly one callback. For example, a Wi-Fi connected event
        // calls onNetStatusChange(true), and a PPPoE disconnect calls onNetStatusChange(false).
        if (wifiFlag || ethernetFlag || pppoeFlag || mobileFlag) {
            mNetStatusChangeListener.onNetStatusChange(true);
        } else {
            mNetStatusChangeListener.onNetStatusChange(false);
        }

    }

    /**
     * 注册相关事件
     */
    private void registerListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ETHERNET_STATE_CHANGED_ACTION);
        intentFilter.addAction(PPPOE_STATE_ACTION);
        intentFilter.addAction(CONNECTIVITY_CHANGE);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(this, intentFilter);
    }

    /**
     * 取消相关注册事件
     */
    public void unRegisterListeners() {
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // this call must run once per registration.
        mContext.unregisterReceiver(this);
    }
}
