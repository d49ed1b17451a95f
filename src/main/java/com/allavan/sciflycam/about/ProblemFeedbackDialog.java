/*
 * Shows a title-less dialog where the user types a problem description and uploads logs through
 * CrashCatch.captureLog. Pressing the confirm button disables the text field, relabels the button
 * and starts the upload. The result arrives in a callback, is moved onto the UI thread, shown as a
 * toast and passed to mHandler. On success the handler closes the dialog; on failure it restores
 * the input. Dismissing clears mHandler so late results no longer reach it.
 */
package com.allavan.sciflycam.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allavan.sciflycam.base.feedback.CrashCatch;
import com.zalverex.asuszenflash.R;

/**
 * A dialog to show problem feed back.
 */
public class ProblemFeedbackDialog extends Dialog {
	private Activity mContext;
	private EditText mDescription;
	private Button sure_button;
	public ProblemFeedbackDialog(Activity context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_feedback);
		
		
		Window window = getWindow();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		Point point = new Point();
		d.getSize(point);
		
		window.setBackgroundDrawableResource(android.R.color.transparent);
		initView();
	}

	@Override
	public void dismiss() {
		// With the handler cleared, the null checks in the upload callback skip messages that
		// would otherwise touch this dialog after it is gone.
		mHandler = null;
		super.dismiss();
	}

	private void initView() {
		mDescription = (EditText) findViewById(R.id.problem_description);
		sure_button = (Button)findViewById(R.id.sure_feedback);
		sure_button.setOnClickListener(mListener);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.sure_feedback:
				sure_button.setText(mContext.getString(R.string.uploading));
				mDescription.setEnabled(false);
				uploadLog();
				break;

			default:
				break;
			}
						
		}
		
		// An empty description is replaced by the app's package name, so the upload always carries
		// some text.
		private void uploadLog() {
			String description = mDescription.getText().toString();
			if (description == null || description.length() == 0) {
				description = getContext().getPackageName();
			}
			CrashCatch.captureLog(mContext, description, new CrashCatch.IResultListener() {
				@Override
				public void captureResult(final boolean res) {
					Log.i("SettingActivity", "upload error log: " + res);
					// The result touches widgets and shows toasts, so it is posted to the UI
					// thread whatever thread the callback runs on.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (res) {
								Toast.makeText(mContext,
										R.string.log_upload_success,
										Toast.LENGTH_LONG).show();
								if(mHandler != null) mHandler.sendEmptyMessage(0);
							} else {
								if(mHandler != null) mHandler.sendEmptyMessage(1);
								Toast.makeText(mContext,
										R.string.log_upload_failure,
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 follows a successful upload and closes the dialog. Message 1 follows a
			// failure and puts back the editable field and the button label so the user can retry.
			switch (msg.what) {
			case 0:
				cancel();
				break;
			case 1:
				mDescription.setEnabled(true);
				sure_button.setText(mContext.getString(R.string.upload_sure));
				break;
			}
		}
	};
}
