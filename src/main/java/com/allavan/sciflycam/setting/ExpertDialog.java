/*
 * Shows a yes/no confirmation dialog whose message is the string resource passed to the
 * constructor. onCreate loads the dialog_sure layout, finds its sure and cancel buttons and its
 * message view, and then wires the buttons. Either button reports the choice to the registered
 * CallBack, true for sure and false for cancel, and then dismisses the dialog.
 */
package com.allavan.sciflycam.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

public class ExpertDialog extends Dialog {

    private Button mCancleButton;
    private Button mDownButton;
    private TextView mDescription;
    /**
     * String resource id shown as the message; it is set in the constructor so that findViews can
     * use it during onCreate.
     */
    private int mResID;

    public interface CallBack {
        /**
         * confirmed is true only when the sure button was pressed.
         */
        void onResult(boolean confirmed);
    }

    private CallBack mCallBack;

    /**
     * Instantiates a new expert dialog.
     *
     * @param mContext the m context
     * @param id       the id
     */
    public ExpertDialog(Context mContext, int id) {
        super(mContext);
        this.mResID = id;
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sure);
        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // A transparent window background means only the layout's own drawing shows.
        w.setBackgroundDrawableResource(android.R.color.transparent);
        findViews();
        registerListeners();
    }

    /**
     * Find views.
     */
    private void findViews() {
        mDownButton = (Button) findViewById(R.id.sure);
        mCancleButton = (Button) findViewById(R.id.cancel);
        mDescription = (TextView) findViewById(R.id.description);
        mDescription.setText(mResID);
    }

    /**
     * Register listeners.
     */
    private void registerListeners() {
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The callback is read at click time, so setCallBack may be called after show;
                // with no callback set, the dialog just closes.
                if (mCallBack != null) {
                    mCallBack.onResult(false);
                }
                ExpertDialog.this.dismiss();
            }
        });
        mDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mCallBack != null) {
                    mCallBack.onResult(true);
                }
                ExpertDialog.this.dismiss();
            }

        });
    }

    /**
     * Sets the call back.
     *
     * @param callback the new call back
     */
    public void setCallBack(CallBack callback) {
        this.mCallBack = callback;
    }

}
