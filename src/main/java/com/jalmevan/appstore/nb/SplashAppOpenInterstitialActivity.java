/*
 * Splash activity that waits, then either opens StartActivity directly or goes through consent and
 * an ad load first. onCreate installs the system splash and posts mRunnable after 1 s. SetView
 * waits 5 s more, sends purchased, offline and non-Play users to ContinueWithoutAdsProcess, and
 * sends the rest to DoConsentProcess. The consent callbacks lead to ContinueAdsProcess or, on
 * error, to ErrorProcess, which either start an interstitial load or take the no-ads path. State
 * is shared with the ad callback classes through package-visible fields and methods and through
 * the static flags in EUGeneralHelper.
 */
package com.jalmevan.appstore.nb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.jalmevan.appstore.nb.activities.StartActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashAppOpenInterstitialActivity extends AppCompatActivity
{
    /**
     * Log tag for the consent messages; ContinueAdsProcess and the ad callbacks log under their
     * own tags.
     */
    String TAG = "SplashAppOpenInterstitialActivity :";

    /**
     * Set in DoConsentProcess before the update request; LoadConsentForm and its callbacks read
     * it, so they must only run after that.
     */
    ConsentInformation mConsentInformation;
    AppOpenAd app_open_ad;
    /**
     * Package-visible so AdMobInterstitialLoadCallback can clear it after a failed load;
     * DisplayInterstitialAd shows it only when it is non-null.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    ConsentForm mConsentForm;

    /**
     * Delay of the no-ads path in seconds; ContinueWithoutAdsProcess multiplies it by 1000, so 3
     * gives 3000 ms.
     */
    int waiting_second = 3;

    /**
     * Raised by ContinueAdsProcess and lowered by both home screen methods; the 15 s fallback
     * timer reads it.
     */
    boolean Ad_Show = false;
    boolean in_app_check = false;

    /**
     * Read by the system splash's keep-on-screen condition. Only LoadConsentForm sets it false,
     * just before the form is shown, so on every other path the splash stays up until the activity
     * is left.
     */
    private boolean keepSplashOn = true;
    /**
     * Delay in ms before mRunnable runs; together with the 5000 ms in SetView, the routing
     * decision comes about 6 s after onCreate.
     */
    private final int SPLASH_API_DELAY = 1000;

    @Override
    public void onBackPressed()
    {
        // ExitApp runs after the default back handling and ends the whole process, not only this
        // screen.
        super.onBackPressed();

        ExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // installSplashScreen is called before super.onCreate so the splash theme is applied to
        // this activity.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition()
        {
            @Override
            public boolean shouldKeepOnScreen()
            {
                return keepSplashOn;
            }
        });

        // A Handler built without a Looper binds to the calling thread, which here is the main
        // thread running onCreate.
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);
    }

    // what to do when the delay time is finished
    final private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Cleared before routing; DisplayInterstitialAd and the app open failure callback also
            // write this shared flag.
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    private void SetView()
    {
        // Read once here; the delayed runnable uses this cached value rather than asking
        // FireBaseInitializeApp again.
        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A purchase takes priority: it stores REMOVE_ADS, which ErrorProcess reads later,
                // and skips consent. Of the remaining cases, only an online Google Play user goes
                // to consent.
                if (in_app_check)
                {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    ContinueWithoutAdsProcess();
                }
                else
                {
                    if (EUGeneralClass.isOnline(SplashAppOpenInterstitialActivity.this))
                    {
                        if (FireBaseInitializeApp.IsGooglePlayUser())
                        {
                            DoConsentProcess();
                        }
                        else
                        {
                            ContinueWithoutAdsProcess();
                        }
                    }
                    else
                    {
                        ContinueWithoutAdsProcess();
                    }
                }
            }
        }, 5000);
    }

    private void DoConsentProcess()
    {
        // The request marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
        {
            @Override
            public void onConsentInfoUpdateSuccess()
            {
                // EEA_USER is stored as false only for NOT_REQUIRED; any other status, including
                // unknown, stores true.
                if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)
                {
                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                    Log.e(TAG, "User Consent not required!");
                }
                else
                {
                    FastSave.getInstance().saveBoolean("EEA_USER", true);
                    Log.e(TAG, "User Consent required!");
                }

                // An available form forces EEA_USER to true even if the status above was
                // NOT_REQUIRED.
                if (mConsentInformation.isConsentFormAvailable())
                {
                    Log.e(TAG, "Consent Form needed!");
                    FastSave.getInstance().saveBoolean("EEA_USER", true);

                    // Set once a form has been dismissed, so later launches skip the form. A
                    // status other than REQUIRED needs no form either.
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false) || mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED)
                    {
                        Log.e(TAG, "Consent already set!");
                        ContinueAdsProcess();
                    }
                    else
                    {
                        LoadConsentForm();
                    }
                }
                else
                {
                    Log.e(TAG, "Consent From not needed!");
                    ContinueAdsProcess();
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener()
        {
            @Override
            public void onConsentInfoUpdateFailure(@NonNull FormError formError)
            {
                Log.e(TAG, "Consent From Failure!");
                ErrorProcess();
            }
        });
    }

    /**
     * Loads a form and shows it only while the status is REQUIRED; with any other status the
     * success listener does nothing further. A load failure goes to ErrorProcess.
     */
    public void LoadConsentForm()
    {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm)
                    {
                        mConsentForm = consentForm;

                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            // Releases the system splash so the form is visible over this
                            // activity.
                            keepSplashOn = false;

                            mConsentForm.show(
                                    SplashAppOpenInterstitialActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener()
                                    {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError)
                                        {
                                            // While consent is still required the reload would
                                            // show the form again, and the flow goes on below
                                            // anyway, so it is skipped then.
                                            if (mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED)
                                            {
                                                LoadConsentForm();
                                            }

                                            // Stored on every dismissal, so DoConsentProcess skips
                                            // the form on later launches even if the status is
                                            // still REQUIRED.
                                            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                                            ContinueAdsProcess();
                                        }
                                    }
                            );
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                {
                    @Override
                    public void onConsentFormLoadFailure(FormError loadError)
                    {
                        Log.e(TAG, "Consent From Failure!");

                        ErrorProcess();
                    }
                }
        );
    }

    /**
     * An interstitial load with a 15 s fallback timer starts only when the stored
     * GOOGLE_PLAY_STORE_USERS_ONLY flag is true; with its default of false, this takes the no-ads
     * path.
     */
    private void ContinueAdsProcess()
    {
        Log.e("SplashScreen", "Continue Ads process call!");

        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
        {
            // After 15 s this opens the home screen only if Ad_Show is still true at that moment,
            // that is if no other path has opened it yet.
            Ad_Show = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Ad_Show)
                    {
                        HomeScreen();
                    }
                }
            }, 15000);

            // The result arrives in AdMobInterstitialLoadCallback; a failure there moves on to
            // LoadAppOpenAd.
            LoadAdMobInterstitialAd();
        }
        else
        {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Package-visible so InterstitialShowCallback can call it. It sets the shared ad-closed flag
     * at once and opens the home screen after waiting_second seconds.
     */
    final void ContinueWithoutAdsProcess()
    {
        EUGeneralHelper.is_ad_closed = true;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                HomeScreen();
            }
        }, waiting_second * 1000);
    }

    /**
     * Same as HomeScreen but leaves this activity on the back stack.
     */
    private void HomeScreenWithoutFinish()
    {
        Ad_Show = false;

        Intent intent = new Intent(SplashAppOpenInterstitialActivity.this, StartActivity.class);

        startActivity(intent);
    }

    /**
     * Clearing Ad_Show first stops the 15 s timer in ContinueAdsProcess from opening a second
     * StartActivity. finish removes the splash, so pressing back in StartActivity does not return
     * here.
     */
    final void HomeScreen()
    {
        Ad_Show = false;

        Intent intent = new Intent(SplashAppOpenInterstitialActivity.this, StartActivity.class);

        startActivity(intent);

        finish();
    }

    private void ExitApp()
    {
        // Moves the task back, finishes, kills this process by its own pid, and then calls
        // System.exit.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void LoadAdMobInterstitialAd()
    {
        interstitial_adRequest = new AdRequest.Builder().build();
        // The unit id comes from EUGeneralHelper; results go to AdMobInterstitialLoadCallback,
        // which holds this activity.
        InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new AdMobInterstitialLoadCallback(this));
    }

    /**
     * Used when the consent update or form load fails. The stored REMOVE_ADS flag, written by
     * SetView for purchasers, selects the no-ads path; otherwise the ads path is tried without
     * consent.
     */
    private void ErrorProcess()
    {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            ContinueWithoutAdsProcess();
        }
        else
        {
            ContinueAdsProcess();
        }
    }

    /**
     * Package-visible for AdMobInterstitialLoadCallback. It loads with the application context; a
     * failure clears is_show_open_ad, sets is_ad_closed and takes the 3 s no-ads path.
     */
    final void LoadAppOpenAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        AppOpenAd.load(getApplicationContext(), EUGeneralHelper.ad_mob_app_open_ad_id_splash, adRequest, new AppOpenAd.AppOpenAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd)
            {
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                Log.d("LOG_TAG", loadAdError.getMessage());

                EUGeneralHelper.is_show_open_ad = false;
                EUGeneralHelper.is_ad_closed = true;
                ContinueWithoutAdsProcess();
            }
        });
    }

    /**
     * Returns the MD5 digest of s as lowercase hex, two characters per byte, so 32 characters for
     * the 16-byte digest. The bytes come from the platform default charset. If MD5 is unavailable,
     * the stack trace is printed and an empty string is returned.
     */
    public static final String md5(final String s)
    {
        final String MD5 = "MD5";
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest)
            {
                // Masking with 0xFF turns a signed byte into 0-255: byte -5 becomes 251 and prints
                // as "fb", while byte 10 prints as "a" and the loop below pads it to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows the loaded interstitial if there is one, using its own callback instead of
     * InterstitialShowCallback. Dismissal finishes this activity without an animation rather than
     * opening StartActivity.
     */
    private void DisplayInterstitialAd()
    {
        if (ad_mob_interstitial != null)
        {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdShowedFullScreenContent()
                {
                    // Cleared once the ad is shown, so a later call finds null and shows nothing.
                    ad_mob_interstitial = null;

                    Log.e("TAG", "The ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError)
                {
                    Log.e("TAG", "The ad failed to show.");

                    EUGeneralHelper.is_ad_closed = true;

                    // A failed show falls back to loading an app open ad, the same as a failed
                    // interstitial load.
                    LoadAppOpenAd();
                }

                @Override
                public void onAdDismissedFullScreenContent()
                {
                    Log.e("TAG", "The ad was dismissed.");

                    finish();
                    overridePendingTransition(0, 0);

                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;
                }
            });

            ad_mob_interstitial.show(SplashAppOpenInterstitialActivity.this);

            // Set right after show() is called; the dismissal callback later sets it to true.
            EUGeneralHelper.is_show_open_ad = false;
        }
    }

}
