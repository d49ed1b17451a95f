/*
 * A layout that holds the list of choices for one setting. Each setList call looks up the child
 * ListView by id and installs a new adapter, so the layout must already contain
 * updatesetting_list. The string version shows plain labels, and the other shows picture sizes
 * through ResolAdapter.
 */
package com.allavan.sciflycam.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.allavan.sciflycam.base.ResolAdapter;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdataSetting extends LinearLayout {
    public ListView Updatalistview;

    public UpdataSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdataSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpdataSetting(Context context) {
        super(context);
    }

    public void setList(String[] list) {
        ArrayList<Map<String, Object>> listItems_set = new ArrayList<Map<String, Object>>();
        // Each label becomes a one-entry map under "att", which the SimpleAdapter binds to
        // updateseting_text.
        for (int i = 0; i < list.length; i++) {
            Map<String, Object> listItem_set = new HashMap<String, Object>();
            listItem_set.put("att", list[i]);

            listItems_set.add(listItem_set);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(),
                listItems_set, R.layout.updatesetting, new String[]{"att"},
                new int[]{R.id.updateseting_text});
        Updatalistview = (ListView) this.findViewById(R.id.updatesetting_list);
        Updatalistview.setAdapter(simpleAdapter);
    }

    public void setList(CameraSettingActivity Context, ArrayList<String> SupportPictureSize,
                        ArrayList<String> AllPictureSize) {
        // If either list is null, nothing changes and the previous adapter stays in place.
        if (SupportPictureSize == null || AllPictureSize == null) {
            return;
        }
        ResolAdapter adapter = new ResolAdapter(Context, SupportPictureSize,
                AllPictureSize);
        Updatalistview = (ListView) this.findViewById(R.id.updatesetting_list);
        Updatalistview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
