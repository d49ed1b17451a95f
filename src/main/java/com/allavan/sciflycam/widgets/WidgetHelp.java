/*
 * Shows help and notice dialogs for the widgets. Both viewDialog forms turn two parallel sequences
 * into one map per row, keyed img and text, and list the rows under a title. externalFlashDialog
 * fills a fixed layout instead. Every dialog comes from createDialog, which removes the window
 * title and makes the layout's close button dismiss it.
 */
package com.allavan.sciflycam.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalverex.asuszenflash.CameraActivity;
import com.zalverex.asuszenflash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The help dialogs of the widgets: a title over a list of icons (or names) with their meaning.
 */
public class WidgetHelp {

    public void viewDialog(Context context, String title, List<Integer> imgs, List<String> texts) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // texts must hold at least as many entries as imgs, or get throws
        // IndexOutOfBoundsException; extra texts are ignored.
        for (int i = 0; i < imgs.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("img", imgs.get(i));
            item.put("text", texts.get(i));
            items.add(item);
        }
        // SimpleAdapter sets an Integer bound to an ImageView as an image resource, so img holds
        // drawable ids.
        showDialog(context, title, new SimpleAdapter(context, items, R.layout.load_sava_list,
                new String[] { "img", "text" }, new int[] { R.id.icon, R.id.text }));
    }

    public void viewDialog(Context context, String title, String[] imgs, String[] texts) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imgs.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("img", imgs[i]);
            item.put("text", texts[i]);
            items.add(item);
        }
        // Here both columns are strings, shown as the two text lines of the platform's two-line
        // list item.
        showDialog(context, title, new SimpleAdapter(context, items, android.R.layout.simple_list_item_2,
                new String[] { "img", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    public void externalFlashDialog(CameraActivity activity, String title, int img, String text,
            String check) {
        Dialog dialog = createDialog(activity, R.layout.dialog_external_flash);
        ((TextView) dialog.findViewById(R.id.external_flash_title)).setText(title);
        ((ImageView) dialog.findViewById(R.id.external_flash_img)).setImageResource(img);
        ((TextView) dialog.findViewById(R.id.external_flash_text)).setText(text);
        ((TextView) dialog.findViewById(R.id.external_flash_check)).setText(check);
        dialog.show();
    }

    private void showDialog(Context context, String title, ListAdapter adapter) {
        Dialog dialog = createDialog(context, R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((ListView) dialog.findViewById(R.id.list_dialog)).setAdapter(adapter);
        dialog.show();
    }

    private Dialog createDialog(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView: the platform rejects window features requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        // Every layout passed in needs a btn_close view, or findViewById returns null here.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
