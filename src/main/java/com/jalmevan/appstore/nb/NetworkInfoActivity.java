/*
 * Shows details of the current connection on one screen. onCreate picks the Wi-Fi or mobile panel
 * and fills signal strength, link speed, and either the SSID/BSSID or the carrier name. When
 * ConnectivityReceiver reports a connection, onCreate also starts JsoupAsyncTask, which fetches
 * the public IP on a background thread. Its onPostExecute passes that address to showPublicIp.
 * showPublicIp sends a Retrofit status request and, only on a "success" reply, writes the address,
 * loopback, MAC and related fields into the views on the main thread. Back and the toolbar up
 * button both go through onBackPressed, which hands off to the interstitial manager; the manager's
 * success callback calls BackScreen to finish the activity.
 */
package com.jalmevan.appstore.nb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;
import com.jalmevan.appstore.nb.classes.Api;
import com.jalmevan.appstore.nb.classes.IPINFO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkInfoActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Filled inside the IP info callback; localhost is set to the loopback text there, and
     * s_netmask, when set, holds the raw DHCP integer written in decimal.
     */
    String localhost, mac_address, mask_m, s_gateway, s_netmask;
    TextView network_class;
    TextView roaming;
    /**
     * internal_ip is written in the IP info callback before the Wi-Fi branch calls
     * classfulNetmask, which reads it.
     */
    String broadcast_address, internal_ip;
    WifiManager wifi_manager;
    DhcpInfo dhcpInfo;
    JsoupAsyncTask jsoupAsyncTask;
    boolean isConnectedCheck;
    TextView txt_host, txt_external, txt_localhost;
    TextView connection_type, nw_type;
    TextView txt_macAdd, txt_network_name;
    RelativeLayout network_rl, wifi_rl;
    TextView txt_broadcast_address, txt_speed, txt_strength;
    WifiInfo wInfo;
    TextView txt_wifi_name, txt_typeName, txt_bssid;
    /**
     * Starts true and is cleared in JsoupAsyncTask.onPostExecute once the first lookup finishes.
     */
    public boolean checkFirstTime = true;
    SubscriptionManager subscriptionManager;
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Set to the address found by JsoupAsyncTask as soon as the IP info reply arrives, whatever
     * status that reply carries.
     */
    public String external_ip;

    /**
     * The activity is passed both as the target whose BackScreen the manager calls and as its
     * Context; onBackPressed takes the ad path whenever this field is non-null.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new BackScreenAdsManager(this, this);
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
    }

    /**
     * Fetches the public address as plain text. ip is written in doInBackground and read in
     * onPostExecute; AsyncTask makes the writes done in doInBackground visible to onPostExecute on
     * the main thread.
     */
    private class JsoupAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Stays empty if the first lookup throws before assigning and the fallback then fails with
         * an IOException.
         */
        String ip = "";

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Synchronous OkHttp call, allowed here because doInBackground runs off the main
                // thread; the URL can be overridden by the ip.ipify.url system property, and any
                // exception in the chain falls through to the second service.
                ip = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("ip.ipify.url", "https://api.ipify.org/")).build()).execute().body().string().trim();
            } catch (Exception e) {
                try {
                    // ignoreContentType is needed because the fallback answers in plain text,
                    // which Jsoup otherwise rejects as an unsupported type; the text of the parsed
                    // body element is taken as the address.
                    this.ip = Jsoup.connect(System.getProperty("ip.checkip.url", "http://checkip.amazonaws.com/")).ignoreContentType(true).get().select("body").text().trim();
                } catch (IOException e2) {
                    this.ip = "";
                    e2.printStackTrace();
                } catch (Throwable th) {
                    th.printStackTrace();
                    // onPostExecute ignores the result, so this false and the null below lead to
                    // the same showPublicIp call.
                    return false;
                }
            }
            return null;
        }


        @Override
        public void onPostExecute(Boolean aBoolean) {
            try {
                // Cleared before the lookup, so it is false even if showPublicIp throws.
                checkFirstTime = false;
                // ip may be "" here; showPublicIp still runs and shows it as the address.
                showPublicIp(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_info);
        EUGeneralHelper.is_show_open_ad = true;
        mContext = NetworkInfoActivity.this;

        LoadInterstitialAd();

        setUpActionBar();

        nw_type = findViewById(R.id.nw_type);
        roaming = findViewById(R.id.rtxt);
        network_class = findViewById(R.id.netwok_class);
        txt_external = findViewById(R.id.txt_external);
        txt_host = findViewById(R.id.txt_host);
        txt_localhost = findViewById(R.id.txt_localhost);
        connection_type = findViewById(R.id.connection_type);
        txt_network_name = findViewById(R.id.txt_networkname);
        txt_wifi_name = findViewById(R.id.txt_wifiname);
        txt_typeName = findViewById(R.id.txt_typeName);
        txt_bssid = findViewById(R.id.txt_bssid);
        txt_macAdd = findViewById(R.id.txt_macAdd);
        network_rl = findViewById(R.id.network_rl);
        wifi_rl = findViewById(R.id.wifi_rl);
        txt_broadcast_address = findViewById(R.id.txt_brodcastAdd);

        txt_speed = findViewById(R.id.txt_speed);
        txt_strength = findViewById(R.id.txt_strength);
        wifi_manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Read before the Wi-Fi/mobile split, so RSSI in dBm and link speed in Mbps are shown even
        // on a mobile connection, holding whatever WifiManager reports then.
        WifiInfo info = wifi_manager.getConnectionInfo();
        txt_strength.setText(String.format(getString(R.string.dBm_textView), info.getRssi()));
        txt_speed.setText(String.format(getString(R.string.Mbps_textView), info.getLinkSpeed()));

        // Any exception from here on is rethrown as RuntimeException, so a failure while filling
        // the screen ends onCreate with a crash rather than a partly filled screen.
        try {
            // Only one panel is visible: Wi-Fi shows SSID and BSSID, anything else shows the
            // network class and carrier name.
            if (Connectivity.isConnectedWifi(this)) {
                network_rl.setVisibility(View.GONE);
                wifi_rl.setVisibility(View.VISIBLE);
                wInfo = wifi_manager.getConnectionInfo();
                String ssidName = wInfo.getSSID();
                String bssid_address = wInfo.getBSSID();
                // A null SSID sets both Wi-Fi labels to N/A; a non-null SSID shows the BSSID as
                // returned, without its own null check.
                if (ssidName != null) {
                    txt_wifi_name.setText(ssidName);
                    txt_bssid.setText(bssid_address);
                } else {
                    txt_wifi_name.setText("N/A");
                    txt_bssid.setText("N/A");
                }
            } else {
                network_rl.setVisibility(View.VISIBLE);
                wifi_rl.setVisibility(View.GONE);
                txt_typeName.setText(Connectivity.getNetworkClass(this));
                subscriptionManager = (SubscriptionManager) getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int default_data_sub_id = getDefaultDataSubscriptionId(subscriptionManager);
                // INVALID_SUBSCRIPTION_ID means no default data subscription could be found, and
                // without READ_PHONE_STATE the subscription can't be read; either way the carrier
                // name is left unset and the rest of the screen is still filled.
                if (default_data_sub_id != SubscriptionManager.INVALID_SUBSCRIPTION_ID && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(default_data_sub_id);
                    if (subscriptionInfo != null) {
                        if (subscriptionInfo.getCarrierName() != null) {
                            String carrier_name = subscriptionInfo.getCarrierName().toString();
                            txt_network_name.setText("" + carrier_name);
                        }
                    }
                }
            }

            // Starts the public IP lookup when connected; its result arrives later through
            // showPublicIp, after the rest of onCreate has run.
            checkConnection();

            nw_type.setText(Connectivity.isConnectedFast(this) ? "Fast" : "Slow");
            network_class.setText(Connectivity.getNetworkClass(this));
            // Mobile is tested first, so a device that reports both links shows Mobile N/W.
            connection_type.setText(Connectivity.isConnectedMobile(this) ? "Mobile N/W" : Connectivity.isConnectedWifi(this) ? "Wifi" : "None");

            // Rewrites the Wi-Fi name, or the network type and carrier name, from the same sources
            // as the first branch, so these labels end with the values read here.
            if (Connectivity.isConnectedWifi(this)) {
                wInfo = wifi_manager.getConnectionInfo();
                String ssidName = wInfo.getSSID();
                if (ssidName != null) {
                    txt_wifi_name.setText(ssidName);
                } else {
                    txt_wifi_name.setText("N/A");
                }

            } else {
                txt_typeName.setText(Connectivity.getNetworkClass(this));
                SubscriptionManager subManager = (SubscriptionManager) getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int default_data_sub_id = getDefaultDataSubscriptionId(subManager);
                if (default_data_sub_id != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {

                    // Returns from onCreate, but as this is its last step only the carrier text
                    // and log below are skipped.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    SubscriptionInfo subscriptionInfo = subManager.getActiveSubscriptionInfo(default_data_sub_id);
                    if (subscriptionInfo != null && subscriptionInfo.getCarrierName() != null) {
                        String carrier_name = subscriptionInfo.getCarrierName().toString();
                        txt_network_name.setText("" + carrier_name);

                        Log.v("NetworkName", carrier_name);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        // The built-in title is hidden, so the header text is shown in this TextView inside the
        // toolbar instead.
        TextView tv = findViewById(R.id.toolbar_title);
        tv.setText(getResources().getString(R.string.lbl_header_network_info));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected routes to
        // onBackPressed, giving it the same ad step as the back key.
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void checkConnection() {
        // isConnectedCheck is assigned only here, so it keeps its default false when offline.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            isConnectedCheck = isConnected;
            showSnack(isConnected);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void showSnack(boolean isConnected) {
        if (isConnected) {
            // A new task is made for every call, since an AsyncTask instance can be executed only
            // once.
            jsoupAsyncTask = new JsoupAsyncTask();
            // From Honeycomb on, execute runs tasks one at a time on a shared serial executor; the
            // thread pool lets this lookup run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                jsoupAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                jsoupAsyncTask.execute();
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            try {
                txt_external.setText("N/A");
                txt_host.setText("N/A");
                txt_localhost.setText("N/A");
                txt_macAdd.setText("N/A");
                txt_broadcast_address.setText("N/A");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the default data subscription id, or INVALID_SUBSCRIPTION_ID (-1) if none is found.
     * On N+ it uses the public API; if that gives INVALID_SUBSCRIPTION_ID, or on older releases,
     * it calls getDefaultDataSubId by reflection. A reflection failure returns the current value
     * of defaultSubId, which is -1 at that point.
     */
    @SuppressLint("MissingPermission")
    int getDefaultDataSubscriptionId(SubscriptionManager subscriptionManager) {
        int defaultSubId = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (defaultSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return defaultSubId;
            }
        }
        try {
            // Looks up the runtime class of the given manager by name and calls its public
            // no-argument getDefaultDataSubId; the int cast unboxes the returned object.
            Class<?> klass = Class.forName(subscriptionManager.getClass().getName());
            try {
                Method method = klass.getMethod("getDefaultDataSubId");
                try {
                    defaultSubId = (int) method.invoke(subscriptionManager);
                    return defaultSubId;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return defaultSubId;
                } catch (InvocationTargetException e2) {
                    e2.printStackTrace();
                    return defaultSubId;
                }
            } catch (NoSuchMethodException e3) {
                e3.printStackTrace();
                return defaultSubId;
            }
        } catch (ClassNotFoundException e4) {
            e4.printStackTrace();
            return defaultSubId;
        }
    }

    public void showPublicIp(String ip) {
        // The base URL comes from the ip.api.url property or Api.BASE_URL and must end in a slash,
        // or the builder throws before the try below and onPostExecute's catch takes it. Callbacks
        // run on the main executor, which the view updates in onResponse need.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("ip.api.url", Api.BASE_URL)).callbackExecutor(ContextCompat.getMainExecutor(this)).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        try {
            // The relative path json/ is resolved against the base URL.
            Call<IPINFO> call = api.getIPINFO("json/");
            call.enqueue(new Callback<IPINFO>() {
                @Override
                public void onResponse(Call<IPINFO> call, Response<IPINFO> response) {
                    try {
                        // The shown address is the one from JsoupAsyncTask; this reply only
                        // decides, through its status, whether the views are filled.
                        external_ip = ip;
                        // Any status other than success (compared case-insensitively) leaves every
                        // view as it was; a null body throws and reaches the outer catch, which
                        // shows an error toast.
                        if (!response.body().getStatus().equalsIgnoreCase("success")) {
                            return;
                        }
                        String speedNetwork;
                        // txt_external is written again with the link speed just below and then
                        // with the address once more, so on a normal pass it ends holding the
                        // address.
                        txt_external.setText("  " + external_ip);
                        txt_host.setText(external_ip);

                        WifiInfo info;
                        try {
                            // A failure reading Wi-Fi info shows its message and ends the
                            // callback, so none of the connection fields below are set.
                            info = wifi_manager.getConnectionInfo();
                            speedNetwork = info.getLinkSpeed() + "mbps";
                            txt_external.setText(speedNetwork);
                            internal_ip = Formatter.formatIpAddress(info.getIpAddress());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NetworkInfoActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            // getNetworkInfo returns null for a type the device lacks, which
                            // counts as not connected.
                            boolean isMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                            boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                            System.out.println(isMobile + " net " + isWifi);

                            // If both mobile and Wi-Fi report connected, both branches run and the
                            // Wi-Fi one writes localhost and mac_address again.
                            if (isMobile) {
                                // mobile connected
                                localhost = "127.0.0.1";
                                mac_address = mac();
                                broadcast_address = "N/A";
                                // DHCP details come from WifiManager even on mobile; the netmask
                                // is kept as its raw int in decimal, not as dotted text.
                                dhcpInfo = wifi_manager.getDhcpInfo();
                                s_gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
                                mask_m = "0.0.0.0";
                                s_netmask = String.valueOf(dhcpInfo.netmask);

                                txt_external.setText(external_ip);
                                txt_host.setText(external_ip);
                                txt_localhost.setText(localhost);
                                txt_macAdd.setText(mac_address);
                                // Only this branch writes the broadcast field, so on Wi-Fi alone
                                // it keeps its earlier text.
                                txt_broadcast_address.setText(broadcast_address);
                            }
                            if (isWifi) {
                                // wifi connected
                                int strength = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
                                String ss_strength = String.valueOf(strength);
                                localhost = "127.0.0.1";
                                String ss;
                                int linkSpeed = 0;

                                try {
                                    // info is the WifiInfo read above; a failure here leaves
                                    // linkSpeed at 0.
                                    linkSpeed = info.getLinkSpeed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ss = String.valueOf(linkSpeed);
                                mac_address = mac();
                                mask_m = classfulNetmask();
                            }


                            // The gateway is read for any connection type, after both branches
                            // have run.
                            dhcpInfo = wifi_manager.getDhcpInfo();
                            s_gateway = Formatter.formatIpAddress(dhcpInfo.gateway);

                            // These view writes run only on API 12 and up; they repeat the mobile
                            // branch's writes and are the only ones covering the Wi-Fi case.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                txt_external.setText(external_ip);
                                txt_host.setText(external_ip);
                                txt_localhost.setText(localhost);
                                txt_macAdd.setText(mac_address);
                            }
                        } catch (Exception e2) {
                            // Shows the message of any failure in the connection block; fields set
                            // before the failure stay set.
                            try {
                                e2.printStackTrace();
                                Toast.makeText(NetworkInfoActivity.this, "" + e2.getMessage(), Toast.LENGTH_SHORT).show();

                            } catch (Exception e3) {
                                e3.printStackTrace();
                                Toast.makeText(NetworkInfoActivity.this, "" + e3.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e4) {
                        Toast.makeText(NetworkInfoActivity.this, "error" + e4.getMessage(), Toast.LENGTH_SHORT).show();
                        e4.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<IPINFO> call, Throwable t) {
                    Toast.makeText(NetworkInfoActivity.this, "error2", Toast.LENGTH_SHORT).show();
                    t.printStackTrace();
                }
            });
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }


    /**
     * Scans the interfaces for one named wlan0 in any case and joins its hardware address as hex
     * parts without zero padding, so bytes 0x0A and 0xFF give a:ff. Returns an empty string when
     * that interface has no hardware address, and null when no wlan0 exists or the scan throws.
     */
    public String mac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder mac_text = new StringBuilder();
                    for (byte b : macBytes) {
                        // b & 255 turns a negative byte such as -1 into 255, printed as ff.
                        mac_text.append(Integer.toHexString(b & 255) + ":");
                    }
                    // Drops the trailing colon; the length check keeps an empty address array from
                    // throwing.
                    if (mac_text.length() > 0) {
                        mac_text.deleteCharAt(mac_text.length() - 1);
                    }
                    return mac_text.toString();
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String classfulNetmask() {
        String ip = internal_ip;

        // Classful default netmask from the first octet
        int first_octet = Integer.parseInt(ip.split("\\.")[0]);
        if (first_octet <= 127)
            return "255.0.0.0";
        else if (first_octet >= 128 && first_octet <= 191)
            return "255.255.0.0";
        else if (first_octet >= 192 && first_octet <= 223)
            return "255.255.255.0";
        else if (first_octet >= 224 && first_octet <= 239)
            return "255.0.0.0";
        else if (first_octet >= 240 && first_octet <= 254)
            return "255.0.0.0";
        else return "";
    }

    @Override
    public void onBackPressed() {
        // With a manager, its success path calls BackScreen; either way super.onBackPressed then
        // runs the default back handling and the exit animation is turned off.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Package-private and final so BackScreenAdsManager can call it; passing 0, 0 to
     * overridePendingTransition turns off the exit animation.
     */
    final void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate.
        AdMobConsent();
    }
}
