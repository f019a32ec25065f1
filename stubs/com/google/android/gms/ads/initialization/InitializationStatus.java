/* Plain stand-in for the Google Mobile Ads service: the status handed to the init listener. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
