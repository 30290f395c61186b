/*
 * Renders AppPrivacyData into RecyclerView rows of icon, app name and package name. A tap on a row
 * goes to the host's abstract handler along with the row's position at tap time. The list is
 * shared by reference with the host, which must notify the adapter after changing it.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.AppPrivacyData;

import java.util.ArrayList;

/**
 * Lists apps found by the privacy scan. The host implements onPrivacyAppsAdapterClickItem.
 */
public abstract class PrivacyScannerAdapter extends RecyclerView.Adapter<PrivacyScannerAdapter.AppViewHolder> {

    private final Context mContext;
    private final ArrayList<AppPrivacyData> array_apps;

    public PrivacyScannerAdapter(Context mContext, ArrayList<AppPrivacyData> array_apps) {
        this.mContext = mContext;
        this.array_apps = array_apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.row_privacy_apps, parent, false);
        return new AppViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder mHolder, int position) {
        final AppPrivacyData mAppData = array_apps.get(position);

        mHolder.img_app_icon.setImageDrawable(mAppData.appIcon);
        mHolder.txt_app_name.setText(mAppData.appName);
        // The package name is shown under the label, so two apps with the same label can still be
        // told apart.
        mHolder.txt_package_name.setText(mAppData.packageName);

        // Rebound each time the holder is reused, replacing the previous listener.
        mHolder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time. It is NO_POSITION (-1) if the item is being
                // removed, and the host receives that value as it is.
                int position = mHolder.getBindingAdapterPosition();
                onPrivacyAppsAdapterClickItem(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return array_apps.size();
    }

    /**
     * pos indexes array_apps; check it against -1 before use.
     */
    public abstract void onPrivacyAppsAdapterClickItem(int pos, View mView);

    static class AppViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main;
        ImageView img_app_icon;
        TextView txt_app_name, txt_package_name;

        public AppViewHolder(View itemView) {
            super(itemView);

            rel_main = itemView.findViewById(R.id.row_privacy_rel_main);
            img_app_icon = itemView.findViewById(R.id.row_privacy_img_app_icon);
            txt_app_name = itemView.findViewById(R.id.row_privacy_txt_app_name);
            txt_package_name = itemView.findViewById(R.id.row_privacy_txt_app_package);

            // Both texts are selected, so marquee scrolling, where the layout enables it, runs for
            // long names and long package names.
            txt_app_name.setSelected(true);
            txt_package_name.setSelected(true);
        }
    }
}
