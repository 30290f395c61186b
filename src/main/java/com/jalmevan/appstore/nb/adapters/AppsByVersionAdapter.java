/*
 * Renders the same row layout as the list grouped by API level, turning each AppsByVersionData
 * entry into an icon, name, package, version string and SDK pair. Both the row and its info area
 * report taps to onAppsByVersionClickItem with the tap-time position and the tapped view. The list
 * reference is fixed at construction, and nothing here swaps it.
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
import com.jalmevan.appstore.nb.classes.AppsByVersionData;

import java.util.ArrayList;

public abstract class AppsByVersionAdapter extends RecyclerView.Adapter<AppsByVersionAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is read by position on every bind and sized by getItemCount, so it must be
     * non-null, and changes to it need a notify call from outside.
     */
    private ArrayList<AppsByVersionData> array_apps = null;


    public AppsByVersionAdapter(Context c, ArrayList<AppsByVersionData> array_apps) {
        mContext = c;
        this.array_apps = array_apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_apps_by_version, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final AppsByVersionData mData = array_apps.get(position);

        final String str_app_name = mData.appName;
        final String str_package_name = mData.packageName;
        // A versionName of "2.0.1" and a versionCode of 201 give "V2.0.1 (201)".
        final String str_versions = "V" + mData.versionName + " (" + mData.versionCode + ")";
        final String target_sdk = "Target: " + mData.targetSdk;
        final String min_sdk = "Min: " + mData.minSdk;

        // Model fields are used as stored, and the icon is not reloaded from the package manager.
        holder.img_app_icon.setImageDrawable(mData.icon);
        holder.txt_app_name.setText(str_app_name);
        holder.txt_app_package.setText(str_package_name);
        holder.txt_app_version.setText(str_versions);
        holder.txt_target_sdk.setText(target_sdk);
        holder.txt_min_sdk.setText(min_sdk);

        holder.rel_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position is fetched when the tap happens, so a row that moved since binding
                // still reports its current index. During removal it may be
                // RecyclerView.NO_POSITION.
                int position = holder.getBindingAdapterPosition();
                onAppsByVersionClickItem(position, view);
            }
        });

        // This is a second tap target on the same row. Both listeners are set on every bind and
        // replace the ones from the previous item.
        holder.rel_app_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = holder.getBindingAdapterPosition();
                onAppsByVersionClickItem(position, view);
            }
        });

    }

    @Override
    public int getItemCount() {
        return array_apps.size();
    }

    public abstract void onAppsByVersionClickItem(int position, View view);

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main;
        ImageView img_app_icon;
        TextView txt_app_name;
        TextView txt_app_package;
        TextView txt_app_version;
        TextView txt_target_sdk;
        TextView txt_min_sdk;
        RelativeLayout rel_app_info;

        public ViewHolder(View v) {
            super(v);
            rel_main = v.findViewById(R.id.row_apps_rel_main);
            img_app_icon = v.findViewById(R.id.row_apps_img_icon);
            txt_app_name = v.findViewById(R.id.row_apps_txt_app_name);
            txt_app_package = v.findViewById(R.id.row_apps_txt_app_package);
            txt_app_version = v.findViewById(R.id.row_apps_txt_app_version);
            txt_target_sdk = v.findViewById(R.id.row_apps_txt_target_sdk);
            txt_min_sdk = v.findViewById(R.id.row_apps_txt_min_sdk);
            rel_app_info = v.findViewById(R.id.row_apps_rel_info);

            // Selection is set once here rather than on each bind, which lets marquee ellipsizing
            // scroll long names, packages and versions.
            txt_app_name.setSelected(true);
            txt_app_package.setSelected(true);
            txt_app_version.setSelected(true);

        }

    }

}
