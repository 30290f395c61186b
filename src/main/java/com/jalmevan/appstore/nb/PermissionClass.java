/*
 * The expected order of calls: construct with the current activity, then call HasPermission, and
 * if it returns false call RequestPermissions. After a denial, checkRequestPermissionRationale
 * tells whether asking again will show the system prompt, or whether openSettingDialog should send
 * the user to the settings page. Every method reads the one static activity, so none of them works
 * before the first construction.
 */
package com.jalmevan.appstore.nb;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission gate for the backup folder under public Downloads, which backups are written
 * to and read from. The constructor keeps the activity, and the static methods act on the most
 * recently constructed one; the request result arrives in that activity's
 * onRequestPermissionsResult.
 */
public class PermissionClass {

    /**
     * The host's onRequestPermissionsResult must match this code to recognise the answer.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 101;
    /**
     * Both permissions are checked and requested together, so HasPermission fails if either one is
     * missing.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static, so it outlives the screen that set it until a later construction replaces it.
     */
    private static Activity mActivity;

    public PermissionClass(Activity activity) {
        mActivity = activity;
    }

    /**
     * True only when every storage permission is granted.
     */
    public static boolean HasPermission() {
        // Stops at the first permission not granted. For example, read granted but write denied
        // returns false.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void RequestPermissions() {
        // Returns at once; the system prompt is shown asynchronously.
        ActivityCompat.requestPermissions(mActivity, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * False once the user has denied with "don't ask again" (or a request would not prompt), so
     * the caller can send the user to the settings page instead.
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : STORAGE_PERMISSIONS) {
            // True as soon as either permission still warrants a rationale, so a permanent denial
            // of one permission alone does not make the result false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        // Also false before any request has been made, so read this only after a denial.
        return false;
    }

    /**
     * Explains the denial and, on Settings, opens this app's page in the system settings.
     */
    public static void openSettingDialog() {
        Dialog setting_dialog = new Dialog(mActivity, R.style.TransparentBackground);
        setting_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the rate dialog layout; the header, message and button texts are rewritten below.
        setting_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = setting_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = setting_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = setting_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = setting_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText(mActivity.getResources().getString(R.string.lbl_permission_denied));
        txt_message.setText(mActivity.getResources().getString(R.string.lbl_permission_denied_message));
        btn_yes.setText(mActivity.getResources().getString(R.string.lbl_setting));
        btn_no.setText(mActivity.getResources().getString(R.string.lbl_cancel));

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package-scheme URI opens this app's details page, where the user can grant
                // storage access by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null));
                mActivity.startActivity(intent);
                // The dialog is dismissed after the settings page starts, so it is not showing
                // when the user comes back.
                setting_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting_dialog.dismiss();
            }
        });
        setting_dialog.show();
    }
}
