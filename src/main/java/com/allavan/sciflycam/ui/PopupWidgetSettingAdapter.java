/*
 * Builds the rows of a popup settings list from saved camera preferences. initView reads the
 * preferences into a five-slot flags array, in which each slot holds a state index for one row.
 * updateFlagPosotion then rebuilds flagPositions, the slot numbers whose flag is not -1. getView
 * maps each list position through flagPositions to a slot, takes the title from names and, for
 * slots 0 to 3, the icon from imagePressIDs by flag value. SettingAdapterFlag changes one slot and
 * refreshes the list, while the NoUpdate variant only stores the value. Video mode and a locked
 * keyguard hide further rows at draw time without changing getCount.
 */
package com.allavan.sciflycam.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.utils.Util;
import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;

public class PopupWidgetSettingAdapter extends BaseAdapter {
    /**
     * When true, getView collapses the rows for slots 1 to 3; it is set through setIsVideo.
     */
    private boolean IsVideo = false;
    /**
     * Titles indexed by slot, not by list position; getView reaches them through flagPositions.
     */
    private int[] names = { R.string.set_mute,
            R.string.set_timing, 
            R.string.set_continuous,
            R.string.set_face_detection,
            R.string.set_more };

    /**
     * Icon rows indexed by slot and then by that slot's flag, so each flag must stay in range:
     * slots 0 and 3 take 0 or 1, slot 1 takes 0 to 2, and slot 2 takes 0 to 8. Slot 4 has no row.
     */
    private int[][] imagePressIDs = { 
                { R.drawable.btn_set_cancle_checkbox, R.drawable.btn_set_ok_checkbox },
                { R.drawable.btn_set_cancle, R.drawable.btn_set_time_a_p, R.drawable.btn_set_time_b_p },
                { R.drawable.btn_set_cancle, R.drawable.btn_set_brust_three,
                      R.drawable.btn_set_brust_four, R.drawable.btn_set_brust_five,
                      R.drawable.btn_set_brust_six, R.drawable.btn_set_brust_seven,
                      R.drawable.btn_set_brust_eight, R.drawable.btn_set_brust_nine,
                      R.drawable.btn_set_brust_ten }, 
                { R.drawable.btn_set_cancle_checkbox, R.drawable.btn_set_ok_checkbox } };

    /**
     * One state per slot: -1 marks a hidden slot, and any other value indexes that slot's
     * imagePressIDs row.
     */
    private int[] flags = new int[5];
    /**
     * Slot numbers of the non-hidden flags in slot order, rebuilt by updateFlagPosotion.
     */
    private ArrayList<Integer> flagPositions = new ArrayList<Integer>();
    private Context context;
    private KeyguardManager mKeyguardManager; 

    public PopupWidgetSettingAdapter(Context context) {
        this.context = context;
        mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        initView();
    }

    public void initView() {
        // Resets every slot to 0 so a slot hidden by an earlier call shows again unless it is
        // hidden below; slot 4 is never set here, so it stays 0 and visible.
        clearFlags();
        if (context != null) {
            SettingAdapterFlagNoUpdate(
                    0,
                    CameraPreference.getBooleanValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getMuteSoundPreferenceKey(), false), null);
            SettingAdapterFlagNoUpdate(
                    1,
                    true,
                    CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getTimerPreferenceKey(), "0"));

