/*
 * Feeds a Spinner with AndroidVersionApps entries. getView and getDropDownView differ only in
 * their layout; both go through BindView, which reuses a recycled view when one is given and fills
 * two text views found by id.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.AndroidVersionApps;

import java.util.ArrayList;

/**
 * Spinner of Android versions: the closed spinner and each dropdown row show the version name with
 * its code name, and the API level with its app count and share.
 */
public class SpinnerAndroidVersionsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; the spinner reads its current size through getCount.
     */
    private ArrayList<AndroidVersionApps> array_versions = null;

    public SpinnerAndroidVersionsAdapter(Context c, ArrayList<AndroidVersionApps> array_versions) {
        mContext = c;
        this.array_versions = array_versions;
    }

    @Override
    public int getCount() {
        return array_versions.size();
    }

    @Override
    public Object getItem(int position) {
        return array_versions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return BindView(R.layout.spinner_custom_list, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return BindView(R.layout.spinner_custom_dropdown_list, position, convertView, parent);
    }

    private View BindView(int layout_id, int position, View convertView, ViewGroup parent) {
        // convertView is reused as it is, so both layouts must contain the two text views with
        // these ids.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(layout_id, parent, false);
        }
        AndroidVersionApps mData = array_versions.get(position);
        // Reads e.g. "Android 14 Upside Down Cake" and "API 34 - 3 Apps (42.86%)".
        ((TextView) v.findViewById(R.id.spinner_txt_android_name)).setText(mData.androidName + " " + mData.codeName);
        ((TextView) v.findViewById(R.id.spinner_txt_android_version)).setText("API " + mData.apiLevel + " - " + mData.appCount + " Apps (" + mData.percentage + "%)");
        return v;
    }
}
