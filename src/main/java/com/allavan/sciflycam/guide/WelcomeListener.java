/*
 * Listens to the guide pager. Each page switch updates the highlighted indicator dot. A click or
 * the end of sliding closes the guide activity.
 */
package com.allavan.sciflycam.guide;

import android.util.Log;
import android.view.View;

import com.allavan.sciflycam.ui.showcase.HorizontalPager;

public class WelcomeListener implements HorizontalPager.OnScreenSwitchListener, View.OnClickListener {

    private WelcomeActivity mContext;

    public WelcomeListener(WelcomeActivity context) {
        this.mContext = context;
    }
    
    @Override
    public void onScreenSwitched(int screen) {
        Log.d("HorizontalPager", "switched to screen: " + screen);
        mContext.setFocused(screen);
    }

    @Override
    public void onClick(View view) {
        mContext.finish();
        // Asks the VM to collect garbage after finishing; the VM may ignore the request.
        System.gc();
    }

    @Override
    public void onSlideFinish() {
        mContext.finish();
    }

}
