/*
 * A pop-up P/S mode selector that inflates widget_ps into itself and routes its buttons through
 * one shared click listener. Choosing P or S restyles both buttons and the linked PSWidget's
 * toggle. Choosing S also asks that PSWidget to run closePS and then openSMode, so setWidgetcon
 * must be called before the buttons are used. The pin and ps_btn_s buttons open a help dialog.
 * Visibility follows mIsOpen on every measure pass and at each root animation's end, and vertical
 * moves go through setYSmooth, with the last target cached in mTargetY.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.List;

public class PSWidgetContainer extends FrameLayout {

	public static final String TAG = "ExposureWidgetContainer";
	protected static final String DRAWABLE_TAG = "nemesis-PSWidgetContainer-mode";
	/**
	 * Both scale axes start at this factor, so a new container draws at 75% size until something
	 * rescales it.
	 */
	private static final float WIDGET_FADE_SCALE = 0.75f;

	private float mTargetY = 0;
	/**
	 * Read by onMeasure and onAnimationEnd to choose between VISIBLE and GONE. This class never
	 * assigns it, so it stays false unless set from outside.
	 */
	public boolean mIsOpen = false;
	private ViewPropertyAnimator mRootAnimator;
	private ViewGroup mRootView;
	int widgetIconResId;
	private TextView texttile;
	private ImageButton mButtonP;
	private ImageButton mButtonS;
	private ImageButton mButtonPs;
	private Button mPinButton;
	/**
	 * Dereferenced on every P or S click, so setWidgetcon must run before those buttons are
	 * pressed.
	 */
	PSWidget PSwidgetBase;

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_p:
				// Pressed art on P and plain art on S leave exactly one of the two looking
				// selected.
				mButtonP.setBackgroundResource(R.drawable.widget_ps_p_press);
				mButtonS.setBackgroundResource(R.drawable.widget_ps_s);
				PSwidgetBase.getToggleButton().setBackground(
						R.drawable.widget_ps_p);
				break;
			case R.id.btn_s:
				mButtonS.setBackgroundResource(R.drawable.widget_ps_s_press);
				mButtonP.setBackgroundResource(R.drawable.widget_ps_p);
				PSwidgetBase.getToggleButton().setBackground(
						R.drawable.widget_ps_s);
				// Once the buttons are restyled, PSwidgetBase runs closePS and then openSMode, in
				// that order.
				PSwidgetBase.closePS();
				PSwidgetBase.openSMode();
				break;
			case R.id.btn_pin_widget:
			case R.id.ps_btn_s:
				// Show the help dialog for the P/S modes
				Log.d(TAG, "setOnClickListener");
				// imgs and texts are parallel lists: index 0 pairs the P drawable with the PS_P
				// text, and index 1 pairs the S drawable with the PS_s text.
				List<Integer> imgs = new ArrayList<Integer>();
				imgs.add(R.drawable.widget_ps_p);
				imgs.add(R.drawable.widget_ps_s);

				List<String> texts = new ArrayList<String>();

				texts.add(getContext().getString(R.string.PS_P));
				texts.add(getContext().getString(R.string.PS_s));
				
				String title = getContext().getString(R.string.exp_help);

				WidgetHelp dialog = new WidgetHelp();
				dialog.viewDialog(getContext(), title, imgs, texts);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Skips the call when y equals the cached target. Otherwise it cancels any running move and
	 * animates from the current position over 100 ms. Example: setYSmooth(120) called twice
	 * animates only once.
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
	 * Updates the cache without moving the view, so a later setYSmooth with the same value does
	 * nothing.
	 */
	public void forceFinalY(float y) {
		mTargetY = y;
	}

	public interface PSWidgetContainerListener {
		public abstract void WidgetBaseOpen();

		public abstract void WidgetBaseClose();
	}

	public PSWidgetContainer(Context context) {
		super(context);

		initialize();
	}

	public PSWidgetContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}

	public PSWidgetContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent must supply FrameLayout.LayoutParams, or the cast throws ClassCastException.
		// Both dimensions are then forced to WRAP_CONTENT.
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) getLayoutParams();
		if (layoutParam != null) {
			layoutParam.width = LayoutParams.WRAP_CONTENT;
			layoutParam.height = LayoutParams.WRAP_CONTENT;
		}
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

		// With a non-null root, inflate attaches the layout and returns that root, so mRootView
		// and its animator act on this container itself.
		mRootView = (ViewGroup) inflater.inflate(R.layout.widget_ps, this);
		if (mRootView == null) {
			Log.e(TAG, "Error inflating the widget layout XML");
			return;
		}
		ButtonClickListener onClick = new ButtonClickListener();
		mPinButton = (Button) mRootView.findViewById(R.id.btn_pin_widget);
		mPinButton.setOnClickListener(onClick);
		texttile = (TextView) mRootView.findViewById(R.id.text_title);
		texttile.setTextColor(getResources().getColor(
				R.color.clock_white));
		texttile.setTextSize(16);
		mButtonP = (ImageButton) mRootView.findViewById(R.id.btn_p);
		mButtonS = (ImageButton) mRootView.findViewById(R.id.btn_s);
		mButtonP.setOnClickListener(onClick);
		mButtonS.setOnClickListener(onClick);
		mButtonPs = (ImageButton) mRootView.findViewById(R.id.ps_btn_s);
		mButtonPs.setScaleX(1);
		mButtonPs.setScaleY(1);
		mButtonPs.setOnClickListener(onClick);
		// Starts fully transparent and shrunk even though it is VISIBLE. onMeasure then overrides
		// visibility from mIsOpen.
		setAlpha(0.0f);
		setScaleX(WIDGET_FADE_SCALE);
		setScaleY(WIDGET_FADE_SCALE);
		setVisibility(View.VISIBLE);
		int pad = getResources().getDimensionPixelSize(
				R.dimen.widget_container_padding);
		setPadding(pad, pad, pad, pad);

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
		if (!mIsOpen) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public void notifyOrientationChanged(int orientation, boolean fastforward) {
		// rotation() takes absolute degrees, so repeating the same orientation causes no further
		// turn. ps_btn_s is left unrotated.
		mButtonP.animate().rotation(orientation).setDuration(200)
				.setInterpolator(new DecelerateInterpolator()).start();
		mButtonS.animate().rotation(orientation).setDuration(200)
				.setInterpolator(new DecelerateInterpolator()).start();
	}

	public void setIconId(int resId) {
		widgetIconResId = resId;
	}

	public int getIconId() {
		return widgetIconResId;
	}

	public void setTexttile(String strId) {
		texttile.setText(strId);
	}

	public String getTexttile() {
		return texttile.getText().toString();
	}

	public void setWidgetcon(PSWidget base) {
		PSwidgetBase = base;
	}
}
