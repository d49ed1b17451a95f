/*
 * Backs a list of picture sizes: every entry of the full size list becomes one row, and entries
 * missing from the supported list are drawn grey and disabled. The count, item and view lookups
 * all index the full list, while the supported list is only consulted through isSupport when a row
 * is built. Each getView call inflates a fresh row layout and attaches a new holder as its tag.
 */
package com.allavan.sciflycam.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

import java.util.ArrayList;

public class ResolAdapter extends BaseAdapter {

    /**
     * Both lists are replaced by the constructor's arguments, so the adapter reads whatever lists
     * the caller passed in.
     */
    private ArrayList<String> mSupportPictureSize = new ArrayList<String>();
    private ArrayList<String> mAllPictureSize = new ArrayList<String>();

    private Activity mActivity;
    /**
     * Holds only the holder of the most recently built row, overwritten on every getView call.
     */
    private ViewHolder mHolder;

    public ResolAdapter(Activity ctx, ArrayList<String> supportSize, ArrayList<String> allPictureSize) {
        mSupportPictureSize = supportSize;
        mAllPictureSize = allPictureSize;
        mActivity = ctx;
    }

    public int getCount() {
        return mAllPictureSize.size();
    }

    public Object getItem(int pos) {
        // An index at or past the end returns null instead of throwing.
        if (mAllPictureSize.size() > pos) {
            return mAllPictureSize.get(pos);
        } else {
            return null;
        }
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Matching is exact string equality, so a null or empty supported list marks every size
     * unsupported; with supported ["1280x720"], "1920x1080" returns false and its row is greyed.
     */
    private boolean isSupport(String resol) {
        if (mSupportPictureSize != null && mSupportPictureSize.size() > 0) {
            for (int i = 0; i < mSupportPictureSize.size(); i++) {
                if (mSupportPictureSize.get(i).equals(resol)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @SuppressLint("InflateParams")
    public View getView(int index, View convertView, ViewGroup parent) {
        // For a null list or an index past its end, the passed-in convertView is returned
        // untouched, possibly null.
        if (null != mAllPictureSize && mAllPictureSize.size() > index) {

            String resol = mAllPictureSize.get(index);
            mHolder = new ViewHolder();

            convertView =
                    LayoutInflater.from(mActivity.getApplicationContext()).inflate(
                            R.layout.updatesetting, null);
            mHolder.data = (TextView) convertView.findViewById(R.id.updateseting_text);

            // sizes the camera does not support are shown greyed out and disabled
            if (!isSupport(resol)) {
                mHolder.data.setTextColor(Color.parseColor("#3e3e3e"));
                mHolder.data.setEnabled(false);
            }
            Log.d("camdev", "resol = " + resol);
            convertView.setTag(mHolder);
            mHolder.data.setText(resol);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView data;
    }

}
