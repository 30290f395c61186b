/*
 * Shows a read-only list. onCreateViewHolder inflates a row and caches its three text views, and
 * onBindViewHolder copies in the category, permission name and usage text of the item at that
 * position. Rows have no click handling, and the item count always follows the current size of the
 * shared list.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.classes.PermissionDetailData;

import java.util.ArrayList;

/**
 * One row per permission: its category, its name and its usage text. The list is held by
 * reference, so the host fills it in place and notifies.
 */
public class PermissionDetailsAdapter extends RecyclerView.Adapter<PermissionDetailsAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Must not be null, because getItemCount reads its size on every layout pass.
     */
    private final ArrayList<PermissionDetailData> array_permissions;

    public PermissionDetailsAdapter(Context mContext, ArrayList<PermissionDetailData> array_permissions) {
        this.mContext = mContext;
        this.array_permissions = array_permissions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_permissions_with_usage, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position is always below getItemCount, so this get stays in range as long as the
        // host notifies the adapter after changing the list.
        final PermissionDetailData permissionData = array_permissions.get(position);
        holder.txt_main_name.setText(permissionData.getCategory());
        holder.txt_name.setText(permissionData.getPermission());
        holder.txt_usage.setText(permissionData.getUsage());
    }

    @Override
    public int getItemCount() {
        return array_permissions.size();
    }

    /**
     * Looks up the views once per holder, so binding only has to set text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_main_name, txt_name, txt_usage;

        ViewHolder(View v) {
            super(v);
            txt_main_name = v.findViewById(R.id.row_permission_txt_main_name);
            txt_name = v.findViewById(R.id.row_permission_txt_name);
            txt_usage = v.findViewById(R.id.row_permission_txt_usage);
        }
    }
}
