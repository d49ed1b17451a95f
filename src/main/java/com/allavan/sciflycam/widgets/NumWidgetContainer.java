/*
 * Inflates a four-digit picker panel into this FrameLayout and lets the user step each digit up or
 * down, wrapping between 0 and 9. The digits' TextViews hold all the state: each click parses the
 * shown text, adjusts it and writes it back. The third digit is always written with a trailing
 * decimal point, so the panel reads as three digits, a point, then one digit. Visibility follows
 * the public mIsOpen flag, both on every measure pass and when an animation on the container ends.
 * Callers must set mIsOpen before triggering layout or an animation for the change to show.
 */
package com.allavan.sciflycam.widgets;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

public class NumWidgetContainer extends FrameLayout {

    public static final String TAG = "NumWidgetContainer";

    /**
     * Animator for the container itself; the listener installed in initialize persists for every
     * animation started through it.
     */
    private ViewPropertyAnimator mRootAnimator;

    /**
     * Read on each measure pass and at each animation end; false means the container ends up GONE.
     */
    public boolean mIsOpen;

    /**
     * Because inflate is given this as its parent, the returned root is this container, not a
     * separate child.
     */
    private ViewGroup mRootView;

    private ImageButton btn_add1;
    private ImageButton btn_add2;
    private ImageButton btn_add3;
    private ImageButton btn_add4;
    private ImageButton btn_min1;
    private ImageButton btn_min2;
    private ImageButton btn_min3;
    private ImageButton btn_min4;
    private TextView btn_text1;
    private TextView btn_text2;
    private TextView btn_text3;
    private TextView btn_text4;
    private Button mButtonCancle;
    private Button mButtonOk;
    private Button mPinButton;
    private ImageView mIcon;
    private TextView texttile;
    private PSWidget PSwidgetBase;

