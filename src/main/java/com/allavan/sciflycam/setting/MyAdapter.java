/*
 * Supplies the rows of the main settings list from a list of maps, each holding a "name" and an
 * optional "attribute". getView recycles row views and keeps their widgets in a
 * CameraSettingHolder stored as the view's tag. It picks each row's look from the attribute value.
 */
package com.allavan.sciflycam.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
  Context context;
  ArrayList<Map<String, Object>> list;
  CameraSettingHolder holder;
  public MyAdapter(CameraSettingHolder holder, Context context,ArrayList<Map<String, Object>> list) {
  this.context = context;
  this.holder= holder;
  this.list=list;
  }
  @Override
  public int getCount() {
  return list.size();}
  @Override
  public Object getItem(int position) {
  return null;
  }
  @Override
  public long getItemId(int position) {
  return position;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
  if (convertView == null) {
  convertView = LinearLayout.inflate(context, R.layout.setting_list, null);
  // This holder only caches the row's three widgets; it is created with no activity.
  holder = new CameraSettingHolder(null);
  holder.setting_name = (TextView) convertView.findViewById(R.id.setting_name);
  holder.setting_att = (TextView) convertView.findViewById(R.id.setting_att);
  holder.setting_img = (ImageView) convertView.findViewById(R.id.setting_img);

  convertView.setTag(holder);
  } else {
  holder = (CameraSettingHolder) convertView.getTag();
  }
  // Cleared first because a recycled view still carries the previous row's text and icon.
  holder.setting_att.setText("");
  holder.setting_img.setImageDrawable(null);
  // No attribute shows the name only. "true" and "false" add the true or false icon. Any other
  // value, such as a chosen size, is shown as text beside the more icon.
  if(list.get(position).get("attribute")==null){
	  holder.setting_name.setText(list.get(position).get("name").toString());
  }else if(list.get(position).get("attribute").toString().equals("true")){
	  holder.setting_name.setText(list.get(position).get("name").toString());
	  holder.setting_img.setImageResource(R.drawable.setting_ic_true); 
  }else if(list.get(position).get("attribute").toString().equals("false")){
	  holder.setting_name.setText(list.get(position).get("name").toString());
	  holder.setting_img.setImageResource(R.drawable.setting_ic_false); 
  }else{
	  holder.setting_name.setText(list.get(position).get("name").toString());
	  holder.setting_att.setText(list.get(position).get("attribute").toString());
	  holder.setting_img.setImageResource(R.drawable.setting_more_ic); 
  }
  
  return convertView;
  }
}
