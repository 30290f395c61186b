// Stand-in for the MyExitView exit-screen library (the real one cannot be had here): the exit
// screen is a plain dialog asking whether to leave. Yes closes the app (finishAffinity on the
// activity given to init), No just closes the dialog. It shows no ad.
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;

public final class MyExitView {

    private static Activity activity;

    private MyExitView() {
    }

    public static void init(Activity exitActivity) {
        activity = exitActivity;
    }

    /**
     * Ignores all three arguments, so neither the purchase flag nor the ad unit changes the
     * dialog.
     */
    public static void OpenExitScreen(boolean isAdPurchased, boolean isGooglePlayUser, String adUnitId) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finishAffinity())
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
