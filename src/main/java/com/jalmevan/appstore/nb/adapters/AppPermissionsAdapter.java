/*
 * Lists the given permission strings as plain text rows in array order, with no click handling.
 */
package com.jalmevan.appstore.nb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;

public class AppPermissionsAdapter extends RecyclerView.Adapter<AppPermissionsAdapter.ViewHolder> {

    Context mContext;
    /**
     * Each string is shown exactly as given, and the array's length sets the row count, so the
     * array must be non-null before the list is measured.
     */
    String[] required_permissions;

    public AppPermissionsAdapter(Context c, String[] required_permissions) {
        mContext = c;
        this.required_permissions = required_permissions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_permissions, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String permission = required_permissions[position];
        holder.txt_permission.setText(permission);
    }

    @Override
    public int getItemCount() {
        return required_permissions.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_permission;

        ViewHolder(View v) {
            super(v);
            // This is the only view looked up, so the row_permissions layout must contain this id
            // or setText fails on a null TextView.
            txt_permission = v.findViewById(R.id.row_permission_txt_name);
        }

    }
}
