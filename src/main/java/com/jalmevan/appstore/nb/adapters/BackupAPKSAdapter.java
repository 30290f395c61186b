/*
 * A ListView adapter over RestoreModel entries that shows an icon, name and formatted size, and
 * keeps a checked flag on each model for multi-selection. A name filter builds a narrowed list
 * from original_items and swaps it into filtered_items. Every position-based method, selection
 * helper and getView reads filtered_items, so positions refer to what is currently shown. Tapping
 * a row's menu icon plays a push animation and calls onRestoreListClickItem.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.RestoreModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BackupAPKSAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RestoreModel> original_items = new ArrayList<>();
    /**
     * This starts as the same list object as original_items, and the two diverge only after a
     * filter publishes. Even then they share the same RestoreModel instances, so checks made while
     * filtered stay on the originals.
     */
    private List<RestoreModel> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();

    /**
     * One Animation is loaded once and restarted on whichever view is tapped.
     */
    Animation push_animation;

    public BackupAPKSAdapter(Context context, List<RestoreModel> all_items) {
        mContext = context;
        original_items = all_items;
        filtered_items = all_items;
        mLayoutInflater = LayoutInflater.from(mContext);
        push_animation = AnimationUtils.loadAnimation(mContext, R.anim.view_push);
    }

    /**
     * Unlike selectAll, neither this nor resetSelected calls notifyDataSetChanged, so the shown
     * rows are not redrawn.
     */
    public void setSelected(int pos, boolean status) {
        filtered_items.get(pos).setChecked(status);
    }

    public List<RestoreModel> getSelected() {
        List<RestoreModel> selected_items = new ArrayList<>();
        // Only the filtered items are scanned, so checked items hidden by the current filter are
        // left out.
        for (int a = 0; a < getCount(); a++) {
            if (filtered_items.get(a).isChecked())
                selected_items.add(filtered_items.get(a));
        }
        return selected_items;
    }

    public void resetSelected() {
        for (int a = 0; a < getCount(); a++) {
            filtered_items.get(a).setChecked(false);
        }
    }

    public void selectAll() {
        for (int a = 0; a < getCount(); a++) {
            filtered_items.get(a).setChecked(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filtered_items.size();
    }

    @Override
    public RestoreModel getItem(int i) {
        return filtered_items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the filter changes.
        return i;
    }

    public abstract void onRestoreListClickItem(int pos, View view);

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.row_backup_apks, null);
            holder = new ViewHolder();
            holder.img_app_icon = view.findViewById(R.id.row_apks_img_icon);
            holder.txt_name = view.findViewById(R.id.row_apks_txt_name);
            holder.txt_size = view.findViewById(R.id.row_apks_txt_size);
            holder.img_more = view.findViewById(R.id.row_restore_img_menu);

            holder.txt_name.setSelected(true);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        holder.img_app_icon.setImageDrawable(filtered_items.get(position).getIcon());
        holder.txt_name.setText(filtered_items.get(position).getName());
        // The byte count is rendered as a human-readable size, such as kB or MB, localized through
        // mContext.
        holder.txt_size.setText(Formatter.formatFileSize(mContext, filtered_items.get(position).getApp_memory()));

        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The position comes from this getView call. The listener is replaced on each
                // call, so a recycled view reports its new row.
                onRestoreListClickItem(position, v);
            }
        });


        return view;
    }


    static class ViewHolder {
        ImageView img_app_icon;
        ImageView img_more;
        TextView txt_name;
        TextView txt_size;
    }



    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Lowercasing gives a case-insensitive contains match: "cam" keeps "Camera" and
            // "WebCam", and an empty query keeps every item.
            final String filterPattern = query.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Filtering always starts from the full list, so narrowing a query does not compound
            // earlier results.
            final List<RestoreModel> list = original_items;
            int count = list.size();
            final List<RestoreModel> nlist = new ArrayList<RestoreModel>(count);

            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).getName().toLowerCase().contains(filterPattern)) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the main thread after performFiltering finishes on a worker thread.
            // Replacing the reference and then notifying keeps getCount and getView consistent.
            filtered_items = (List<RestoreModel>) results.values;
            notifyDataSetChanged();
        }

    }
}
