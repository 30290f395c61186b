/*
 * Feeds a ListView with BackupModel rows and narrows them by name through a Filter. The Filter
 * builds a new list on a background thread and swaps it in on the UI thread. Selection flags live
 * in the models themselves, so they survive filtering and are shared with the caller's list. Rows
 * reuse inflated views through a ViewHolder kept in the view's tag.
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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.BackupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over installed apps (BackupModel) with name filtering. An app that already has
 * a backup shows its backup icon in green. The host implements onBackupListClickItem for the
 * backup icon.
 */
public abstract class BackupListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * original_items is the full list that filtering reads from. filtered_items is what is shown,
     * and every position refers to it.
     */
    private List<BackupModel> original_items = new ArrayList<>();
    /**
     * Both fields start as the very list the caller passed. Filtering later replaces
     * filtered_items with a new list, while original_items stays the caller's list.
     */
    private List<BackupModel> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();

    /**
     * Loaded once and reused for every tap on a backup icon.
     */
    Animation push_animation;

    public BackupListAdapter(Context context, List<BackupModel> all_items) {
        mContext = context;
        original_items = all_items;
        filtered_items = all_items;
        mLayoutInflater = LayoutInflater.from(mContext);
        push_animation = AnimationUtils.loadAnimation(mContext, R.anim.view_push);
    }

    /**
     * pos indexes the filtered list as currently shown.
     */
    public void setSelected(int pos, boolean status) {
        filtered_items.get(pos).setChecked(status);
    }

    /**
     * Clears only the rows now shown; items hidden by the filter keep their flags. Unlike
     * selectAll, this does not call notifyDataSetChanged, so the caller refreshes the list.
     */
    public void resetSelected() {
        for (int a = 0; a < getCount(); a++) {
            filtered_items.get(a).setChecked(false);
        }
    }

    /**
     * Only the filtered rows are affected. For example, with 10 apps and a filter showing 3,
     * exactly those 3 become checked, and then the list is redrawn.
     */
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
    public BackupModel getItem(int i) {
        return filtered_items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the filter changes.
        return i;
    }

    public abstract void onBackupListClickItem(int position, View itemView);

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A null view means there is no recycled row: inflate the layout once and cache its child
        // views in the tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.row_take_backup_apps, parent, false);
            holder = new ViewHolder();
            holder.img_app_icon = view.findViewById(R.id.row_backup_img_icon);
            holder.txt_app_name = view.findViewById(R.id.row_backup_txt_app_name);
            holder.txt_app_version = view.findViewById(R.id.row_backup_txt_app_version);
            holder.txt_app_size = view.findViewById(R.id.row_backup_txt_app_size);
            holder.img_backup = view.findViewById(R.id.row_backup_img_backup);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BackupModel model = filtered_items.get(position);
        holder.img_app_icon.setImageDrawable(model.getApp_icon());
        holder.txt_app_name.setText(model.getApp_name());
        holder.txt_app_version.setText(model.getVersion_name());
        // The size is the length of the model's file in bytes, formatted for display. A missing
        // file has length 0 and shows as a zero size.
        holder.txt_app_size.setText(Formatter.formatFileSize(mContext, model.getFile().length()));

        // A recycled row may still carry the green tint of an earlier item, so the else branch
        // clears the tint explicitly.
        if (model.isExist()) {
            holder.img_backup.setColorFilter(ContextCompat.getColor(mContext, R.color.material_green));
        } else {
            holder.img_backup.clearColorFilter();
        }

        // A new listener is set on every bind, so the captured position matches this row and not
        // the row the view showed last.
        holder.img_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // position indexes filtered_items, so the host must look the item up with getItem,
                // not in its own full list.
                onBackupListClickItem(position, v);
            }
        });

        return view;
    }

    static class ViewHolder {
        ImageView img_app_icon;
        ImageView img_backup;
        TextView txt_app_name;
        TextView txt_app_version;
        TextView txt_app_size;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Case-insensitive substring match on the app name. An empty query matches every app.
            final String filterPattern = query.toString().toLowerCase();

            FilterResults results = new FilterResults();
            // Sized to the full list, which is the largest a result can be.
            final List<BackupModel> nlist = new ArrayList<>(original_items.size());
            // Always scans the full original list, so widening the query brings back rows that an
            // earlier query hid.
            for (BackupModel model : original_items) {
                if (model.getApp_name().toLowerCase().contains(filterPattern)) {
                    nlist.add(model);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Replacing the reference, rather than changing the list,
            // leaves original_items intact.
            filtered_items = (List<BackupModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
