/*
 * Runs the save path end to end. setUp writes a two-second input and opens EditorActivity on it,
 * and save() taps done and answers the "Save Video" dialog. On yes, a progress dialog shows while
 * ffmpeg runs; once it closes, the editor starts PreviewActivity with the output path. The main
 * test decorates the 320x240 sticker view, notes where its white text sits on screen, then pulls
 * the first frame of the output with the ffmpeg binary and compares the sticker size, text rows,
 * frame border and overlay blend. Other tests cover no, a failed run, the store-user flag, and
 * BitmapUtil.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.videopenaamlikhe.sticker.DrawableSticker;
import com.dm.apps.videopenaamlikhe.sticker.StickerView;
import com.dm.apps.videopenaamlikhe.utility.BitmapUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

/** J10: the sticker layer, overlay and frame burned into the video with ffmpeg, then the preview. */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {

    private File input;
    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // The static is cleared so that no list activity from an earlier test is still held here.
        FileListActivity.videolistactivity = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Kept in a field so a test can delete it to make ffmpeg fail.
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
        // After yes, the latest dialog is the progress dialog. After no, it is still the save
        // dialog, which must now be closed.
        return ShadowDialog.getLatestDialog();
    }

    private static void near(int expected, int actual) {
        // Only the blue, green and red bytes are compared, within 24, because video frames go
        // through lossy encoding; alpha is skipped.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 24);
        }
    }

    /** The first and last rows, inside the frame's border, that hold a white pixel. */
    private static int[] whiteRows(Bitmap b) {
        int[] rows = {-1, -1};
        // Leaves a 24 px margin on each side of a 320x240 image, so the frame's border never
        // counts. The result stays {-1,-1} when no pixel passes.
        for (int y = 24; y < 216; y++) {
            for (int x = 24; x < 296; x++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220) {
                    rows[0] = rows[0] < 0 ? y : rows[0];
                    rows[1] = y;
                }
            }
        }
        return rows;
    }

    private static boolean isGreen(int c) {
        // Blue is ignored, and the sticker's own colour rgb(20,200,40) scores 0.
        return Math.abs(Color.red(c) - 20) + Math.abs(Color.green(c) - 200) < 40;
    }

    private static Bitmap firstFrame(File video, File png) throws Exception {
        // The ffmpeg binary must be on the PATH. -y overwrites png, and -frames:v 1 keeps only the
        // first frame; a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", video.getPath(), "-frames:v", "1", png.getPath()).start().waitFor());
        return BitmapFactory.decodeFile(png.getPath());
    }

    @Test
    public void stickersOverlayAndFrameAreBurnedIntoTheSavedVideoAsOnScreen() throws Exception {
        StickerView sv = EditorActivity.stickerView;
        assertEquals(320, sv.getWidth());
        assertEquals(240, sv.getHeight());
        EditorActivity.AddSticker("Hi", editor);
        // Moves the text sticker from the centre (160,120) up to y 50, away from the disc added
        // next.
        EditorTest.drag(sv, 160, 120, 160, 50);
        Bitmap round = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 200, 40));
        new Canvas(round).drawCircle(32, 32, 32, paint);
        sv.addSticker(new DrawableSticker(new BitmapDrawable(editor.getResources(), round)));
        // Opens the frame panel, then the overlay panel, and picks row 1 in each list.
        for (int[] panel : new int[][]{{R.id.btn_frame, R.id.rv_framelist_list}, {R.id.btn_overlay, R.id.rv_overlaylist_list}}) {
            editor.findViewById(panel[0]).performClick();
            EditorTest.idle();
            EditorTest.tapRow(editor.findViewById(panel[1]), 1);
        }
        // These rows are the on-screen reference that the saved frame must match within 2 px.
        int[] text = whiteRows(EditorTest.draw(sv));

        Dialog progress = save(R.id.dialog_clear_btn_yes);
        assertTrue(progress.isShowing());
        Media.idleUntil(() -> !progress.isShowing());
        // The progress text must have been updated to the "Video Creation:: N %" form while saving
        // ran.
        assertTrue(((TextView) progress.findViewById(R.id.txt_progress)).getText().toString().matches("Video Creation:: \\d+ %"));

        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("isfrommain", false));
        File out = new File(preview.getStringExtra("videourl"));
        assertEquals(Environment.getExternalStoragePublicDirectory("Movies/" + editor.getString(R.string.app_name)), out.getParentFile());
        assertTrue(out.getName().matches("video_pe_naam_likhe_\\d+\\.mp4"));
        // Burning in layers must keep the two-second length, within 0.2 s.
        assertEquals(2, Media.duration(out), 0.2);

        Bitmap frame = firstFrame(out, new File(editor.getCacheDir(), "out.png"));
        int width = 0, height = 0;
        // Counts green pixels along row 120 (x 40 to 279) and column 160 (y 0 to 239); about 64
        // each means the disc kept its on-screen size.
        for (int i = 0; i < 240; i++) {
            width += isGreen(frame.getPixel(40 + i, 120)) ? 1 : 0;
            height += isGreen(frame.getPixel(160, i)) ? 1 : 0;
        }
        assertEquals(64, width, 3);
        assertEquals(64, height, 3);
        int[] rows = whiteRows(frame);
        assertEquals(text[0], rows[0], 2);
        assertEquals(text[1], rows[1], 2);
        // (10,120) and (160,230) lie inside the 24 px border, so both show the frame colour.
        near(Color.rgb(235, 19, 19), frame.getPixel(10, 120));
        near(Color.rgb(235, 19, 19), frame.getPixel(160, 230));
        // Overlay 1, colour eb5113 at alpha 0x50, over the video where nothing else is.
        int under = firstFrame(input, new File(editor.getCacheDir(), "in.png")).getPixel(100, 150);
        float a = 0x50 / 255f;
        // Blends with a = 80/255 ≈ 0.314; for example, an under-channel of 100 gives 100*0.686 +
        // 235*0.314 ≈ 142.
        near(Color.rgb(Math.round(Color.red(under) * (1 - a) + 0xeb * a), Math.round(Color.green(under) * (1 - a) + 0x51 * a),
                Math.round(Color.blue(under) * (1 - a) + 0x13 * a)), frame.getPixel(100, 150));
    }

    @Test
    public void noKeepsEditingAndFailedFfmpegClosesProgressOnly() throws Exception {
        // No closes the save dialog and starts nothing.
        assertFalse(save(R.id.dialog_clear_btn_no).isShowing());
        // With the input gone, ffmpeg fails, which must only close the progress dialog: no
        // preview, and the editor stays open.
        assertTrue(input.delete());
        Dialog progress = save(R.id.dialog_clear_btn_yes);
        assertTrue(progress.isShowing());
        Media.idleUntil(() -> !progress.isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void storeInstallOpensPreviewWhenTheInterstitialFailsToShow() throws Exception {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        // The editor is rebuilt after the flag is saved, so the new instance is created with the
        // flag already set.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        editor = Robolectric.buildActivity(EditorActivity.class, editor.getIntent()).setup().get();
        editor.ad_mob_interstitial.show(editor);
        Dialog progress = save(R.id.dialog_clear_btn_yes);
        Media.idleUntil(() -> !progress.isShowing());
        // Even after show was called on the interstitial, saving must still end in
        // PreviewActivity.
        assertEquals(PreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bitmapUtilScalesOverlaysAndSavesLosslessPng() throws Exception {
        Bitmap bottom = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bottom.eraseColor(Color.BLUE);
        Bitmap top = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.RED);
        top.setPixel(0, 0, Color.TRANSPARENT);
        // Scales to exactly 10x50, ignoring the 1:1 aspect of the source.
        Bitmap scaled = BitmapUtil.scaleBitmap(top, 10, 50);
        assertEquals(10, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        // The result keeps the bottom's size and puts the top at the origin. The transparent (0,0)
        // shows blue, (19,19) is red, and (20,19), just past the top, is blue.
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
        // The parent of this path is a file, so nothing is written, and no exception reaches the
        // test.
        BitmapUtil.saveBitmapNoCompression(top, file + "/x.png");
        assertFalse(new File(file, "x.png").exists());
    }
}
