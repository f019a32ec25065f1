package com.dm.apps.videopenaamlikhe;

/**
 * Ad unit ids set by the Application from the native library, and the app-open ad switch that
 * screens turn off while an interstitial is up.
 */
public class EUGeneralHelper {

    /**
     * Null until assigned; AppOpenManager passes ad_mob_open_ads_ad_id to every app-open load.
     */
    public static String ad_mob_pub_id, ad_mob_app_id, ad_mob_banner_ad_id, ad_mob_banner_rectangle_ad_id,
            ad_mob_interstitial_ad_id, ad_mob_native_ad_id, ad_mob_open_ads_ad_id;

    /**
     * Read by AppOpenManager on every foreground.
     */
    public static boolean is_show_open_ad = true;
}
