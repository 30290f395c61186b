/*
 * Tests the app tools hub and its three scanners (permission monitor, privacy scanner, boot-start
 * apps) with their detail screens. install adds fake packages to the shadow package manager with a
 * label, flags, requested permissions, a shared icon and optional boot receivers. hideSelf marks
 * the app under test as a system app so that scans leaving out system apps list only test
 * packages. After building a screen the tests wait for its loading view to hide, lay out its
 * RecyclerView, and compare the rows flattened to text by rows and texts. Taps are followed
 * through the started intents, which open builds into the next activity.
 */
package com.jalmevan.appstore.nb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.activities.AppToolsActivity;
import com.jalmevan.appstore.nb.activities.AutoStartAppsActivity;
import com.jalmevan.appstore.nb.activities.PermissionDetailsActivity;
import com.jalmevan.appstore.nb.activities.PermissionMonitorActivity;
import com.jalmevan.appstore.nb.activities.PrivacyScannerActivity;
import com.jalmevan.appstore.nb.activities.RiskyPermissionDetailsActivity;
import com.jalmevan.appstore.nb.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ToolsScreensTest {

    /**
     * One shared instance, so the details test can compare the displayed icon against it by
     * equality.
     */
    private static final ColorDrawable ICON = new ColorDrawable(Color.BLUE);
    /**
     * A permission outside the android namespace, expected to be shown as "Voice Mail".
     */
    private static final String VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";

    private static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs a test app with a label, flags, requested permissions and boot receivers. */
    private static void install(String pkg, String label, int flags, String[] perms, String... bootReceivers) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Flags go straight into applicationInfo, so passing FLAG_SYSTEM makes the package a
        // system app.
        info.applicationInfo.flags = flags;
        // null means the package requests no permissions at all.
        info.requestedPermissions = perms;
        pm().installPackage(info);
        pm().setApplicationIcon(pkg, ICON);
        for (String receiver : bootReceivers) {
            ActivityInfo receiverInfo = new ActivityInfo();
            receiverInfo.packageName = pkg;
            // The receiver name is package plus suffix, so "com.test.zeta" with ".Boot" gives
            // "com.test.zeta.Boot"; suffixes must differ within a package or the second call
            // updates the first receiver.
            receiverInfo.name = pkg + receiver;
            receiverInfo.applicationInfo = info.applicationInfo;
            pm().addOrUpdateReceiver(receiverInfo);
            // Each receiver gets a BOOT_COMPLETED filter, so a lookup of boot receivers finds it.
            pm().addIntentFilterForReceiver(new ComponentName(pkg, pkg + receiver),
                    new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
    }

    /** Marks this app itself as a system app, so the scans see only the test apps. */
    private static void hideSelf() {
        // Changes the stored info of the running app in place. The monitor, scanner and
        // empty-result tests call this first; the boot test does not.
        pm().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    /** Waits until the screen's background scan is done (its loading view hidden again). */
    private static void waitLoaded(Activity activity, int loadingId) throws InterruptedException {
        // Ten-second deadline.
        long deadline = System.currentTimeMillis() + 10000;
        View loading = activity.findViewById(loadingId);
        // The do-while idles the main looper at least once, even if the loading view is already
        // hidden. On timeout the method returns without failing and leaves the error to the
        // assertions that follow.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline);
    }

    /** Lays the list out and returns the texts of its rows, one line per row. */
    private static String rows(RecyclerView rv) {
        // An exact 480 by 1600 size lets the RecyclerView lay out; without a layout it has no
        // child rows to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        StringBuilder out = new StringBuilder();
        // Only laid-out children are visited, so rows beyond the 1600 px height would be missing
        // from the text.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.append(texts(rv.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    private static String texts(View view) {
        // Each TextView's text is followed by "|", so an empty text still shows up as a bare
        // separator.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        // Depth-first in child order; views that are neither a TextView nor a ViewGroup, such as
        // the icon ImageView, add nothing.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static <T extends Activity> T open(Intent next, Class<T> expected) {
        // Checks the target class before building, then builds with the same intent so the next
        // screen gets its extras.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCardOpensHubWhoseRowsOpenTheToolsAndBackLeaves() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.start_rel_permission_monitor).performClick();
        AppToolsActivity hub = open(shadowOf(home).getNextStartedActivity(), AppToolsActivity.class);
        assertEquals("App Tools", text(hub, R.id.toolbar_title));

        hub.findViewById(R.id.tools_rel_apps_with_permission).performClick();
        assertEquals(PermissionMonitorActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.tools_rel_privacy_scanner).performClick();
        assertEquals(PrivacyScannerActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.tools_rel_app_startup_manager).performClick();
        assertEquals(AutoStartAppsActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // No interstitial is ever filled: the manager reports a failure and the screen still leaves.
        hub.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void permissionMonitorListsAppsWithPermissionsAndOpensTheirDetails() throws Exception {
        hideSelf();
        install("com.test.notes", "Notes", 0,
                new String[]{"android.permission.CAMERA", VOICEMAIL, "com.test.notes.OWN"});
        install("com.test.plain", "Plain", 0, null);
        install("com.test.system", "System", ApplicationInfo.FLAG_SYSTEM,
                new String[]{"android.permission.CAMERA"});

        PermissionMonitorActivity monitor = Robolectric.buildActivity(PermissionMonitorActivity.class).setup().get();
        waitLoaded(monitor, R.id.permission_monitor_rel_loading);
        RecyclerView rv = monitor.findViewById(R.id.permission_monitor_rv_apps);
        // One row, "3" then the label: Notes requests three permissions, Plain requests none and
        // System carries FLAG_SYSTEM, so both are left out.
        assertEquals("3|Notes|\n", rows(rv));
        assertEquals(View.GONE, monitor.findViewById(R.id.permission_monitor_txt_no_data).getVisibility());

        rv.getChildAt(0).performClick();
        Intent next = shadowOf(monitor).getNextStartedActivity();
        // The tapped row passes its package under the extra key "packageName".
        assertEquals("com.test.notes", next.getStringExtra("packageName"));
        PermissionDetailsActivity details = open(next, PermissionDetailsActivity.class);
        assertEquals("Notes", text(details, R.id.permission_details_txt_app_name));
        assertEquals(ICON, ((ImageView) details.findViewById(R.id.permission_details_img_app_icon)).getDrawable());
        assertEquals("com.test.notes", text(details, R.id.permission_details_txt_package_name));
        // Rows follow the requested order; the app's own permission falls back to "Other
        // Permission" with "No usage info available!".
        assertEquals("Camera|android.permission.CAMERA|Take photos and record videos|\n"
                        + "Voice Mail|" + VOICEMAIL + "|Add voicemails to system|\n"
                        + "Other Permission|com.test.notes.OWN|No usage info available!|\n",
                rows(details.findViewById(R.id.permission_details_rv_permissions)));

        details.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(details.isFinishing());
        monitor.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void privacyScannerListsRiskyAppsAndDetailsShowTheirDangerousPermissions() throws Exception {
        hideSelf();
        // READ_PHONE_STATE is dangerous but not in the scanner's risky map; INTERNET is neither.
        install("com.test.phone", "Phone only", 0, new String[]{"android.permission.READ_PHONE_STATE"});
        install("com.test.chat", "Chat", 0, new String[]{"android.permission.INTERNET",
                "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"});

        PrivacyScannerActivity scanner = Robolectric.buildActivity(PrivacyScannerActivity.class).setup().get();
        waitLoaded(scanner, R.id.privacy_scanner_rel_loading);
        RecyclerView rv = scanner.findViewById(R.id.privacy_scanner_rv_apps);
        // Only Chat is listed, because it requests SEND_SMS, while Phone only requests
        // READ_PHONE_STATE alone.
        assertEquals("Chat|com.test.chat|\n", rows(rv));

        rv.getChildAt(0).performClick();
        RiskyPermissionDetailsActivity details = open(shadowOf(scanner).getNextStartedActivity(),
                RiskyPermissionDetailsActivity.class);
        assertEquals("Special Permissions", text(details, R.id.permission_details_txt_header));
        assertEquals("Chat", text(details, R.id.permission_details_txt_app_name));
        // Chat's details list SEND_SMS and READ_PHONE_STATE but not INTERNET.
        assertEquals("SMS|android.permission.SEND_SMS|Send SMS messages|\n"
                        + "Read Phone State|android.permission.READ_PHONE_STATE|Access phone state|\n",
                rows(details.findViewById(R.id.permission_details_rv_permissions)));

        details.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(details.isFinishing());
        scanner.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void bootStartAppsSortedByNameAndTapOpensAppSettingsAfterConfirm() throws Exception {
        String[] boot = {"android.permission.RECEIVE_BOOT_COMPLETED"};
        // Zeta has two boot receivers but must still appear as a single row.
        install("com.test.zeta", "Zeta", 0, boot, ".Boot", ".Boot2");
        install("com.test.alpha", "alpha", 0, boot, ".Boot");
        // Excluded cases: a boot receiver without the permission, a system app, and the permission
        // without any receiver.
        install("com.test.noperm", "No permission", 0, null, ".Boot");
        install("com.test.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, boot, ".Boot");
        install("com.test.noreceiver", "No receiver", 0, boot);

        AutoStartAppsActivity screen = Robolectric.buildActivity(AutoStartAppsActivity.class).setup().get();
        waitLoaded(screen, R.id.autostart_apps_rel_loading);
        RecyclerView rv = screen.findViewById(R.id.autostart_apps_rv_apps);
        // "alpha" comes before "Zeta" although 'a' is 97 and 'Z' is 90 in plain ordinal order, so
        // the sort by name is expected to ignore case.
        assertEquals("alpha|com.test.alpha|Starts on boot|\nZeta|com.test.zeta|Starts on boot|\n", rows(rv));

        rv.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("App Details", ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText());
        // No closes the dialog and starts nothing.
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Taps the first row again to get a fresh dialog.
        rv.getChildAt(0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Yes opens the system app-details page for the first row's package, alpha.
        assertEquals("package:com.test.alpha", settings.getDataString());
        assertFalse(dialog.isShowing());

        screen.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyResultsShowNoData() throws Exception {
        // After hiding this app, Plain with no permissions is the only scanned package.
        hideSelf();
        install("com.test.plain", "Plain", 0, null);

        PermissionMonitorActivity monitor = Robolectric.buildActivity(PermissionMonitorActivity.class).setup().get();
        waitLoaded(monitor, R.id.permission_monitor_rel_loading);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.permission_monitor_txt_no_data).getVisibility());

        PrivacyScannerActivity scanner = Robolectric.buildActivity(PrivacyScannerActivity.class).setup().get();
        waitLoaded(scanner, R.id.privacy_scanner_rel_loading);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.privacy_scanner_txt_no_data).getVisibility());

        // No hideSelf call is needed here, because the running app is expected to have no boot
        // receiver listed.
        AutoStartAppsActivity boot = Robolectric.buildActivity(AutoStartAppsActivity.class).setup().get();
        waitLoaded(boot, R.id.autostart_apps_rel_loading);
        assertEquals(View.VISIBLE, boot.findViewById(R.id.autostart_apps_txt_no_data).getVisibility());

        // Details of an app with no permissions, and of a package that is not installed.
        for (String pkg : new String[]{"com.test.plain", "com.test.gone"}) {
            // "com.test.gone" is never installed, so the second pass covers a missing package.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskyPermissionDetailsActivity.class)
                    .putExtra("packageName", pkg);
            Activity details = Robolectric.buildActivity(RiskyPermissionDetailsActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, details.findViewById(R.id.permission_details_txt_no_data).getVisibility());
            // The same intent is retargeted with setClass, so the packageName extra carries over
            // to the second screen.
            details = Robolectric.buildActivity(PermissionDetailsActivity.class,
                    intent.setClass(RuntimeEnvironment.getApplication(), PermissionDetailsActivity.class)).setup().get();
            assertEquals(View.VISIBLE, details.findViewById(R.id.permission_details_txt_no_data).getVisibility());
        }
    }
}
