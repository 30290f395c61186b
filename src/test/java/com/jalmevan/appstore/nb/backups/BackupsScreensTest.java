/*
 * Drives the backup screens end to end under Robolectric: the home card's storage permission flow,
 * the saved-backups list with its row popup and multi-select action mode, and the take-backup
 * screen that copies installed apps' APKs into the backups folder. Each test writes real APK files
 * into a folder under the public Downloads directory, which the @Before method sets up fresh. The
 * test builds each next screen from the intent the previous one started, and drives it with
 * clicks, dispatched touches and main-looper draining through idle or waitUntil. Helpers locate
 * views by shown text, popups by window and rows by label, so assertions follow what a user sees.
 */
package com.jalmevan.appstore.nb.backups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.activities.AppBackupActivity;
import com.jalmevan.appstore.nb.activities.BackupApksActivity;
import com.jalmevan.appstore.nb.activities.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupsScreensTest {

    /**
     * Both permissions are always requested and answered together, so each result array passed to
     * onRequestPermissionsResult has two entries in this order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set again before every test; backups is Download/<APP_FOLDER_NAME>/<APK_BACKUP_FOLDER_NAME>,
     * the folder the list screen reads from and the take-backup screen writes to.
     */
    File downloads;
    File backups;

    @Before
    public void storage() throws Exception {
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        backups = new File(downloads, AppConstants.APP_FOLDER_NAME + "/" + AppConstants.APK_BACKUP_FOLDER_NAME);
        // external-path "." is the storage root, which holds Download on a device.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // FileProvider keeps a static cache of path roots per authority, so a cache filled in an
        // earlier test would resolve URIs against that test's storage root; clearing it makes
        // getUriForFile build its roots from the directory set just above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The build's own resource apk: a real APK file that the package manager parses. */
    static File realApk(File dest) throws Exception {
        // Robolectric puts test_config.properties on the classpath, and its android_resource_apk
        // entry names the resource APK the build produced for these tests.
        Properties config = new Properties();
        try (InputStream in = BackupsScreensTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // Parent folders are created so a file can be placed straight into the backups folder
        // before any screen has made it; REPLACE_EXISTING lets the same name be written twice.
        dest.getParentFile().mkdirs();
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), dest.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls a condition for up to ten seconds of wall time, idling the main looper before each
     * check so results that background threads post back are delivered; the 20 ms sleep gives
     * those threads time to progress, and the assertion fails the test with "timed out" once the
     * deadline passes.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly and that is shown, so
     * hidden copies of the same label are skipped; returns null when none matches, which callers
     * either assert against or dereference straight away.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the action mode's overflow, where a 320dp screen puts Restore and Delete. */
    static void overflow(Activity activity) {
        // Every view whose content description is appcompat's overflow label is collected; the
        // last match in the decor tree's order is tapped, which the tests take to be the action
        // mode's overflow button.
        ArrayList<View> more = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(more,
                activity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        more.get(more.size() - 1).performClick();
    }

    /**
     * Presses at the middle of a row in list coordinates, for example a 100-pixel-high row whose
     * top is at 0 gives y = 50. Idling for two seconds while the finger is down lets the
     * long-press callback fire before the up event. getChildAt(position) assumes the row is laid
     * out and the list is scrolled to its top.
     */
    static void longPress(ListView list, int position) {
        idle();
        View row = list.getChildAt(position);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps an item of the popup menu that is showing over the activity. */
    static void clickPopupItem(Activity activity, String title) {
        idle();
        // Popup menus are attached as separate windows, so the most recently added window is taken
        // as the popup that is showing; its first ListView holds the menu items.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // A fresh item view is built from the adapter for the click, and the test fails if
                // no item has the given title.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        fail("no popup item " + title);
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Rows are built through the adapter, so a row is found even when it is not laid out. The
     * label is read from whichever of the two row layouts the row uses: the backups-list name or
     * the take-backup app name. The result is -1 when no row matches, which one test asserts after
     * a delete.
     */
    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.row_apks_txt_name) != null
                    ? row.findViewById(R.id.row_apks_txt_name) : row.findViewById(R.id.row_backup_txt_app_name);
            if (name.contentEquals(label.getText())) return i;
        }
        return -1;
    }

    static Intent yes(Activity activity) {
        // The latest dialog must be the confirm dialog layout; the started intent is null when the
        // yes button starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backupCardAsksForStorageThenOpensBackupsOrSettings() {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Storage is denied first so that tapping the card has to request it; Robolectric records
        // that request as a started ACTION_REQUEST_PERMISSIONS activity.
        shadowOf(app).denyPermissions(STORAGE);
        home.findViewById(R.id.start_rel_backup_apps).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        // Denied with "don't ask again": no rationale, so the settings dialog.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog settings = ShadowDialog.getLatestDialog();
        // The header tells apart the settings dialog that follows a denial and the rationale
        // dialog.
        assertEquals("Permission denied", text(settings, R.id.dialog_conform_txt_header));
        settings.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // Granting in the shadow before delivering the granted result keeps later permission
        // checks consistent; the screen is then expected to open the backups list and create the
        // app folder under Downloads.
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(BackupApksActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(downloads, AppConstants.APP_FOLDER_NAME).isDirectory());
    }

    @Test
    public void backupsListShowsOneRowPerNonEmptyReadableApk() throws Exception {
        ActivityController<BackupApksActivity> controller =
                Robolectric.buildActivity(BackupApksActivity.class).setup();
        BackupApksActivity screen = controller.get();
        // On first setup the backups folder is empty, so the no-data text shows and the list
        // header is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backup_apps_txt_no_data).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.backup_apps_lbl_header).getVisibility());

        // Only the first file should be listed: the second is empty, the third has the .apk
        // extension but is not an APK, and the fourth is a real APK without that extension.
        File apk = realApk(new File(backups, "Alpha_1.0.apk"));
        new File(backups, "Empty.apk").createNewFile();
        Files.write(new File(backups, "Broken.apk").toPath(), "not an apk".getBytes());
        realApk(new File(backups, "Alpha.zip"));
        // The files are written after the screen opened, so the test relies on the screen scanning
        // the folder again when it resumes.
        controller.pause().resume();
        idle();

        ListView list = screen.findViewById(R.id.backup_apps_listView);
        assertEquals(1, list.getAdapter().getCount());
        // The row is read from the laid-out child, so it reflects what the getView call produced,
        // including the icon drawable.
        View row = list.getChildAt(0);
        assertEquals("Alpha_1.0.apk", ((TextView) row.findViewById(R.id.row_apks_txt_name)).getText().toString());
        assertEquals(Formatter.formatFileSize(screen, apk.length()),
                ((TextView) row.findViewById(R.id.row_apks_txt_size)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.row_apks_img_icon)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backup_apps_lbl_header).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.backup_apps_txt_no_data).getVisibility());
    }

    @Test
    public void rowPopupRestoresSharesAndDeletes() throws Exception {
        File alpha = realApk(new File(backups, "Alpha_1.0.apk"));
        realApk(new File(backups, "Beta_2.0.apk"));
        BackupApksActivity screen = Robolectric.buildActivity(BackupApksActivity.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.backup_apps_listView);
        View menu = list.getChildAt(rowOf(list, "Alpha_1.0.apk")).findViewById(R.id.row_restore_img_menu);
        // The expected URI uses the authority package name plus ".file_provider"; it resolves
        // because @Before pointed external storage at the Download folder's parent.
        Uri uri = FileProvider.getUriForFile(screen, screen.getPackageName() + ".file_provider", alpha);

        // The popup closes after each item, so the menu button is tapped again before every
        // action.
        menu.performClick();
        clickPopupItem(screen, "Restore");
        assertEquals("Restore APK", text(ShadowDialog.getLatestDialog(), R.id.dialog_conform_txt_header));
        Intent install = yes(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(uri, install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        menu.performClick();
        clickPopupItem(screen, "Share");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the APK's URI travels
        // in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu.performClick();
        clickPopupItem(screen, "Delete");
        assertEquals("Delete APK", text(ShadowDialog.getLatestDialog(), R.id.dialog_conform_txt_header));
        yes(screen);
        assertFalse(alpha.exists());
        // Only Beta_2.0.apk is left, so the list shrinks from two rows to one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(-1, rowOf(list, "Alpha_1.0.apk"));
    }

    static void done(Activity activity) {
        // Ends the action mode through its close button, the way a user taps Done.
        activity.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        idle();
    }

    static void tap(ListView list, int position) {
        // With the action mode active an item click toggles that row's check; the row must be laid
        // out.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void longPressSelectsThenRestoresAndDeletesOnlyTheChecked() throws Exception {
        File[] apks = new File[3];
        // Creates A_1.apk, B_1.apk and C_1.apk; positions are then looked up by name so the test
        // does not depend on the list's sort order.
        for (int i = 0; i < 3; i++) apks[i] = realApk(new File(backups, "ABC".charAt(i) + "_1.apk"));
        BackupApksActivity screen = Robolectric.buildActivity(BackupApksActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.backup_apps_listView);
        View decor = screen.getWindow().getDecorView();
        int a = rowOf(list, "A_1.apk"), b = rowOf(list, "B_1.apk"), c = rowOf(list, "C_1.apk");

        // "Select all" in a second selection checks every row again.
        for (int round = 0; round < 2; round++) {
            longPress(list, a);
            assertNotNull(find(decor, "1 selected"));
            find(decor, screen.getString(android.R.string.selectAll)).performClick();
            assertEquals(3, list.getCheckedItemCount());
            assertNotNull(find(decor, "3 selected"));
            done(screen);
        }
        // A selection that was left is forgotten.
        longPress(list, a);
        tap(list, b);
        done(screen);
        // The app toolbar must be visible again once the action mode ends.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_toolbar).getVisibility());

        longPress(list, b);
        tap(list, c);
        assertNotNull(find(decor, "2 selected"));
        overflow(screen);
        clickPopupItem(screen, "Restore");
        Set<Uri> restored = new HashSet<>();
        // Restoring two files may start several activities, so every started intent is drained:
        // the first comes from the yes tap and the rest from the queue until it returns null. Each
        // must be ACTION_VIEW, and a set is used because the order is not fixed.
        for (Intent next = yes(screen); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            restored.add(next.getData());
        }
        assertEquals(new HashSet<>(Arrays.asList(
                FileProvider.getUriForFile(screen, screen.getPackageName() + ".file_provider", apks[1]),
                FileProvider.getUriForFile(screen, screen.getPackageName() + ".file_provider", apks[2]))),
                restored);

        overflow(screen);
        clickPopupItem(screen, "Delete");
        yes(screen);
        // Comparing the whole folder listing also checks that nothing besides A_1.apk is left,
        // neither the deleted files nor a new file.
        assertEquals(Arrays.asList(apks[0]), Arrays.asList(backups.listFiles()));
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Registers a package in the shadow package manager. The package name keeps only the label's
     * letters in lower case, so "Notes: Pro" becomes test.notespro and "AC/DC" becomes test.acdc;
     * two labels with the same letters would share a package name. The label is shown as given,
     * and sourceDir points at the file a backup copies.
     */
    static PackageInfo install(String label, String version, File source, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = "test." + label.replaceAll("[^A-Za-z]", "").toLowerCase();
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = source.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Opens the take-backup screen the way a user does: from the backups screen's button. */
    static AppBackupActivity openTakeBackup() throws InterruptedException {
        BackupApksActivity list = Robolectric.buildActivity(BackupApksActivity.class).setup().get();
        list.findViewById(R.id.backup_apps_rel_select_app).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        AppBackupActivity screen = Robolectric.buildActivity(AppBackupActivity.class, next).setup().get();
        // The app list is built asynchronously, so the helper waits until the screen has an
        // adapter before returning.
        waitUntil(() -> screen.bAdapter != null);
        return screen;
    }

    static List<String> shownApps(AppBackupActivity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.bAdapter.getCount(); i++) {
            String name = screen.bAdapter.getItem(i).getApp_name();
            // The app under test is itself installed, so its own entry, found by its app_name
            // label, is left out.
            if (!name.equals(screen.getString(R.string.app_name))) names.add(name);
        }
        return names;
    }

    static boolean marked(AppBackupActivity screen, String name) {
        ListView list = screen.findViewById(R.id.listView);
        View row = list.getAdapter().getView(rowOf(list, name), null, list);
        // A row counts as marked when its backup icon carries a color filter.
        return ((ImageView) row.findViewById(R.id.row_backup_img_backup)).getColorFilter() != null;
    }

    /** Taps the row's backup icon, confirms, waits for the completion dialog and taps OK. */
    static String backUp(AppBackupActivity screen, String name) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        idle();
        list.getChildAt(rowOf(list, name)).findViewById(R.id.row_backup_img_backup).performClick();
        assertEquals(screen.getString(R.string.lbl_app_backup_header),
                text(ShadowDialog.getLatestDialog(), R.id.dialog_conform_txt_header));
        yes(screen);
        // The progress dialog is replaced by a completion AlertDialog that has no progress bar, so
        // the helper waits for that; the second-to-last shown dialog must then be the progress
        // dialog, filled to its maximum.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.progressBar) == null);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ProgressBar progress = shown.get(shown.size() - 2).findViewById(R.id.progressBar);
        assertEquals(progress.getMax(), progress.getProgress());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) done.findViewById(android.R.id.message)).getText().toString();
        // Tapping OK reloads the list, so the old adapter is kept to wait until a new one replaces
        // it.
        Object before = screen.bAdapter;
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> screen.bAdapter != before);
        return message;
    }

    @Test
    public void takeBackupListsMarksSearchesAndBacksUp() throws Exception {
        File sources = new File(RuntimeEnvironment.getApplication().getCacheDir(), "installed");
        install("beta", "1.0", realApk(new File(sources, "beta.apk")), false);
        install("Notes: Pro", "2.1", realApk(new File(sources, "notes.apk")), false);
        File alphaSource = realApk(new File(sources, "alpha.apk"));
        install("Alpha", "3.0", alphaSource, false);
        install("System Thing", "1.0", realApk(new File(sources, "system.apk")), true);
        // The mark follows the name a backup is written under: "<name without colons>_<version>.apk".
        realApk(new File(backups, "Notes Pro_2.1.apk"));
        // This file has no "_<version>" part, so it must not mark beta, whose backup would be
        // beta_1.0.apk.
        realApk(new File(backups, "beta.apk"));

        AppBackupActivity screen = openTakeBackup();
        assertEquals(Arrays.asList("Alpha", "beta", "Notes: Pro"), shownApps(screen));
        assertTrue(marked(screen, "Notes: Pro"));
        assertFalse(marked(screen, "beta"));
        assertFalse(marked(screen, "Alpha"));

        Toolbar bar = screen.findViewById(R.id.app_toolbar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // Expanding the search hides the toolbar title; "ALP" must match Alpha regardless of case,
        // leaving one row.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar_title).getVisibility());
        search.setQuery("ALP", false);
        waitUntil(() -> screen.bAdapter.getCount() == 1);
        assertEquals("Alpha", screen.bAdapter.getItem(0).getApp_name());

        String message = backUp(screen, "Alpha");
        assertEquals("App Location: " + backups.getAbsolutePath(), message);
        File copy = new File(backups, "Alpha_3.0.apk");
        // Matching lengths show the whole source APK was copied under "<label>_<version>.apk".
        assertEquals(alphaSource.length(), copy.length());
        // After the backup finishes, the search collapses, all three apps are shown again and
        // Alpha is marked.
        assertTrue(search.isIconified());
        assertEquals(3, shownApps(screen).size());
        assertTrue(marked(screen, "Alpha"));
    }

    @Test
    public void failedCopyIsNamedAndASlashInTheNameIsDropped() throws Exception {
        // Gone's source file was never created, so its copy fails: the completion message appends
        // "Not backed up: Gone" on a new line and no file is written.
        install("Gone", "1.0", new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.apk"), false);
        install("AC/DC", "1.0", realApk(new File(RuntimeEnvironment.getApplication().getCacheDir(), "acdc.apk")), false);
        AppBackupActivity screen = openTakeBackup();
        assertEquals("App Location: " + backups.getAbsolutePath() + "\nNot backed up: Gone", backUp(screen, "Gone"));
        assertFalse(new File(backups, "Gone_1.0.apk").exists());
        assertFalse(marked(screen, "Gone"));

        // The slash would split the path, so AC/DC is saved as ACDC_1.0.apk and still counts as
        // marked by its shown label.
        assertEquals("App Location: " + backups.getAbsolutePath(), backUp(screen, "AC/DC"));
        assertTrue(new File(backups, "ACDC_1.0.apk").exists());
        assertTrue(marked(screen, "AC/DC"));
    }

    @Test
    public void takeBackupLongPressThenCheckAllTogglesEveryRow() throws Exception {
        File sources = new File(RuntimeEnvironment.getApplication().getCacheDir(), "installed");
        install("One", "1", realApk(new File(sources, "one.apk")), false);
        install("Two", "1", realApk(new File(sources, "two.apk")), false);
        AppBackupActivity screen = openTakeBackup();
        ListView list = screen.findViewById(R.id.listView);
        View decor = screen.getWindow().getDecorView();
        int rows = list.getAdapter().getCount();

        longPress(list, 0);
        assertNotNull(find(decor, "1 selected"));
        // In this screen a second "Select all" unchecks every row, taking the count from all rows
        // down to zero.
        find(decor, screen.getString(android.R.string.selectAll)).performClick();
        assertEquals(rows, list.getCheckedItemCount());
        find(decor, screen.getString(android.R.string.selectAll)).performClick();
        assertEquals(0, list.getCheckedItemCount());

        // After "Select all" and Done, the next selection's "Select all" checks every row again.
        longPress(list, 0);
        find(decor, screen.getString(android.R.string.selectAll)).performClick();
        done(screen);
        longPress(list, 0);
        find(decor, screen.getString(android.R.string.selectAll)).performClick();
        assertEquals(rows, list.getCheckedItemCount());
    }
}
