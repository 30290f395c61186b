/*
 * Binds a list of PermissionAppsData into a RecyclerView. Each row shows the app's icon, its name
 * and the size of its permission list. A tap passes the row's current adapter position to the
 * host's abstract handler. The list is kept by reference, so the host changes it in place and then
 * notifies the adapter.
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
import com.jalmevan.appstore.nb.classes.PermissionAppsData;

import java.util.ArrayList;

/**
 * Lists apps with the number of permissions each requests. The host implements
 * onPermissionAppsClickItem.
 */
public abstract class PermissionAppAdapter extends RecyclerView.Adapter<PermissionAppAdapter.AppViewHolder> {

    private final Context mContext;
    private final ArrayList<PermissionAppsData> array_apps;

    public PermissionAppAdapter(Context mContext, ArrayList<PermissionAppsData> array_apps) {
        this.mContext = mContext;
        this.array_apps = array_apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.row_permission_app, parent, false);
        return new AppViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder mHolder, int position) {
        final PermissionAppsData mAppData = array_apps.get(position);

        mHolder.img_icon.setImageDrawable(mAppData.icon);
        mHolder.txt_app_name.setText(mAppData.appName);
        // Shows the number of entries; for example, a list of 7 permissions shows "7". Calling
        // setText with a bare int would read it as a resource id, so the count is turned into a
        // String first.
        mHolder.txt_count.setText(String.valueOf(mAppData.permissions.size()));

        // The listener is set again on each bind, and it reads the position when the click happens
        // rather than keeping the one it was bound with.
        mHolder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the holder's position at tap time, which stays correct after inserts or
                // removals since the last bind. It is NO_POSITION (-1) while the item is being
                // removed, and that value reaches the host as it is.
                int position = mHolder.getBindingAdapterPosition();
                onPermissionAppsClickItem(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return array_apps.size();
    }

    /**
     * pos indexes array_apps and can be -1, so check it before use.
     */
    public abstract void onPermissionAppsClickItem(int pos, View mView);

    static class AppViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main;
        ImageView img_icon;
        TextView txt_app_name, txt_count;

        public AppViewHolder(View itemView) {
            super(itemView);

            rel_main = itemView.findViewById(R.id.row_permission_apps_rel_main);
            img_icon = itemView.findViewById(R.id.row_permission_apps_img_icon);
            txt_app_name = itemView.findViewById(R.id.row_permission_apps_txt_app_name);
            txt_count = itemView.findViewById(R.id.row_permission_apps_txt_count);

            // setSelected(true) is needed for marquee scrolling to run on a long name, when the
            // layout uses a marquee.
            txt_app_name.setSelected(true);
        }
    }
}
