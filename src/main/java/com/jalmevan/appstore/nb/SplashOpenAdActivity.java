/*
 * Splash activity that waits 1 s plus 5 s, then either opens StartActivity directly or runs the
 * consent flow and requests an app open ad. Purchased, offline and non-Play users take
 * ContinueWithoutAdsProcess. Online Play users go through DoConsentProcess and LoadConsentForm
 * into ContinueAdsProcess, and ErrorProcess routes consent errors. StartScreen leads to the next
 * activity and clears the shared is_show_open_ad flag, as onDestroy also does.
 * StartScreenFullScreenCallback calls back into the package-visible methods.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.jalmevan.appstore.nb.activities.StartActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashOpenAdActivity extends AppCompatActivity
{
    String TAG = "SplashOpenAdActivity :";

    /**
     * Assigned in DoConsentProcess; LoadConsentForm reads it, so LoadConsentForm must not run
     * before that.
     */
    ConsentInformation mConsentInformation;

    AppOpenAd app_open_ad;
    ConsentForm mConsentForm;

    /**
     * Seconds for the no-ads path; 3 becomes 3000 ms in ContinueWithoutAdsProcess.
     */
    int waiting_second = 3;

    boolean in_app_check = false;
    /**
     * Checked by the 3.5 s timer in ContinueAdsProcess, which opens the start screen only while
     * this is true.
     */
    boolean Ad_Show = false;

    /**
     * Set false only when the consent form is about to be shown; until then the system splash
     * stays over the activity.
     */
    private boolean keepSplashOn = true;
    private final int SPLASH_API_DELAY = 1000;

    @Override
    public void onBackPressed()
    {
        // ExitApp follows the default back handling and ends the process.
        super.onBackPressed();

        ExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so the splash theme is applied.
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

        // Runs mRunnable on the main thread's looper 1000 ms after onCreate.
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);
    }

    // what to do when the delay time is finished
    final private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    private void SetView()
    {
        // The purchase state is cached here and then checked again inside the runnable. If only
        // the second check sees a purchase, the no-ads path is taken without storing REMOVE_ADS.
        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (in_app_check)
                {
                    // Stored for purchasers only; the return skips the checks below.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    ContinueWithoutAdsProcess();

                    return;
                }

                if (!FireBaseInitializeApp.IsAdPurchased())
                {
                    // Only an online Google Play user reaches consent; every other case waits 3 s
                    // and then opens the start screen.
                    if (EUGeneralClass.isOnline(SplashOpenAdActivity.this))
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
                else
                {
                    ContinueWithoutAdsProcess();
                }
            }
        }, 5000);
    }

    private void DoConsentProcess()
    {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
        {
            @Override
            public void onConsentInfoUpdateSuccess()
            {
                // EEA_USER is stored as false only for NOT_REQUIRED.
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

                // An available form overrides EEA_USER to true.
                if (mConsentInformation.isConsentFormAvailable())
                {
                    Log.e(TAG, "Consent Form needed!");
                    FastSave.getInstance().saveBoolean("EEA_USER", true);

                    // Set after the first dismissal, so later launches skip the form. A status
                    // other than REQUIRED needs no form either.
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
                // A failure is routed by the live purchase check in ErrorProcess, with no log
                // line.
                ErrorProcess();
            }
        });
    }

    /**
     * For Google Play users, this sets the ad-closed flag, starts a 3.5 s timer and requests an
     * app open ad; an exception from starting the load is logged and the timer still runs. Other
     * users take the no-ads path.
     */
    private void ContinueAdsProcess()
    {
        if (FireBaseInitializeApp.IsGooglePlayUser())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Ad_Show)
                    {
                        StartScreen();
                    }
                }
            }, 3500);

            try
            {
                EUGeneralHelper.is_ad_closed = true;
                LoadAppOpenAd();
            }
            catch (Exception e)
            {
                Log.e("exception", e.toString());
            }
        }
        else
        {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Package-visible for StartScreenFullScreenCallback. It sets the shared closed flag and opens
     * the start screen after waiting_second seconds.
     */
    final void ContinueWithoutAdsProcess()
    {
        EUGeneralHelper.is_ad_closed = true;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                StartScreen();
            }
        }, waiting_second * 1000);
    }

    /**
     * Loads with the application context and the splash app open unit id. Only a failure moves the
     * flow on here: it clears is_show_open_ad, sets is_ad_closed and takes the 3 s no-ads path.
     */
    private void LoadAppOpenAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        AppOpenAd.load(getApplicationContext(), EUGeneralHelper.ad_mob_app_open_ad_id_splash, adRequest, new AppOpenAd.AppOpenAdLoadCallback()
        {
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
     * Decides with a fresh FireBaseInitializeApp.IsAdPurchased call rather than the stored
     * REMOVE_ADS flag; a user who has not purchased tries the ads path without consent.
     */
    private void ErrorProcess()
    {
        if (!FireBaseInitializeApp.IsAdPurchased())
        {
            ContinueAdsProcess();
        }
        else
        {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Moves the task back, finishes, kills this process by its pid, and then calls System.exit.
     */
    private void ExitApp()
    {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Lowercase hex MD5 of s using the platform default charset; the 16 digest bytes give 32
     * characters. On NoSuchAlgorithmException it prints the stack trace and returns an empty
     * string.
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
                // 0xFF lifts a signed byte into 0-255, so -1 becomes 255 and prints as "ff"; the
                // loop pads a value such as 7 from "7" to "07".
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
     * Shows the loaded form only while the status is REQUIRED; with other statuses the flow stays
     * where it is. A load failure goes to ErrorProcess.
     */
    public void LoadConsentForm()
    {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm)
                    {
                        mConsentForm = consentForm;

                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            // Releases the system splash so the form can be seen.
                            keepSplashOn = false;

                            consentForm.show(SplashOpenAdActivity.this, new ConsentForm.OnConsentFormDismissedListener()
                            {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError)
                                {
                                    // While consent is still required the reload would show the
                                    // form again, and the flow goes on below anyway, so it is
                                    // skipped then.
                                    if (mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED)
                                    {
                                        LoadConsentForm();
                                    }

                                    // Written on every dismissal, so DoConsentProcess skips the
                                    // form on later launches even if the status is still REQUIRED.
                                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                                    ContinueAdsProcess();
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError)
                    {
                        ErrorProcess();
                    }
                }
        );
    }

    /**
     * Public so StartScreenFullScreenCallback can call it. It clears is_show_open_ad, opens
     * StartActivity, finishes this activity so back does not return here, and turns off the
     * transition animation.
     */
    public void StartScreen()
    {
        EUGeneralHelper.is_show_open_ad = false;

        Intent intent = new Intent(SplashOpenAdActivity.this, StartActivity.class);

        startActivity(intent);

        finish();

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.e("Splash", "Splash Ad destroy called!");

        // Cleared here too, so the flag is reset even when the activity ends by another route,
        // such as ExitApp.
        EUGeneralHelper.is_show_open_ad = false;
    }

}
