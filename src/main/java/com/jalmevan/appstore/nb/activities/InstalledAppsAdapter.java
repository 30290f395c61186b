/*
 * Binds installed-app entries (icon, trimmed name and package) into single-type RecyclerView rows
 * and forwards row taps to the abstract onInstalledAdapterClickItem, which each caller must
 * implement. filter narrows the shown list by app name and switches the static no-data text of
 * AllApplicationsActivity. resetList swaps in a new list, such as the full one before a fresh
 * search.
 */
package com.jalmevan.appstore.nb.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.InstalledAppsData;

import java.util.ArrayList;

public abstract class InstalledAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the adapter position read at tap time and the tapped row view.
     */
    public abstract void onInstalledAdapterClickItem(int position, View view);

    // View types
    private static final int APP_VIEW_TYPE = 0;
    private final Context mContext;

    /**
     * Items currently shown; filter and resetList replace this reference rather than editing the
     * list.
     */
    ArrayList<InstalledAppsData> mRecyclerViewItems;


    public class AppViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main_layout;
        ImageView img_icon;
        TextView txt_appName, txt_appPackage;

        AppViewHolder(View view) {
            super(view);
            rel_main_layout = itemView.findViewById(R.id.app_row_rel_main);
            img_icon = itemView.findViewById(R.id.app_row_img_icon);
            txt_appName = itemView.findViewById(R.id.app_row_txt_app_name);
            txt_appPackage = itemView.findViewById(R.id.app_row_txt_package);

            // The selected state lets these TextViews run marquee scrolling when their layout asks
            // for it.
            txt_appName.setSelected(true);
            txt_appPackage.setSelected(true);

        }
    }

    public InstalledAppsAdapter(Context context, ArrayList<InstalledAppsData> recyclerViewItems) {
        this.mContext = context;
        mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the one layout, so onBindViewHolder can cast to AppViewHolder without
        // checking.
        return APP_VIEW_TYPE;
    }


    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // App row layout
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_all_apps, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        AppViewHolder appHolder = (AppViewHolder) holder;
        InstalledAppsData info = mRecyclerViewItems.get(position);
        String app_title = info.app_name.trim();
        String app_pack = info.app_package.trim();
        Drawable drawable = info.icon_drawable;

        appHolder.img_icon.setImageDrawable(drawable);
        appHolder.txt_appName.setText(app_title);
        appHolder.txt_appPackage.setText(app_pack);

        //set click event
        appHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // right after the list changes. It can be RecyclerView.NO_POSITION if the row is
                // no longer bound.
                int pos = holder.getBindingAdapterPosition();
                onInstalledAdapterClickItem(pos, view);
            }
        });

    }

    // Search in Array List
    void filter(String text) {
        // Matches case-insensitively against the current list. After an earlier filter that list
        // is already narrowed, so a wider query needs the full list restored first via resetList.
        // Empty text matches every item.
        ArrayList<InstalledAppsData> temp = new ArrayList<>();
        for (int i = 0; i < mRecyclerViewItems.size(); ++i) {
            if (mRecyclerViewItems.get(i).app_name.toLowerCase().contains(text.toLowerCase())) {
                temp.add(mRecyclerViewItems.get(i));
            }
        }
        Log.e("Adapter","Search Size :- "+temp.size());
        // An empty result shows the no-data text held statically by AllApplicationsActivity, so
        // that screen must have set it before filtering.
        if (temp.size() > 0) {
            AllApplicationsActivity.txt_no_data.setVisibility(View.GONE);
        } else {
            AllApplicationsActivity.txt_no_data.setVisibility(View.VISIBLE);
        }
        updateList(temp);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateList(ArrayList<InstalledAppsData> newlist) {
        // Only the reference changes; later edits to the list passed in need another notify to
        // appear.
        mRecyclerViewItems = newlist;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetList(ArrayList<InstalledAppsData> newlist) {
        mRecyclerViewItems = newlist;
        notifyDataSetChanged();
    }
}
