/*
 * Hosts a video editor: it plays the video whose path arrives in the EXTRA_VIDEO_PATH extra, lets
 * the user place image and text stickers on a StickerView sized to the video, and lets them pick a
 * frame and an overlay image. Toolbar and panel clicks all go through onClick, which slides panels
 * open and shut with the static expand and collapse helpers. Saving runs SaveDialog, SaveVideo and
 * showProgressDialog in turn: the sticker layer, merged with the frame if one is set, is written
 * as a PNG, and an ffmpeg command burns it onto the video. MyRxFFmpegSubscriber then opens
 * PreviewActivity, after an interstitial ad when the ad flags allow it. Many fields are static
 * (stickerView, the text stickers being edited, the save folders, the video paths), so the static
 * AddSticker and UpdateTextSticker can change stickers without an instance, once an editor has run
 * setview.
 */
package com.dm.apps.videopenaamlikhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.videopenaamlikhe.adapter.FontAdapter;
import com.dm.apps.videopenaamlikhe.adapter.StickerListAdapter;
import com.dm.apps.videopenaamlikhe.models.RecyclerItemClickListener;
import com.dm.apps.videopenaamlikhe.sticker.BitmapStickerIcon;
import com.dm.apps.videopenaamlikhe.sticker.DeleteIconEvent;
import com.dm.apps.videopenaamlikhe.sticker.DrawableSticker;
import com.dm.apps.videopenaamlikhe.sticker.FlipHorizontallyEvent;
import com.dm.apps.videopenaamlikhe.sticker.Sticker;
import com.dm.apps.videopenaamlikhe.sticker.StickerView;
import com.dm.apps.videopenaamlikhe.sticker.TextSticker;
import com.dm.apps.videopenaamlikhe.sticker.ZoomIconEvent;
import com.dm.apps.videopenaamlikhe.utility.BitmapUtil;
import com.dm.apps.videopenaamlikhe.utility.EditIconEvent;
import com.dm.apps.videopenaamlikhe.views.BatteryProgressView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.yalantis.ucrop.UCrop;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The static fields below point at the objects of the most recently created editor and stay set
 * after it finishes, until another editor overwrites them.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener
{
    //Floating Strip
    RelativeLayout rltv_stickertype_close, rltv_stickertype, rltv_sticker_emogi, rltv_sticker_birthday, rltv_sticker_text, rltv_sticker_love,rltv_sticker_mix,rltv_sticker_baby;
    RecyclerView rv_stickeremogi_list, rv_stickerbday_list, rv_stickertext_list;
    StickerListAdapter stickerEmogiListAdapter, stickerBirthdayListAdapter, stickerTextListAdapter;
    RelativeLayout rltv_stickerlist_bday, rltv_stickerlist_text,rltv_stickerlist_mix, rltv_stickerlist_emogi,rltv_stickerlist_baby;
    RelativeLayout rltv_sticker_love_close,rltv_sticker_text_close,rltv_sticker_emogi_close,rltv_sticker_bday_close,rltv_sticker_baby_close,rltv_mix_sticker_close;
    /**
     * Each array holds the decoded asset images for one sticker category, indexed the same way as
     * the positions its adapter shows; a slot stays null when its asset fails to load.
     */
    Bitmap[] sticker_list_bday, sticker_list_text, sticker_list_emogi, love_sticker_list, mix_sticker_list,baby_sticker_list;

    //EditText
    RelativeLayout add_text_layout, rl_add_text, rl_txtcolor, rl_txttype, rl_txtshadow, rltv_txtshadow, rltv_txtshadow_close, rltv_txtcolor_close,rltv_txttype_close;
    RelativeLayout rl_text_color, rl_text_font, rl_text_shadow, rl_text_close;
    RecyclerView rv_font_list;
    FontAdapter fontAdapter;
    /**
     * Static so that the static AddSticker and UpdateTextSticker can reach it; it is only assigned
     * in setview, so both need an editor to have been created first.
     */
    static StickerView stickerView;
    /**
     * stringarray_fontlist holds the bare file names listed from the font asset folder;
     * stringarray_typeface holds the same names prefixed with "font/", the path form
     * Typeface.createFromAsset expects.
     */
    String[] stringarray_fontlist, stringarray_typeface;
    ColorSeekBar seekbar_txtcolor, colorSeekbar_txtshadow;
    SeekBar seekbar_txtshadow_radius, seekbar_txtshadow_x, seekbar_txtshadow_y;

    //Main View
    public static VideoView videoView;

    //Start play stop play
    int stop_position;

    //other
    TextView proces_text;
    private ArrayList<View> mViews;
    Bitmap[] frame_list,overlay_list;
    RecyclerView rv_framelist_list,rv_overlay_list;
    RelativeLayout rltv_framelist_text,rltv_framelist_close;
    RelativeLayout rltv_overlaylist_text,rltv_overlaylist_close;
    StickerListAdapter frameListAdapter, overlayListAdapter, stickerLoveListAdapter, stickerMixListAdapter,stickerBabyListAdapter;
    RecyclerView rv_lovestickerlist_list,rv_mix_sticker_list,rv_stickerlist_baby_list;
    RelativeLayout rltv_stickerlist_love;

    /**
     * Read by StickerButton when the editor is built and checked by the text colour, font and
     * shadow panels before they open; nothing in this class assigns it.
     */
    public static boolean isAddText;
    /**
     * The text sticker that the colour, font and shadow controls act on: the latest one made by
     * AddSticker, or the one last rewritten by UpdateTextSticker. Null until one of those runs,
     * and the controls skip their update while it is null.
     */
    static TextSticker txtSticker_sticker;
    public static File destination,destination_crop,destination_camera;


    /**
     * Current shadow radius, x offset and y offset. Each shadow control overwrites one of them and
     * reapplies all of them together with the colour, so until a seek bar moves they stay at 6, 5
     * and 4.
     */
    int text_shadow_radius_progress = 6;
    int text_shadow_x_progress = 5;
    int text_shadow_y_progress = 4;
    int text_shadow_color = R.color.colorPrimary;

    public static String cropPath, cameraPath;
    /**
     * The text sticker picked by the latest double tap; UpdateTextSticker rewrites this object.
     */
    static TextSticker textStickerEdit;
    boolean isPresent;

    public static String video_input,video_output;
    /**
     * Becomes 1 as soon as SaveVideo starts, which stops onResume from restarting playback; the
     * ffmpeg error callback puts it back to 0.
     */
    int save_video=0;

    Dialog ProcessDialog;
    public static Activity editor_activity;
    /**
     * Path of the flattened PNG that SaveVideo writes and the ffmpeg command reads as its second
     * input.
     */
    String linkImage;


    private ImageView iv_overlay;
    ImageView iv_frame,iv_play,iv_back,iv_done;
    LinearLayout btn_img,btn_overlay,btn_stickers,btn_text,btn_frame;

    /**
     * Pixel size of the input video, read again with a MediaPlayer in setview, setFrame and
     * SaveVideo; a failed read leaves the previous values, 0 the first time.
     */
    int video_width,video_height;
    BatteryProgressView video_render_progress_bar;

    /**
     * bitmapSticker is the sticker layer scaled to the video size at save time. bitmapBorder is
     * the chosen frame scaled to the video size, or null when no frame is set, and SaveVideo tests
     * it to decide whether to merge a frame.
     */
    public static Bitmap bitmapSticker,bmp_selectedPhoto,bitmapBorder;


    int ADD_FRAME_VIDEO = 2;
    int last = 0;

    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout main_layout, main_app_layout;

    public static Animation slide_up_anim,slide_down_anim;
    Dialog savedialog,backdialog;

    /**
     * The loaded interstitial, or null when none has loaded, loading failed, or the ad has already
     * been shown.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    /**
     * Receives the progress and result callbacks of the running ffmpeg command started in
     * showProgressDialog.
     */
    MyRxFFmpegSubscriber myRxFFmpegSubscriber;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // Set true when the editor opens; DisplayInterstitialAd sets it false and BackScreen sets
        // it true again.
        EUGeneralHelper.is_show_open_ad = true;

        // Static handle to the current editor, so other classes can reach it without being passed
        // a reference.
        editor_activity = this;


        // All view lookups, panel setup and the start of playback happen inside setview.
        setview();
    }


    /**
     * Besides showing the dialog, this starts the encode: it builds the ffmpeg command from
     * video_input, linkImage and video_output and subscribes myRxFFmpegSubscriber, whose callbacks
     * update and close the dialog. SaveVideo must already have written the PNG at linkImage and
     * set video_output.
     */
    public void showProgressDialog()
    {
        ProcessDialog = new Dialog(EditorActivity.this, R.style.DialogAnimation);
        ProcessDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProcessDialog.setContentView(R.layout.app_dialog_progress);
        // Neither Back nor an outside touch closes it, so it only goes away from the subscriber's
        // finish, cancel or error callback.
        ProcessDialog.setCancelable(false);
        ProcessDialog.setCanceledOnTouchOutside(false);
        proces_text = ProcessDialog.findViewById(R.id.txt_progress);
        proces_text.setText("Creating Video....");


        // Input 0 is the video and input 1 the PNG; the overlay filter puts the PNG's top-left
        // corner at the video's top-left, which lines up because the PNG was scaled to the video's
        // pixel size. Video is re-encoded with libx264 on the ultrafast preset, and the audio
        // stream is copied unchanged.
        String[] complexCommand = {"ffmpeg","-i",video_input,"-i",linkImage,"-filter_complex","[0:v][1:v]overlay=0:0","-c:v","libx264","-q:v","3","-acodec","copy","-preset", "ultrafast",video_output,};
        Log.e("command:", Arrays.toString(complexCommand));


        ProcessDialog.show();

        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
        RxFFmpegInvoke.getInstance().runCommandRxJava(complexCommand).subscribe(myRxFFmpegSubscriber);
    }



    /**
     * Handles the outcome of the encode: on success it opens the preview, possibly after an
     * interstitial; on cancel or error it closes the dialog, shows a toast and leaves the user in
     * the editor.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        @Override
        public void onFinish() {
                Log.e("EditorActivity:", "SUCCESS with output : ");
            // Success is judged by the output file existing. If it is missing, only the dialog
            // closes and the layout is re-enabled, with no message to the user.
            if (new File(video_output).exists())
            {
                // Registers the new file with the media scanner so that gallery apps can list it;
                // no completion callback is passed.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{video_output}, null, null);


                // An interstitial is tried only for users flagged GOOGLE_PLAY_STORE_USER_ONLY
                // whose REMOVE_ADS flag is false; every other case goes straight to PreviewScreen.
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
            // Runs whether or not the file exists; PreviewScreen may already have finished the
            // activity, so this only closes the dialog and restores touch handling under
            // main_app_layout.
            ProcessDialog.dismiss();
            enableLL(main_app_layout);
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            // The progress value is shown as a percentage, e.g. 42 becomes "Video Creation:: 42
            // %".
            proces_text.setText("Video Creation:: " + progress + " %");
            Log.d("EditorActivity:", "progress : " + progress);
        }

        @Override
        public void onCancel() {
            Log.d("EditorActivity:", "process cancel : ");
            // Closes the dialog and reports the cancel with a toast; the editor stays open.
            ProcessDialog.dismiss();
            EUGeneralClass.ShowErrorToast(EditorActivity.this,"process cancel");
        }

        @Override
        public void onError(String message) {
                Log.d("EditorActivity:", "FAILED with output : " + message);
            ProcessDialog.dismiss();
            // The editor stays open, so playback resumes with it again.
            save_video = 0;
            EUGeneralClass.ShowErrorToast(EditorActivity.this, "Video not created");

        }
    }



    /**
     * Draws bitBottom at the origin, then bitTop scaled to bitmapBorder's size through a SRC_IN
     * paint, so bitTop only appears where bitBottom left opaque pixels, with bitBottom's alpha
     * acting as a mask. The result also takes bitmapBorder's size, so bitmapBorder must be
     * non-null whenever bitTop is. Returns null when bitTop is null or when creating the result
     * bitmap runs out of memory.
     */
    private Bitmap stackMaskingProcess(Bitmap bitBottom, Bitmap bitTop) {

        Bitmap bitResult = null;
        if (bitTop != null)
            try {

                int width = bitmapBorder.getWidth();
                int height = bitmapBorder.getHeight();

                bitResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitTop = Bitmap.createScaledBitmap(bitTop, width, height, true);

                Canvas c = new Canvas(bitResult);

                Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
                pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                pnt.setColor(Color.WHITE);


                c.drawBitmap(bitBottom, 0, 0, null);
                c.drawBitmap(bitTop, 0, 0, pnt);
                pnt.setXfermode(null);
                pnt.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        return bitResult;
    }

    /**
     * Modal alert whose only button finishes the activity; because it is not cancelable, Back or
     * an outside touch cannot dismiss it.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(EditorActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .create()
                .show();

    }

    /**
     * Walks every descendant of group depth-first and makes it ignore input: clickable is cleared,
     * and a touch listener that returns true consumes each touch before the view's own handling
     * sees it. Each call replaces whatever touch listener a child had before.
     */
    private void disableLL(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setClickable(false);
            child.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            if (child instanceof ViewGroup) {
                disableLL((ViewGroup) child);
            }
        }
    }

    /**
     * Undoes disableLL for every descendant: clickable is set back to true and the installed touch
     * listener returns false, so touches fall through to normal handling. It replaces the touch
     * listener on every descendant and also marks views clickable that were not clickable before.
     */
    private void enableLL(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setClickable(true);
            child.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            if (child instanceof ViewGroup) {
                enableLL((ViewGroup) child);
            }
        }
    }

    /**
     * Builds the editor in a fixed order: views are looked up first, StickerButton sets
     * stickerView's handles, the panel setup methods fill the lists and wire their clicks, then
     * playback starts and the sticker area is sized to the video once the layout has been
     * measured.
     */
    private void setview()
    {
        slide_down_anim = AnimationUtils.loadAnimation(this,R.anim.slide_down);
        slide_up_anim = AnimationUtils.loadAnimation(this,R.anim.slide_up);


        // Path of the video to edit; playback, every size read and the ffmpeg input all use it,
        // and getStringExtra returns null when the extra is missing.
        video_input = getIntent().getStringExtra("EXTRA_VIDEO_PATH");

        //Main Layout
        main_app_layout = findViewById(R.id.main_app_layout);
        main_layout= findViewById(R.id.main_layout);
        videoView = findViewById(R.id.videoView);
        stickerView = findViewById(R.id.stickerView);
        // Needs stickerView from the lookup just above, since it installs the handle icons on it.
        StickerButton();

        iv_frame = findViewById(R.id.iv_frame);
        iv_overlay = findViewById(R.id.iv_overlay);
        iv_play = findViewById(R.id.iv_play);
        iv_back = findViewById(R.id.iv_back);
        iv_done = findViewById(R.id.iv_done);

        //Layouts
        btn_img = findViewById(R.id.btn_img);
        btn_stickers = findViewById(R.id.btn_stickers);
        btn_text = findViewById(R.id.btn_text);
        btn_frame = findViewById(R.id.btn_frame);
        btn_overlay = findViewById(R.id.btn_overlay);


        rv_font_list = findViewById(R.id.rv_font_list);
        rv_stickertext_list = findViewById(R.id.rv_stickertext_list);
        rv_stickeremogi_list = findViewById(R.id.rv_stickeremogi_list);
        rv_stickerbday_list = findViewById(R.id.rv_stickerbday_list);


        rltv_stickertype = findViewById(R.id.rltv_stickertype);
        rltv_sticker_emogi = findViewById(R.id.rltv_sticker_emogi);
        rltv_sticker_birthday = findViewById(R.id.rltv_sticker_birthday);
        rltv_sticker_text = findViewById(R.id.rltv_sticker_text);
        rltv_sticker_love = findViewById(R.id.rltv_sticker_love);
        rltv_sticker_baby = findViewById(R.id.rltv_sticker_baby);
        rltv_sticker_mix = findViewById(R.id.rltv_sticker_mix);


        rltv_stickerlist_emogi = findViewById(R.id.rltv_stickerlist_emogi);
        rltv_stickerlist_bday = findViewById(R.id.rltv_stickerlist_bday);
        rltv_stickerlist_text = findViewById(R.id.rltv_stickerlist_text);
        rltv_stickerlist_love = findViewById(R.id.rltv_stickerlist_love);
        rltv_stickerlist_baby = findViewById(R.id.rltv_stickerlist_baby);
        rltv_stickerlist_mix = findViewById(R.id.rltv_stickerlist_indep);


        add_text_layout = findViewById(R.id.add_text_layout);
        rl_add_text = findViewById(R.id.rl_add_text);
        rl_txtcolor = findViewById(R.id.rl_txtcolor);
        rl_txttype = findViewById(R.id.rl_txttype);
        rl_txtshadow = findViewById(R.id.rl_txtshadow);


        rl_text_color = findViewById(R.id.rl_text_color);
        rl_text_font = findViewById(R.id.rl_text_font);
        rl_text_shadow = findViewById(R.id.rl_text_shadow);

        rltv_framelist_text = findViewById(R.id.rltv_framelist_text);
        rltv_overlaylist_text = findViewById(R.id.rltv_overlaylist_text);


        seekbar_txtcolor = findViewById(R.id.seekbar_txtcolor);
        colorSeekbar_txtshadow = findViewById(R.id.colorSeekbar_txtshadow);



        seekbar_txtshadow_radius = findViewById(R.id.seekbar_txtshadow_radius);
        seekbar_txtshadow_x = findViewById(R.id.seekbar_txtshadow_x);
        seekbar_txtshadow_y = findViewById(R.id.seekbar_txtshadow_y);


        rltv_stickertype_close = findViewById(R.id.rltv_stickertype_close);
        rl_text_close = findViewById(R.id.rl_text_close);
        rltv_txttype_close = findViewById(R.id.rltv_txttype_close);
        rltv_txtcolor_close = findViewById(R.id.rltv_txtcolor_close);
        rltv_txtshadow_close = findViewById(R.id.rltv_txtshadow_close);
        rltv_framelist_close = findViewById(R.id.rltv_framelist_close);
        rltv_overlaylist_close = findViewById(R.id.rltv_overlaylist_close);


        // Only the double-tap callback does anything; the other sticker events are received and
        // ignored.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

                // Only text stickers can be edited. sticker_value 1 tells AddTextScreen to keep
                // sticker_text, which is set to the sticker's current text, and textStickerEdit
                // records the sticker that UpdateTextSticker will rewrite.
                if (sticker instanceof TextSticker) {
                    AppHelper.sticker_value = 1;
                    textStickerEdit = (TextSticker) sticker;
                    AppHelper.sticker_text =textStickerEdit.getText();
                    AddTextScreen();
                }
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });

        // Order matters: MakeDirectory creates the crop and camera folders the image picker writes
        // to, clickListerevents needs the views found above, and StaticData attaches adapters to
        // the emoji, birthday and text lists looked up earlier while also choosing the save
        // destination.
        MakeDirectory();
        clickListerevents();
        setAllStickerLayout();
        setBabyStickerLayout();
        setFrameLayout();
        setOverlayLayout();
        setStickerlayout();
        setLoveStickerlayout();
        StaticData();
        openTextColorLayout();
        openTextShadowLayout();
        openTextStyleLayout();

        // Playback starts right away and the play icon is hidden; onResume, which follows
        // onCreate, then seeks to stop_position (0 on a fresh start) and starts again.
        videoView.setVideoPath(video_input);
        videoView.start();
        iv_play.setVisibility(View.GONE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // At the end of the video the play icon comes back; a tap then seeks to the last
                // stored stop_position, 0 if playback was never paused, and starts again.
                iv_play.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Calls resume and returns false, so this listener reports the error as not
                // handled.
                videoView.resume();
                return false;
            }
        });



        // Reads the video's own pixel size. Once laid out, the editing box takes its shape, as
        // large as fits between the bars.
        try
        {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(video_input);
            mp.prepare();
            video_width = mp.getVideoWidth();
            video_height = mp.getVideoHeight();
            mp.release();
        } catch (IOException e) {
            // On failure the sizes keep their previous values, 0 the first time.
            e.printStackTrace();
        }

        final View video_area = findViewById(R.id.video_area);
        // Posted so that it runs after video_area has been laid out and reports a real width and
        // height.
        video_area.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = stickerView.getLayoutParams();

                // main_layout takes stickerView's layout width and height, so the video, overlay,
                // frame and sticker areas cover the same box, and the save scales it undistorted.
                float scale = Math.min((float) video_area.getWidth() / video_width,
                        (float) video_area.getHeight() / video_height);
                // Example: a 1920x1080 video in a 1080x1500 area gives scale = min(0.5625, 1.389)
                // = 0.5625, so the box is 1080 wide and round(607.5) = 608 high. If both video
                // sizes are 0, the divisions give infinity, 0 times infinity is NaN, and
                // Math.round turns NaN into 0, so the box gets zero size.
                layoutParams.height = Math.round(video_height * scale);
                layoutParams.width = Math.round(video_width * scale);

                stickerView.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams layoutParams1 = main_layout.getLayoutParams();

                layoutParams1.height = layoutParams.height;
                layoutParams1.width = layoutParams.width;

                main_layout.setLayoutParams(layoutParams1);
            }
        });

        // The touch listener feeds every event to the detector and returns true, keeping the whole
        // gesture on videoView; only a confirmed single tap, told apart from a double tap, toggles
        // playback.
        final GestureDetector gestureDetector =
                new GestureDetector(getApplicationContext(), new SimpleGesture());

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The editor starts with no frame, so bitmapBorder is null and the saved image is the
        // sticker layer alone until a frame is chosen.
        setFrame(null);
    }

   class SimpleGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onClickVideoPlayPause();
            return true;
        }
    }

    /**
     * Gives stickerView its handle icons, each paired with the event that runs when it is touched:
     * delete, zoom, flip and, only when isAddText is true at this moment, edit. The int passed
     * with each drawable goes to BitmapStickerIcon unchanged. The choice is made once, when
     * setview runs, so a later change to isAddText does not add or remove the edit icon.
     */
    private void StickerButton() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 1);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip), 3);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_edit), 2);
        editIcon.setIconEvent(new EditIconEvent());


        if (isAddText == false) {
            stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        } else {
            stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        }
    }

    /**
     * Rewrites the text of the sticker picked by the last double tap; textStickerEdit must be set
     * first, because it is used without a null check. That sticker also becomes
     * txtSticker_sticker, so the colour, font and shadow controls now act on it. The transparent
     * drawable is set again before the text and resizeText, then stickerView.replace receives the
     * same object.
     */
    public static void UpdateTextSticker(String text, Context context) {
        txtSticker_sticker = textStickerEdit;
        txtSticker_sticker.setDrawable(ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background));
        txtSticker_sticker.setText(text);

        txtSticker_sticker.resizeText();

        stickerView.replace(textStickerEdit);
    }

    /**
     * Sets up the mixed sticker strip: a horizontal list of 13 images read from assets all/1.png
     * to all/13.png. Each tap on an item adds a new DrawableSticker built from that image, so
     * tapping the same item twice adds two stickers.
     */
    private void setAllStickerLayout()
    {
        rv_mix_sticker_list = findViewById(R.id.rv_sticker_indep_list);
        rv_mix_sticker_list.hasFixedSize();
        rv_mix_sticker_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        rltv_mix_sticker_close = findViewById(R.id.rl_sticker_indep_close);
        rltv_mix_sticker_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the list reopens the category strip, taking the user one level back up.
                if (rltv_mix_sticker_close.getVisibility() == View.VISIBLE) {
                    collapse(rltv_stickerlist_mix);
                    expand(rltv_stickertype);
                }
            }
        });

        mix_sticker_list = new Bitmap[13];
        for (int i = 0; i < mix_sticker_list.length; i++) {
            // A failing asset is logged and its slot stays null, so one bad file does not stop the
            // others from loading.
            try {
                mix_sticker_list[i] = getBitmapFromAssets("all/" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stickerMixListAdapter = new StickerListAdapter(EditorActivity.this, mix_sticker_list);
        rv_mix_sticker_list.setAdapter(stickerMixListAdapter);

        rv_mix_sticker_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_mix_sticker_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), mix_sticker_list[position]);
                stickerView.addSticker(new DrawableSticker(bitmapDrawable));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Baby sticker strip: 19 images from baby/1.png to baby/19.png, set up the same way as the
     * mixed strip, with taps adding a new DrawableSticker each time.
     */
    private void setBabyStickerLayout()
    {
        rv_stickerlist_baby_list = findViewById(R.id.rv_stickerbaby_list);
        rv_stickerlist_baby_list.hasFixedSize();
        rv_stickerlist_baby_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        rltv_sticker_baby_close = findViewById(R.id.rl_sticker_baby_close);
        rltv_sticker_baby_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rltv_sticker_baby_close.getVisibility() == View.VISIBLE) {
                    // Closing the list reopens the category strip.
                    collapse(rltv_stickerlist_baby);
                    expand(rltv_stickertype);
                }
            }
        });

        baby_sticker_list = new Bitmap[19];
        for (int i = 0; i < baby_sticker_list.length; i++) {
            try {
                baby_sticker_list[i] = getBitmapFromAssets("baby/" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stickerBabyListAdapter = new StickerListAdapter(EditorActivity.this, baby_sticker_list);
        rv_stickerlist_baby_list.setAdapter(stickerBabyListAdapter);


        rv_stickerlist_baby_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_stickerlist_baby_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), baby_sticker_list[position]);
                stickerView.addSticker(new DrawableSticker(bitmapDrawable));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Love sticker strip: 20 images from love/1.png to love/20.png, set up the same way as the
     * other sticker strips.
     */
    private void setLoveStickerlayout()
    {
        rv_lovestickerlist_list = findViewById(R.id.rv_stickerlove_list);
        rv_lovestickerlist_list.hasFixedSize();
        rv_lovestickerlist_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        rltv_sticker_love_close = findViewById(R.id.rl_sticker_love_close);
        rltv_sticker_love_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rltv_sticker_love_close.getVisibility() == View.VISIBLE) {
                    collapse(rltv_stickerlist_love);
                    expand(rltv_stickertype);
                }
            }
        });

        love_sticker_list = new Bitmap[20];
        for (int i = 0; i < love_sticker_list.length; i++) {
            try {
                love_sticker_list[i] = getBitmapFromAssets("love/" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stickerLoveListAdapter = new StickerListAdapter(EditorActivity.this, love_sticker_list);
        rv_lovestickerlist_list.setAdapter(stickerLoveListAdapter);

        rv_lovestickerlist_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_lovestickerlist_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), love_sticker_list[position]);
                stickerView.addSticker(new DrawableSticker(bitmapDrawable));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Overlay strip: 21 images from overlay/0.png to overlay/20.png, numbered from 0, unlike the
     * sticker folders, which start at 1.
     */
    private void setOverlayLayout()
    {
        rv_overlay_list = findViewById(R.id.rv_overlaylist_list);
        rv_overlay_list.hasFixedSize();
        rv_overlay_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        overlay_list = new Bitmap[21];
        for (int i = 0; i < overlay_list.length; i++)
        {
            try {
                overlay_list[i] = getBitmapFromAssets("overlay/" + i + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overlayListAdapter = new StickerListAdapter(EditorActivity.this, overlay_list);
        rv_overlay_list.setAdapter(overlayListAdapter);

        rv_overlay_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_overlay_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // Position 0 means no overlay: a fully transparent copy of that image (alpha 0) is
                // shown, so the view keeps a bitmap of the same size but nothing is visible. Other
                // positions show their image as it is. Either way the choice is stored in
                // AppHelper.selected_overlay.
                if(position==0)
                {
                    AppHelper.selected_overlay = makeTransparentBitmap(overlay_list[position], 0);
                    iv_overlay.setImageBitmap(AppHelper.selected_overlay);
                }
                else
                {
                    AppHelper.selected_overlay =overlay_list[position];
                    iv_overlay.setImageBitmap(AppHelper.selected_overlay);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Copies bm into a new ARGB_8888 bitmap of the same size, drawn through a paint with the given
     * alpha from 0 to 255. With 0, as used for the no-overlay choice, every pixel ends up
     * transparent; with 255 the copy matches bm.
     */
    private static Bitmap  makeTransparentBitmap(Bitmap bm,int alpha){
        Bitmap transBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas myCanvas = new Canvas(transBitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        myCanvas.drawBitmap(bm, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Frame strip: 10 images from Frame/0.png to Frame/9.png; position 0 removes the frame instead
     * of applying an image.
     */
    private void setFrameLayout()
    {
        rv_framelist_list = findViewById(R.id.rv_framelist_list);
        rv_framelist_list.hasFixedSize();
        rv_framelist_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        frame_list = new Bitmap[10];
        for (int i = 0; i < frame_list.length; i++)
        {
            try {
                frame_list[i] = getBitmapFromAssets("Frame/" + i + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        frameListAdapter = new StickerListAdapter(EditorActivity.this, frame_list);
        rv_framelist_list.setAdapter(frameListAdapter);

        rv_framelist_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_framelist_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                    if(position==0)
                    {
                        setFrame(null);
                    }
                    else
                    {
                        setFrame(frame_list[position]);
                    }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Null hides the frame and clears bitmapBorder, so SaveVideo skips merging a frame. Otherwise
     * the image is shown as it is in iv_frame, while bitmapBorder gets the result of
     * BitmapUtil.scaleBitmap with the video's pixel size, read again here so that it matches what
     * the save composites over.
     */
    private void setFrame(Bitmap bitmap)
    {
        if(bitmap==null)
        {
            iv_frame.setImageBitmap(null);
            bitmapBorder = null;
        }
        else
        {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(video_input);
                mp.prepare();
                video_width = mp.getVideoWidth();
                video_height = mp.getVideoHeight();
                mp.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            iv_frame.setImageBitmap(bitmap);
            bitmapBorder = BitmapUtil.scaleBitmap(bitmap, video_width, video_height);
        }
    }



    /**
     * Looks up the emoji, birthday and text sticker lists and their close buttons, and gives each
     * list a horizontal layout; their adapters and item taps are attached later in StaticData.
     */
    private void setStickerlayout()
    {
        rv_stickeremogi_list = findViewById(R.id.rv_stickeremogi_list);
        rv_stickeremogi_list.hasFixedSize();
        rv_stickeremogi_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rltv_sticker_emogi_close = findViewById(R.id.rltv_sticker_emogi_close);
        rltv_sticker_emogi_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emoji close button acts only while its list is showing; the birthday and
                // text close buttons below collapse their list without that check.
                if (rltv_stickerlist_emogi.getVisibility() == View.VISIBLE) {
                    collapse(rltv_stickerlist_emogi);
                    expand(rltv_stickertype);
                }
            }
        });

        rltv_stickerlist_bday = findViewById(R.id.rltv_stickerlist_bday);
        rv_stickerbday_list = findViewById(R.id.rv_stickerbday_list);
        rv_stickerbday_list.hasFixedSize();
        rv_stickerbday_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rltv_sticker_bday_close = findViewById(R.id.rl_sticker_bday_close);
        rltv_sticker_bday_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse(rltv_stickerlist_bday);
                expand(rltv_stickertype);
            }
        });

        rltv_stickerlist_text = findViewById(R.id.rltv_stickerlist_text);
        rv_stickertext_list = findViewById(R.id.rv_stickertext_list);
        rv_stickertext_list.hasFixedSize();
        rv_stickertext_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rltv_sticker_text_close = findViewById(R.id.rltv_sticker_text_close);
        rltv_sticker_text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse(rltv_stickerlist_text);
                expand(rltv_stickertype);
            }
        });
    }


    /**
     * Registers this activity as click listener of the toolbar buttons and panel views.
     */
    private void clickListerevents()
    {
        iv_done.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_img.setOnClickListener(this);
        btn_stickers.setOnClickListener(this);
        btn_text.setOnClickListener(this);
        btn_frame.setOnClickListener(this);
        btn_overlay.setOnClickListener(this);

        //Sticker
        rltv_stickertype.setOnClickListener(this);
        rltv_sticker_emogi.setOnClickListener(this);
        rltv_sticker_birthday.setOnClickListener(this);
        rltv_sticker_text.setOnClickListener(this);
        rltv_sticker_love.setOnClickListener(this);
        rltv_sticker_baby.setOnClickListener(this);
        rltv_sticker_mix.setOnClickListener(this);

        //EditText
        rl_add_text.setOnClickListener(this);
        rl_txtcolor.setOnClickListener(this);
        // The shadow close button and the panel close buttons further down also go to onClick; the
        // close buttons of the sticker lists got their own listeners in the strip setup methods.
        rltv_txtshadow_close.setOnClickListener(this);
        rl_text_color.setOnClickListener(this);
        rl_text_font.setOnClickListener(this);
        rl_text_shadow.setOnClickListener(this);
        rl_text_close.setOnClickListener(this);



        rltv_stickertype_close.setOnClickListener(this);
        rltv_txttype_close.setOnClickListener(this);
        rltv_framelist_close.setOnClickListener(this);
        rltv_overlaylist_close.setOnClickListener(this);
        rltv_txtcolor_close.setOnClickListener(this);
    }

    /**
     * Play/pause toggle driven by a single tap on the video. Pausing stores the position and shows
     * the play icon; resuming seeks back first, e.g. pausing at 12500 ms and tapping again
     * continues at 12500 ms.
     */
    private void onClickVideoPlayPause()
    {
                        if (videoView.isPlaying())
                        {
                            iv_play.setVisibility(View.VISIBLE);
                            stop_position = videoView.getCurrentPosition();

                            videoView.pause();
                        } else
                            {
                            iv_play.setVisibility(View.GONE);
                            videoView.seekTo(stop_position);
                            videoView.start();
                        }
    }

    /**
     * One handler for every control registered in clickListerevents. Most cases follow one
     * pattern: if the target panel is showing, collapse it; otherwise expand it and collapse the
     * other panels listed. Collapsing a panel that is already hidden just ends with it GONE again.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(@NonNull View v)
    {
        switch (v.getId())
        {
            // The frame button toggles the frame list; opening it closes the overlay, sticker and
            // text panels first.
            case R.id.btn_frame:
                if (rltv_framelist_text.getVisibility() == View.VISIBLE)
                {
                    collapse(rltv_framelist_text);
                }
                else
                {
                    collapse(rltv_overlaylist_text);
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                    expand(rltv_framelist_text);
                }
                break;

            // Closes every panel and opens the camera-or-gallery chooser; the chosen image then
            // goes through onActivityResult.
            case  R.id.btn_img:
                collapse(rltv_stickertype);
                collapse(add_text_layout);
                collapse(rl_txttype);
                collapse(rl_txtcolor);
                collapse(rl_txtshadow);
                collapse(rltv_overlaylist_text);
                collapse(rltv_framelist_text);
                collapse(rltv_stickerlist_emogi);
                collapse(rltv_stickerlist_bday);
                collapse(rltv_stickerlist_text);
                collapse(rltv_stickerlist_love);
                collapse(rltv_stickerlist_baby);
                collapse(rltv_stickerlist_mix);
                showDialog();
                break;

            // The overlay button toggles the overlay list and closes every other panel when
            // opening it.
            case R.id.btn_overlay:
                if (rltv_overlaylist_text.getVisibility() == View.VISIBLE)
                {
                    collapse(rltv_overlaylist_text);
                }
                else
                {
                    expand(rltv_overlaylist_text);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                collapse(rltv_stickerlist_baby);
                collapse(rltv_stickerlist_mix);
                }
                break;

            // The sticker button opens the category strip rather than a list; choosing a category
            // in a later case swaps the strip for that category's list.
            case R.id.btn_stickers:
                if (rltv_stickertype.getVisibility() == View.VISIBLE)
                {
                    collapse(rltv_stickertype);
                }
                else
                {
                    expand(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_overlaylist_text);
                    collapse(rltv_framelist_text);

                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            // The text button toggles the main text menu and closes its sub-panels and all the
            // other panels when opening it.
            case R.id.btn_text:
                if (add_text_layout.getVisibility() == View.VISIBLE) {
                    collapse(add_text_layout);
                } else
                    {
                    expand(add_text_layout);
                    collapse(rltv_stickertype);
                    collapse(rl_txttype);
                    collapse(rl_txtshadow);
                    collapse(rl_txtcolor);
                    collapse(rltv_overlaylist_text);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            case R.id.iv_back:
                onBackPressed();
                break;

            // Closes every panel before asking to save, so none is left open while the save runs.
            case R.id.iv_done:
                collapse(rltv_stickertype);
                collapse(add_text_layout);
                collapse(rl_txttype);
                collapse(rl_txtcolor);
                collapse(rl_txtshadow);
                collapse(rltv_overlaylist_text);
                collapse(rltv_framelist_text);
                collapse(rltv_stickerlist_emogi);
                collapse(rltv_stickerlist_bday);
                collapse(rltv_stickerlist_text);
                collapse(rltv_stickerlist_love);
                collapse(rltv_stickerlist_baby);
                collapse(rltv_stickerlist_mix);
                SaveDialog();
                break;


            // sticker_value 0 marks a new text, so AddTextScreen clears sticker_text before
            // opening the text screen.
            case R.id.rl_add_text:
                AppHelper.sticker_value = 0;
                AddTextScreen();
                break;

            // Each text sub-panel refuses to open, with a toast, unless isAddText is true.
            case R.id.rl_text_color:AddTextColor();break;
            case R.id.rl_text_font:AddTextFontStyle();break;
            case R.id.rl_text_shadow:AddTextShadow();break;
            case R.id.rl_text_close:
                if(add_text_layout.getVisibility()==View.VISIBLE)
                {
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtshadow);
                    collapse(rl_txtcolor);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            case R.id.rltv_framelist_close:
                if(rltv_framelist_text.getVisibility()==View.VISIBLE)
                {
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            case R.id.rltv_overlaylist_close:
                if(rltv_overlaylist_text.getVisibility()==View.VISIBLE)
                {
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_overlaylist_text);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            // Opening a category list also hides the category strip itself; the list's own close
            // button brings the strip back.
            case R.id.rltv_sticker_baby:
                if (rltv_stickerlist_baby.getVisibility() == View.VISIBLE)
                {
                    collapse(rltv_stickerlist_baby);
                }
                else
                {
                    expand(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);

                }
                break;

            case R.id.rltv_sticker_birthday:
                if (rltv_stickerlist_bday.getVisibility() == View.VISIBLE) {
                    collapse(rltv_stickerlist_bday);
                } else
                {
                    expand(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                    collapse(add_text_layout);
                    collapse(rltv_stickertype);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                }
                break;


            case R.id.rltv_sticker_emogi:
                if (rltv_stickerlist_emogi.getVisibility() == View.VISIBLE)
                {
                    collapse(rltv_stickerlist_emogi);
                }
                else
                {
                    expand(rltv_stickerlist_emogi);
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            case R.id.rltv_sticker_love:
                if (rltv_stickerlist_love.getVisibility() == View.VISIBLE) {
                    collapse(rltv_stickerlist_love);
                } else {
                    expand(rltv_stickerlist_love);
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtshadow);
                    collapse(rl_txtcolor);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            case R.id.rltv_sticker_mix:
                if (rltv_stickerlist_mix.getVisibility() == View.VISIBLE) {
                    collapse(rltv_stickerlist_mix);

                } else {
                    expand(rltv_stickerlist_mix);

                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                }
                break;

            case R.id.rltv_sticker_text:
                if (rltv_stickerlist_text.getVisibility() == View.VISIBLE)
                {
                    collapse(rltv_stickerlist_text);
                }
                else
                {
                    expand(rltv_stickerlist_text);
                    collapse(rltv_stickertype);
                    collapse(add_text_layout);
                    collapse(rl_txttype);
                    collapse(rl_txtshadow);
                    collapse(rl_txtcolor);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            // Closing the category strip also collapses the text panels, the frame list and every
            // sticker list.
            case R.id.rltv_stickertype_close:
                if(rltv_stickertype.getVisibility()==View.VISIBLE)
                {
                    collapse(add_text_layout);
                    collapse(rltv_stickertype);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            // Leaving a text sub-panel goes back to the main text menu: add_text_layout is
            // expanded while the sub-panels close.
            case R.id.rltv_txtcolor_close:
                if(rl_txtcolor.getVisibility()==View.VISIBLE) {
                    expand(add_text_layout);
                    collapse(rltv_stickertype);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;


            case R.id.rltv_txtshadow_close:
                if(rl_txtshadow.getVisibility()==View.VISIBLE) {
                    expand(add_text_layout);
                    collapse(rltv_stickertype);
                    collapse(rl_txttype);
                    collapse(rl_txtshadow);
                    collapse(rl_txtcolor);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;

            case R.id.rltv_txttype_close:
                if(rl_txttype.getVisibility()==View.VISIBLE) {
                    collapse(rltv_stickertype);
                    collapse(rl_txttype);
                    collapse(rl_txtcolor);
                    collapse(rl_txtshadow);
                    expand(add_text_layout);
                    collapse(rltv_framelist_text);
                    collapse(rltv_stickerlist_emogi);
                    collapse(rltv_stickerlist_bday);
                    collapse(rltv_stickerlist_text);
                    collapse(rltv_stickerlist_love);
                    collapse(rltv_stickerlist_baby);
                    collapse(rltv_stickerlist_mix);
                }
                break;


        }
    }


    /**
     * Reuses the delete-confirmation layout with save wording; Yes starts SaveVideo, No only
     * closes the dialog.
     */
    private void SaveDialog()
    {
        savedialog =   new Dialog(EditorActivity.this,R.style.DialogAnimation);
        savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        savedialog.setContentView(R.layout.dialog_delete);

        TextView dialog_clear_txt_header = savedialog.findViewById(R.id.dialog_clear_txt_header);
        TextView dialog_clear_txt_message = savedialog.findViewById(R.id.dialog_clear_txt_message);
        TextView dialog_clear_btn_yes = savedialog.findViewById(R.id.dialog_clear_btn_yes);
        TextView dialog_clear_btn_no = savedialog.findViewById(R.id.dialog_clear_btn_no);

        dialog_clear_txt_header.setText("Save Video");
        dialog_clear_txt_message.setText("Are you sure you want to save video");

        dialog_clear_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveVideo();
            }
        });
        dialog_clear_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedialog.dismiss();
            }
        });


        savedialog.show();
    }

    //Back Dialog
    private void BackDialog()
    {
        // Same confirmation layout as SaveDialog, worded for leaving: Yes runs BackScreen, which
        // finishes the editor and drops the edits; No only closes the dialog. onBackPressed always
        // leads here.
        backdialog =   new Dialog(EditorActivity.this,R.style.DialogAnimation);
        backdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backdialog.setContentView(R.layout.dialog_delete);

        TextView dialog_clear_txt_header = backdialog.findViewById(R.id.dialog_clear_txt_header);
        TextView dialog_clear_txt_message = backdialog.findViewById(R.id.dialog_clear_txt_message);
        TextView dialog_clear_btn_yes = backdialog.findViewById(R.id.dialog_clear_btn_yes);
        TextView dialog_clear_btn_no = backdialog.findViewById(R.id.dialog_clear_btn_no);

        dialog_clear_txt_header.setText("Alert");
        dialog_clear_txt_message.setText("Are you sure you want to exit your edited content will be distroy");

        dialog_clear_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackScreen();
            }
        });
        dialog_clear_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backdialog.dismiss();
            }
        });


        backdialog.show();
    }


    /**
     * Text panels: shadow, font style and color
     */

    private void AddTextShadow() {
        // The shadow panel opens only once isAddText is true, otherwise a toast asks for text
        // first. Opening it collapses add_text_layout, so the shadow panel takes the text menu's
        // place until its close button brings the menu back.
        if (isAddText) {
            if (rl_txtshadow.getVisibility() == View.VISIBLE) {
                collapse(rl_txtshadow);
            } else {
                expand(rl_txtshadow);
                collapse(rltv_stickertype);
                collapse(add_text_layout);
                collapse(rl_txttype);
                collapse(rl_txtcolor);
                collapse(rltv_framelist_text);
                collapse(rltv_stickerlist_emogi);
                collapse(rltv_stickerlist_bday);
                collapse(rltv_stickerlist_text);
                collapse(rltv_stickerlist_love);
                collapse(rltv_stickerlist_baby);
                collapse(rltv_stickerlist_mix);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please add text first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Font panel, with the same isAddText check; it also takes the place of the main text menu
     * while open.
     */
    private void AddTextFontStyle() {
        if (isAddText) {
            if (rl_txttype.getVisibility() == View.VISIBLE) {
                collapse(rl_txttype);
            } else {
                expand(rl_txttype);
                collapse(rltv_stickertype);
                collapse(add_text_layout);
                collapse(rl_txtshadow);
                collapse(rl_txtcolor);
                collapse(rltv_framelist_text);
                collapse(rltv_stickerlist_emogi);
                collapse(rltv_stickerlist_bday);
                collapse(rltv_stickerlist_text);
                collapse(rltv_stickerlist_love);
                collapse(rltv_stickerlist_baby);
                collapse(rltv_stickerlist_mix);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please add text first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Colour panel, with the same isAddText check; it also takes the place of the main text menu
     * while open.
     */
    private void AddTextColor() {
        if (isAddText) {
            if (rl_txtcolor.getVisibility() == View.VISIBLE) {
                collapse(rl_txtcolor);
            } else {
                expand(rl_txtcolor);
                collapse(rltv_stickertype);
                collapse(add_text_layout);
                collapse(rl_txttype);
                collapse(rl_txtshadow);
                collapse(rltv_framelist_text);
                collapse(rltv_stickerlist_emogi);
                collapse(rltv_stickerlist_bday);
                collapse(rltv_stickerlist_text);
                collapse(rltv_stickerlist_love);
                collapse(rltv_stickerlist_baby);
                collapse(rltv_stickerlist_mix);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please add text first.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Flattens the editing layers into one PNG and starts the ffmpeg encode. The steps run in this
     * order because each feeds the next: capture stickerView, scale it to the video's pixel size,
     * add the frame if one is set, write the PNG, and only then build the command that reads it.
     */
    private void SaveVideo() {
        // Set first so that a later onResume, such as when the interstitial closes, does not
        // restart playback during the save.
        save_video = 1;
        if (videoView.isPlaying()) {
            videoView.pause();
            iv_play.setVisibility(View.VISIBLE);
        }

        // Finishes the file list screen if one is still open.
        if (FileListActivity.videolistactivity != null) {
            FileListActivity.videolistactivity.finish();
        }

        iv_play.setVisibility(View.GONE);

        // stickerView is locked while its drawing cache is built, and the cached bitmap b is read
        // before caching is turned off and the lock released.
        stickerView.setLocked(true);
        stickerView.buildDrawingCache();

        Bitmap b = stickerView.getDrawingCache();
        stickerView.setDrawingCacheEnabled(false);
        stickerView.setLocked(false);

        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(video_input);
            mp.prepare();
            video_width = mp.getVideoWidth();
            video_height = mp.getVideoHeight();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The capture has stickerView's on-screen size; it is passed to BitmapUtil.scaleBitmap
        // with the video's width and height so that the PNG matches the frame area ffmpeg overlays
        // at 0:0.
        bitmapSticker = BitmapUtil.scaleBitmap(b, video_width, video_height);





        // linkImage lives in the app-specific external files folder named after the app, and its
        // name is always image.png, so each save overwrites the previous one.
        File root = getExternalFilesDir(getString(R.string.app_name));
        if (!root.exists()) {    // create a file directory,if it does not exist
            root.mkdirs();
        }


        linkImage = root.getAbsolutePath() + "/" + "image" + ".png";
        // The output name carries the current time in milliseconds, so each save makes a new file
        // in destination, named video_pe_naam_likhe_ followed by that number and .mp4.
        video_output = destination + "/" + "video_pe_naam_likhe_" + System.currentTimeMillis() + ".mp4";

        Bitmap b1= null;

        // With no frame the sticker layer is saved alone; otherwise BitmapUtil.overlay combines
        // the sticker layer and the frame, both already at the video's size.
        if(bitmapBorder==null)
        {
            b1 = bitmapSticker;
        }
        else
        {
            b1 = BitmapUtil.overlay(bitmapSticker,bitmapBorder);
        }

        // Written before showProgressDialog, because the ffmpeg command built there reads this
        // file as an input.
        BitmapUtil.saveBitmapNoCompression(b1, linkImage);




        showProgressDialog();
    }

    /**
     * Opens the text entry screen. sticker_value 0 means a new text, so sticker_text is cleared;
     * 1, set by a double tap, keeps the sticker's current text for editing.
     */
    public void AddTextScreen() {
        if (AppHelper.sticker_value == 0) {
            AppHelper.sticker_text = "";
        }
        Intent intent1 = new Intent(EditorActivity.this, AddTextActivity.class);
        startActivity(intent1);

    }


    /**
     * Static entry point that creates a new text sticker with a transparent background and white,
     * centred text, sizes it to the text and adds it to stickerView. It becomes
     * txtSticker_sticker, so the colour, font and shadow controls act on the newest text. Needs
     * stickerView from an editor that has already run setview.
     */
    public static void AddSticker(String sticker_string, Context context) {
        txtSticker_sticker = new TextSticker(context);
        txtSticker_sticker.setDrawable(ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background));
        txtSticker_sticker.setText(sticker_string);
        txtSticker_sticker.setTextColor(Color.WHITE);
        txtSticker_sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        txtSticker_sticker.resizeText();

        stickerView.addSticker(txtSticker_sticker);

    }


    /**
     * Loads the emoji (emoji/1 to 20), birthday (birthday/1 to 20) and text (text/1 to 22) sticker
     * images, attaches their adapters and tap handlers, and picks where saved videos go. Each tap
     * handler indexes the same array its adapter shows, so position n adds image n+1 of that
     * folder.
     */
    private void StaticData() {
        // bmp_selectedPhoto starts as the transparent sticker background decoded from resources.
        bmp_selectedPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_transparent_background);

        mViews = new ArrayList<>();

        sticker_list_emogi = new Bitmap[20];
        for (int i = 0; i < sticker_list_emogi.length; i++) {
            try {
                sticker_list_emogi[i] = getBitmapFromAssets("emoji/" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stickerEmogiListAdapter = new StickerListAdapter(EditorActivity.this, sticker_list_emogi);
        rv_stickeremogi_list.setAdapter(stickerEmogiListAdapter);

        rv_stickeremogi_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_stickeremogi_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), sticker_list_emogi[position]);
                stickerView.addSticker(new DrawableSticker(bitmapDrawable));
                Log.e("clicked emogi :", "clicked emogi");
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        sticker_list_bday = new Bitmap[20];
        for (int i = 0; i < sticker_list_bday.length; i++) {
            try {
                sticker_list_bday[i] = getBitmapFromAssets("birthday/" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stickerBirthdayListAdapter = new StickerListAdapter(EditorActivity.this, sticker_list_bday);
        rv_stickerbday_list.setAdapter(stickerBirthdayListAdapter);
        rv_stickerbday_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_stickerbday_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), sticker_list_bday[position]);
                stickerView.addSticker(new DrawableSticker(bitmapDrawable));
                Log.e("clicked bday :", "clicked bday");
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        sticker_list_text = new Bitmap[22];
        for (int i = 0; i < sticker_list_text.length; i++) {
            try {
                sticker_list_text[i] = getBitmapFromAssets("text/" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stickerTextListAdapter = new StickerListAdapter(EditorActivity.this, sticker_list_text);
        rv_stickertext_list.setAdapter(stickerTextListAdapter);

        rv_stickertext_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_stickertext_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("clicked text :", "clicked text");
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), sticker_list_text[position]);
                stickerView.addSticker(new DrawableSticker(bitmapDrawable));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Create A object for destination folder
        String dirname;
        // With external storage mounted, saved videos go to a folder named after the app inside
        // the public Movies directory, created if missing; otherwise they go to a private app
        // directory obtained from getDir.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isPresent) {
            dirname = Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name);
            destination = Environment.getExternalStoragePublicDirectory(dirname);
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
    }

    /**
     * Opens the asset and decodes it, closing the stream through try-with-resources even if
     * decoding throws. A missing asset throws IOException to the caller; a file that cannot be
     * decoded gives null.
     */
    public Bitmap getBitmapFromAssets(String path) throws IOException {

        AssetManager assetManager = getAssets();

        try (InputStream inputStream = assetManager.open(path)) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    /**
     * Creates the folders for cropped images and camera shots inside the app's external files
     * folder, both with names starting with a dot. Must run before showDialog and
     * onActivityResult, which write into them.
     */
    private void MakeDirectory() {
        destination_crop = new File(getExternalFilesDir(getString(R.string.app_name)), ".CropFolder");
        if (!destination_crop.exists()) {
            destination_crop.mkdirs();
        }
        destination_camera = new File(getExternalFilesDir(getString(R.string.app_name)), ".CameraFolder");
        if (!destination_camera.exists()) {
            destination_camera.mkdirs();
        }
    }



    /**
     * Lets the user take or pick a photo. Each button closes the chooser and starts an activity
     * whose result returns to onActivityResult: request 102 for the camera, 101 for the gallery.
     */
    private void showDialog()
    {
        try {

            final Dialog localDialog = new Dialog(this);
            localDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.image_pick_dialog);

            RelativeLayout rl_camera = localDialog
                    .findViewById(R.id.rl_camera);
            RelativeLayout rl_gallery = localDialog
                    .findViewById(R.id.rl_gallery);

            rl_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    localDialog.dismiss();
                    Intent camera_intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera writes straight to this timestamped file in destination_camera,
                    // shared with the camera app through a FileProvider URI whose authority is the
                    // package name plus ".provider"; onActivityResult reads the file back through
                    // cameraPath.
                    cameraPath = destination_camera
                            + File.separator
                            + Calendar.getInstance().getTimeInMillis() + ".jpg";

                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(EditorActivity.this,getApplicationContext().getPackageName() + ".provider",
                                    new File(cameraPath)));

                    startActivityForResult(camera_intent, 102);
                }
            });

            rl_gallery.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    localDialog.dismiss();
                    Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(mediaChooser, 101);
                }
            });
            localDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each colour change recolours txtSticker_sticker and redraws stickerView; changes made before
     * any text sticker exists are ignored.
     */
    public void openTextColorLayout()
    {

        seekbar_txtcolor.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i, int pos, int color) {

                if(txtSticker_sticker!=null)
                {
                    txtSticker_sticker.setTextColor(color);
                    stickerView.invalidate();
                }

            }
        });
    }

    /**
     * Fills the font list from the files in the font asset folder. The 30-slot array made first is
     * replaced by the listing when it succeeds, so the list length follows the folder's contents.
     */
    public void openTextStyleLayout() {


        stringarray_fontlist = new String[30];

        AssetManager assetManager = getAssets();

        try {
            stringarray_fontlist = assetManager.list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        stringarray_typeface = new String[stringarray_fontlist.length];


        for (int i = 0; i < stringarray_fontlist.length; i++) {
            stringarray_typeface[i] = "font/" + stringarray_fontlist[i];
        }

        rv_font_list.hasFixedSize();
        rv_font_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        fontAdapter = new FontAdapter(EditorActivity.this, stringarray_typeface);
        rv_font_list.setAdapter(fontAdapter);

        rv_font_list.addOnItemTouchListener(new RecyclerItemClickListener(EditorActivity.this, rv_font_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The typeface is created from the asset on each tap and applied only when a text
                // sticker exists.
                Typeface mytypeface = Typeface.createFromAsset(getAssets(), stringarray_typeface[position]);
                if(txtSticker_sticker!=null)
                {
                    txtSticker_sticker.setTypeface(mytypeface);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * All four shadow controls share the radius, offset and colour fields, and any change
     * reapplies the whole shadow. Example: with the defaults 6, 5 and 4, moving the x seek bar to
     * 10 calls setTextShadowLayer(6, 10, 4, colour).
     */
    public void openTextShadowLayout() {
        // The shadow starts in the primary colour itself, not its resource id.
        text_shadow_color = ContextCompat.getColor(this, R.color.colorPrimary);
        seekbar_txtshadow_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text_shadow_radius_progress = seekbar_txtshadow_radius.getProgress();

                if(txtSticker_sticker!=null)
                {
                    txtSticker_sticker.setTextShadowLayer(text_shadow_radius_progress, text_shadow_x_progress, text_shadow_y_progress, text_shadow_color);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekbar_txtshadow_x.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text_shadow_x_progress = seekbar_txtshadow_x.getProgress();
                if(txtSticker_sticker!=null)
                {
                    txtSticker_sticker.setTextShadowLayer(text_shadow_radius_progress, text_shadow_x_progress, text_shadow_y_progress, text_shadow_color);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbar_txtshadow_y.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text_shadow_y_progress = seekbar_txtshadow_y.getProgress();
                if(txtSticker_sticker!=null)
                {
                    txtSticker_sticker.setTextShadowLayer(text_shadow_radius_progress, text_shadow_x_progress, text_shadow_y_progress, text_shadow_color);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorSeekbar_txtshadow.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i, int i1, int color) {
                // The colour is read from the seek bar itself rather than taken from the callback
                // argument.
                text_shadow_color = colorSeekbar_txtshadow.getColor();

                if(txtSticker_sticker!=null)
                {
                    txtSticker_sticker.setTextShadowLayer(text_shadow_radius_progress, text_shadow_x_progress, text_shadow_y_progress, text_shadow_color);
                    stickerView.invalidate();
                }
            }
        });
    }


    /**
     * Three-step image flow: a gallery pick (101) or camera shot (102) is sent to uCrop, and
     * uCrop's result (UCrop.REQUEST_CROP) is decoded and handed to FreeCropActivity through
     * AppHelper.selected_bitmap. Any exception along the way shows "Image not loaded".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            // The gallery result carries the picked image's URI in data, so data must be non-null
            // for this branch.
            if (requestCode == 101 && resultCode == RESULT_OK && data != null)
            {
                Uri imageUri = data.getData();

                String mImageName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                cropPath = destination_crop + "/" + mImageName;

                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true);
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));

                // Crops into a new timestamped file in destination_crop, the same path stored in
                // cropPath, with a free-form aspect and the result capped at the screen's pixel
                // size.
                UCrop.of(imageUri, Uri.fromFile(new File(destination_crop, mImageName)))
                        .withMaxResultSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                        .withOptions(options)
                        .start(this);

            } else if (resultCode == RESULT_OK && requestCode == 102)
            {
                // The camera branch does not read data: with EXTRA_OUTPUT the photo was written to
                // cameraPath, which serves as the crop source.
                String mImageName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                cropPath = destination_crop + "/" + mImageName;

                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true);
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));
                options.setFreeStyleCropEnabled(true);

                UCrop.of(Uri.fromFile(new File(cameraPath)), Uri.fromFile(new File(destination_crop, mImageName)))
                        .withMaxResultSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                        .withOptions(options)
                        .start(this);

            } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {

                    // The cropped file is decoded into a full bitmap and passed on through the
                    // static AppHelper.selected_bitmap instead of an intent extra.
                    AppHelper.selected_bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                    Intent intent1 = new Intent(EditorActivity.this, FreeCropActivity.class);
                    startActivity(intent1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            EUGeneralClass.ShowErrorToast(EditorActivity.this, "Image not loaded");
        }
    }



    /**
     * Animates a panel open over 500 ms. The target height is measured first, the view starts 1
     * pixel high and visible, then each frame sets its height to target times progress; at the end
     * it switches to WRAP_CONTENT so the panel can still resize with its content. Example: a 300
     * px panel is 150 px high halfway through.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Animates a panel shut over 500 ms from its last measured height: each frame sets the height
     * to initial minus initial times progress, and the final frame sets GONE instead of height 0.
     * Example: a 300 px panel is 225 px high a quarter of the way in.
     */
    public static void collapse(final View v) {

        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }



    /**
     * Platform AlertDialog asking whether to leave without saving; Yes closes it and finishes the
     * activity, No only closes it. Unlike BackScreen, it leaves EUGeneralHelper.is_show_open_ad as
     * it is.
     */
    public void backDialog(Context context) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to exit without save changes?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final android.app.AlertDialog alert = builder.create();
        alert.show();

    }




    /**
     * Stores the position before pausing so that onResume can continue from the same spot, and
     * shows the play icon.
     */
    @Override
    public void onPause() {
        stop_position = videoView.getCurrentPosition();

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        iv_play.setVisibility(View.VISIBLE);

        super.onPause();
    }

    /**
     * Unless a save has started (save_video 1), playback continues from stop_position and the ad
     * checks run again. This also runs right after onCreate, so a fresh editor seeks to 0 and
     * starts its ad checks early.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (save_video != 1) {
            if (videoView != null) {
                videoView.seekTo(stop_position);
                iv_play.setVisibility(View.INVISIBLE);
                videoView.start();
                AdMobConsent();
            }
        }
    }



    /**
     * Admob Ads
     **/
    private void AdMobConsent() {
        // Nothing is loaded when REMOVE_ADS is set or the device is offline. Users flagged
        // EEA_USER need ADS_CONSENT_SET before AdsProcess, otherwise the consent process starts;
        // everyone else goes straight to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(EditorActivity.this, this);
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

    private void HideViews() {
    }

    /**
     * An interstitial is loaded only for users flagged GOOGLE_PLAY_STORE_USER_ONLY, the same flag
     * onFinish checks before trying to show one.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    /**
     * Requests an interstitial, adding the "npa" = "1" extra for non-personalised ads when
     * SHOW_NON_PERSONALIZE_ADS is set. The callback stores the ad on load and clears it on
     * failure, so ShowAdMobInterstitialAd can tell by null whether one is ready. Each onResume
     * starts a new load, and a later success replaces the stored ad.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            InterstitialAd.load(EditorActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back never leaves directly; it always asks through BackDialog first.
     */
    @Override
    public void onBackPressed() {
        BackDialog();
    }

    /**
     * Shows the ad only when one is loaded and the app's process is at least STARTED, that is,
     * visible; in every other case the preview opens at once without an ad.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                PreviewScreen();
            }
        } else {
            PreviewScreen();
        }
    }

    /**
     * Opens the preview with the saved file's path under "videourl" and "isfrommain" set to true,
     * then finishes the editor so that Back from the preview does not return to it.
     */
    private void PreviewScreen() {
        Intent intent1 = new Intent(EditorActivity.this, PreviewActivity.class);
        intent1.putExtra("videourl", video_output);
        intent1.putExtra("isfrommain", true);
        startActivity(intent1);
        finish();

    }

    /**
     * Sets EUGeneralHelper.is_show_open_ad back to true, as onCreate does, and closes the editor
     * without saving.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;

        finish();
    }

    /**
     * Shows the loaded interstitial; the only caller checks ad_mob_interstitial for null before
     * calling.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The preview opens once the ad is dismissed or fails to show. The reference is
            // cleared once shown, so the same ad is never shown twice.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    PreviewScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    PreviewScreen();
                }
            });
        }

        ad_mob_interstitial.show(this);
        // is_show_open_ad is set false right after the show request.
        EUGeneralHelper.is_show_open_ad = false;
    }


}
