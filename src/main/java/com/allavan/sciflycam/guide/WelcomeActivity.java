/*
 * Shows the full-screen guide pages with no title bar. WelcomeHolder builds the pages and the
 * page-indicator dots. WelcomeListener receives page switches and hands each index back through
 * setFocused, which moves the highlighted dot.
 */
package com.allavan.sciflycam.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalverex.asuszenflash.R;

public class WelcomeActivity extends Activity {

    private WelcomeHolder mHolder;
    private WelcomeListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        
        // The holder must be built after setContentView, because it looks up views in the inflated
        // layout. The listener is registered only after both exist.
        mHolder = new WelcomeHolder(this);
        mListener = new WelcomeListener(this);
        mHolder.registListener(mListener);

    }
    
    protected WelcomeListener getListener() {
        return mListener;
    }
    
    protected WelcomeHolder getHolder() {
        return mHolder;
    }
    
    /**
     * screen indexes the four indicator dots, so it must be from 0 to 3.
     */
    protected void setFocused(int screen) {
        mHolder.lightChanged(screen);
    }

}
