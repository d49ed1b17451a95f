/*
 * Fills a horizontal pager with four inflated guide pages and places one caption on each page near
 * the bottom of the screen. It then builds a row of four indicator dots and highlights the dot for
 * the current page. The constructor's order matters: findViews sets group and dispalyWidth, and
 * initLight reads both. Page switches from the pager reach lightChanged through WelcomeListener
 * and WelcomeActivity.setFocused.
 */
package com.allavan.sciflycam.guide;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavan.sciflycam.ui.showcase.HorizontalPager;
import com.zalverex.asuszenflash.R;

public class WelcomeHolder {

private WelcomeActivity mContext;
    
    private HorizontalPager realViewSwitcher;
    /**
     * Screen width in pixels, set by initViews and used by initLight for the dot size.
     */
    private int dispalyWidth;
    private ImageView imageView;
    private ImageView[] imageViews;
    private ViewGroup group;
    
    public WelcomeHolder(WelcomeActivity context) {
        this.mContext = context;
        findViews();
        initLight();
    }

    private void findViews() {
        if (mContext != null) {
            realViewSwitcher = (HorizontalPager) mContext.findViewById(R.id.welcome);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.guide_view_first, null); 
            // The pager is cleared first, so it holds exactly the four guide pages, in order.
            realViewSwitcher.removeAllViews();
            realViewSwitcher.addView(view); 
            view = inflater.inflate(R.layout.guide_view_second, null);
            realViewSwitcher.addView(view); 
            view = inflater.inflate(R.layout.guide_view_third, null);
            realViewSwitcher.addView(view); 
            view = inflater.inflate(R.layout.guide_view_last, null);
            realViewSwitcher.addView(view);
            
            group = (ViewGroup) mContext.findViewById(R.id.viewGroup);
            
            
            final TextView text_first = (TextView) mContext.findViewById(R.id.recording_timer_text_first);
            final TextView text_second = (TextView) mContext.findViewById(R.id.recording_timer_text_second);
            final TextView text_third = (TextView) mContext.findViewById(R.id.recording_timer_text_third);
            final TextView text_last = (TextView) mContext.findViewById(R.id.recording_timer_text_last);
            // The first and last captions sit higher (83% of the screen height) than the middle
            // two (86%).
            initViews(text_first, true);
            initViews(text_second, false);
            initViews(text_third, false);
            initViews(text_last, true);
        }
    }
    
    private void initViews(TextView textView, boolean iffirst) {
        /* Get screen size in pixels */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        dispalyWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        
        // Measuring with a zero spec (UNSPECIFIED) gives the caption's natural height before
        // layout has run.
        textView.measure(0, 0);
        int text_heigth = textView.getMeasuredHeight();
        
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The caption is centred on a line at the given fraction of the screen height. For
        // example, a height of 1920 with a 40px caption gives 1920*0.83 - 20 = 1573.6, which
        // truncates to 1573.
        if (iffirst) {
            lp.topMargin = (int) (displayHeight * 0.83
                    - text_heigth * 0.5);
        } else {
            lp.topMargin = (int) (displayHeight * 0.86
                    - text_heigth * 0.5);
        }
        textView.setLayoutParams(lp);
    }

    public void registListener(WelcomeListener listener) {
        realViewSwitcher.setOnScreenSwitchListener(listener);
    }
    
    protected HorizontalPager getRealViewSwitcher() {
        return realViewSwitcher;
    }
    
    /**
     * Builds four square dots, each 4% of the screen width: 1080px gives 43px. Each dot has 40px
     * of horizontal padding. Dot 0 starts highlighted, matching the first page.
     */
    private void initLight() {
        group.setVisibility(View.VISIBLE);
        imageViews = new ImageView[4];
        for(int i = 0; i < 4; i++) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (dispalyWidth * 0.04),(int) (dispalyWidth * 0.04)));
            imageView.setPadding(40, 0, 40, 0);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            }
            group.addView(imageViews[i]);
        }
    }
    
    /**
     * Highlights the dot at screen and resets every other dot. An index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void lightChanged(int screen) {
        for(int i = 0; i < imageViews.length; i++) {
            imageViews[screen]
                    .setBackgroundResource(R.drawable.page_indicator_focused);
            if (screen != i) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }
    
}
