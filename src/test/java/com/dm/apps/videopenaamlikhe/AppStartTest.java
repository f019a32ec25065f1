/*
 * Checks that the ad id fields the Application fills all hold the same one-space string. It also
 * checks that each onCreate sets the store-install flag from the package's installer, and that the
 * home screen's two buttons open the file list and my-videos screens.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the Application starts (ad ids from the native library, FastSave, store flag) and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndHomeOpensBothLists() {
        // The Application Robolectric created; calling onCreate on it again repeats the installer
        // check.
        FireBaseInitializeApp app = (FireBaseInitializeApp) RuntimeEnvironment.getApplication();
        for (String id : new String[]{EUGeneralHelper.ad_mob_pub_id, EUGeneralHelper.ad_mob_app_id,
                EUGeneralHelper.ad_mob_banner_ad_id, EUGeneralHelper.ad_mob_banner_rectangle_ad_id,
                EUGeneralHelper.ad_mob_interstitial_ad_id, EUGeneralHelper.ad_mob_native_ad_id,
                EUGeneralHelper.ad_mob_open_ads_ad_id}) {
            assertEquals(" ", id);
        }
        // Robolectric's package has no installer: not a store install.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true));

        // The store's installer package makes the flag true. The unknown installer that follows
        // sets it back to false, so each onCreate overwrites the flag rather than keeping an
        // earlier true.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        app.onCreate();
        assertTrue(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false));

        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "org.example.unknown", "org.example.unknown");
        app.onCreate();
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_pick_video).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from the my-videos button.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), next.getComponent().getClassName());
        home.findViewById(R.id.btn_my_videos).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyFilesActivity.class.getName(), next.getComponent().getClassName());
    }
}
