/*
 * Lists the app's saved .mp4 videos from a folder under the public Movies directory and opens a
 * tapped one in the preview screen, with banner and interstitial ads controlled by flags stored in
 * FastSave. Each onResume clears the list and starts loadCursordata, which fills video_data_list
 * off the main thread and then shows either the RecyclerView or the empty-list text. onResume also
 * runs the consent check, which can load a banner and an interstitial. Tapping a video or going
 * back stores action_name first, so NextScreen knows whether to open the preview or finish once an
 * ad is dismissed, fails or is skipped.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyFilesActivity extends AppCompatActivity {

    RelativeLayout rel_ad_layout;
    InterstitialAd ad_mob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;

    /**
     * Set to the running instance in setview, so this activity is reachable through a static
     * field.
     */
    public static Activity myfilesActivity;
    private VideoCreationAdapter mVideoListAdapter;
    RecyclerView rv_vid_list;
    /**
     * Written by FillData on the background thread and read on the main thread by onPostExecute
     * and the click handler; its order matches the adapter rows, so a click position indexes it
     * directly.
     */
    ArrayList<String> video_data_list = new ArrayList<>();
    String[] fileList;
    ProgressDialog progressDialog;
    TextView txt_empty_list;
    ImageView iv_back;
    String selectvideopath;

    /**
     * Holds BACK or NEXT, and must be set before an interstitial is shown because the ad callbacks
     * only call NextScreen, which reads it to pick the destination.
     */
    String action_name="back";
    String BACK ="back";
    String NEXT ="next";

    @Override
    protected void onCreate(Bundle savedInstanceState) {        super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_files);
    setview();
}

    //region ================== Init View ==================
    private void setview() {
        myfilesActivity = MyFilesActivity.this;
        EUGeneralHelper.is_show_open_ad = true;

        // A builder with nothing enabled installs a VM policy with no checks, replacing whatever
        // policy was active for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        rv_vid_list = findViewById(R.id.rv_vid_list);
        txt_empty_list = findViewById(R.id.txt_empty_list);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Not cancelable, so the user waits on the spinner until loadCursordata's onPostExecute
        // cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Video Pe Photo");
        progressDialog.setMessage("Getting video list...");

        rv_vid_list.hasFixedSize();
        rv_vid_list.setLayoutManager(new LinearLayoutManager(this));
        rv_vid_list.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_vid_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The choice and path are recorded before any ad, because the preview may only
                // open later from an ad callback.
                action_name = NEXT;
                selectvideopath = video_data_list.get(position);
                // An ad is tried only for Play Store users who have not removed ads; all other
                // users go straight to the preview.
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        PreviewScreen();
                    }
                } else {
                    PreviewScreen();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
    //endregion

    //region ================== Navigation ==================
    private void PreviewScreen() {
        Intent intentPreview = new Intent(this, PreviewActivity.class);
        // The preview gets the absolute file path under "videourl", with isfrommain set to false.
        intentPreview.putExtra("videourl", selectvideopath);
        intentPreview.putExtra("isfrommain", false);
        startActivity(intentPreview);
    }
    //endregion

    //region ================== Data Handling ==================
    private void FillData() {
        // Resolves to Movies/<app_name> in shared storage; if it is missing or not a folder,
        // nothing is added and the empty-list text shows.
        File f1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name));
        if (f1.exists()) {
            if (f1.isDirectory()) {
                String[] fileList = f1.list();
                // The listing is null when the folder can't be read.
                if (fileList != null && fileList.length != 0) {

                    for (int j = 0; j < fileList.length; j++) {
                        // For an entry "a.mp4", path becomes the folder path, a separator, then
                        // "a.mp4".
                        String path = f1 + File.separator + fileList[j];
                        // Matches ".mp4" only as the extension, so "clip.mp4.part" is not listed.
                        if (path.endsWith(".mp4")) {
                            video_data_list.add(path);
                        }
                    }
                }
                // Inverts whatever order File.list returned; it also runs on an empty list, where
                // it has no effect.
                Collections.reverse(video_data_list);
            } else {
                if (this.fileList != null) {
                    this.fileList = null;
                }
            }
        }
    }
    //endregion

    //region ================== Override Methods ==================
    @Override
    public void onResume() {
        // Reloading on every resume lets videos saved while this screen was hidden appear; any
        // exception thrown here is swallowed.
        try {
            super.onResume();
            // Cleared before the task starts, because FillData only appends and would otherwise
            // list each file twice.
            video_data_list.clear();
            new loadCursordata().execute();

            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }
    //endregion

    //region ================== AdMob Banner Ad ==================
    private void AdMobConsent() {
        // Ads are hidden when removed or offline; EEA users without recorded consent go to the
        // consent flow, and everyone else goes on to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(MyFilesActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(MyFilesActivity.this, MyFilesActivity.this);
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

    private void AdsProcess() {
        // Both ad types load only for Play Store users; otherwise the ad area stays hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAdMobBannerAd() {

        // The "npa" extra is attached only when non-personalized ads are asked for; otherwise a
        // plain request is built.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(MyFilesActivity.this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // This runs from onResume, so the new AdView takes the place of the earlier one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Uses the current screen width in dp to get an anchored adaptive banner height for the
        // present orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }
    //endregion

    //region ================== ADMob Interstitial Ad ==================
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Loading is asynchronous, so ad_mob_interstitial stays null until onAdLoaded runs,
            // and until then ShowAdMobInterstitialAd goes straight to NextScreen.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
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
            e.printStackTrace();
        }
    }
    //endregion

    //region ================== MyFilesActivity Inner Class ==================
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FillData();
            // The result is never used; onPostExecute checks the list size instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.cancel();

            if (video_data_list.size() > 0) {
                txt_empty_list.setVisibility(View.GONE);
                rv_vid_list.setVisibility(View.VISIBLE);
                // A fresh adapter is made on each load, since the list was cleared and refilled.
                mVideoListAdapter = new VideoCreationAdapter(MyFilesActivity.this, video_data_list);
                rv_vid_list.setAdapter(mVideoListAdapter);
            } else {
                txt_empty_list.setVisibility(View.VISIBLE);
                rv_vid_list.setVisibility(View.GONE);
            }
        }
    }
    //endregion

    //region ================== Remove Ad or Screen Back ==================
    @Override
    public void onBackPressed() {
        // Does not call super; leaving the screen happens through BackScreen, either directly or
        // after an ad.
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
        if (ad_mob_interstitial != null) {
            // The ad is shown only when the whole app process is at least STARTED, that is
            // visible; otherwise the pending action runs at once.
            if(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                DisplayInterstitialAd();
            }else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Dismissal and show failure both continue to NextScreen, so the stored action always
            // runs once the ad is gone.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once shown, so an ad is displayed at most once; another must be
                    // loaded by a later onResume.
                    ad_mob_interstitial = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    NextScreen();
                }
            });
        }
        ad_mob_interstitial.show(this);
        // The flag is cleared while the interstitial is up; BackScreen sets it back to true when
        // leaving.
        EUGeneralHelper.is_show_open_ad=false;
    }

    private void NextScreen() {
        // The comparison ignores case; a value other than BACK or NEXT does nothing.
        if (action_name.equalsIgnoreCase(BACK)){
            BackScreen();
        }else if (action_name.equalsIgnoreCase(NEXT)){
            PreviewScreen();
        }
    }

    private void BackScreen() {
        // The flag is set back to true before the activity closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
    //endregion
}
