/* Plain stand-in for the Google Mobile Ads service: the common part of the full-screen ads. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.util.Log;

/** A stand-in ad: show() logs it, reports shown, then dismissed, at once; nothing is displayed. */
public abstract class FullScreenAd {

    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Log.i("Ads", getClass().getSimpleName() + " shown over " + activity.getClass().getSimpleName());
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
