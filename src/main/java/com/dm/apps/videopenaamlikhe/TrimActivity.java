/*
 * Reads the picked path, measures its length with a short-lived MediaPlayer, and sets two seek
 * bars to that length in milliseconds while a VideoView previews the file. Moving the start bar
 * seeks the preview; Done checks the range, runs an ffmpeg command through RxFFmpeg under a
 * progress dialog, and on finish records the output in AppHelper.CROPPED_VIDEO_PATH and opens
 * EditorActivity on it. A static field holds a reference to the activity.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.apps.videopenaamlikhe.adapter.VideoCreationAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Trims the picked video (EXTRA_VIDEO_PATH) between the start and end bars with ffmpeg, then
 * opens the editor on the trimmed file.
 */
public class TrimActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    public static Activity video_trim_activity;

    VideoView vv_trim;
    SeekBar sb_start, sb_end;
    TextView tv_start_time, tv_end_time, proces_text;
    ImageView iv_back, iv_done;
    Dialog ProcessDialog;
    String video_path, trim_output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);

        // Turns app-open ads back on, since AppOpenManager shows nothing while this flag is false.
        EUGeneralHelper.is_show_open_ad = true;
        video_trim_activity = this;

        video_path = getIntent().getStringExtra("EXTRA_VIDEO_PATH");

        vv_trim = findViewById(R.id.vv_trim);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        iv_back = findViewById(R.id.iv_back);
        iv_done = findViewById(R.id.iv_done);

        // Both bars run in milliseconds over the whole video; the end starts at its end.
        int duration = 0;
        // If the file cannot be prepared, duration stays 0: both bars end at 0 and Done always
        // fails the end-after-start check.
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(video_path);
            mp.prepare();
            duration = mp.getDuration();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        sb_start.setOnSeekBarChangeListener(this);
        sb_end.setOnSeekBarChangeListener(this);
        sb_start.setProgress(0);
        sb_end.setProgress(duration);
        tv_start_time.setText(VideoCreationAdapter.formatTimeUnit(0));
        tv_end_time.setText(VideoCreationAdapter.formatTimeUnit(duration));

        vv_trim.setVideoPath(video_path);
        vv_trim.start();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrimVideo();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the start bar moves the preview, so the video shows the chosen start; the end bar
        // updates just its label.
        if (seekBar == sb_start) {
            tv_start_time.setText(VideoCreationAdapter.formatTimeUnit(progress));
            vv_trim.seekTo(progress);
        } else {
            tv_end_time.setText(VideoCreationAdapter.formatTimeUnit(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void TrimVideo() {
        int start = sb_start.getProgress();
        int end = sb_end.getProgress();
        // Equal times are rejected too, so the clip is never empty.
        if (end <= start) {
            EUGeneralClass.ShowErrorToast(this, "End time must be after start time");
            return;
        }
        vv_trim.pause();

        // The output goes in the app's external files directory under a folder named after the
        // app, with a millisecond timestamp giving each run a new name.
        File root = getExternalFilesDir(getString(R.string.app_name));
        root.mkdirs();
        trim_output = root.getAbsolutePath() + "/trim_" + System.currentTimeMillis() + ".mp4";
        // Times go in seconds with three decimals and Locale.US so the decimal sign is a dot on
        // any device; start 1500 ms and end 4250 ms give -ss 1.500 and -t 2.750. Video and audio
        // are re-encoded with libx264 and aac.
        String[] command = {"ffmpeg", "-ss", String.format(Locale.US, "%.3f", start / 1000f), "-i", video_path,
                "-t", String.format(Locale.US, "%.3f", (end - start) / 1000f), "-c:v", "libx264", "-preset", "ultrafast",
                "-c:a", "aac", trim_output};

        ProcessDialog = new Dialog(this, R.style.DialogAnimation);
        ProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProcessDialog.setContentView(R.layout.app_dialog_progress);
        // The dialog cannot be cancelled, so the screen is blocked until a callback dismisses it.
        ProcessDialog.setCancelable(false);
        proces_text = ProcessDialog.findViewById(R.id.txt_progress);
        proces_text.setText("Trimming Video....");
        ProcessDialog.show();

        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                ProcessDialog.dismiss();
                // The trimmed path goes both to the shared AppHelper field and to the intent
                // extra; this screen stays in the back stack.
                AppHelper.CROPPED_VIDEO_PATH = trim_output;
                Intent intent = new Intent(TrimActivity.this, EditorActivity.class);
                intent.putExtra("EXTRA_VIDEO_PATH", trim_output);
                startActivity(intent);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                proces_text.setText("Trimming Video:: " + progress + " %");
            }

            @Override
            public void onCancel() {
                // A cancelled run only closes the dialog, with no message and no navigation.
                ProcessDialog.dismiss();
            }

            @Override
            public void onError(String message) {
                ProcessDialog.dismiss();
                EUGeneralClass.ShowErrorToast(TrimActivity.this, "Trim failed");
            }
        });
    }
}
