/*
 * Looks up the views of the settings layout from the given activity and keeps the resource id
 * tables for row labels and option choices. findView runs in the constructor, so the holder must
 * be built after the activity's content view is set; with a null activity, every view field stays
 * null. The register methods attach click listeners to the looked-up views, so they need findView
 * to have found them.
 */
package com.allavan.sciflycam.setting;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

public class CameraSettingHolder {
	private Activity mActivity = null;
	
	public ListView generalsetting;
	public ListView camerasetting;
	public ScrollView setting_scrollview;
	public UpdataSetting updatasetting;
	public TextView setting_title_text;
	public ImageView setting_title_image;
	
	public TextView setting_name;
	public TextView setting_att;
	public ImageView setting_img;
	/**
	 * Label order matches the value array built in CameraSettingActivity.initData: quality,
	 * resolution, location, grid, reset.
	 */
	public int[] general_setting = new int[] {
			R.string.img_qua, 
			R.string.img_pop,
			R.string.img_load,
			R.string.img_line,
			R.string.img_reset,
			};
	public int[] camera_setting = new int[] {
			R.string.img_preview,	
			R.string.img_nofocus,
			R.string.img_flashexp,
			R.string.image_edit_mode,
			R.string.img_bright_flashing,
		};

	/**
	 * CameraSettingActivity copies this array into its general_setting_key field.
	 */
	public String[] general_setting_key = new String[] {
			"setting_imgqua",
			"setting_imgpop",
			"setting_load",
			"setting_videoresolution",
			"setting_exposure",
			"setting_line",
			};

	
	public String[] camera_setting_key = new String[] {
			"setting_preview",
			"setting_focus",
			"setting_antiflash",
			"setting_expert",
			"setting_overturnvolumekey",
			"setting_avoidexposurenoise",
			"setting_avoidhighisonoise",
			};
	/**
	 * Ordered 1m, 2m, 3m; initData maps stored "20", "50" and "90" onto these labels.
	 */
	final int[] list_imgqua = new int[] { 
			R.string.img_qua_1m,
			R.string.img_qua_2m,
			R.string.img_qua_3m,
			
			};
	final int[] list_imgpop = new int[] { 	
			R.string.img_pop_169,
			R.string.img_pop_43,
			};
	final int[] list_external_imgload = new int[] { 	
			R.string.img_load_default,
			R.string.img_load_diy,
			};
	final int[] list_imgload = new int[] { 
			R.string.img_load_default,		
			R.string.img_load_diy,	
			};

	/**
	 * Grid labels; initData shows close for "preference_grid_none" and Sudoku for
	 * "preference_grid_3x3".
	 */
	final int[] img_sup_int = new int[] {
			R.string.close,	
			R.string.gold,
			R.string.Sudoku,
	};
	
	/**
	 * Antibanding labels in the order of the auto, 50hz, 60hz and off values that initData maps.
	 */
	final int[] img_flashexp_int = new int[] {
			R.string.img_flashexp_auto,	
			R.string.img_flashexp_50,
			R.string.img_flashexp_100,
			R.string.img_flashexp_pli,
	};
	
	public CameraSettingHolder(Activity act) {
		mActivity = act;
		findView();
	}

	private void findView() {
		if(mActivity!=null){
			generalsetting = (ListView) mActivity
						.findViewById(R.id.generalsetting);
			camerasetting = (ListView) mActivity
					.findViewById(R.id.camerasetting);
			setting_scrollview = (ScrollView) mActivity
					.findViewById(R.id.setting_scrollview);
			updatasetting = (UpdataSetting) mActivity
					.findViewById(R.id.updatesetting);
			setting_title_text = (TextView) mActivity
					.findViewById(R.id.setting_title_text);
			setting_title_image = (ImageView) mActivity
					.findViewById(R.id.setting_title_image);
		}
	}
	/**
	 * The same listener handles taps on both the title text and the title image.
	 */
	public void TitleOnClick(View.OnClickListener listen) {
		setting_title_text.setOnClickListener(listen);
		setting_title_image.setOnClickListener(listen);
	}
	
	public void registerListener(AdapterView.OnItemClickListener listen) {
		camerasetting.setOnItemClickListener(listen);
	}
	public void registerGeneralListener(AdapterView.OnItemClickListener listen) {
		generalsetting.setOnItemClickListener(listen);
	}
	/**
	 * Reaches into UpdataSetting's Updatalistview field, so updatasetting must have been found in
	 * the layout.
	 */
	public void registerUpdataSettingListener(AdapterView.OnItemClickListener listen) {
		updatasetting.Updatalistview.setOnItemClickListener(listen);
	}
}
