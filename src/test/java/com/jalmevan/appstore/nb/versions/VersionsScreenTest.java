/*
 * Runs the Android-versions and API-versions screen end to end under Robolectric. installApps
 * registers fake packages in the shadow package manager before each test. openFromHome then taps
 * the home card and builds the screen from the intent that tap started. waitFor and choose sleep
 * in real time and advance the paused main looper in turns, so that results the worker threads
 * post get delivered and fill the RecyclerViews. spinnerRow and rows turn dropdown entries and
 * laid-out rows into plain strings, so a test compares whole lines. Every helper reads the act
 * field, which only openFromHome sets, so each test must call it first.
 */
package com.jalmevan.appstore.nb.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.activities.AndroidAPIVersionsActivity;
import com.jalmevan.appstore.nb.activities.AppDetailsActivity;
import com.jalmevan.appstore.nb.activities.AppHelper;
import com.jalmevan.appstore.nb.activities.StartActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * The Android and API versions screen, opened from the home card, on test apps with chosen target
 * SDKs. Besides them the app itself is installed (non-system, target 34).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionsScreenTest {

    /**
     * Gives each test a fresh folder whose empty files serve as the fake packages' source paths;
     * the folder is deleted after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until openFromHome runs.
     */
    AndroidAPIVersionsActivity act;

    @Before
    public void installApps() throws Exception {
        // With the app itself at 34, the Android tab counts 34, 33, 33 and 30 (4 apps), and the
        // API tab also counts Upd's 29 (5 apps); Sys appears in neither.
        install("com.test.alpha", "Alpha", 33, 0);
        install("com.test.beta", "Beta", 33, 0);
        install("com.test.gamma", "Gamma", 30, 0);
        install("com.test.sys", "Sys", 33, ApplicationInfo.FLAG_SYSTEM);
        install("com.test.upd", "Upd", 29, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
    }

    /**
     * TemporaryFolder.newFile throws if the file already exists, so installing the same package
     * name twice in one test fails.
     */
    void install(String pkg, String label, int target, int flags) throws Exception {
        File apk = tmp.newFile(pkg + ".apk");
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        // The rows show these as "V1.0 (10)".
        pi.setLongVersionCode(10);
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.targetSdkVersion = target;
        pi.applicationInfo.minSdkVersion = 21;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Taps the home card, starts the screen it asks for and waits until both tabs are filled. */
    void openFromHome() throws Exception {
        // setup() runs create, start, resume and visible, so the home card's views exist before
        // the click.
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.start_rel_android_api_apps).performClick();
        // The screen is built from this same intent so that any extras the card put in reach it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AndroidAPIVersionsActivity.class.getName(), next.getComponent().getClassName());
        // Only create() runs here, so the progress view can be seen visible before loading
        // finishes.
        ActivityController<AndroidAPIVersionsActivity> c =
                Robolectric.buildActivity(AndroidAPIVersionsActivity.class, next).create();
        act = c.get();
        View progress = act.findViewById(R.id.progress_lottie);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A touch while the lists load: the selections that filling the spinners fires still count
        // as no touch, so each list is loaded once.
        act.onUserInteraction();
        // The rest of the lifecycle runs only after the touch, then the test waits for both first
        // levels to load.
        c.start().resume().visible();
        waitFor(R.id.android_apps_rv_data, R.id.api_apps_rv_data);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Polls the worker threads' results into the main looper until both lists hold their apps. */
    void waitFor(int... lists) throws Exception {
        // One 10-second deadline is shared by all the lists, not one per list.
        long end = System.currentTimeMillis() + 10000;
        for (int id : lists) {
            RecyclerView rv = act.findViewById(id);
            // A null adapter and an empty one both count as not loaded, so openFromHome needs
            // every first level to hold an app; the app itself at 34 provides one.
            while (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
                assertTrue("no rows in time", System.currentTimeMillis() < end);
                // The sleep gives the worker threads real time to finish, and idleFor then runs
                // whatever they posted to the paused main looper.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }

    /** Picks a spinner entry as a touch would (onUserInteraction first), then waits for its apps. */
    void choose(int spinnerId, int listId, int noDataId, int position) throws Exception {
        RecyclerView rv = act.findViewById(listId);
        // The load counts as finished when the list gets a different adapter instance or the
        // no-data view shows. An in-place update of the old adapter would therefore only end at
        // the timeout.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        act.onUserInteraction();
        // The two-argument form goes through the framework's one selection event; Robolectric's
        // setSelection(int) fires the listener a second time itself.
        ((Spinner) act.findViewById(spinnerId)).setSelection(position, false);
        long end = System.currentTimeMillis() + 10000;
        // do-while, so the looper is pumped at least once even if the no-data view was already
        // visible from an earlier choice.
        do {
            assertTrue("no apps in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (rv.getAdapter() == before && act.findViewById(noDataId).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, act.findViewById(R.id.progress_lottie).getVisibility());
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the dropdown view rather than the closed spinner. A two-text row is joined as name
     * then version, e.g. "Android 14 Upside Down Cake" + " / " + "API 34 - 1 Apps (25.0%)".
     */
    String spinnerRow(int spinnerId, int position) {
        Spinner sp = act.findViewById(spinnerId);
        View row = sp.getAdapter().getDropDownView(position, null, sp);
        return row instanceof TextView ? ((TextView) row).getText().toString()
                : text(row, R.id.spinner_txt_android_name) + " / " + text(row, R.id.spinner_txt_android_version);
    }

    /**
     * Reads only the children the RecyclerView has laid out, not every adapter item. Each row
     * becomes "name package version target min", e.g. SELF.
     */
    String rows(int listId) {
        RecyclerView rv = act.findViewById(listId);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            s.append(text(r, R.id.row_apps_txt_app_name)).append(' ').append(text(r, R.id.row_apps_txt_app_package))
                    .append(' ').append(text(r, R.id.row_apps_txt_app_version)).append(' ')
                    .append(text(r, R.id.row_apps_txt_target_sdk)).append(' ').append(text(r, R.id.row_apps_txt_min_sdk)).append('\n');
        }
        return s.toString();
    }

    /** Taps a row part and checks that app details open for that app. */
    void tapOpensDetails(int listId, int row, int part, String pkg) {
        ((RecyclerView) act.findViewById(listId)).getChildAt(row).findViewById(part).performClick();
        // The tap both starts the details screen and stores the app in
        // AppHelper.selected_package_info, which is checked next.
        Intent details = shadowOf(act).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(pkg, AppHelper.selected_package_info.packageName);
        // Building the details screen from the intent and reading its package text shows that it
        // displays the tapped app.
        AppDetailsActivity screen = Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get();
        assertEquals(pkg, text(screen.getWindow().getDecorView(), R.id.app_info_txt_app_package));
    }

    /**
     * Tab backgrounds are GradientDrawables, so their fill is compared through the default colour
     * of getColor(), and text through the current text colour.
     */
    void assertTab(int selectedTab, int selectedText, int normalTab, int normalText, int shown, int hidden) {
        int sel = ContextCompat.getColor(act, R.color.category_selected_color);
        int norm = ContextCompat.getColor(act, R.color.category_normal_color);
        View d = act.getWindow().getDecorView();
        assertEquals(sel, ((GradientDrawable) d.findViewById(selectedTab).getBackground()).getColor().getDefaultColor());
        assertEquals(norm, ((GradientDrawable) d.findViewById(normalTab).getBackground()).getColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(act, R.color.category_selected_text_color),
                ((TextView) d.findViewById(selectedText)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(act, R.color.category_normal_text_color),
                ((TextView) d.findViewById(normalText)).getCurrentTextColor());
        assertEquals(View.VISIBLE, d.findViewById(shown).getVisibility());
        assertEquals(View.GONE, d.findViewById(hidden).getVisibility());
    }

    /**
     * The app under test: it has version code 1 and is the only app at level 34, so it is the
     * first level's only row in both tabs.
     */
    static final String SELF = "App Store com.jalmevan.appstore.nb V1.0 (1) Target: 34 Min: 21\n";

    @Test
    public void androidVersionsTabGroupsByTargetAndOpensDetails() throws Exception {
        openFromHome();
        View d = act.getWindow().getDecorView();
        // Non-system apps by target, highest first; the share divides by these 4 apps and is
        // rounded to two decimals. The updated system app (29) is left out.
        int sp = R.id.android_apps_spinner_version;
        // The three levels are 34, 33 and 30; 29 is absent because Upd is an updated system app.
        assertEquals(3, ((Spinner) act.findViewById(sp)).getCount());
        // 1 of 4 apps gives 25.0% and 2 of 4 gives 50.0%; this tab prints one decimal where the
        // value has no more.
        assertEquals("Android 14 Upside Down Cake / API 34 - 1 Apps (25.0%)", spinnerRow(sp, 0));
        assertEquals("Android 13 Tiramisu / API 33 - 2 Apps (50.0%)", spinnerRow(sp, 1));
        assertEquals("Android 11 Red Velvet Cake / API 30 - 1 Apps (25.0%)", spinnerRow(sp, 2));
        assertEquals("Total Apps :- 1", text(d, R.id.android_apps_txt_total_apps));
        assertEquals(SELF, rows(R.id.android_apps_rv_data));

        // A selection that no touch caused loads nothing.
        ((Spinner) act.findViewById(sp)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total Apps :- 1", text(d, R.id.android_apps_txt_total_apps));

        // Position 2 is API 30, where Gamma is the only app, so the total stays at 1.
        choose(sp, R.id.android_apps_rv_data, R.id.android_apps_txt_no_data, 2);
        assertEquals("Total Apps :- 1", text(d, R.id.android_apps_txt_total_apps));
        assertEquals("Gamma com.test.gamma V1.0 (10) Target: 30 Min: 21\n", rows(R.id.android_apps_rv_data));
        // Here the tap goes to the row's main area; the API tab test taps its info part.
        tapOpensDetails(R.id.android_apps_rv_data, 0, R.id.row_apps_rel_main, "com.test.gamma");
    }

    @Test
    public void apiVersionsTabListsLevelsShowsNoDataAndOpensDetails() throws Exception {
        openFromHome();
        View d = act.getWindow().getDecorView();
        act.findViewById(R.id.apps_rel_cat_api_versions).performClick();
        // Idling lets the tab switch finish before the colours and visibility are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(R.id.apps_rel_cat_api_versions, R.id.apps_txt_cat_api_versions, R.id.apps_rel_cat_android_versions,
                R.id.apps_txt_cat_android_versions, R.id.apps_lin_api_versions, R.id.apps_lin_android_versions);

        // Here only FLAG_SYSTEM is left out, so the updated system app's level 29 is listed, and
        // the share divides by these 5 apps.
        int sp = R.id.api_apps_spinner_version;
        assertEquals(4, ((Spinner) act.findViewById(sp)).getCount());
        // 1 of 5 gives 20.00%; this tab always prints two decimals.
        assertEquals("API 34 (Android 14) - 1 Apps (20.00%)", spinnerRow(sp, 0));
        assertEquals("API 33 (Android 13) - 2 Apps (40.00%)", spinnerRow(sp, 1));
        assertEquals("API 30 (Android 11) - 1 Apps (20.00%)", spinnerRow(sp, 2));
        assertEquals("API 29 (Android 10) - 1 Apps (20.00%)", spinnerRow(sp, 3));
        assertEquals("Total Apps :- 1", text(d, R.id.api_apps_txt_total_apps));
        assertEquals(SELF, rows(R.id.api_apps_rv_data));

        // Position 1 is API 33. Alpha and Beta may come in either order, so the check uses
        // contains plus a count of exactly two lines.
        choose(sp, R.id.api_apps_rv_data, R.id.api_apps_txt_no_data, 1);
        assertEquals("Total Apps :- 2", text(d, R.id.api_apps_txt_total_apps));
        String rows = rows(R.id.api_apps_rv_data);
        assertTrue(rows, rows.contains("Alpha com.test.alpha V1.0 (10) Target: 33 Min: 21\n")
                && rows.contains("Beta com.test.beta V1.0 (10) Target: 33 Min: 21\n") && rows.split("\n").length == 2);
        // Row 1's package is read from the row itself because the order of Alpha and Beta is not
        // fixed.
        tapOpensDetails(R.id.api_apps_rv_data, 1, R.id.row_apps_rel_info,
                text(((RecyclerView) act.findViewById(R.id.api_apps_rv_data)).getChildAt(1), R.id.row_apps_txt_app_package));

        // Level 29's only app is an updated system app, which the app list leaves out: "no data".
        choose(sp, R.id.api_apps_rv_data, R.id.api_apps_txt_no_data, 3);
        // The total still shows the level's spinner count of 1 although the list below it is
        // empty.
        assertEquals("Total Apps :- 1", text(d, R.id.api_apps_txt_total_apps));
        assertEquals(View.VISIBLE, act.findViewById(R.id.api_apps_txt_no_data).getVisibility());
        assertEquals("", rows(R.id.api_apps_rv_data));

        // The assertion follows the click without idling, so the click itself must restyle the
        // tabs at once.
        act.findViewById(R.id.apps_rel_cat_android_versions).performClick();
        assertTab(R.id.apps_rel_cat_android_versions, R.id.apps_txt_cat_android_versions, R.id.apps_rel_cat_api_versions,
                R.id.apps_txt_cat_api_versions, R.id.apps_lin_android_versions, R.id.apps_lin_api_versions);
    }

    /** The rounded share is parsed back from text, which must not follow a comma-decimal locale. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void androidVersionsTabWorksOnGermanPhone() throws Exception {
        // The two extra target-30 apps make 6 apps in the Android tab (34, 33, 33, 30, 30, 30), so
        // API 33 gets 2 of 6 = 33.33%, printed with a dot even under German settings.
        install("com.test.delta", "Delta", 30, 0);
        install("com.test.epsilon", "Epsilon", 30, 0);
        openFromHome();
        assertEquals("Android 13 Tiramisu / API 33 - 2 Apps (33.33%)",
                spinnerRow(R.id.android_apps_spinner_version, 1));
    }
}
