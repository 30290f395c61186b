/*
 * Robolectric tests of the all-apps list, plus helpers that the details tests reuse. install
 * registers a fake package with a real APK file in the shadow package manager. openAllApps goes
 * from the home card to the list and waits for its scan to finish. rows, row and type read and
 * drive the list, and openDetails taps a row to reach the details screen.
 */
package com.jalmevan.appstore.nb.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.activities.AllApplicationsActivity;
import com.jalmevan.appstore.nb.activities.AppDetailsActivity;
import com.jalmevan.appstore.nb.activities.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsListScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Installs an app whose sourceDir is a real 2 KB file. No permissions given means none requested. */
    static PackageInfo install(File dir, String pkg, String label, boolean system, String... perms) throws Exception {
        File apk = new File(dir, pkg + ".apk");
        // 2048 zero bytes, so the details screen shows a size of 2 KB.
        Files.write(apk.toPath(), new byte[2048]);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2.3";
        info.firstInstallTime = 1614945600000L;  // 05 Mar 2021 12:00 UTC
        info.lastUpdateTime = 1625140800000L;    // 01 Jul 2021 12:00 UTC
        // An empty varargs array becomes null, not an empty array.
        info.requestedPermissions = perms.length > 0 ? perms : null;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // ApplicationInfo.loadLabel returns nonLocalizedLabel when it is set, so the name shown is
        // exactly the label argument.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = 33;
        // System apps get FLAG_SYSTEM, and the list tests expect those apps to be left out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Both source paths point at the written file, which the details screen shows as the path
        // and the save test copies.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Opens the all-apps screen from the home card and waits for its scan to finish. */
    static AllApplicationsActivity openAllApps() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.start_rel_app_store_info).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ActivityController<AllApplicationsActivity> c = Robolectric.buildActivity(AllApplicationsActivity.class, next);
        // Only create has run at this point, so the loading view can be seen VISIBLE before the
        // remaining lifecycle steps.
        AllApplicationsActivity all = c.create().get();
        assertEquals(View.VISIBLE, all.findViewById(R.id.all_apps_rel_loading_animation).getVisibility());
        c.start().resume().visible();
        RecyclerView rv = all.findViewById(R.id.all_apps_rv_apps);
        View noData = all.findViewById(R.id.all_apps_txt_no_data);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls until either the adapter is set or the no-data text shows, sleeping and running
        // main-looper work each round, and fails after 10 seconds.
        while (rv.getAdapter() == null && noData.getVisibility() != View.VISIBLE) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra 100 ms lets the RecyclerView lay out its rows before the loading view is
        // checked as GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, all.findViewById(R.id.all_apps_rel_loading_animation).getVisibility());
        return all;
    }

    /**
     * Setting the text triggers the search, and idling 100 ms lets the filtered list lay out
     * before rows reads it.
     */
    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.all_apps_et_search)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The app names of the rows shown. */
    static List<String> rows(Activity a) {
        // Reads only laid-out children, which is every row here because each test installs just a
        // few apps.
        RecyclerView rv = a.findViewById(R.id.all_apps_rv_apps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.app_row_txt_app_name)).getText().toString());
        }
        return names;
    }

    static View row(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.all_apps_rv_apps);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (((TextView) r.findViewById(R.id.app_row_txt_app_name)).getText().toString().equals(name)) return r;
        }
        // The message lists the names that are shown, so a missing row is easy to see in the
        // failure.
        throw new AssertionError("no row " + name + " in " + rows(a));
    }

    /** Opens the details screen of one app by tapping its row in the all-apps list. */
    static AppDetailsActivity openDetails(String name) throws Exception {
        AllApplicationsActivity all = openAllApps();
        row(all, name).performClick();
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AppDetailsActivity.class, next).setup().get();
    }

    /**
     * Package names carry the prefixes a to d, and the search test expects matches in the order
     * Galaxy Notes, then Gallery.
     */
    void installApps() throws Exception {
        install(tmp.getRoot(), "com.test.a.notes", "Galaxy Notes", false);
        install(tmp.getRoot(), "com.test.b.maps", "Maps", false);
        install(tmp.getRoot(), "com.test.c.gallery", "Gallery", false);
        install(tmp.getRoot(), "com.test.d.sysui", "System UI", true);
    }

    @Test
    public void listsNonSystemAppsWithIconNameAndPackage() throws Exception {
        installApps();
        AllApplicationsActivity all = openAllApps();
        List<String> names = rows(all);
        assertTrue(names.containsAll(Arrays.asList("Galaxy Notes", "Maps", "Gallery")));
        // System UI is installed with FLAG_SYSTEM and must not appear in the list.
        assertTrue(!names.contains("System UI"));
        View maps = row(all, "Maps");
        assertEquals("com.test.b.maps", ((TextView) maps.findViewById(R.id.app_row_txt_package)).getText().toString());
        assertNotNull(((android.widget.ImageView) maps.findViewById(R.id.app_row_img_icon)).getDrawable());
        assertEquals(View.GONE, all.findViewById(R.id.all_apps_txt_no_data).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void noDataWhenOnlySystemApps() throws Exception {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        // The test's own package is also installed. Flagging it as a system app leaves no
        // non-system app, so the empty state shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(own).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        install(tmp.getRoot(), "com.test.d.sysui", "System UI", true);
        AllApplicationsActivity all = openAllApps();
        assertEquals(View.VISIBLE, all.findViewById(R.id.all_apps_txt_no_data).getVisibility());
        assertEquals(0, rows(all).size());
    }

    @Test
    public void searchNarrowsWidensAndClears() throws Exception {
        installApps();
        AllApplicationsActivity all = openAllApps();
        int whole = rows(all).size();
        // Matching ignores case, so GAL finds Galaxy Notes and Gallery but not Maps, and the
        // clear-search area shows while text is present.
        type(all, "GAL");
        assertEquals(Arrays.asList("Galaxy Notes", "Gallery"), rows(all));
        assertEquals(View.VISIBLE, all.findViewById(R.id.all_apps_rel_search).getVisibility());
        type(all, "GALL");
        assertEquals(Arrays.asList("Gallery"), rows(all));
        type(all, "GAL");  // deleting a letter widens the list again
        assertEquals(Arrays.asList("Galaxy Notes", "Gallery"), rows(all));
        // Empty text restores the full row count and hides the clear-search area.
        type(all, "");
        assertEquals(whole, rows(all).size());
        assertEquals(View.GONE, all.findViewById(R.id.all_apps_rel_search).getVisibility());

        // A search with no match shows the no-data text. Tapping the search card then clears the
        // text and brings back every row.
        type(all, "zzz");
        assertEquals(0, rows(all).size());
        assertEquals(View.VISIBLE, all.findViewById(R.id.all_apps_txt_no_data).getVisibility());
        all.findViewById(R.id.all_apps_card_search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(whole, rows(all).size());
        assertEquals(View.GONE, all.findViewById(R.id.all_apps_txt_no_data).getVisibility());
        assertEquals("", ((EditText) all.findViewById(R.id.all_apps_et_search)).getText().toString());
    }

    @Test
    public void tapOnSearchedRowOpensThatAppsDetails() throws Exception {
        installApps();
        AllApplicationsActivity all = openAllApps();
        // A lowercase search, then a tap on the filtered row must open details for that app, whose
        // name appears on the details screen.
        type(all, "gall");
        row(all, "Gallery").performClick();
        Intent next = shadowOf(all).getNextStartedActivity();
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, next).setup().get();
        assertEquals("Gallery", ((TextView) details.findViewById(R.id.app_info_txt_app_name)).getText().toString());
    }

    @Test
    public void toolbarAndSystemBackLeave() throws Exception {
        AllApplicationsActivity all = openAllApps();
        // The toolbar back icon and system back each finish the list screen.
        all.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(all.isFinishing());
        AllApplicationsActivity again = openAllApps();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