    public NumWidgetContainer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // All three constructors run the same setup after the superclass has built the view.
        initialize();
    }

    public NumWidgetContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public NumWidgetContainer(Context context) {
        super(context);

        initialize();
    }

    /**
     * If the context, the resources or the inflation result is null, this logs an error and
     * returns early, and every view field stays null.
     */
    private void initialize() {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Null context when initializing widget");
            return;
        }

        Resources res = getResources();
        if (res == null) {
            Log.e(TAG, "Null resources when initializing widget");
            return;
        }

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children directly into this FrameLayout.
        mRootView = (ViewGroup) inflater.inflate(R.layout.widget_num, this);
        if (mRootView == null) {
            Log.e(TAG, "Error inflating the widget layout XML");
            return;
        }

        // A single listener instance serves all sixteen registered views and dispatches on the
        // clicked view's id.
        ButtonClickListener listener = new ButtonClickListener();

        // None of these lookups is null-checked, so each id must exist in the inflated layout or
        // the setOnClickListener calls below throw NullPointerException.
        btn_add1 = (ImageButton) mRootView.findViewById(R.id.btn_add1);
        btn_text1 = (TextView) mRootView.findViewById(R.id.btn_text1);
        btn_min1 = (ImageButton) mRootView.findViewById(R.id.btn_minus1);
        btn_add2 = (ImageButton) mRootView.findViewById(R.id.btn_add2);
        btn_text2 = (TextView) mRootView.findViewById(R.id.btn_text2);
        btn_min2 = (ImageButton) mRootView.findViewById(R.id.btn_minus2);
        btn_add3 = (ImageButton) mRootView.findViewById(R.id.btn_add3);
        btn_text3 = (TextView) mRootView.findViewById(R.id.btn_text3);
        btn_min3 = (ImageButton) mRootView.findViewById(R.id.btn_minus3);
        btn_add4 = (ImageButton) mRootView.findViewById(R.id.btn_add4);
        btn_text4 = (TextView) mRootView.findViewById(R.id.btn_text4);
        btn_min4 = (ImageButton) mRootView.findViewById(R.id.btn_minus4);
        mButtonOk = (Button) mRootView.findViewById(R.id.btn_bok);
        mButtonCancle = (Button) mRootView.findViewById(R.id.btn_bcancle);
        mPinButton = (Button) mRootView.findViewById(R.id.btn_pin_widget);
        // The cast requires this id to be an ImageButton or a subclass in the layout, otherwise it
        // throws ClassCastException.
        mIcon = (ImageButton) mRootView.findViewById(R.id.btn_s_bmode);

        btn_add1.setOnClickListener(listener);
        btn_text1.setOnClickListener(listener);
        btn_min1.setOnClickListener(listener);
        btn_add2.setOnClickListener(listener);
        btn_text2.setOnClickListener(listener);
        btn_min2.setOnClickListener(listener);
        btn_add3.setOnClickListener(listener);
        btn_text3.setOnClickListener(listener);
        btn_min3.setOnClickListener(listener);
        btn_add4.setOnClickListener(listener);
        btn_text4.setOnClickListener(listener);
        btn_min4.setOnClickListener(listener);
        mButtonOk.setOnClickListener(listener);
        mButtonCancle.setOnClickListener(listener);
        mPinButton.setOnClickListener(listener);
        mIcon.setOnClickListener(listener);

        texttile = (TextView) mRootView.findViewById(R.id.text_title);

        texttile.setTextColor(getResources().getColor(
                R.color.clock_white));
        // TextView.setTextSize(float) interprets the value in scaled pixels (sp).
        texttile.setTextSize(16f);
        // animate() returns the same ViewPropertyAnimator each time, so the listener also applies
        // to animations other code starts on this view.
        mRootAnimator = mRootView.animate();
        if (mRootAnimator != null) {
            mRootAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides only when closed, so an opening animation leaves the panel shown.
                    if (!mIsOpen) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at start so that a closing animation can be seen before the end
                    // callback hides it.
                    setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Resolves a string resource id into the title; an unknown id makes getString throw
     * Resources.NotFoundException, and null resources leave the title unchanged.
     */
    public void setTexttile(int resId) {
        String texttitle;
        Resources res = getResources();
        if (res == null) {
            return;
        } else {
            texttitle = res.getString(resId);
        }
        texttile.setText(texttitle);
    }

    /**
     * If initialize returned early, texttile is null and this throws.
     */
    public String getTexttile() {
        return texttile.getText().toString();
    }

    public void setWidgetcon(PSWidget base) {
        // Replaces any reference stored by an earlier call.
        PSwidgetBase = base;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Applying mIsOpen here means that changing the flag and requesting layout shows or hides
        // the panel without any animation.
        if (!mIsOpen) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Steps one digit per click, using the text view's current content as the value.
     */
    class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the eight plus and minus ids have a case.
            switch (v.getId()) {
                case R.id.btn_add1:
                    // Text that is not an integer makes parseInt throw NumberFormatException, so
                    // the layout must give these views a numeric starting text.
                    int textadd1 = Integer.parseInt(btn_text1.getText()
                            .toString());
                    textadd1++;
                    // Wraps upward: 9 plus one gives 10, which becomes 0.
                    if (textadd1 > 9) {
                        textadd1 = 0;
                        btn_text1.setText(textadd1 + "");
                    } else {
                        btn_text1.setText(textadd1 + "");
                    }
                    break;

                // Second digit, same parse and upward wrap as the first.
                case R.id.btn_add2:
                    int textadd2 = Integer.parseInt(btn_text2.getText()
                            .toString());
                    textadd2++;
                    if (textadd2 > 9) {
                        textadd2 = 0;
                        btn_text2.setText(textadd2 + "");
                    } else {
                        btn_text2.setText(textadd2 + "");
                    }
                    break;

                case R.id.btn_add3:
                    // The third digit is shown followed by a decimal point
                    int textadd3 = btn_text3.getText().toString().charAt(0) - '0';
                    textadd3++;
                    if (textadd3 > 9) {
                        textadd3 = 0;
                        // Rewrites the point after the digit so the next read still finds the
                        // digit at position 0.
                        btn_text3.setText(textadd3 + ".");
                    } else {
                        btn_text3.setText(textadd3 + ".");
                    }
                    break;

                // Fourth digit, parsed as a plain integer with no point.
                case R.id.btn_add4:
                    int textadd4 = Integer.parseInt(btn_text4.getText()
                            .toString());
                    textadd4++;
                    if (textadd4 > 9) {
                        textadd4 = 0;
                        btn_text4.setText(textadd4 + "");
                    } else {
                        btn_text4.setText(textadd4 + "");
                    }
                    break;
                case R.id.btn_minus1:
                    int textmin1 = Integer.parseInt(btn_text1.getText()
                            .toString());
                    textmin1--;
                    // Wraps downward: 0 minus one gives -1, which becomes 9.
                    if (textmin1 < 0) {
                        textmin1 = 9;
                        btn_text1.setText(textmin1 + "");
                    } else {
                        btn_text1.setText(textmin1 + "");
                    }
                    break;

                case R.id.btn_minus2:
                    int textmin2 = Integer.parseInt(btn_text2.getText()
                            .toString());
                    textmin2--;
                    if (textmin2 < 0) {
                        textmin2 = 9;
                        btn_text2.setText(textmin2 + "");
                    } else {
                        btn_text2.setText(textmin2 + "");
                    }
                    break;

                case R.id.btn_minus3:
                    // Same first-character read as the third digit's plus case.
                    int textmin3 = btn_text3.getText().toString().charAt(0) - '0';
                    textmin3--;
                    if (textmin3 < 0) {
                        textmin3 = 9;
                        // Keeps the trailing point here too.
                        btn_text3.setText(textmin3 + ".");
                    } else {
                        btn_text3.setText(textmin3 + ".");
                    }
                    break;

                case R.id.btn_minus4:
                    int textmin4 = Integer.parseInt(btn_text4.getText()
                            .toString());
                    textmin4--;
                    // Fourth digit wraps from 0 to 9.
                    if (textmin4 < 0) {
                        textmin4 = 9;
                        btn_text4.setText(textmin4 + "");
                    } else {
                        btn_text4.setText(textmin4 + "");
                    }
                    break;
            }
        }

    }
}
