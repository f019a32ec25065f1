/*
 * Lists every video path from the device media store in a RecyclerView and opens TrimActivity with
 * the tapped path under "EXTRA_VIDEO_PATH". Both leaving the screen and picking a video may first
 * show an interstitial ad. action_name records which of the two was asked for, and NextScreen
 * reads it once the ad is dismissed, fails to show or is skipped. Each onResume reruns the consent
 * and ad checks kept in FastSave flags, which either fill ad_layout with a fresh banner and start
 * loading an interstitial, or hide ad_layout. The shared flag EUGeneralHelper.is_show_open_ad is
 * set true on create and on leaving, and false once an interstitial is shown.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.videopenaamlikhe.adapter.VideoCreationAdapter;
import com.dm.apps.videopenaamlikhe.models.RecyclerItemClickListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class FileListActivity extends AppCompatActivity {

    RecyclerView rv_video_list;
    VideoCreationAdapter mVideoListAdapter;
    String select_videopath;
    ImageView iv_back;
    /**
     * Holds one file path per video, in cursor order. The adapter and the click handler both index
     * this same list instance, so LoadVideos refills it in place rather than replacing it.
     */
    ArrayList<String> vid_dataArrayList = new ArrayList<>();
    /**
     * Static reference to the most recently created instance, overwritten in each onCreate.
     */
    public static Activity videolistactivity;
    Animation pushanim;
    AdRequest banner_adRequest, interstitial_adRequest;

    InterstitialAd ad_mob_interstitial;

    /**
     * action_name decides where NextScreen goes. It is compared case-insensitively with BACK and
     * Next, and starts as "back".
     */
    String action_name = "back", BACK = "back", Next = "next";

    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        EUGeneralHelper.is_show_open_ad = true;

        videolistactivity = this;
        setview();
    }

    private void setview() {
        pushanim = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        rv_video_list = findViewById(R.id.rv_video_list);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                onBackPressed();
            }
        });
        rv_video_list.hasFixedSize();
        rv_video_list.setLayoutManager(new LinearLayoutManager(this));

        // LoadVideos runs before the adapter is built, so the adapter starts with the full list.
        LoadVideos();

        mVideoListAdapter = new VideoCreationAdapter(this, vid_dataArrayList);
        rv_video_list.setAdapter(mVideoListAdapter);

        rv_video_list.addOnItemTouchListener(
                new RecyclerItemClickListener(this, rv_video_list, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        view.startAnimation(pushanim);
                        // position indexes the same list the adapter draws, so a tapped row maps
                        // straight to its path.
                        select_videopath = vid_dataArrayList.get(position);

                        // Set before any ad is shown, so NextScreen opens the trim screen after
                        // the ad closes.
                        action_name = Next;

                        // An interstitial is tried only when GOOGLE_PLAY_STORE_USER_ONLY is true
                        // and REMOVE_ADS is false. Every other case opens the trim screen at once.
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                ShowAdMobInterstitialAd();
                            } else {
                                TrimScreen();
                            }
                        } else {
                            TrimScreen();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
    }

    /**
     * select_videopath must already be set, as the item click does, because it is sent as the only
     * extra.
     */
    private void TrimScreen() {
        Intent i = new Intent(this, TrimActivity.class);
        i.putExtra("EXTRA_VIDEO_PATH", select_videopath);
        startActivity(i);
    }


    // Collects the file paths of all videos in the media store

    public void LoadVideos() {

        // Clearing lets a repeated call rebuild the list instead of appending the same paths
        // again.
        if (vid_dataArrayList.size() > 0) {
            vid_dataArrayList.clear();
        }

        final String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
        };

        // The cursor is null if the provider fails; the list then stays empty.
        Cursor videosCursor = getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (videosCursor == null) {
            return;
        }
        // The loop is driven by the row count, so an empty cursor adds nothing even though
        // moveToFirst then finds no row.
        int vids_Count = videosCursor.getCount();

        videosCursor.moveToFirst();
        for (int i = 0; i < vids_Count; i++) {
            // Reads the DATA column, the file path, of the current row. The query has no selection
            // or sort order, so all rows come in the provider's default order.
            vid_dataArrayList.add(videosCursor.getString(videosCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            videosCursor.moveToNext();
        }
        // Closed only after every row has been copied into the list.
        videosCursor.close();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner AdView in ad_layout is made again each time the
        // screen comes back into view.
        AdMobConsent();
    }

    /**
     * Ads load only when REMOVE_ADS is false, the device is online, and, for an EEA_USER,
     * ADS_CONSENT_SET is true. An EEA user without recorded consent goes to
     * EUGeneralClass.DoConsentProcess instead, and all other failed checks hide the ad area.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Only installs flagged GOOGLE_PLAY_STORE_USER_ONLY get a banner and an interstitial. The rest
     * lose the ad area.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looked up here too, since only this method and the banner loader assign rel_ad_layout.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        // An "npa" value of "1" asks AdMob for non-personalized ads. The bundle is attached only
        // when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);

        // Made visible again because an earlier resume may have hidden it.
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);

        adView.loadAd(banner_adRequest);
        // Clearing first keeps a single banner in the layout, even though every resume builds a
        // new AdView.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // An anchored adaptive banner sized to the full screen width in dp for the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Loading is asynchronous. ad_mob_interstitial keeps its previous value until a
            // callback sets it to the new ad, or to null on failure.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or starting the request is printed and dropped, leaving
            // ad_mob_interstitial unchanged.
            e.printStackTrace();
        }
    }

    private void NextScreen() {
        // Values other than BACK and Next leave the screen as it is.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(Next)) {
            TrimScreen();
        }
    }


    @Override
    public void onBackPressed() {
        // BackScreen finishes the activity, once any ad is dismissed; set so that dismissing the
        // ad leads there.
        action_name = BACK;
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowAdMobInterstitialAd() {
        // Navigation happens at once when no interstitial has loaded, or when the app process is
        // not at least STARTED, that is, not in the foreground.
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // The callback is attached before show, so both dismissal and failure to show end in
            // NextScreen.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    // Navigation continues only once the ad is dismissed or fails to show.
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once shown so the same ad cannot be shown twice. A new one is loaded
                    // only on the next resume.
                    ad_mob_interstitial = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    NextScreen();
                }
            });
        }

        // Callers reach this method only after ShowAdMobInterstitialAd has found the ad non-null.
        ad_mob_interstitial.show(FileListActivity.this);

        // Stays false until BackScreen or a new onCreate sets it true again.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        // Every back path ends here, restoring the open-ad flag before the activity finishes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
