/*
 * Static helpers that hold no state; the consent dialog's answers go to FastSave as two flags,
 * ADS_CONSENT_SET and SHOW_NON_PERSONALIZE_ADS, which AppOpenManager reads before loading an ad
 * and when building its request.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Shared helpers of the screens: connectivity, error toasts and the EEA ads consent dialog.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks an EEA user for personalised or non-personalised ads; the answer is stored, and the
     * screen loads its ads on its next resume.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // store an answer.
        new AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setMessage("We show ads to keep this app free. Can we use your data to show ads that suit you?")
                .setCancelable(false)
                .setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Personalised means non_personalize is false, so ad requests carry no npa
                        // extra.
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("Non-personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    private static void SaveConsent(boolean non_personalize) {
        // Either button sets ADS_CONSENT_SET to true, which lifts the EEA gate in AppOpenManager.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
    }
}
