/* Plain stand-in for the Google Mobile Ads service: an ad error (the stand-in reports none). */
package com.google.android.gms.ads;

public class AdError {
}
