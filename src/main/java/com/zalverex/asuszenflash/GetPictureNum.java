/*
 * Listens for battery broadcasts from construction until unregister is called. The battery's rated
 * capacity is read through reflection on a platform-internal class, and the shot count is
 * recomputed only when the whole-number percentage changes. Each computed count is passed to the
 * activity with showPictureNum. Independently of that, each broadcast can send message 29 to the
 * handler given to setHandler when charge is below 30 percent, the flash manager reports
 * available, and the low-power flag is still set.
 */
package com.zalverex.asuszenflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

/**
 * Estimates the number of remaining flash shots from the battery capacity
 * and level, and reports low battery to the handler.
 */
public class GetPictureNum {
    private Handler mHandler;
    private final double SIZE = 60D;
    private final double IC = 6.7584D;
    private final double EC = 3.6D;
    /**
     * Last percentage used for a calculation. It starts at 0, so the first broadcast with a
     * nonzero level always triggers one.
     */
    private int batteryPercent = 0;
    private double batteryTotal = 0D;
    private int number = 0;
    CameraActivity mActivity;
    /**
     * Gates the low-battery message; setBatteryPower turns it off or back on.
     */
    public boolean mBFalshLowPower = true;
    /**
     * Updated on every broadcast, unlike batteryPercent, and returned by getBatteryPercent.
     */
    private int batteryPercentFlag = 0;

    public GetPictureNum(CameraActivity activity) {
        mActivity = activity;
        register();
        getBatteryCapacity();
    }

    private void register() {
        if (mActivity != null) {
            mActivity.registerReceiver(batteryChangedReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Pairs with the registration done in the constructor; a second call makes unregisterReceiver
     * throw.
     */
    public void unregister() {
        if (mActivity != null) {
            mActivity.unregisterReceiver(batteryChangedReceiver);
        }
    }

    private BroadcastReceiver batteryChangedReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer percentage: level 45 of scale 50 gives 90. The scale falls back to 100
                // when the extra is absent.
                int mPercent = (level * 100) / scale;
                Log.d("qwinto", "batteryPercent:" + mPercent);
                if (batteryPercent != mPercent) {
                    batteryPercent = mPercent;
                    getBatteryCapacity();
                    setPictureNum();
                }
                batteryPercentFlag = mPercent;
                // This check sits outside the change test, so the message is sent again on every
                // broadcast while the conditions hold.
                if (mHandler != null && mActivity.getFlashManager() != null) {
                    if (batteryPercent < 30 && mActivity.getFlashManager()
                            .isAvailable() && mBFalshLowPower) {
                        mHandler.sendEmptyMessage(29);
                    }
                }
            }
        }
    };

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * To calculate remaining usage times.
     */
    public void setPictureNum() {
        // At 0 percent nothing is computed, and the activity keeps the last count it was given.
        if (batteryPercent > 0) {
            double batterySurplus = (batteryTotal * batteryPercent) / 100d;
            // Example: capacity 3000 at 50 percent gives 1500, then 1500 × 3.6 / 1000 = 5.4, × 60
            // × 60 = 19440, / 6.7584 ≈ 2876.4, which is truncated to 2876.
            double num = (((((batterySurplus * EC) / 1000D) * SIZE) * SIZE) / IC);
            Log.d("qwinto", "batterySurplus:" + batterySurplus);
            Log.d("qwinto", "num:" + num);
            number = (int) num;
            mActivity.showPictureNum(number);
        }
    }

    private void getBatteryCapacity() {
        Object powerProfile = null;
        try {
            // If construction fails, powerProfile stays null and the invoke below throws.
            // batteryTotal then keeps its earlier value, which is 0 at first, giving a count of 0.
            powerProfile = Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            double batteryCapacity = (Double) Class.forName(
                    "com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
            batteryTotal = batteryCapacity;
            Log.d("qwinto", "batteryTotal = " + batteryTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBatteryPercent() {
        return batteryPercentFlag;
    }

    public void setBatteryPower(boolean flag) {
        mBFalshLowPower = flag;
    }
}
