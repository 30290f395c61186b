/*
 * Offers a check for a connected network and a two-button exit confirmation, built on a plain
 * Dialog with a custom layout and a transparent style.
 */
package com.jalmevan.appstore.nb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * Network check and the exit dialog of the home screen.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is only connecting counts as offline here.
        return info != null && info.isConnected();
    }

    /**
     * The context builds the dialog, and activity is the screen whose task is closed when the user
     * confirms.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_exit);

        RelativeLayout rel_continue = exit_dialog.findViewById(R.id.dialog_exit_rel_continue);
        RelativeLayout rel_cancel = exit_dialog.findViewById(R.id.dialog_exit_rel_cancel);

        rel_continue.setOnClickListener(view -> {
            exit_dialog.dismiss();
            // finishAffinity closes this activity and every activity below it in the task that
            // shares its affinity, so the app exits as a whole, not just this screen.
            activity.finishAffinity();
        });
        // Cancel only dismisses the dialog and leaves the screen as it was.
        rel_cancel.setOnClickListener(view -> exit_dialog.dismiss());
        exit_dialog.show();
    }
}