            SettingAdapterFlagNoUpdate(
                    2,
                    true,
                    CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV",
                            CameraPreference.getBurstModePreferenceKey(), "1"));

            // The context must be a CameraActivity here, or the cast throws ClassCastException; a
            // missing preview or one without face detection takes the hiding branch.
            if (((CameraActivity) context).getPreview() != null
                    && ((CameraActivity) context).getPreview().supportsFaceDetection()) {
                SettingAdapterFlagNoUpdate(3, CameraPreference.getBooleanValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getFaceDetectionPreferenceKey(), false), null);
            } else {
                // "-1" hides the face detection item
                SettingAdapterFlagNoUpdate(3, CameraPreference.getBooleanValue(
                        "CAMERA_PREFRENCES_ADV",
                        CameraPreference.getFaceDetectionPreferenceKey(), false), "-1");
            }
        }
        // The flags above were stored with the NoUpdate variant, so positions and the list refresh
        // happen once here.
        updateFlagPosotion();
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getFlagPositions() {
        return flagPositions;
    }

    public int[] getNames() {
        return names;
    }

    private void set(int postion, int flag) {
        flags[postion] = flag;
    }
   
    /**
     * Turns a saved preference into a slot flag. Slot 1 divides the timer by 5, so "0", "5" and
     * "10" give 0, 1 and 2. For slot 2, "1" gives 0 and other burst counts subtract 2, so "3"
     * gives 1 and "10" gives 8, matching the burst icons. Slot 3 stores the parsed string, which
     * is how "-1" hides it. A null string, or any other slot, maps the boolean to 1 or 0.
     * Non-numeric strings throw NumberFormatException.
     */
    public void SettingAdapterFlag(int postion, boolean flag, String str) {
        if (postion == 1 && str != null) {
            int timerInt = Integer.parseInt(str);
            set(postion, timerInt / 5);
        } else if (postion == 2 && str != null) {
            if (!str.equals("1")) {
                int amount = Integer.parseInt(str) - 2;
                set(postion, amount);
            } else {
                set(postion, 0);
            }
        } else if (postion == 3 && str != null) {
            set(postion, Integer.parseInt(str));
        } else {
            if (flag) {
                set(postion, 1);
            } else {
                set(postion, 0);
            }
        }
        // Refreshes the visible positions and redraws at once, unlike SettingAdapterFlagNoUpdate.
        updateFlagPosotion();
        notifyDataSetChanged();
    }

    /**
     * Same conversion as SettingAdapterFlag without rebuilding flagPositions or notifying the
     * list; the caller must do both before the next getView, or the count and the positions can
     * disagree with the flags.
     */
    public void SettingAdapterFlagNoUpdate(int postion, boolean flag, String str) {
        if (postion == 1 && str != null) {
            int timerInt = Integer.parseInt(str);
            set(postion, timerInt / 5);
        } else if (postion == 2 && str != null) {
            if (!str.equals("1")) {
                int amount = Integer.parseInt(str) - 2;
                set(postion, amount);
            } else {
                set(postion, 0);
            }
        } else if (postion == 3 && str != null) {
            set(postion, Integer.parseInt(str));
        } else {
            if (flag) {
                set(postion, 1);
            } else {
                set(postion, 0);
            }
        }
    }
    
    /**
     * For example, flags {1, 0, 2, -1, 0} give [0, 1, 2, 4].
     */
    public void updateFlagPosotion() {
        if (!flagPositions.isEmpty()) {
            flagPositions.clear();
        }
        int i = 0;
        for (int flag : flags) {
            if (flag != -1) {
                flagPositions.add(i);
            }
            i++;
        }
    }

    public void clearFlags() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    public void setIsVideo(boolean camreaMode) {
        this.IsVideo = camreaMode;
        notifyDataSetChanged();
    }

    /**
     * Counts from flags rather than flagPositions, so it matches getView only after
     * updateFlagPosotion has run for the current flags.
     */
    public int getCount() {
        int num = 0;
        for (int i : flags) {
            if (i != -1) {
                num++;
            }
        }
        return num;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * position is the list index and myPosition the slot it maps to; the checks below use one or
     * the other as written.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates a row once and caches its child views in a ViewHolder tag; recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.settingadapter, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.set_img);
            holder.textItem = (TextView) convertView.findViewById(R.id.set_title);
            holder.lineView = convertView.findViewById(R.id.set_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is reset on every bind because a recycled row may have been hidden for
        // another position.
        holder.textItem.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);
        // The last list row drops its divider line.
        if (position == getCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
        }
        int myPosition = flagPositions.get(position);
        holder.textItem.setText(names[myPosition]);
        holder.textItem.setTextColor(0xff000000);
        // Slot 4 has no icon row, so the else branch clears its image.
        if (myPosition < imagePressIDs.length) {
            int id = imagePressIDs[myPosition][flags[myPosition]];
            // When Util.isJP is true, the two timer icons are swapped for their _jp variants, but
            // only at list position 1.
            if (position == 1 && Util.isJP(context)) {
                if (id == R.drawable.btn_set_time_a_p) {
                      id = R.drawable.btn_set_time_a_p_jp;
                } else if (id == R.drawable.btn_set_time_b_p) {
                      id = R.drawable.btn_set_time_b_p_jp;
                } 
            }
            holder.img.setImageResource(id);
            // A non-zero flag turns the text green only at list positions 1 and 2; the text stays
            // black otherwise.
            if (flags[myPosition] == 0) {
                holder.textItem.setTextColor(0xff000000);
            } else if (position == 1 || position == 2) {
                holder.textItem.setTextColor(0xff00ff00);
            }
        } else {
            holder.img.setImageBitmap(null);
        }
        // List position 2 is always collapsed, whichever slot it maps to.
        if (position == 2) {
              holder.textItem.setVisibility(View.GONE);
              holder.img.setVisibility(View.GONE);
              holder.lineView.setVisibility(View.GONE);
        }
        if (IsVideo && (myPosition == 1 || myPosition == 2 || myPosition == 3)) {
            holder.textItem.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
         
        // While the keyguard is in restricted input mode, slot 4 is collapsed and slot 3 loses its
        // divider line.
        if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            if (myPosition == 3) {
                holder.lineView.setVisibility(View.GONE);
            }
            if (myPosition == 4) {
                holder.textItem.setVisibility(View.GONE);
                holder.img.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private final class ViewHolder {
        public TextView textItem;
        public ImageView img;
        public View lineView;
    }
}
