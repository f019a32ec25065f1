package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.videopenaamlikhe.sticker.DrawableSticker;
import com.dm.apps.videopenaamlikhe.utility.BitmapUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;

/** J10: the sticker layer and frame burned into the video with ffmpeg, then the preview. */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {

    private File input;
    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        FileListActivity.videolistactivity = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        input = Media.video(RuntimeEnvironment.getApplication().getFilesDir(), "in.mp4", 2);
        editor = Robolectric.buildActivity(EditorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditorActivity.class).putExtra("EXTRA_VIDEO_PATH", input.getPath())).setup().get();
    }

    /** Taps done, checks the save dialog and taps yes or no; returns the latest dialog. */
    private Dialog save(int button) {
        editor.findViewById(R.id.iv_done).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Save Video", ((TextView) d.findViewById(R.id.dialog_clear_txt_header)).getText().toString());
        d.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 24);
        }
    }

    @Test
    public void stickerAndFrameAreBurnedIntoTheSavedVideo() throws Exception {
        int green = Color.rgb(20, 200, 40);
        Bitmap solid = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        solid.eraseColor(green);
        EditorActivity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(editor.getResources(), solid)));
        editor.findViewById(R.id.btn_frame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView frames = editor.findViewById(R.id.rv_framelist_list);
        View row = frames.findViewHolderForAdapterPosition(1).itemView;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            frames.dispatchTouchEvent(MotionEvent.obtain(0, action * 50, action, row.getLeft() + row.getWidth() / 2f, row.getHeight() / 2f, 0));
        }

        Dialog progress = save(R.id.dialog_clear_btn_yes);
        assertTrue(progress.isShowing());
        Media.idleUntil(() -> !progress.isShowing());
        assertTrue(((TextView) progress.findViewById(R.id.txt_progress)).getText().toString().matches("Video Creation:: \\d+ %"));
        Bitmap layer = BitmapFactory.decodeFile(editor.getExternalFilesDir(editor.getString(R.string.app_name)) + "/image.png");
        assertEquals(240, layer.getHeight());

        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("isfrommain", false));
        File out = new File(preview.getStringExtra("videourl"));
        assertEquals(Environment.getExternalStoragePublicDirectory("Movies/" + editor.getString(R.string.app_name)), out.getParentFile());
        assertTrue(out.getName().matches("video_pe_naam_likhe_\\d+\\.mp4"));
        assertEquals(2, Media.duration(out), 0.2);

        File png = new File(editor.getCacheDir(), "frame.png");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", out.getPath(), "-frames:v", "1", png.getPath()).start().waitFor());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        near(green, frame.getPixel(160, 120));
        near(Color.rgb(235, 19, 19), frame.getPixel(10, 120));
        near(Color.rgb(235, 19, 19), frame.getPixel(160, 230));
    }

    @Test
    public void noKeepsEditingAndFailedFfmpegClosesProgressOnly() throws Exception {
        assertFalse(save(R.id.dialog_clear_btn_no).isShowing());
        assertTrue(input.delete());
        Dialog progress = save(R.id.dialog_clear_btn_yes);
        assertTrue(progress.isShowing());
        Media.idleUntil(() -> !progress.isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void bitmapUtilScalesOverlaysAndSavesLosslessPng() throws Exception {
        Bitmap bottom = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bottom.eraseColor(Color.BLUE);
        Bitmap top = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.RED);
        top.setPixel(0, 0, Color.TRANSPARENT);
        Bitmap scaled = BitmapUtil.scaleBitmap(top, 10, 50);
        assertEquals(10, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        Bitmap both = BitmapUtil.overlay(bottom, top);
        assertEquals(40, both.getWidth());
        assertEquals(Color.BLUE, both.getPixel(0, 0));
        assertEquals(Color.RED, both.getPixel(19, 19));
        assertEquals(Color.BLUE, both.getPixel(20, 19));

        File file = new File(editor.getCacheDir(), "t.png");
        BitmapUtil.saveBitmapNoCompression(top, file.getPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        assertTrue(BitmapFactory.decodeFile(file.getPath(), o).sameAs(top));
        assertEquals("image/png", o.outMimeType);
        BitmapUtil.saveBitmapNoCompression(top, file + "/x.png");
        assertFalse(new File(file, "x.png").exists());
    }
}
