/*
 * An S-mode panel that inflates widget_smode into itself, with two groups of four buttons named
 * stime and btime. Each group acts as a single-choice highlight: a click whitens the whole group,
 * then colours the pressed button spring green. The fourth btime button also hands off to the
 * linked PSWidget, which runs closeSmode and then openNumWidget. The pin button and the btn_s_mode
 * icon both show a two-entry help dialog built entirely from string resources. The initial fade
 * state, padding, the setYSmooth/mTargetY caching and the mIsOpen-driven visibility work the same
 * way as in PSWidgetContainer.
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

public class SModeWidgetContainer extends FrameLayout {

    public static final String TAG = "ExposureWidgetContainer";
    /**
     * Both scale axes start at this factor, so the panel first draws at 75% size.
     */
    private static final float WIDGET_FADE_SCALE = 0.75f;
    /**
     * Used only when btn_btime4 is pressed, so setWidgetcon must be called before that button can
     * be clicked.
     */
    private PSWidget PSwidgetBase;

    private float mTargetY = 0;
    /**
     * Read by onMeasure and onAnimationEnd. This class never writes it, so it stays false unless
     * changed from outside.
     */
    public boolean mIsOpen = false;
    private ViewPropertyAnimator mRootAnimator;
    private ViewGroup mRootView;
    int widgetIconResId;
    private TextView texttile;
    private ImageView mIcon;
    private Button mPinButton;
    /**
     * The four Stime buttons form one highlight group, reset by exposure_control_color. The four
     * Btime buttons below form a separate group, reset by B_shutter_color.
     */
    private Button mButtonStime1;
    private Button mButtonStime2;
    private Button mButtonStime3;
    private Button mButtonStime4;
    private Button mButtonBtime1;
    private Button mButtonBtime2;
    private Button mButtonBtime3;
    private Button mButtonBtime4;

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            int id = view.getId();
            // A click in a group first whitens all four of its buttons, then greens the clicked
            // one, so the clicked button is the only green one in its group. The other group is
            // untouched. Example: pressing stime2 and then stime3 leaves only stime3 green, and a
            // green btime1 stays green throughout.
            switch (id) {

                case R.id.btn_stime1:
                    exposure_control_color();
                    mButtonStime1.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_stime2:
                    exposure_control_color();
                    mButtonStime2.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_stime3:
                    exposure_control_color();
                    mButtonStime3.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_stime4:
                    exposure_control_color();
                    mButtonStime4.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_btime1:
                    B_shutter_color();
                    mButtonBtime1.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_btime2:
                    B_shutter_color();
                    mButtonBtime2.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_btime3:
                    B_shutter_color();
                    mButtonBtime3.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    break;
                case R.id.btn_btime4:
                    B_shutter_color();
                    mButtonBtime4.setTextColor(getResources()
                            .getColor(R.color.springgreen));
                    // Only btime4 also hands off, after its highlight is applied: closeSmode runs
                    // first, then openNumWidget.
                    PSwidgetBase.closeSmode();
                    PSwidgetBase.openNumWidget();
                    break;
                case R.id.btn_s_mode:
                case R.id.btn_pin_widget:
                    // Show the help dialog for the S mode
                    int[] imgs_string = {R.string.SMode_exp, R.string.SMode_B};
                    int[] texts_string = {R.string.SMode_exp_text, R.string.SMode_B_text};

                    // imgs holds resolved strings, not drawable ids, so the dialog gets string
                    // arrays instead of the drawable list PSWidgetContainer passes.
                    String[] imgs = new String[2];
                    String[] texts = new String[2];

                    for (int i = 0; i < imgs.length; i++) {
                        imgs[i] = getContext().getString(imgs_string[i]);
                        texts[i] = getContext().getString(texts_string[i]);
                    }
                    // The title, like every entry, is looked up in the current context's resources
                    // at click time, so it follows the active locale.
                    String title = getContext().getString(R.string.SMode_title);

                    WidgetHelp dialog = new WidgetHelp();
                    dialog.viewDialog(getContext(), title, imgs, texts);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ignores a y equal to the cached target. Otherwise it cancels any running move and animates
     * the container from where it is now over 100 ms.
     */
    public void setYSmooth(float y) {
        if (mTargetY != y) {
            mRootAnimator.cancel();
            mRootAnimator.y(y).setDuration(100).start();
            mTargetY = y;
        }
    }

    public float getFinalY() {
        return mTargetY;
    }

    /**
     * Records the target without moving, so a following setYSmooth with the same y is skipped.
     * Example: forceFinalY(200) followed by setYSmooth(200) leaves the view in place.
     */
    public void forceFinalY(float y) {
        mTargetY = y;
    }

    public SModeWidgetContainer(Context context) {
        super(context);
        initialize();
    }

    public SModeWidgetContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SModeWidgetContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent must supply FrameLayout.LayoutParams, or this cast throws ClassCastException.
        // Width and height are then forced to WRAP_CONTENT, overriding sizes from the layout.
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParam != null) {
            layoutParam.width = LayoutParams.WRAP_CONTENT;
            layoutParam.height = LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Whitens all four Stime buttons. The click handler then recolours the chosen one, so this
     * must run before that setTextColor.
     */
    protected void exposure_control_color() {
        mButtonStime1.setTextColor(getResources()
                .getColor(R.color.clock_white));
        mButtonStime2.setTextColor(getResources()
                .getColor(R.color.clock_white));
        mButtonStime3.setTextColor(getResources()
                .getColor(R.color.clock_white));
        mButtonStime4.setTextColor(getResources()
                .getColor(R.color.clock_white));
    }

    /**
     * Whitens all four Btime buttons, in the same role as exposure_control_color but for the other
     * group.
     */
    protected void B_shutter_color() {
        mButtonBtime1.setTextColor(getResources()
                .getColor(R.color.clock_white));
        mButtonBtime2.setTextColor(getResources()
                .getColor(R.color.clock_white));
        mButtonBtime3.setTextColor(getResources()
                .getColor(R.color.clock_white));
        mButtonBtime4.setTextColor(getResources()
                .getColor(R.color.clock_white));
    }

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

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate with a non-null root attaches the layout and returns that root, so mRootView,
        // and the animator taken from it, act on this container.
        mRootView = (ViewGroup) inflater.inflate(R.layout.widget_smode, this);
        if (mRootView == null) {
            Log.e(TAG, "Error inflating the widget layout XML");
            return;
        }
        ButtonClickListener onClick = new ButtonClickListener();
        mPinButton = (Button) mRootView.findViewById(R.id.btn_pin_widget);
        mPinButton.setOnClickListener(onClick);
        texttile = (TextView) mRootView.findViewById(R.id.text_title);
        texttile.setTextColor(getResources()
                .getColor(R.color.clock_white));
        texttile.setTextSize(16);

        // findViewById returns null for any id absent from widget_smode, so each of these eight
        // ids must exist there before the setOnClickListener calls below.
        mButtonStime1 = (Button) mRootView.findViewById(R.id.btn_stime1);
        mButtonStime2 = (Button) mRootView.findViewById(R.id.btn_stime2);
        mButtonStime3 = (Button) mRootView.findViewById(R.id.btn_stime3);
        mButtonStime4 = (Button) mRootView.findViewById(R.id.btn_stime4);
        mButtonBtime1 = (Button) mRootView.findViewById(R.id.btn_btime1);
        mButtonBtime2 = (Button) mRootView.findViewById(R.id.btn_btime2);
        mButtonBtime3 = (Button) mRootView.findViewById(R.id.btn_btime3);
        mButtonBtime4 = (Button) mRootView.findViewById(R.id.btn_btime4);
        mButtonStime1.setOnClickListener(onClick);
        mButtonStime2.setOnClickListener(onClick);
        mButtonStime3.setOnClickListener(onClick);
        mButtonStime4.setOnClickListener(onClick);
        mButtonBtime1.setOnClickListener(onClick);
        mButtonBtime2.setOnClickListener(onClick);
        mButtonBtime3.setOnClickListener(onClick);
        mButtonBtime4.setOnClickListener(onClick);
        // This icon shares the listener; its click falls through to the same help dialog as the
        // pin button.
        mIcon = (ImageButton) mRootView.findViewById(R.id.btn_s_mode);
        mIcon.setOnClickListener(onClick);

        // Starts fully transparent at reduced scale even though it is VISIBLE, so nothing shows
        // until alpha is raised.
        setAlpha(0.0f);
        setScaleX(WIDGET_FADE_SCALE);
        setScaleY(WIDGET_FADE_SCALE);
        setVisibility(View.VISIBLE);
        int pad = getResources().getDimensionPixelSize(
                R.dimen.widget_container_padding);
        setPadding(pad, pad, pad, pad);

        // On each animation start the panel is made VISIBLE. On each end it becomes GONE unless
        // mIsOpen is true, so a move that finishes while closed hides the panel.
        mRootAnimator = mRootView.animate();
        if (mRootAnimator != null) {
            mRootAnimator.setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mIsOpen) {
                        setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-applied on every measure pass, so after layout the visibility matches mIsOpen
        // whatever setVisibility calls came before.
        if (!mIsOpen) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The body is empty: orientation changes leave this panel's buttons unrotated, whereas
     * PSWidgetContainer turns its P and S buttons.
     */
    public void notifyOrientationChanged(int orientation, boolean fastforward) {

    }

    public void setIconId(int resId) {
        widgetIconResId = resId;
    }

    public int getIconId() {
        return widgetIconResId;
    }

    /**
     * Takes a string resource id, unlike the PSWidgetContainer version, which takes literal text.
     * The title is left unchanged when resources are null, and an unknown id throws
     * Resources.NotFoundException.
     */
    public void setTexttile(int resId) {
        Resources res = getResources();
        if (res != null) {
            String strId = res.getString(resId);
            texttile.setText(strId);
        }

    }

    public String getTexttile() {
        return texttile.getText().toString();
    }

    public void setWidgetcon(PSWidget base) {
        PSwidgetBase = base;
    }

}
