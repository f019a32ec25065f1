/*
 * Plays a video file whose path arrives in the launching intent, with a tap area that toggles play
 * and pause, a seek bar, and elapsed and total time labels. It also offers share, home, and either
 * an open-files or a delete action. onCreate wires all of this only when the "videourl" extra is
 * present, and the "isfrommain" flag decides which folder action applies. While playing, a Handler
 * reposts seekrunnable every 500 ms to move the seek bar, and pause or completion removes it.
 * Static references to other screens let home, back and folder actions finish them, and each
 * resume reruns the ad consent check.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class PreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    VideoView videoview;

    ImageView
            btn_play_video,
            iv_folder,
            iv_back
            ;

    SeekBar sb_video;

    FrameLayout fl_videoview;

    TextView
            tv_start_video,
            tv_end_video;

    /**
     * Created with no looper argument while the activity is built, so seekrunnable is posted and
     * removed on the UI thread that owns the views.
     */
    Handler handler = new Handler();

    /**
     * Length in milliseconds, taken from the VideoView in onPrepared. It is 0 until then, and
     * serves both as the seek bar maximum and as the end marker in seekrunnable.
     */
    int duration;
    RelativeLayout
            rl_share ,
            rl_home ,
            rl_folder
            ;

    boolean isFromMain = false;
    /**
     * Mirrors the play/pause toggle. The tap handler flips it, and completion and share reset it
     * to false.
     */
    boolean isPlay = false;

    /**
     * Replaced by the intent extra in onCreate and may become null, in which case no views are
     * looked up and videoview stays null.
     */
    String videoPath = "";
    Dialog deletedialog;
    String outputformat;
    /**
     * Set to this instance in onCreate so other screens can reach it through the class.
     */
    public static Activity preview_activity;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        preview_activity = this;
        EUGeneralHelper.is_show_open_ad = true;

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videourl");
        // Without the extra nothing below runs. This is why share, delete and BackScreen check
        // videoview for null before touching it.
        if (videoPath != null) {

            isFromMain = intent.getBooleanExtra("isfrommain", false);

            iv_folder = findViewById(R.id.img_folder);

            if(isFromMain){
                iv_folder.setImageResource(R.drawable.folder);
            }else{
                iv_folder.setImageResource(R.drawable.delete);
            }
            videoview = findViewById(R.id.vvScreen);
            sb_video = findViewById(R.id.sb_video);


            // Only onStopTrackingTouch acts on this listener, so a drag seeks once when the finger
            // lifts rather than on every step.
            sb_video.setOnSeekBarChangeListener(this);

            tv_start_video = findViewById(R.id.tv_start_video);
            tv_end_video = findViewById(R.id.tv_end_video);

            btn_play_video = findViewById(R.id.btn_play_video);

            fl_videoview = findViewById(R.id.fl_videoview);

            rl_share = findViewById(R.id.rl_share);

            rl_home = findViewById(R.id.rl_home);

            rl_folder = findViewById(R.id.rl_folder);


            iv_back = findViewById(R.id.iv_back);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewActivity.this.onBackPressed();
                }
            });

            rl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            rl_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Other screens are finished first, then BackScreen pauses playback and
                    // finishes this one.
                    FinishAllActivities();

                    BackScreen();
                }
            });

            rl_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When opened from the main flow the button shows a folder and opens the file
                    // list. Otherwise it shows a delete icon and asks before deleting.
                    if(isFromMain){
                        FinishAllActivities();
                        Intent intent = new Intent(PreviewActivity.this, MyFilesActivity.class);
                        startActivity(intent);

                        BackScreen();
                    } else {
                        delete();
                    }
                }
            });

            // Takes the text after the last dot, so "clip.mp4" gives "mp4". With no dot,
            // lastIndexOf returns -1 and the whole path is kept.
            outputformat = videoPath.substring(videoPath.lastIndexOf(".") + 1);
            final File file = new File(videoPath);

            videoview.setVideoPath(videoPath);
            videoview.seekTo(100);

            // Asks the media scanner to index the file through a file URI so it appears in the
            // MediaStore.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(PreviewActivity.this, "can't play video", Toast.LENGTH_SHORT).show();
                    // Returning true marks the error as handled, so the VideoView shows no error
                    // dialog of its own and does not go on to call the completion listener.
                    return true;
                }
            });

            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The 100 ms seek is repeated here once the player is prepared.
                    videoview.seekTo(100);
                    duration = videoview.getDuration();

                    // The seek bar runs in milliseconds, so its progress values can be passed
                    // straight to seekTo.
                    sb_video.setMax(duration);

                    tv_start_video.setText("00:00");
                    try {
                        tv_end_video.setText(formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    btn_play_video.setVisibility(View.VISIBLE);

                    // Resets the player, bar and label to the start and stops polling, so the next
                    // tap plays from the beginning.
                    videoview.seekTo(0);
                    sb_video.setProgress(0);

                    tv_start_video.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    isPlay = false;
                }
            });

            fl_videoview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlay) {
                        videoview.pause();
                        handler.removeCallbacks(seekrunnable);
                        btn_play_video.setVisibility(View.VISIBLE);
                    } else {
                        // Resumes from the seek bar position, so a seek made while paused takes
                        // effect when playback starts.
                        videoview.seekTo(sb_video.getProgress());
                        videoview.start();
                        // The first poll runs after 500 ms, and seekrunnable reposts itself from
                        // there.
                        handler.postDelayed(seekrunnable, 500);
                        videoview.setVisibility(View.VISIBLE);
                        btn_play_video.setVisibility(View.INVISIBLE);
                    }
                    isPlay = !isPlay;
                }
            });

        }

    }

    /**
     * Builds a new dialog on each call. Yes deletes the file and closes this screen, and No only
     * dismisses the dialog.
     */
    private void deleteDialog(){
        deletedialog = new Dialog(this, R.style.DialogAnimation);
        deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deletedialog.setContentView(R.layout.dialog_delete);

        TextView tvHeader = deletedialog.findViewById(R.id.dialog_clear_txt_header);
        TextView tvMessage = deletedialog.findViewById(R.id.dialog_clear_txt_message);
        TextView btnYes = deletedialog.findViewById(R.id.dialog_clear_btn_yes);

        TextView btnNo = deletedialog.findViewById(R.id.dialog_clear_btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // The file is removed before the activity finishes. The dialog is dismissed last,
                // after finish has been requested.
                deleteTmpFile(videoPath);
                PreviewActivity.this.finish();
                deletedialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                deletedialog.dismiss();
            }
        });

        deletedialog.show();
    }


    /**
     * Deletes the file, then removes any MediaStore video row whose DATA column equals the same
     * path. The toast is shown whether or not the file existed.
     */
    public void deleteTmpFile(String str) {


        File file = new File(str);
        if (file.exists()) {
            file.delete();
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{str});
        }
        Toast.makeText(getApplicationContext(), "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each static reference is null-checked before finish. This activity itself is not finished
     * here.
     */
    private void FinishAllActivities() {

        if (FileListActivity.videolistactivity != null) {
            FileListActivity.videolistactivity.finish();
        }
        if (MyFilesActivity.myfilesActivity != null) {
            MyFilesActivity.myfilesActivity.finish();
        }
        if (EditorActivity.editor_activity != null) {
            EditorActivity.editor_activity.finish();
        }
        if (AddTextActivity.add_text_activity != null) {
            AddTextActivity.add_text_activity.finish();
        }
        if (TrimActivity.video_trim_activity != null) {
            TrimActivity.video_trim_activity.finish();
        }

    }

    /**
     * Left empty because live updates come from seekrunnable, and seeking happens only on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The progress is in milliseconds, so it is used directly as the seek target and formatted for
     * the elapsed label.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int position = seekBar.getProgress();
        videoview.seekTo(position);
        try {
            tv_start_video.setText(formatTimeUnit(position));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * While playing, it copies the current position to the bar and label and reposts itself every
     * 500 ms. When it finds playback stopped, it moves the bar and label to the full duration and
     * stops.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int progress = videoview.getCurrentPosition();
                sb_video.setProgress(progress);
                try {
                    tv_start_video.setText(formatTimeUnit(progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Exact equality is required. A poll that lands at 9,980 ms of a 10,000 ms clip
                // keeps reposting, and the next poll then takes the not-playing branch.
                if (progress == duration) {
                    sb_video.setProgress(0);
                    tv_start_video.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 500);
                }
            } else {
                sb_video.setProgress(duration);
                try {
                    tv_start_video.setText(formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Formats minutes and the seconds left over, so 125,000 ms gives 2 minutes and 125 − 120 = 5
     * seconds, "02:05". Minutes are not capped at 60, so 3,725,000 ms gives "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                );
    }

    /**
     * Pauses playback and stops polling, then sends the file through a chooser. The stream is a
     * content URI from the FileProvider whose authority is the package name plus ".provider".
     */
    private void share() {

        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btn_play_video.setVisibility(View.VISIBLE);
                isPlay = false;
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo");
        intent.setType("video/*");
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                PreviewActivity.this,
                getApplicationContext().getPackageName() + ".provider",
                new File(videoPath)));
        intent.putExtra(Intent.EXTRA_TEXT, "video");
        startActivity(Intent.createChooser(intent,"Where to Share?"));

    }

    /**
     * Pauses without checking whether the video is playing, then shows the confirmation dialog.
     */
    private void delete() {
        if (videoview != null) {
            videoview.pause();
        }
        deleteDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so changes to the consent or ad-removal flags take effect on
        // return to this screen.
        AdMobConsent();
    }

    /**
     * Hides the ad area when ads are removed or the device is offline. An EEA user without stored
     * consent is sent to the consent process and the ad area is left as it is. Every other case
     * goes on to AdsProcess.
     */
    private  void AdMobConsent(){
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            if (EUGeneralClass.isOnline(PreviewActivity.this)){
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(PreviewActivity.this, PreviewActivity.this);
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
     * A banner loads only when the GOOGLE_PLAY_STORE_USER_ONLY flag is true, and otherwise the ad
     * area is hidden.
     */
    private void AdsProcess(){
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    /**
     * Looks the layout up on each call, because it can run before LoadAdMobBannerAd has ever set
     * the field.
     */
    private void HideViews(){
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd(){
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads. It is attached only when
        // SHOW_NON_PERSONALIZE_ADS is stored as true.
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
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // This runs on every resume, so the new AdView takes the place of the earlier one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    /**
     * Sizes an anchored adaptive banner for the current orientation from the screen width in dp.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * The system back action goes through the same cleanup as the back icon.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
    }

    /**
     * Pauses playback if it is running, finishes the file list screen if one exists, and sets the
     * open-ad flag to true before finishing.
     */
    private void BackScreen(){
        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
            }
        }
        if (FileListActivity.videolistactivity != null) {
            FileListActivity.videolistactivity.finish();
        }

        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

}
