/*
 * Application class that, at process start, initializes the Mobile Ads SDK and FastSave and fills
 * the ad unit ids in EUGeneralHelper from a string returned by native code. It also stores in
 * FastSave, under "GOOGLE_PLAY_STORE_USER_ONLY", whether the installer is one of six listed store
 * packages. The native library is loaded in a static block, so StringADMobCode can be called by
 * the time onCreate runs. An AppOpenManager is created last, after the ids and the flag are in
 * place.
 */
package com.dm.apps.videopenaamlikhe;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class FireBaseInitializeApp extends MultiDexApplication {

    private static FireBaseInitializeApp fire_base_app;

    private static String google_play_store_package = "com.android.vending";
    private static String samsung_store_package = "com.sec.android.app.samsungapps";
    private static String amazon_store_package = "com.amazon.venezia";
    private static String xiomi_store_package = "com.xiaomi.market";
    private static String oppo_store_package = "com.oppo.market";
    private static String vivo_store_package = "com.vivo.appstore";

    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        fire_base_app = this;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The SDK initializes asynchronously, and completion is only logged.
                Log.e("Mobile Ads :", "Mobile Ads initialize complete!");
            }
        });

        // FastSave must be initialized before any of the getInstance calls below.
        FastSave.init(getApplicationContext());

        String ad_mob_ids =StringADMobCode();
        // The native string must split on "::" into at least seven parts, assigned in order to
        // indexes 0 through 6. Fewer parts throw ArrayIndexOutOfBoundsException at the first
        // missing index.
        String[] ids = ad_mob_ids.split("::");

        EUGeneralHelper.ad_mob_pub_id = ids[0];
        EUGeneralHelper.ad_mob_app_id = ids[1];
        EUGeneralHelper.ad_mob_banner_ad_id = ids[2];
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = ids[3];
        EUGeneralHelper.ad_mob_interstitial_ad_id = ids[4];
        EUGeneralHelper.ad_mob_native_ad_id = ids[5];
        EUGeneralHelper.ad_mob_open_ads_ad_id = ids[6];

        try {
            boolean isIn = isInstalledViaGooglePlay(getApplicationContext());
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", isIn);
        } catch (Exception e) {
            e.printStackTrace();
            // If the installer check throws, the flag defaults to true.
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        }

        appOpenManager = new AppOpenManager(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static boolean isInstalledViaGooglePlay(Context c) {
        return isInstalledVia(c);
    }

    private static String getInstallerPackageName(Context c)
    {
        try{
            String pn = c.getPackageName();
            PackageManager p = c.getPackageManager();

            // On API 30 and above the installer comes from InstallSourceInfo, and a null result
            // falls back to the older getInstallerPackageName. A package that is not found gives
            // an empty string, which matches no store.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                InstallSourceInfo installSourceInfo = p.getInstallSourceInfo(pn);
                if(installSourceInfo != null)
                    return installSourceInfo.getInstallingPackageName();
            }
            return p.getInstallerPackageName(pn);
        } catch (PackageManager.NameNotFoundException e){
            return "";
        }
    }

    public static boolean isInstalledVia(Context c)
    {
        String installer = getInstallerPackageName(c);
        // No recorded installer counts as not installed from a listed store.
        if (installer == null)
            return false;
        else {

            // Matching ignores case, and any one of the six package names gives true.
            return installer.equalsIgnoreCase(google_play_store_package) ||
                            installer.equalsIgnoreCase(samsung_store_package) ||
                            installer.equalsIgnoreCase(amazon_store_package) ||
                            installer.equalsIgnoreCase(xiomi_store_package) ||
                            installer.equalsIgnoreCase(oppo_store_package) ||
                            installer.equalsIgnoreCase(vivo_store_package);
        }
    }

    public native String StringADMobCode();

    static {
        // Runs when the class is initialized, before any instance method can call StringADMobCode.
        System.loadLibrary("native-lib");
    }

}
