/*
 * Robolectric tests of EditorActivity opened on a real 320x240, one-second video. The helpers send
 * synthetic touches, select a sticker by tapping, draw only the sticker layer into a bitmap and
 * measure its drawn pixels. The tests cover play and pause with the leave dialog, stickers moved,
 * zoomed, turned, deleted and flipped by their corner icons, and frames and overlays picked from
 * their lists. Static editor state is cleared before each open.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.videopenaamlikhe.sticker.Sticker;
import com.dm.apps.videopenaamlikhe.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** In the editor: J4 play, pause, back; J7 stickers and their icons; J8 frames and overlays. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The editor opened freshly for each test by setUp.
     */
    EditorActivity editor;
    /**
     * The sticker view is read from EditorActivity's static field after setup has filled it.
     */
    StickerView sv;

    @Before
    public void setUp() throws Exception {
        editor = open();
        sv = EditorActivity.stickerView;
    }

    /** The editor on a 320x240 video, opened as the app does; its sticker view takes its shape. */
    static EditorActivity open() throws Exception {
        // These flags are statics, so they outlast one activity; they are cleared so the previous
        // editor's text sticker does not carry over.
        EditorActivity.isAddText = false;
        EditorActivity.txtSticker_sticker = null;
        Context ctx = RuntimeEnvironment.getApplication();
        // Media.video runs ffmpeg to make the file and registers its length with the media player.
        return Robolectric.buildActivity(EditorActivity.class, new Intent(ctx, EditorActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", Media.video(ctx.getFilesDir(), "in.mp4", 1).getPath())).setup().get();
    }

    static void idle() {
        // One second of main-looper time, so posted work and animations have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Down and up carry the same time stamp. The result says whether the view consumed the event.
     */
    static boolean touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A single move from start to end is all the sticker view receives for a drag.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Scrolling first lays the row out; findViewByPosition would return null for a row that is not
     * laid out. The tap lands at the row's centre.
     */
    static void tapRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        View row = rv.getLayoutManager().findViewByPosition(position);
        tap(rv, (row.getLeft() + row.getRight()) / 2f, (row.getTop() + row.getBottom()) / 2f);
    }

    /** Stickers only, without border or icons. */
    static Bitmap draw(StickerView view) {
        // Locking hides the border and icons during the draw. The view is unlocked right after, so
        // later taps act on it as before.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.setLocked(true);
        view.draw(new Canvas(b));
        view.setLocked(false);
        return b;
    }

    /**
     * Taps a point and returns the sticker it selected, or null if the point hit none.
     */
    private Sticker hit(float x, float y) {
        tap(sv, x, y);
        return sv.getCurrentSticker();
    }

    private void tapVideo() {
        // The centre of the 320x240 video area.
        tap(editor.main_layout, 160, 120);
        idle();
    }

    @Test
    public void videoPlaysTapPausesAndResumesBackAsksToLeave() {
        assertEquals(editor.getIntent().getStringExtra("EXTRA_VIDEO_PATH"), shadowOf(EditorActivity.videoView).getVideoPath());
        assertTrue(EditorActivity.videoView.isPlaying());
        tapVideo();
        assertFalse(EditorActivity.videoView.isPlaying());
        assertEquals(View.VISIBLE, editor.iv_play.getVisibility());
        tapVideo();
        assertTrue(EditorActivity.videoView.isPlaying());
        assertEquals(View.GONE, editor.iv_play.getVisibility());

        // Back asks with an "Alert" dialog. No keeps the editor open, and Yes finishes it.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alert", ((TextView) dialog.findViewById(R.id.dialog_clear_txt_header)).getText().toString());
        dialog.findViewById(R.id.dialog_clear_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickersFromSixSetsMoveZoomRotateDeleteAndFlip() {
        // Parallel arrays: index i pairs a set button, its list and that list's bitmaps.
        int[] sets = {R.id.rltv_sticker_emogi, R.id.rltv_sticker_birthday, R.id.rltv_sticker_text,
                R.id.rltv_sticker_love, R.id.rltv_sticker_baby, R.id.rltv_sticker_mix};
        RecyclerView[] lists = {editor.rv_stickeremogi_list, editor.rv_stickerbday_list, editor.rv_stickertext_list,
                editor.rv_lovestickerlist_list, editor.rv_stickerlist_baby_list, editor.rv_mix_sticker_list};
        Bitmap[][] bitmaps = {editor.sticker_list_emogi, editor.sticker_list_bday, editor.sticker_list_text,
                editor.love_sticker_list, editor.baby_sticker_list, editor.mix_sticker_list};
        for (int i = 0; i < sets.length; i++) {
            editor.findViewById(R.id.btn_stickers).performClick();
            idle();
            editor.findViewById(sets[i]).performClick();
            idle();
            assertEquals(View.VISIBLE, ((View) lists[i].getParent()).getVisibility());
            tapRow(lists[i], 2);
            // A 96x96 sticker, centred at (160, 120); delete icon on its left-top corner.
            assertSame(bitmaps[i][2], ((BitmapDrawable) sv.getCurrentSticker().getDrawable()).getBitmap());
            // (112, 72) is (160-48, 120-48), the delete icon. Afterwards the centre hits nothing.
            tap(sv, 112, 72);
            assertNull(hit(160, 120));
        }

        tapRow(lists[5], 0);
        Sticker sticker = sv.getCurrentSticker();
        // Moves the sticker 100 px left, so its centre is now (60, 120).
        drag(sv, 160, 120, 60, 120);
        assertNull(hit(160, 120));
        assertSame(sticker, hit(60, 120));
        // Zoom icon (right-top, 48,-48 from the centre) to 96,0: scale 1.41, turn 45 degrees.
        drag(sv, 108, 72, 156, 120);
        // Turned 45 degrees, the square is a diamond whose corners lie 96 from (60, 120), so a
        // point is inside when |dx|+|dy| < 96. (120, 60) gives 120, outside; (120, 120) gives 60
        // and (60, 42) gives 78, inside.
        assertNull(hit(120, 60));
        assertSame(sticker, hit(120, 120));
        assertSame(sticker, hit(60, 42));
        // A double tap on a sticker that is not text opens nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
        // After the 45-degree turn, the left-top corner and its delete icon lie straight above the
        // centre at (60, 24). Tapping there removes the sticker.
        tap(sv, 60, 24);
        assertNull(hit(60, 120));

        // The flip icon (right-bottom) mirrors the text about the sticker's centre.
        EditorActivity.AddSticker("L", editor);
        // Mean x of the drawn text before flipping.
        float before = ink(draw(sv))[0];
        tap(sv, 316, 157);
        // The text must sit left of the middle, or mirroring could leave the mean unchanged.
        // Mirroring about x = 160 maps a mean of 120 to 200, checked within 0.5.
        assertTrue(before < 159);
        assertEquals(320 - before, ink(draw(sv))[0], 0.5f);
    }

    /** Of the drawn pixels: the mean x of their centres, the first and the last row. */
    static float[] ink(Bitmap b) {
        int w = b.getWidth();
        int[] px = new int[w * b.getHeight()];
        b.getPixels(px, 0, w, 0, 0, w, b.getHeight());
        double sum = 0, n = 0;
        float[] ink = {0, -1, 0};
        for (int i = 0; i < px.length; i++) {
            if (Color.alpha(px[i]) != 0) {
                // The index runs row by row: i % w is the column and i / w the row.
                sum += i % w;
                n++;
                ink[1] = ink[1] < 0 ? i / w : ink[1];
                ink[2] = i / w;
            }
        }
        // Adding 0.5 moves from the pixel's left edge to its centre. For example, columns 10 and
        // 11 give 11.0.
        ink[0] = (float) (sum / n) + 0.5f;
        return ink;
    }

    @Test
    public void framesAndOverlays() {
        ImageView overlay = editor.findViewById(R.id.iv_overlay);
        editor.findViewById(R.id.btn_frame).performClick();
        idle();
        tapRow(editor.rv_framelist_list, 3);
        assertSame(editor.frame_list[3], ((BitmapDrawable) editor.iv_frame.getDrawable()).getBitmap());
        // Frame 3 is 320x240 like the video: scaling keeps it as it is.
        assertTrue(EditorActivity.bitmapBorder.sameAs(editor.frame_list[3]));
        tapRow(editor.rv_framelist_list, 0);
        assertNull(((BitmapDrawable) editor.iv_frame.getDrawable()).getBitmap());
        assertNull(EditorActivity.bitmapBorder);

        editor.findViewById(R.id.btn_overlay).performClick();
        idle();
        tapRow(editor.rv_overlay_list, 5);
        assertSame(editor.overlay_list[5], ((BitmapDrawable) overlay.getDrawable()).getBitmap());
        tapRow(editor.rv_overlay_list, 0);
        Bitmap first = editor.overlay_list[0];
        assertTrue(((BitmapDrawable) overlay.getDrawable()).getBitmap().sameAs(
                Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
