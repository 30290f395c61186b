// Stand-in for the IOSdialog alert-dialog library (the real one cannot be had here): showDialog
// shows a plain AlertDialog with a message and an OK button that closes it.
package apkfuck.alertdialog;

import android.app.Activity;
import android.app.AlertDialog;

public final class IOSdialog {

    private IOSdialog() {
    }

    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Welcome")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
