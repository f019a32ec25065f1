/*
 * Keeps the foreground activity up to date through activity lifecycle callbacks and reacts to the
 * whole process coming forward through the process lifecycle; the constructor registers both. On
 * each process ON_START it checks the ad gates, builds a request, loads a fresh app-open ad and
 * shows it on whichever activity is current when loading ends, keeping no ad for later. The gates
 * are read from FastSave and EUGeneralHelper on every call.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad over the current activity each time the app comes to the foreground, by
 * the same rules as the screens' ads, unless a screen has turned is_show_open_ad off.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    private final Application myApplication;
    private Activity currentActivity;
    AdRequest open_adRequest;

    public AppOpenManager(Application application) {
        myApplication = application;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // The process lifecycle sends ON_START when the app's first activity starts after all were
        // stopped, not when moving between activities, so the ad comes only on returning to the
        // app.
        if (event == Lifecycle.Event.ON_START) {
            showAdIfAvailable();
        }
    }

    private void showAdIfAvailable() {
        // The screens' ad rules: online, ads not removed, a store install, and an EEA user only
        // once consent is set.
        if (currentActivity == null || !EUGeneralHelper.is_show_open_ad
                || !EUGeneralClass.isOnline(myApplication)
                || !FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)
                || FastSave.getInstance().getBoolean("REMOVE_ADS", false)
                || (FastSave.getInstance().getBoolean("EEA_USER", false)
                && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))) {
            return;
        }

        // The "npa" extra asks for non-personalised ads; it is attached only when the stored
        // choice, written by the consent dialog's Non-personalised button, says so.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            open_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            open_adRequest = new AdRequest.Builder()
                    .build();
        }
        AppOpenAd.load(myApplication, EUGeneralHelper.ad_mob_open_ads_ad_id, open_adRequest,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        // Loading is asynchronous: if the activity was destroyed meanwhile,
                        // currentActivity is null and the ad is dropped; otherwise it shows on the
                        // activity current now, which may differ from the one at request time.
                        if (currentActivity != null) {
                            appOpenAd.show(currentActivity);
                        }
                    }

                    // Failures are ignored; the next foreground starts a new load.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is the tracked one: when A opens B, B is tracked
        // before A can be destroyed, and A's destruction must not clear B.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
