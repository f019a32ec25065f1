/* Plain stand-in for the Google Mobile Ads service: an interstitial ad. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    private InterstitialAd() {
    }

    /** Hands a stand-in ad to the callback at once. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        // Never fails; real loads can.
        callback.onAdLoaded(new InterstitialAd());
    }
}
