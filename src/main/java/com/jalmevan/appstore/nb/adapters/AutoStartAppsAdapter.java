/*
 * Lists startup app models with each app's installed icon and a line saying whether the app
 * requests the boot-completed permission. The icon and permissions come from the package manager
 * on every bind, looked up by package name and not taken from the model. A package that is gone
 * therefore falls back to the default icon and the no-auto-start text. Row taps go to
 * onAutoStartAppsAdapterClickItem, which a subclass supplies.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.AppStartupManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoStartAppsAdapter extends RecyclerView.Adapter<AutoStartAppsAdapter.AppViewHolder> {

    private final Context mContext;
    /**
     * The reference is final, so the list object never changes here; the caller may alter its
     * contents but must then notify the adapter.
     */
    private final ArrayList<AppStartupManager.StartupAppModel> array_apps;

    public AutoStartAppsAdapter(Context mContext, ArrayList<AppStartupManager.StartupAppModel> array_apps) {
        this.mContext = mContext;
        this.array_apps = array_apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.row_autostart_app, parent, false);
        return new AppViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder mHolder, int position) {
        final AppStartupManager.StartupAppModel mAppModel = array_apps.get(position);

        // If the package is no longer installed the lookup throws, and the default icon is shown
        // instead of the one a recycled row still holds.
        try {
            Drawable icon = mContext.getPackageManager().getApplicationIcon(mAppModel.packageName);
            mHolder.img_app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mHolder.img_app_icon.setImageDrawable(mContext.getPackageManager().getDefaultActivityIcon());
        }

        mHolder.txt_app_name.setText(mAppModel.appName);
        mHolder.txt_package_name.setText(mAppModel.packageName);


        // Labels for requested (not necessarily granted) boot permissions. Only
        // RECEIVE_BOOT_COMPLETED adds a label.
        List<String> auto_start_labels = new ArrayList<>();
        try {
            // requestedPermissions is only filled when GET_PERMISSIONS is passed. This lookup is
            // separate from the icon one and can fail on its own.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mAppModel.packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;

            // The array is null when the app declares no permissions, which leaves the label list
            // empty.
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    // This is an exact match on the full permission name. If the name appears
                    // twice in the array, the label is added twice and joined with a comma.
                    if (permission.equals("android.permission.RECEIVE_BOOT_COMPLETED")) {
                        auto_start_labels.add(mContext.getResources().getString(R.string.lbl_auto_start_on_boot));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the label list stays empty, so the row takes the else branch below rather
            // than keeping a previous row's text.
            e.printStackTrace();
        }

        if (!auto_start_labels.isEmpty()) {
            // With a single match this is just the one label.
            mHolder.txt_permission.setText(TextUtils.join(", ", auto_start_labels));
        } else {
            mHolder.txt_permission.setText(mContext.getResources().getString(R.string.lbl_no_auto_start_permissions));
        }

        mHolder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the position at tap time, possibly RecyclerView.NO_POSITION while the
                // row is being removed, and it is passed on as is.
                int position = mHolder.getBindingAdapterPosition();
                onAutoStartAppsAdapterClickItem(position, view);

            }
        });

    }


    @Override
    public int getItemCount() {
        return array_apps.size();
    }

    public abstract void onAutoStartAppsAdapterClickItem(int pos, View mView);

    static class AppViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main;
        ImageView img_app_icon;
        TextView txt_app_name, txt_package_name, txt_permission;

        public AppViewHolder(View itemView) {
            super(itemView);

            rel_main = itemView.findViewById(R.id.row_autostart_rel_main);
            img_app_icon = itemView.findViewById(R.id.row_autostart_img_app_icon);
            txt_app_name = itemView.findViewById(R.id.row_autostart_txt_app_name);
            txt_package_name = itemView.findViewById(R.id.row_autostart_txt_app_package);
            txt_permission = itemView.findViewById(R.id.row_autostart_txt_permissions);

            // The name and package are selected so they can marquee, but the permission line is
            // not.
            txt_app_name.setSelected(true);
            txt_package_name.setSelected(true);

        }

    }

}
