/*
 * Holds one shared Toast so that a repeated message can cancel the one before it; getToast builds
 * a toast without showing it, and showToast shows a string resource.
 */
package com.allavan.sciflycam.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastFactory {
	private static Toast toast = null;
	private static String toastString = null;
	private static String oldString = null;

	@SuppressLint("ShowToast")
	public static Toast getToast(Context context, String info, int gravity) {
		// Cancels the old toast only when the same text repeats.
		if (toastString == null || !toastString.equals(info) || toast == null) {
			toastString = info;
		} else {
			toast.cancel();
		}
		toast = Toast.makeText(context, info, 2000);
		toast.setGravity(gravity, 0, 0);
		return toast;
	}
	
	public static void hideToast(){
		if(toast != null){
			toast.cancel();
		}		
	}

	public static void showToast(Context context, int id, int gravity) {
		
		if(context == null){		
		}else{
			String info = context.getResources().getString(id);
			// Once set, oldString stays set, so later calls cancel the current toast first.
			if (oldString == null || toast == null) {
				toastString = info;
				oldString = info;
			} else {
				toast.cancel();
			}
			toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}	
	
	

}
