/*
 * Shows one row per API level with its app count and share, and hands the tapped row's ApiStatData
 * to a subclass through onAPIVersionClickItem. updateList can swap the list later, which redraws
 * every row.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.ApiStatData;

import java.util.ArrayList;

public abstract class ApiStatsAdapter extends RecyclerView.Adapter<ApiStatsAdapter.ViewHolder> {

    Context mContext;

    /**
     * The backing list is read by position in onBindViewHolder and sized in getItemCount, so it
     * must not be null when the RecyclerView asks for either.
     */
    private ArrayList<ApiStatData> array_data = null;

    public ApiStatsAdapter(Context mContext, ArrayList<ApiStatData> array_data) {
        this.mContext = mContext;
        this.array_data = array_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_api_stat, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ApiStatData mData = array_data.get(position);
        final String api_name = "API " + mData.apiLevel;
        final String api_count = mData.count + " Apps";
        // Prints two decimals and a literal percent sign in the default locale, so 12.3 becomes
        // "(12.30%)" and some locales show a comma separator.
        final String api_percent = "(" + String.format("%.2f%%", mData.percentage) + ")";

        holder.txtApi.setText(api_name);
        holder.txtCount.setText(api_count);
        holder.txtPercent.setText(api_percent);

        holder.rel_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = holder.getBindingAdapterPosition();
                // Passes the ApiStatData captured when this row was bound, not a position, so the
                // subclass gets the model directly.
                onAPIVersionClickItem(mData, view);
            }
        });

    }

    @Override
    public int getItemCount() {
        return array_data.size();
    }

    /**
     * Stores the given reference rather than copying it, so later changes to that list appear on
     * the next bind.
     */
    public void updateList(ArrayList<ApiStatData> array_data) {
        this.array_data = array_data;
        notifyDataSetChanged();
    }

    public abstract void onAPIVersionClickItem(ApiStatData model, View view);


    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main;
        TextView txtApi;
        TextView txtCount;
        TextView txtPercent;

        ViewHolder(View v) {
            super(v);

            rel_main = v.findViewById(R.id.row_api_rel_main);
            txtApi = v.findViewById(R.id.row_api_txt_name);
            txtCount = v.findViewById(R.id.row_api_txt_count);
            txtPercent = v.findViewById(R.id.row_api_txt_percent);

        }


    }

}
