/*
 * Finds the about screen's widgets in the given activity, fills the version label from the package
 * manager, and lets the caller attach one click listener to the update, feedback and share rows.
 * The lookup and filling happen once, inside the constructor.
 */
package com.allavan.sciflycam.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

public class AboutUSHolder {

	private TextView aboutus_vesion;
	private AboutUSActivity mContext;
	private RelativeLayout update;
	private RelativeLayout feedback;
	private RelativeLayout share;
	private TextView BBNumber;

	public AboutUSHolder(AboutUSActivity context) {
		this.mContext = context;
		findviews();
	}

	/**
	 * One listener serves all three rows, so it has to tell them apart by view. The rows exist
	 * only when the constructor received a non-null activity.
	 */
	public void registListener(AboutUSListener listener) {
		update.setOnClickListener(listener);
		feedback.setOnClickListener(listener);
		share.setOnClickListener(listener);
	}

	private void findviews() {
		if (mContext != null) {
			aboutus_vesion = (TextView) mContext
					.findViewById(R.id.aboutus_vesion);

			BBNumber = (TextView) mContext.findViewById(R.id.bb_number);
			update = (RelativeLayout) mContext.findViewById(R.id.update);
			feedback = (RelativeLayout) mContext.findViewById(R.id.feedback);
			share = (RelativeLayout) mContext.findViewById(R.id.share);
			initviews();
		}
	}

	private void initviews() {
		initVersionName();
		BBNumber.setText(null);
	}

	/**
	 * If the package lookup fails, version stays null and the label shows the version prefix
	 * followed by the text "null".
	 */
	private void initVersionName() {
		String version = null;
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutus_vesion.setText(mContext.getString(R.string.version)
				+ version);
	}
}
