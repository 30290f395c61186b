/*
 * Supplies a Spinner with AndroidApiData rows, using one layout for the closed spinner and another
 * for the dropdown. Both go through BindView, which reuses the view it is given and writes a
 * single line of text.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.AndroidApiData;

import java.util.ArrayList;

/**
 * Spinner of API levels: one line per level with its Android name, app count and share. The row
 * layouts are a single TextView.
 */
public class SpinnerAPIAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set only in the constructor, and every method reads it directly, so it must not be null.
     */
    private ArrayList<AndroidApiData> array_apis = null;

    public SpinnerAPIAdapter(Context c, ArrayList<AndroidApiData> array_apis) {
        mContext = c;
        this.array_apis = array_apis;
    }

    @Override
    public int getCount() {
        return array_apis.size();
    }

    @Override
    public Object getItem(int position) {
        return array_apis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return BindView(R.layout.spinner_list, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return BindView(R.layout.spinner_dropdown_list, position, convertView, parent);
    }

    private View BindView(int layout_id, int position, View convertView, ViewGroup parent) {
        // The cast requires the root of each row layout to be a TextView.
        TextView v = (TextView) convertView;
        if (v == null) {
            v = (TextView) LayoutInflater.from(mContext).inflate(layout_id, parent, false);
        }
        AndroidApiData mData = array_apis.get(position);
        // The share is not rounded when stored, so it is shown with two decimals, e.g.
        // "API 34 (Android 14) - 1 Apps (33.33%)".
        v.setText("API " + mData.apiLevel + " (" + mData.androidName + ") - " + mData.totalApps + " Apps (" + String.format("%.2f%%", mData.percentage) + ")");
        return v;
    }
}
