/*
 * Turns the three screen broadcasts into listener calls and ignores any other action. Registration
 * is done in code with a filter for exactly those actions. The receiver reports nothing until it
 * is registered on a context, and it must be unregistered on that same context.
 */
package com.zalverex.asuszenflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off and when the user unlocks it.
 */
public class LockScreenBroadcastReceiver extends BroadcastReceiver {

	private LockScreenListener mListener;

	/**
	 * The listener is required, because onReceive calls it without a null check.
	 */
	public LockScreenBroadcastReceiver(LockScreenListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			mListener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			mListener.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			mListener.onUserPresent();
		}
	}

	public void registerScreenActionReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(this, filter);
	}

	public void unRegisterScreenActionReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	public interface LockScreenListener {
		void onUserPresent();

		void onScreenOn();

		void onScreenOff();
	}
}
