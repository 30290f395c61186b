/*
 * Drives the installed-app info screen under Robolectric against a local HTTP server that stands
 * in for the store page. The setup installs a fake package backed by a 2048-byte temporary file
 * and puts its PackageInfo in AppHelper.selected_package_info, where the screen is expected to
 * find it. startWithStore then serves a page with a chosen version, can fail the first matching
 * requests, and blocks until the rating field fills. The tests check the local fields, the store
 * fields, the update verdict, and what each action card starts.
 */
package com.jalmevan.appstore.nb.older;

import static com.jalmevan.appstore.nb.older.OlderScreensTest.base;
import static com.jalmevan.appstore.nb.older.OlderScreensTest.reply;
import static com.jalmevan.appstore.nb.older.OlderScreensTest.serve;
import static com.jalmevan.appstore.nb.older.OlderScreensTest.text;
import static com.jalmevan.appstore.nb.older.OlderScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jalmevan.appstore.nb.InstalledApkInfoActivity;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.activities.AllApplicationsActivity;
import com.jalmevan.appstore.nb.activities.AppDetailsActivity;
import com.jalmevan.appstore.nb.activities.AppHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OlderApkInfoTest {
    /**
     * The package name is also the id the store server checks in the query, so a request for any
     * other id gets a 500.
     */
    static final String PKG = "com.example.notes";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    File apk;

    @Before
    public void installNotesApp() throws Exception {
        // Reuses the other suite's setup, so every service property starts at the unreachable
        // address before startWithStore overrides the store one.
        new OlderScreensTest().pointServicesHere();
        apk = tmp.newFile("notes.apk");
        // 2048 zero bytes give the expected size text "2 KB" and known content for the share test
        // to compare against the copy.
        Files.write(apk.toPath(), new byte[2048]);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.targetSdkVersion = 33;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
        // This static must be set before any activity is built; the first test later changes its
        // versionName in place.
        AppHelper.selected_package_info = info;
    }

    /**
     * Builds the store page as microdata with installs, author name, genre, version and rating;
     * only the version differs between tests.
     */
    static String page(String version) {
        return "<html><body><div itemprop=numDownloads>1,000+</div>"
                + "<div itemprop=author><span itemprop=name>Jane Dev</span></div>"
                + "<span itemprop=genre>Tools</span><div itemprop=softwareVersion>" + version + "</div>"
                + "<div itemprop=ratingValue>4.5</div></body></html>";
    }

    /** Serves the store page, failing the first `failures` requests, and counts the requests. */
    InstalledApkInfoActivity startWithStore(String version, int failures, AtomicInteger requests) throws Exception {
        HttpServer store = serve(ex -> {
            // The counter only advances for requests with the expected query, because && skips
            // incrementAndGet otherwise. With failures = 1 the first matching request counts 1, 1
            // > 1 is false and it gets a 500; the second counts 2 and gets a 200.
            boolean ok = ("id=" + PKG + "&hl=en").equals(ex.getRequestURI().getQuery()) && requests.incrementAndGet() > failures;
            reply(ex, ok ? 200 : 500, page(version));
        });
        // Set before the activity is built so that lookups begun during setup reach this server.
        System.setProperty("store.base.url", base(store));
        InstalledApkInfoActivity a = Robolectric.buildActivity(InstalledApkInfoActivity.class).setup().get();
        try {
            // The rating is the field awaited as the sign that the lookups are done; stop runs in
            // finally so the port is freed even when the wait times out.
            waitFor(() -> text(a, R.id.version_rate).equals("4.5"));
        } finally {
            store.stop(0);
        }
        return a;
    }

    @Test
    public void showsTheAppAndItsStoreInfoInSequence() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        InstalledApkInfoActivity a = startWithStore("2.0", 0, requests);
        assertEquals("Notes", text(a, R.id.appname_tv));
        assertEquals("1.0", text(a, R.id.version_tv));
        assertEquals(PKG, text(a, R.id.pkg_name_tv));
        assertEquals("33", text(a, R.id.targetsdk_tv));
        assertEquals(apk.getPath(), text(a, R.id.path_tv));
        assertEquals("2 KB", text(a, R.id.app_size_tv));
        // The package info never sets an install time, so the expected text is the screen's own
        // formatter applied to 0.
        assertEquals(InstalledApkInfoActivity.setDateFormat(0), text(a, R.id.install_date_tv));
        assertEquals("1,000+", text(a, R.id.version_installs));
        assertEquals("Jane Dev", text(a, R.id.version_acname));
        assertEquals("Tools", text(a, R.id.version_cat));
        // The store's 2.0 differs from the installed 1.0, hence the update message.
        assertEquals("Update Available", text(a, R.id.update_tv));
        // Five requests, all with the expected query, for one screen; requests with any other
        // query are not counted.
        assertEquals(5, requests.get());

        // An installed app with no version name is compared too.
        AppHelper.selected_package_info.versionName = null;
        // The counter carries over from the first screen, but nothing is asserted on it after
        // this.
        assertEquals("Update Available", text(startWithStore("2.0", 0, requests), R.id.update_tv));
    }

    @Test
    public void aFailedLookupLeavesItsFieldAndTheChainGoesOnToUpToDate() throws Exception {
        // With one failure the first matching request gets a 500. Installs stays empty while the
        // later fields still fill, and "1.0" on the page matches the installed version.
        InstalledApkInfoActivity a = startWithStore("1.0", 1, new AtomicInteger());
        assertEquals("", text(a, R.id.version_installs));
        assertEquals("Jane Dev", text(a, R.id.version_acname));
        assertEquals("Tools", text(a, R.id.version_cat));
        assertEquals("App is Up to Date...", text(a, R.id.update_tv));
    }

    /**
     * Taps a card, checks the header of the confirm dialog it opens, then presses yes; callers
     * inspect the started intent afterwards.
     */
    static void confirm(Activity a, int card, String header) {
        a.findViewById(card).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_txt_header);
        assertEquals(header, title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
    }

    @Test
    public void cardsOpenShareShowMoreUpdateAndUninstall() throws Exception {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // A launcher activity is registered for the package so that Open has a component to start.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        InstalledApkInfoActivity a = Robolectric.buildActivity(InstalledApkInfoActivity.class).setup().get();

        confirm(a, R.id.open_rel, "Open");
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());

        confirm(a, R.id.update_rel, "Update");
        // Update is expected to open the store details page for the package as a URI.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + PKG),
                shadowOf(a).getNextStartedActivity().getData());

        a.findViewById(R.id.rel_more).performClick();
        assertEquals(AppDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.rel_share).performClick();
        // Sharing finishes later than the click, so the test polls until a started activity
        // appears.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The copy is expected at this fixed path under the public documents folder, with the same
        // bytes as the source file.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AppStore/Share/Notes_.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
        List<Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The chooser wraps the send intent, whose stream list must hold exactly the copy's file
        // URI.
        assertEquals(new ArrayList<>(List.of(Uri.fromFile(copy))), shared);

        confirm(a, R.id.uninstall_rel, "Uninstall");
        // Uninstall is started for a result; feeding RESULT_OK back is what leads to the all-apps
        // screen and the finish.
        Intent uninstall = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + PKG), uninstall.getData());
        shadowOf(a).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(AllApplicationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
