/* Plain stand-in for the Google Mobile Ads service: the AdMob adapter class, used only as a key. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
