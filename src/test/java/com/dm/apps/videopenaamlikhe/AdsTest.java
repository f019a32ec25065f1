/*
 * Robolectric tests of when the app shows banner, interstitial and app-open ads, counted from
 * lines logged under the "Ads" tag. Before each test, storeInstall marks the install as coming
 * from the store. Activities are then driven through launch, background and return, taps and back
 * presses. shown counts the ads logged so far, and toBackgroundAndBack cycles the activity held in
 * c. Consent, REMOVE_ADS, network and store flags are changed mid-test to check how the banner and
 * the ad requests react.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J13: banner, consent, interstitial and app-open ads on the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Shared FastSave store whose boolean flags the activities read. Tests write to it mid-run to
     * switch consent, ad removal and store-install state.
     */
    private FastSave fs;
    /**
     * The activity controller that toBackgroundAndBack acts on. A test must build it before
     * calling that helper, or the helper dereferences null.
     */
    private ActivityController<FileListActivity> c;

    @Before
    public void storeInstall() {
        fs = FastSave.getInstance();
        // Without this flag the banner stays hidden, as the last step of the third test shows. So
        // it is set before any activity is built.
        fs.saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
    }

    /**
     * Counts log messages under "Ads" that start with the ad name plus " shown". For example,
     * shown("AppOpenAd") counts each "AppOpenAd shown..." line. Counts build up over a test, so
     * the tests compare them with earlier values.
     */
    private int shown(String ad) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            n += item.msg.startsWith(ad + " shown") ? 1 : 0;
        }
        return n;
    }

    /**
     * Stops the activity and lets one second of main-looper time pass. It then restarts and
     * resumes it and drains the looper, so anything shown on return is logged before the caller
     * counts.
     */
    private void toBackgroundAndBack() {
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeInstallGetsBannerInterstitialBeforeTrimAndAppOpenAd() {
        // Registers the lifecycle-process initializer under the app's authority so
        // ProcessLifecycleOwner follows this activity's start and stop. The second test moves that
        // lifecycle by hand instead.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.dm.apps.videopenaamlikhe.lifecycle-process");
        // One video row in the media store gives the file list a first item to tap further down.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "a.mp4");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        c = Robolectric.buildActivity(FileListActivity.class);
        FileListActivity a = c.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // App-open ads shown at launch; the return below must add to this count.
        int launch = shown("AppOpenAd");
        assertTrue(launch > 0);

        ViewGroup ad = a.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(EUGeneralHelper.ad_mob_banner_ad_id, ((AdView) ad.getChildAt(0)).getAdUnitId());
        // With no AdMob extras bundle, the banner request carries no "npa" value, unlike the
        // requests made after the consent answer later on.
        assertNull(a.banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class));

        toBackgroundAndBack();
        int back = shown("AppOpenAd");
        assertTrue(back > launch);
        // Still one child after resuming, so coming back does not stack a second AdView into the
        // container.
        assertEquals(1, ad.getChildCount());

        RecyclerView rv = a.findViewById(R.id.rv_video_list);
        View first = rv.getChildAt(0);
        // Centre of the first row, in the RecyclerView's own coordinates, where the touch events
        // below are dispatched.
        float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The interstitial shows on the tap, but TrimActivity is only started once the looper
        // runs. The intent carries the first listed video's path.
        assertEquals(1, shown("InterstitialAd"));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.vid_dataArrayList.get(0), next.getStringExtra("EXTRA_VIDEO_PATH"));

        toBackgroundAndBack();
        // This second return to the foreground logs no further app-open ad: the count stays at
        // back.
        assertEquals(back, shown("AppOpenAd"));
        // An ad that fails to show (here: shown once already) still leads on to the trimmer.
        a.ad_mob_interstitial.show(a);
        // The interstitial was already shown just above, so this tap's ad cannot show; the trimmer
        // must open anyway.
        PickTrimTest.tap(rv, 0);
        assertEquals(TrimActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // As an EEA user, the next return shows the consent dialog and no app-open ad. After the
        // negative answer and another return, one is shown, and its request carries "npa" = "1".
        EUGeneralHelper.is_show_open_ad = true;
        fs.saveBoolean("EEA_USER", true);
        toBackgroundAndBack();
        assertEquals(back, shown("AppOpenAd"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toBackgroundAndBack();
        assertTrue(shown("AppOpenAd") > back);
        // The app-open manager sits in a private static field of the Application class, so it is
        // read by reflection.
        AppOpenManager open = ReflectionHelpers.getStaticField(FireBaseInitializeApp.class, "appOpenManager");
        assertEquals("1", open.open_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    /**
     * Checks that preview and my-videos each keep a single banner across pause and resume. It also
     * checks that back on my-videos shows an interstitial and finishes only after the looper has
     * run.
     */
    @Test
    public void myVideosAndPreviewKeepOneBannerAndBackWaitsForTheInterstitial() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        // The process lifecycle is moved to STARTED by hand, since this test does not install the
        // lifecycle-process initializer.
        ActivityController<PreviewActivity> p = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("videourl", "clip.mp4")).setup();
        p.pause().resume();
        assertEquals(1, p.get().rel_ad_layout.getChildCount());
        ActivityController<MyFilesActivity> m = Robolectric.buildActivity(MyFilesActivity.class).setup();
        m.pause().resume();
        MyFilesActivity a = m.get();
        assertEquals(1, a.rel_ad_layout.getChildCount());
        a.onBackPressed();
        assertEquals(1, shown("InterstitialAd"));
        // The activity is not finishing right after back; it only finishes once posted work runs.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /**
     * Checks that for an EEA user the banner waits for a consent answer, then loads
     * non-personalised. It also checks that ad removal, having no network, or a non-store install
     * each hide the banner.
     */
    @Test
    public void bannerWaitsForEeaConsentAndHidesWithoutAdsNetworkOrStore() {
        fs.saveBoolean("EEA_USER", true);
        c = Robolectric.buildActivity(FileListActivity.class).setup();
        FileListActivity a = c.get();
        ViewGroup ad = a.findViewById(R.id.ad_layout);
        // No AdView is added while consent is pending.
        assertEquals(0, ad.getChildCount());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative answer records that consent was given and that non-personalised ads are
        // wanted.
        assertTrue(fs.getBoolean("ADS_CONSENT_SET", false));
        assertTrue(fs.getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // The banner request is rebuilt on resume, now carrying "npa" = "1".
        c.pause().resume();
        assertEquals("1", a.banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.VISIBLE, ad.getVisibility());

        fs.saveBoolean("REMOVE_ADS", true);
        c.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());

        fs.saveBoolean("REMOVE_ADS", false);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the last step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        c.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());

        // Network restored and ads allowed again, so only the store flag explains the hidden
        // banner.
        shadowOf(cm).setActiveNetworkInfo(online);
        fs.saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        c.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
