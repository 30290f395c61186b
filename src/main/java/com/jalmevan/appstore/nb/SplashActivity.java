/*
 * Drives the launch screen: it holds the system splash, waits, decides whether ads apply, and
 * routes to StartActivity. onCreate schedules SetView after one second; SetView waits five more
 * seconds, then sends purchasers, offline users, non-Google-Play users and saved REMOVE_ADS users
 * down the no-ads path and everyone else through consent. Consent may show the UMP form, then
 * ContinueAdsProcess loads an interstitial reported to AdLoadCallback. Ad_Show, keepSplashOn and
 * the FastSave keys REMOVE_ADS, ADS_CONSENT_SET and EEA_USER carry state between steps and across
 * launches.
 */
package com.jalmevan.appstore.nb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.jalmevan.appstore.nb.activities.StartActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {
    String TAG = "SplashActivity :";
    AdRequest interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    /**
     * Seconds the no-ads path waits before opening StartActivity; multiplied by 1000, so 3 gives a
     * 3000 ms delay.
     */
    int waiting_second = 3;
    /**
     * True while an interstitial is pending; the 15-second fallback and the load-failure timer
     * both navigate only while it is set, and HomeScreen clears it so only the first of them acts.
     */
    boolean Ad_Show = false;
    boolean in_app_check = false;
    ConsentForm mConsentForm;
    /**
     * Polled by the splash condition and cleared only just before the consent form is shown, so on
     * every other path the system splash stays up until this activity finishes.
     */
    private boolean keepSplashOn = true;
    /**
     * Milliseconds before SetView starts; SetView adds 5000 ms, so the first routing decision
     * comes about six seconds after launch.
     */
    private final int SPLASH_API_DELAY = 1000;

    ConsentInformation mConsentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return keepSplashOn;
            }
        });
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);


    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    private void ContinueAdsProcess() {
        Log.e("SplashScreen", "Continue Ads process call!");
        // Ads are tried only when the saved GOOGLE_PLAY_STORE_USERS_ONLY flag is true; otherwise
        // this behaves exactly like the no-ads path.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            Ad_Show = true;
            // Fallback timer started before the load, so the splash goes home after 15 seconds
            // even if no load outcome has moved it on.
            Handler handle = new Handler(Looper.getMainLooper());
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Ad_Show) {
                        HomeScreen();
                    }

                }
            }, 15000);
            LoadAdMobInterstitialAd();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    private void ContinueWithoutAdsProcess() {
        // No interstitial appears on this path, so the shared closed flag is set at once.
        EUGeneralHelper.is_ad_closed = true;
        Handler handle = new Handler(Looper.getMainLooper());
        // With waiting_second at 3, home opens 3000 ms after this call, about nine seconds after
        // launch counting the 1000 ms and 5000 ms delays before it.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, waiting_second * 1000);
    }

    /**
     * Loads the UMP form and shows it only while the status is REQUIRED; dismissal records consent
     * and resumes with ContinueAdsProcess, and a load failure falls back to ErrorProcess.
     */
    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                SplashActivity.this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(
                            ConsentForm consentForm) {
                        mConsentForm = consentForm;


                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            keepSplashOn = false;
                            consentForm.show(
                                    SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form. While consent is
                                            // still required the reload would show it again, and
                                            // the flow goes on below anyway, so it is skipped then.
                                            if (mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                                                LoadConsentForm();
                                            }
                                            // Saved so that on the next launch DoConsentProcess
                                            // goes straight to ContinueAdsProcess instead of
                                            // loading the form again.
                                            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                                            ContinueAdsProcess();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        ErrorProcess();
                    }

                }
        );
    }

    /**
     * Refreshes consent information, records the EEA_USER flag, then either loads the form or
     * continues to ads; a refresh failure goes to ErrorProcess.
     */
    private void DoConsentProcess() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        // EEA_USER is false only for NOT_REQUIRED; every other status stores true,
                        // and an available form forces true below.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            FastSave.getInstance().saveBoolean("EEA_USER", false);
                            Log.e(TAG, "User Consent not required!");


                        } else {
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            Log.e(TAG, "User Consent required!");
                        }

                        if (mConsentInformation.isConsentFormAvailable()) {
                            Log.e(TAG, "Consent Form needed!");
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            // Consent recorded on an earlier launch, or a status that needs no
                            // form (the form is shown only for REQUIRED), continues straight to
                            // ads without loading the form.
                            if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false) || mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                                Log.e(TAG, "Consent already set!");
                                ContinueAdsProcess();
                            } else {
                                LoadConsentForm();
                            }


                        } else {
                            Log.e(TAG, "Consent From not needed!");
                            ContinueAdsProcess();
                        }

                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        ErrorProcess();
                    }
                });
    }

    /**
     * On consent errors ads are still attempted unless REMOVE_ADS has been saved.
     */
    private void ErrorProcess() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ContinueAdsProcess();
        } else ContinueWithoutAdsProcess();
    }

    /**
     * Snapshots the purchase state, then after five seconds picks a path: a purchase saves
     * REMOVE_ADS and skips ads; otherwise consent runs only for an online Google Play user without
     * REMOVE_ADS, and every other case takes the no-ads path.
     */
    private void SetView() {
        // Read once here; the decision five seconds later uses this value even if the purchase
        // state changes meanwhile.
        in_app_check = FireBaseInitializeApp.IsAdPurchased();
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (in_app_check) {
                    // Persisted so later launches skip ads even if the purchase check then reports
                    // false, and ErrorProcess honours it too.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    ContinueWithoutAdsProcess();
                } else {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        if (EUGeneralClass.isOnline(SplashActivity.this)) {
                            if (FireBaseInitializeApp.IsGooglePlayUser()) {
                                DoConsentProcess();
                            } else {
                                ContinueWithoutAdsProcess();
                            }

                        } else {
                            ContinueWithoutAdsProcess();
                        }
                    } else {
                        ContinueWithoutAdsProcess();
                    }
                }
            }
        }, 5000); //5000 = 5 sec

    }

    private void LoadAdMobInterstitialAd() {
        interstitial_adRequest = new AdRequest.Builder().build();
        // Passing this activity lets AdLoadCallback clear ad_mob_interstitial and call HomeScreen
        // on failure.
        InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new AdLoadCallback(this));
    }

    /**
     * Attaches a full-screen callback, then shows the ad over this activity and clears the shared
     * open-ad flag.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.e("TAG", "The ad was dismissed.");
                            EUGeneralHelper.is_ad_closed = true;
                            // Dismissal finishes the splash without starting StartActivity here,
                            // and sets the open-ad flag back to true.
                            SplashActivity.this.finish();
                            EUGeneralHelper.is_show_open_ad = true;

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.e("TAG", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            ad_mob_interstitial = null;

                            Log.e("TAG", "The ad was shown.");
                        }
                    });
        }

        ad_mob_interstitial.show(SplashActivity.this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as lowercase hex, 32
     * characters for the 16-byte digest, or an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops a negative byte sign-extending: byte -1 gives "ff"
                // rather than "ffffffff"; a byte of 10 gives "a", padded below to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clearing Ad_Show first makes the Ad_Show-guarded timers skip, and finishing removes the
     * splash from the back stack.
     */
    final void HomeScreen() {

        Ad_Show = false;
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    private void HomeScreenWithoutFinish() {
        Ad_Show = false;
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitApp();
    }

    /**
     * Sends the task to the background, finishes this activity and ends the process, so the back
     * key leaves the app entirely.
     */
    private void ExitApp() {
        moveTaskToBack(true);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
