/*
 * Runs a folder picker: onCreate chooses the root, wires the two buttons and lists the root
 * through getFileDir. getFileDir and addItem build two parallel lists, the rows handed to the
 * adapter and mPaths, so the row at position n leads to mPaths.get(n). A tap on a row calls
 * getFileDir again with that row's path, and confirming returns whichever folder was listed last.
 */
package com.allavan.sciflycam.setting;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user walk the folders of the phone's storage (or of the external card, extra
 * "IsExternalLoad") and answers with the chosen folder in the extra "file".
 */
public class LoadFileManager extends ListActivity {

	private String mRootPath;
	private String mCurPath;
	/**
	 * One path per list row, in row order; each getFileDir call clears and refills it together
	 * with the adapter it builds, so the two stay aligned.
	 */
	private List<String> mPaths = new ArrayList<String>();
	private TextView mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_sava_select);
		mPath = (TextView) findViewById(R.id.mPath);
		// The external card replaces the phone's storage only when the extra asks for it and the
		// SECONDARY_STORAGE variable is set; otherwise the phone's storage stays the root.
		mRootPath = Environment.getExternalStorageDirectory().getPath();
		if (getIntent().getBooleanExtra("IsExternalLoad", false)
				&& System.getenv("SECONDARY_STORAGE") != null) {
			mRootPath = System.getenv("SECONDARY_STORAGE");
		}
		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// mCurPath is the folder listed now, so confirming before any tap returns the root
				// itself.
				bundle.putString("file", mCurPath);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		Button buttonCancle = (Button) findViewById(R.id.buttonCancle);
		buttonCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This call needs mPath found first, since getFileDir writes the path into it.
		getFileDir(mRootPath);
	}

	/**
	 * Lists the sub-folders of filePath, after "root" and "up" when it is below the root.
	 */
	private void getFileDir(String filePath) {
		mCurPath = filePath;
		mPath.setText(filePath);
		mPaths.clear();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		File f = new File(filePath);
		// At the root the two navigation rows are left out, so folder rows start at position 0
		// there and at position 2 below it.
		if (!filePath.equals(mRootPath)) {
			addItem(items, R.drawable.back_root, getString(R.string.img_load_root), mRootPath);
			// One level below the root, "up" leads to the same folder as "root".
			addItem(items, R.drawable.back_up_load, getString(R.string.img_load_back_diy), f.getParent());
		}
		// listFiles gives null when the path is not a readable folder; then only the navigation
		// rows are shown.
		File[] files = f.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				// Plain files are skipped, so only folders can be chosen.
				if (file.isDirectory()) {
					addItem(items, R.drawable.back_folder, file.getName(), file.getPath());
				}
			}
		}
		setListAdapter(new SimpleAdapter(this, items, R.layout.load_sava_list,
				new String[] { "img", "text" }, new int[] { R.id.icon, R.id.text }));
	}

	private void addItem(List<Map<String, Object>> items, int img, String text, String path) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", img);
		item.put("text", text);
		items.add(item);
		mPaths.add(path);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mPaths directly, which holds because rows and paths were added in
		// the same order.
		getFileDir(mPaths.get(position));
	}
}
