/* Plain stand-in for the Google Mobile Ads service: a load error (the stand-in reports none). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
