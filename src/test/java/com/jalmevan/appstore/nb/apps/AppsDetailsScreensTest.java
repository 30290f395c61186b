/*
 * Robolectric tests of the app details screen, reached the way a user reaches it: through the
 * all-apps list, using helpers shared with AppsListScreensTest. Before each test, two fake
 * packages are installed into a fresh temporary folder. One has a label with a colon and two
 * permissions; the other has neither permissions nor a launcher activity. The tests cover the
 * shown fields, tab switching, the permissions dialog, the confirm dialogs for the store, launch
 * and save, the copy and share rows, and leaving the screen.
 */
package com.jalmevan.appstore.nb.apps;

import static com.jalmevan.appstore.nb.apps.AppsListScreensTest.install;
import static com.jalmevan.appstore.nb.apps.AppsListScreensTest.openDetails;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.activities.AppDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppsDetailsScreensTest {

    /**
     * Most tests open this package's details. LINK is the store page address that the
     * check-update, search, copy and share rows are expected to use.
     */
    static final String PKG = "com.test.gallery";
    static final String LINK = "https://play.google.com/store/apps/details?id=" + PKG;

    /**
     * A new folder per test, so each test's APK files start from the 2 KB contents that install
     * writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void installGallery() throws Exception {
        // The colon in the label lets the save test check how the file name is built.
        install(tmp.getRoot(), PKG, "Gallery: Pro", false,
                "android.permission.CAMERA", "android.permission.INTERNET");
        install(tmp.getRoot(), "com.test.plain", "Plain", false);  // no permissions, no launcher
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps a row of the actions tab and returns the confirm dialog it opens. */
    static Dialog confirm(AppDetailsActivity a, int row) {
        // Selects the actions tab first, as a user would, and then taps the row. ShadowDialog
        // returns the most recently created dialog, which must be showing.
        a.findViewById(R.id.app_info_rel_cat_app_activities).performClick();
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void showsTheAppsDetailsAndSwitchesTabs() throws Exception {
        AppDetailsActivity a = openDetails("Gallery: Pro");
        assertEquals("App Details", text(a, R.id.toolbar_title));
        assertEquals("Gallery: Pro", text(a, R.id.app_info_txt_app_name));
        assertNotNull(((ImageView) a.findViewById(R.id.app_info_img_app_icon)).getDrawable());
        // Version, package, target SDK, path and size all come from the PackageInfo built by
        // install. For example, 2048 bytes shows as 2 KB, and the path is the sourceDir file.
        assertEquals("1.2.3", text(a, R.id.app_info_txt_app_version));
        assertEquals(PKG, text(a, R.id.app_info_txt_app_package));
        assertEquals("33", text(a, R.id.app_info_txt_sdk_version));
        assertEquals(new File(tmp.getRoot(), PKG + ".apk").getPath(), text(a, R.id.app_info_txt_app_path));
        assertEquals("2 KB", text(a, R.id.app_info_txt_app_size));
        // Both dates come from the install and update times set by install, formatted as two-digit
        // day, short month name and four-digit year.
        assertEquals("05 Mar 2021", text(a, R.id.app_info_txt_installed_date));
        assertEquals("01 Jul 2021", text(a, R.id.app_info_txt_update_date));
        // The banner area must stay GONE; AdNetworkClass hides it whenever ads are not allowed or
        // no ad has loaded.
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());

        // Tab selection is checked through text colour: the selected tab uses
        // category_selected_text_color and the other uses category_normal_text_color.
        int selected = a.getResources().getColor(R.color.category_selected_text_color);
        int normal = a.getResources().getColor(R.color.category_normal_text_color);
        TextView details = a.findViewById(R.id.app_info_txt_cat_app_details);
        TextView actions = a.findViewById(R.id.app_info_txt_cat_app_activities);
        assertEquals(selected, details.getCurrentTextColor());
        // Switching tabs swaps which scroll view is VISIBLE and which is GONE, and swaps the two
        // colours; switching back restores the first state.
        a.findViewById(R.id.app_info_rel_cat_app_activities).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.app_info_scroll_app_details).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_info_scroll_app_activities).getVisibility());
        assertEquals(selected, actions.getCurrentTextColor());
        assertEquals(normal, details.getCurrentTextColor());
        a.findViewById(R.id.app_info_rel_cat_app_details).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_info_scroll_app_details).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.app_info_scroll_app_activities).getVisibility());
        assertEquals(selected, details.getCurrentTextColor());
    }

    @Test
    public void permissionsDialogListsRequestedPermissionsAndCloses() throws Exception {
        AppDetailsActivity a = openDetails("Gallery: Pro");
        a.findViewById(R.id.app_info_rel_app_permissions).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("App Permissions", text(d, R.id.dialog_permissions_txt_header));
        RecyclerView rv = d.findViewById(R.id.dialog_permissions_rv_data);
        // One row per requested permission, in the order given to install, so CAMERA comes first.
        assertEquals(2, rv.getChildCount());
        assertEquals("android.permission.CAMERA",
                ((TextView) rv.getChildAt(0).findViewById(R.id.row_permission_txt_name)).getText().toString());
        d.findViewById(R.id.dialog_permissions_img_cancel).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void appWithoutPermissionsHasNoPermissionsRow() throws Exception {
        AppDetailsActivity a = openDetails("Plain");
        // install sets requestedPermissions to null when given none, and the screen then hides the
        // permissions row.
        assertEquals(View.GONE, a.findViewById(R.id.app_info_rel_app_permissions).getVisibility());
    }

    @Test
    public void checkUpdateAndSearchInStoreOpenTheStorePage() throws Exception {
        AppDetailsActivity a = openDetails("Gallery: Pro");
        // Check update and search in store both ask first and then open LINK with ACTION_VIEW;
        // pressing no closes the dialog and starts nothing.
        Dialog d = confirm(a, R.id.app_info_rel_check_update);
        assertEquals("Check Update", text(d, R.id.dialog_conform_txt_header));
        d.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(LINK, store.getDataString());

        d = confirm(a, R.id.app_info_rel_search_play_store);
        d.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(d.isShowing());
        // getNextStartedActivity also consumes the intent it returns, so null here shows that the
        // no button started nothing after the earlier yes.
        assertNull(shadowOf(a).getNextStartedActivity());
        confirm(a, R.id.app_info_rel_search_play_store).findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals(LINK, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchAppStartsItsLauncherActivity() throws Exception {
        // Registers a MAIN/LAUNCHER activity for PKG in the shadow package manager, so the app's
        // launch intent resolves to this component.
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppDetailsActivity a = openDetails("Gallery: Pro");
        Dialog d = confirm(a, R.id.app_info_rel_launch_app);
        assertEquals("Launch App", text(d, R.id.dialog_conform_txt_header));
        d.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(d.isShowing());
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void launchOfAppWithoutLauncherStartsNothing() throws Exception {
        // Plain has no launcher activity, so yes on Launch App must start nothing and must not
        // finish the details screen.
        AppDetailsActivity a = openDetails("Plain");
        confirm(a, R.id.app_info_rel_launch_app).findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void copyAndShareLink() throws Exception {
        AppDetailsActivity a = openDetails("Gallery: Pro");
        // The copy row must put LINK on the clipboard as the first item and show a toast. Share
        // must start a chooser that wraps an ACTION_SEND whose text contains LINK.
        a.findViewById(R.id.app_info_rel_cat_app_activities).performClick();
        a.findViewById(R.id.app_info_rel_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied successfully!", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.app_info_rel_share_link).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
    }

    @Test
    public void saveApkCopiesItToDownloadsOrSaysItFailed() throws Exception {
        // Overwrites the 2 KB placeholder with known bytes so that the saved copy can be compared
        // byte for byte.
        File src = new File(tmp.getRoot(), PKG + ".apk");
        Files.write(src.toPath(), "apk bytes".getBytes());
        AppDetailsActivity a = openDetails("Gallery: Pro");
        confirm(a, R.id.app_info_rel_save_to_sd).findViewById(R.id.dialog_conform_btn_yes).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.progressBar));
        // Colons are taken out of the label for the file name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                AppConstants.APP_FOLDER_NAME + "/" + AppConstants.APK_BACKUP_FOLDER_NAME + "/Gallery Pro.apk");
        // The save finishes asynchronously, so the test polls: it sleeps, runs pending main-looper
        // work and stops once a toast appears, failing after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("App APK successfully saved in SD Card!", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // The copy lands under the app's backup folder in public Downloads, named after the label
        // with the colon removed, and must hold exactly the source bytes.
        assertArrayEquals("apk bytes".getBytes(), Files.readAllBytes(saved.toPath()));

        // An APK that can't be read is reported, not announced as saved.
        assertTrue(new File(tmp.getRoot(), "com.test.plain.apk").delete());
        AppDetailsActivity b = openDetails("Plain");
        confirm(b, R.id.app_info_rel_save_to_sd).findViewById(R.id.dialog_conform_btn_yes).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        // Waits until the progress dialog has closed and a second toast has shown (the first was
        // the success toast above); the same deadline still applies.
        while (failing.isShowing() || ShadowToast.shownToastCount() < 2) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("App APK could not be saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarAndSystemBackLeave() throws Exception {
        AppDetailsActivity a = openDetails("Plain");
        // Both the toolbar back icon and system back must finish the details screen.
        a.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(a.isFinishing());
        AppDetailsActivity b = openDetails("Plain");
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
