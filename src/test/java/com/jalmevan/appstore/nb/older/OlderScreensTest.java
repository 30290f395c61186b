/*
 * Tests the network info screen and both splash screens under Robolectric, and holds helpers that
 * OlderApkInfoTest imports statically: a local HTTP server (serve, base, reply), a polling
 * waitFor, and a TextView reader. Before each test every web-service property is pointed at an
 * unused local port. Single tests then point chosen services at a server they start and stop it in
 * finally. activeNetwork fakes the connectivity state, and shadowed Wi-Fi, subscription and
 * permission state set what each screen is expected to show, including failed lookups and the
 * offline case.
 */
package com.jalmevan.appstore.nb.older;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jalmevan.appstore.nb.NetworkInfoActivity;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.SplashActivity;
import com.jalmevan.appstore.nb.SplashOpenAdActivity;
import com.jalmevan.appstore.nb.activities.StartActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** A port on this machine where nothing listens: lookups sent there fail at once. */
    static final String UNREACHABLE = "http://127.0.0.1:1/";

    /**
     * Both fields are created per test instance, so each test uses the application Robolectric
     * prepared for it.
     */
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    /** Every web service the older screens name points at this machine, never at its real host. */
    @Before
    public void pointServicesHere() {
        // System properties outlive a test, so all four are reset each time; an address left by an
        // earlier test would point at a server that was already stopped.
        for (String key : new String[]{"ip.ipify.url", "ip.checkip.url", "ip.api.url", "store.base.url"}) {
            System.setProperty(key, UNREACHABLE);
        }
    }

    static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port, which base reads back; a backlog of 0 means
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path, so handlers that need to tell requests apart branch on
        // the path themselves.
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        // No trailing slash; callers that need one append it.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length sent is the UTF-8 byte count, not the string length, so non-ASCII bodies stay
        // correctly framed; close ends the exchange.
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Lets background work finish: polls with a short deadline, running the main looper between. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. Each round sleeps 20 ms and then runs queued main-looper work, so
        // results posted from background threads reach the views.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is tested once more after the loop, so success in the last round passes
        // and a timeout fails with this message.
        assertTrue("background work did not finish", done.getAsBoolean());
    }

    static String text(Activity a, int id) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void activeNetwork(int type, int subtype) {
        // The arguments are detailed state, network type, subtype, availability and connection
        // state.
        NetworkInfo on = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, subtype, true, State.CONNECTED);
        // The other of Wi-Fi and mobile is marked disconnected, so the screen sees just one live
        // link.
        int other = type == TYPE_WIFI ? TYPE_MOBILE : TYPE_WIFI;
        shadowOf(cm).setActiveNetworkInfo(on);
        shadowOf(cm).setNetworkInfo(type, on);
        shadowOf(cm).setNetworkInfo(other, ShadowNetworkInfo.newInstance(
                DetailedState.DISCONNECTED, other, 0, true, State.DISCONNECTED));
    }

    @Test
    public void networkInfoOnWifiShowsTheLinkAndThePublicAddress() throws Exception {
        activeNetwork(TYPE_WIFI, 0);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(72);
        WifiManager wm = app.getSystemService(WifiManager.class);
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
        // ipify cannot be reached, so the address comes from the second (checkip) service.
        HttpServer server = serve(ex -> reply(ex, 200,
                ex.getRequestURI().getPath().equals("/json/") ? "{\"status\":\"success\"}" : "203.0.113.7\n"));
        // One server answers both services: requests for /json/ get a JSON success status and any
        // other path gets the address line. The screen is expected to show the address without its
        // newline. ipify stays unreachable.
        System.setProperty("ip.checkip.url", base(server) + "/");
        System.setProperty("ip.api.url", base(server) + "/");
        try {
            NetworkInfoActivity a = Robolectric.buildActivity(NetworkInfoActivity.class).setup().get();
            assertEquals("Network Info", text(a, R.id.toolbar_title));
            assertEquals("Wifi", text(a, R.id.connection_type));
            // A Wi-Fi link is expected to be labelled "Fast" with class "WIFI".
            assertEquals("Fast", text(a, R.id.nw_type));
            assertEquals("WIFI", text(a, R.id.netwok_class));
            assertTrue(text(a, R.id.txt_wifiname).contains("HomeNet"));
            assertEquals("aa:bb:cc:dd:ee:ff", text(a, R.id.txt_bssid));
            assertEquals("-55 dBm", text(a, R.id.txt_strength));
            assertEquals("72 Mbps", text(a, R.id.txt_speed));
            assertEquals(View.VISIBLE, a.findViewById(R.id.wifi_rl).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.network_rl).getVisibility());

            // Waits for both the host text and the activity's checkFirstTime flag, which the test
            // reads directly, so the lookups have fully ended before the next checks.
            waitFor(() -> text(a, R.id.txt_host).equals("203.0.113.7") && !a.checkFirstTime);
            assertEquals("203.0.113.7", text(a, R.id.txt_external));
            assertEquals("127.0.0.1", text(a, R.id.txt_localhost));

            // A Wi-Fi-only device has no mobile network info at all; the address fields still fill.
            shadowOf(cm).setNetworkInfo(TYPE_MOBILE, null);
            NetworkInfoActivity wifiOnly = Robolectric.buildActivity(NetworkInfoActivity.class).setup().get();
            waitFor(() -> text(wifiOnly, R.id.txt_localhost).equals("127.0.0.1"));
            assertEquals("203.0.113.7", text(wifiOnly, R.id.txt_external));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkInfoOnMobileOrOfflineKeepsLocalFactsWhenLookupsFail() throws Exception {
        // The EDGE subtype is expected to show as class "2G" and speed "Slow".
        activeNetwork(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // Id 1 is both the default data subscription and the only active one, so the carrier name
        // comes from this entry.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfoList(Collections.singletonList(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Tele One").buildSubscriptionInfo()));

        // Without the phone-state permission only the carrier name is left out.
        NetworkInfoActivity denied = Robolectric.buildActivity(NetworkInfoActivity.class).setup().get();
        // The denied screen still fills type and class; only the carrier name stays empty.
        assertEquals("", text(denied, R.id.txt_networkname));
        assertEquals("Mobile N/W", text(denied, R.id.connection_type));
        assertEquals("2G", text(denied, R.id.netwok_class));

        // The grant applies to activities built after this point.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkInfoActivity a = Robolectric.buildActivity(NetworkInfoActivity.class).setup().get();
        assertEquals("Mobile N/W", text(a, R.id.connection_type));
        assertEquals("Slow", text(a, R.id.nw_type));
        assertEquals("2G", text(a, R.id.netwok_class));
        assertEquals("2G", text(a, R.id.txt_typeName));
        assertEquals("Tele One", text(a, R.id.txt_networkname));
        assertEquals(View.VISIBLE, a.findViewById(R.id.network_rl).getVisibility());
        // All three IP services are unreachable: the code's own failure message, fields unchanged.
        // Both screens' lookups end in it before the next screen opens.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && "error2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.txt_host));

        // No active network is the offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkInfoActivity offline = Robolectric.buildActivity(NetworkInfoActivity.class).setup().get();
        assertEquals("None", text(offline, R.id.connection_type));
        assertEquals("-", text(offline, R.id.netwok_class));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Restores a mobile link, since the offline state set above would otherwise stay in place.
        activeNetwork(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // A subscription that names no carrier leaves the name unset.
        subscriptions.setActiveSubscriptionInfoList(Collections.singletonList(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName(null).buildSubscriptionInfo()));
        NetworkInfoActivity unnamed = Robolectric.buildActivity(NetworkInfoActivity.class).setup().get();
        assertEquals("", text(unnamed, R.id.txt_networkname));
        assertEquals("Mobile N/W", text(unnamed, R.id.connection_type));
    }

    @Test
    public void bothSplashVariantsReachHomeForANonStoreUser() {
        // Both splash classes get the same check under the default install source, which is not
        // the store.
        for (Class<? extends Activity> splash : Arrays.asList(SplashActivity.class, SplashOpenAdActivity.class)) {
            Activity a = Robolectric.buildActivity(splash).setup().get();
            // Moving the clock 30 seconds runs any delayed navigation posted on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(StartActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void olderSplashReachesHomeForAStoreUserWhenNoAdFills() {
        // The installing and initiating package are both set to the Play Store package.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(),
                "com.android.vending", "com.android.vending");
        // Runs the application's start-up again so that it sees the install source set just above.
        app.onCreate();
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A longer 60-second advance, since this path is expected to wait for an ad that never
        // fills before moving on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(StartActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
