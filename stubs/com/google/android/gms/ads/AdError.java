/* Plain stand-in for the Google Mobile Ads service: an ad error (an ad shown a second time). */
package com.google.android.gms.ads;

public class AdError {
}
