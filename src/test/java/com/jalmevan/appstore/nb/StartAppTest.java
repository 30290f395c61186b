/*
 * Robolectric tests of app start-up. One test follows the manifest's launcher through the splash
 * screen to the home screen and checks that its four cards are visible. The other taps the first
 * card and checks which screen it starts. Classes are resolved from intents rather than named, and
 * the home screen's visible text is printed to help read failures.
 */
package com.jalmevan.appstore.nb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmevan.appstore.nb.activities.AllApplicationsActivity;
import com.jalmevan.appstore.nb.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Starts the manifest's launcher, waits out the splash and returns the screen it opens. */
    static Activity startFromLauncher() throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest. If it
        // returns null, the test fails at getComponent.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advancing the main looper's clock by 30 seconds runs any delayed posts the splash
        // schedules, so its start of the next screen has already happened when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> home =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric records started intents but does not launch them, so the recorded intent is
        // turned into a real activity here.
        return Robolectric.buildActivity(home, next).setup().get();
    }

    /**
     * Walks the view tree depth first and appends the text of each visible, non-empty TextView,
     * indented by two spaces. A view that is not VISIBLE skips its whole subtree.
     */
    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherReachesHome() throws Exception {
        // The manifest's application must be FireBaseInitializeApp, and its static getInstance
        // must return that running instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FireBaseInitializeApp);
        assertEquals(RuntimeEnvironment.getApplication(), FireBaseInitializeApp.getInstance());

        Activity home = startFromLauncher();
        StringBuilder screen = new StringBuilder(home.getClass().getName() + "\n");
        texts(home.getWindow().getDecorView(), screen);
        System.out.print(screen);

        assertTrue(home instanceof StartActivity);
        for (int id : new int[]{R.id.start_rel_app_store_info, R.id.start_rel_android_api_apps,
                R.id.start_rel_permission_monitor, R.id.start_rel_backup_apps}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertTrue(screen.toString().contains("Backup Apps"));
    }

    @Test
    public void homeCardOpensItsScreen() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.start_rel_app_store_info).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AllApplicationsActivity.class.getName(), next.getComponent().getClassName());
    }
}
