/*
 * Collects the text for a sticker and passes it to EditorActivity, either as a new sticker or as a
 * replacement for an existing one, depending on the shared AppHelper.sticker_value flag (0 adds, 1
 * updates). The caller sets that flag, and for updates AppHelper.sticker_text, before this screen
 * opens; the shared text is overwritten with the typed text before either EditorActivity call.
 * Every exit, whether by save, the back icon or system back, goes through BackScreen. On each
 * resume, stored FastSave flags decide whether a medium-rectangle AdMob banner is loaded into
 * ad_layout, a consent process is started, or the ad area is hidden.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AddTextActivity extends AppCompatActivity {

    /**
     * Points at the most recently created instance and is assigned in onCreate.
     */
    public static Activity add_text_activity;
    ImageView iv_back;
    RelativeLayout rel_ad_layout;
    RelativeLayout rel_save;
    EditText edittext_quate;
    AdRequest banner_adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        EUGeneralHelper.is_show_open_ad = true;
        add_text_activity = this;
        findID();
    }

    public void findID() {

        edittext_quate = findViewById(R.id.edittext_quate);

        iv_back = findViewById(R.id.iv_back);
        rel_save = findViewById(R.id.rel_save);

        // With value 0 the shared text is cleared so the field starts empty. With 1 the existing
        // text is shown and the cursor is placed after its last character, so "Hi" puts it at
        // position 2. Any other value leaves both the field and the shared text untouched.
        if (AppHelper.sticker_value == 0) {
            AppHelper.sticker_text = "";
        } else if (AppHelper.sticker_value == 1) {
            edittext_quate.setText(AppHelper.sticker_text);
            edittext_quate.setSelection(AppHelper.sticker_text.length());
        }


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rel_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast and keeps the screen open, so the user can retry.
                if (AppHelper.sticker_value == 0 && edittext_quate.getText().length() != 0) {
                    AddTextSticker();
                    BackScreen();
                } else if (AppHelper.sticker_value == 1 && edittext_quate.getText().length() != 0) {
                    UpdateTextSticker();
                    BackScreen();
                } else {
                    Toast.makeText(getApplicationContext(), "Add Text..", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }




    /**
     * Stores the typed text in the shared field before passing it on, so that it is available the
     * next time this screen opens in update mode.
     */
    public void AddTextSticker() {
        AppHelper.sticker_text = edittext_quate.getText().toString();
        EditorActivity.isAddText = true;
        EditorActivity.AddSticker(AppHelper.sticker_text, this);
    }

    public void UpdateTextSticker() {
        AppHelper.sticker_text = edittext_quate.getText().toString();
        EditorActivity.isAddText = true;
        EditorActivity.UpdateTextSticker(AppHelper.sticker_text, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }

    /**
     * Hides the ad area when ads are removed or the device is offline. An EEA user with no
     * recorded consent gets the consent process instead of an ad, and every other case goes on to
     * AdsProcess.
     */
    private void AdMobConsent() {
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!remove_ads) {
            if (EUGeneralClass.isOnline(this)) {
                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (eea_user) {
                    boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (ads_consent_set) {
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
     * Only loads a banner when GOOGLE_PLAY_STORE_USER_ONLY is stored as true; its default of false
     * hides the ad area.
     */
    private void AdsProcess() {
        boolean google_play_store_user = FastSave.getInstance().getBoolean(
                "GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (google_play_store_user) {
            LoadAdMobBannerRectangleAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerRectangleAd() {
        Bundle extras = new Bundle();
        // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is true, which requests
        // non-personalized ads; otherwise a plain request is built.
        extras.putString("npa", "1");
        boolean show_non_personalize_ads =
                FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_personalize_ads) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView ad_mob_banner_rectangle_ad = new AdView(this);
        ad_mob_banner_rectangle_ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad_mob_banner_rectangle_ad.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        ad_mob_banner_rectangle_ad.loadAd(banner_adRequest);
        rel_ad_layout.addView(ad_mob_banner_rectangle_ad);
    }



    @Override
    public void onBackPressed() {
        BackScreen();
    }

    /**
     * Sets is_show_open_ad again before finishing, as onCreate does, so every exit path leaves the
     * flag true.
     */
    public void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

}
