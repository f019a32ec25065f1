/*
 * Robolectric tests of the my-videos list and the preview screen, using real ffmpeg videos placed
 * in the app's public Movies folder. myFiles waits until the list's progress dialog has closed,
 * since the scan ends on the main thread. preview opens PreviewActivity with a path and an
 * isfrommain flag. When the flag is false, the preview shows a delete button. When it is true, it
 * shows a folder button and a home button that closes the whole flow. Each test first prepares the
 * device through PickTrimTest.device.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** J11 My videos lists the saved .mp4 files; J12 the preview plays, seeks, shares, deletes, goes home. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesPreviewTest {

    @Before
    public void device() throws Exception {
        PickTrimTest.device();
    }

    /**
     * Movies/<app name> on public external storage: the folder the tests fill and the list scans.
     */
    private static File folder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private static MyFilesActivity myFiles() throws Exception {
        final MyFilesActivity a = Robolectric.buildActivity(MyFilesActivity.class).setup().get();
        // Polls for up to a minute, idling the looper between checks, then drains whatever the
        // dialog's closing posted.
        Media.idleUntil(() -> !a.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * fromMain false is the mode reached from the list, with a delete button. True is the mode
     * reached after saving, with folder and home buttons.
     */
    private static PreviewActivity preview(File f, boolean fromMain) {
        return Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("videourl", f.getPath()).putExtra("isfrommain", fromMain)).setup().get();
    }

    @Test
    public void myVideosListsMp4FilesAndTapOpensPreview() throws Exception {
        File dir = folder();
        Media.video(dir, "one.mp4", 2);
        Media.video(dir, "two.mp4", 3);
        // A non-mp4 file in the same folder must not produce a row.
        new File(dir, "notes.txt").createNewFile();
        MyFilesActivity a = myFiles();
        assertEquals(View.GONE, a.txt_empty_list.getVisibility());
        assertEquals(2, a.rv_vid_list.getChildCount());
        // Row order is not fixed, so the name is matched against both files and then used to check
        // the intent's path.
        String name = ((TextView) a.rv_vid_list.getChildAt(1).findViewById(R.id.tv_videoName)).getText().toString();
        assertTrue(name.matches("(one|two)\\.mp4"));
        PickTrimTest.tap(a.rv_vid_list, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(dir, name).getPath(), next.getStringExtra("videourl"));
        // The list opens the preview in its own mode; the default of true would reveal a missing
        // extra.
        assertFalse(next.getBooleanExtra("isfrommain", true));
    }

    @Test
    public void noFolderOrNoMp4ShowsEmptyText() throws Exception {
        // The first pass has no folder at all; the second has the folder with only a text file.
        // Both must show the empty text and hide the list.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                folder().mkdirs();
                new File(folder(), "notes.txt").createNewFile();
            }
            MyFilesActivity a = myFiles();
            assertEquals(View.VISIBLE, a.txt_empty_list.getVisibility());
            assertEquals(View.GONE, a.rv_vid_list.getVisibility());
        }
    }

    @Test
    public void previewFromListPlaysSeeksSharesAndDeletesAfterAsking() throws Exception {
        File f = Media.video(folder(), "clip.mp4", 3);
        PreviewActivity p = preview(f, false);
        // Opened from the list, the folder button shows the delete icon and no banner is shown.
        assertEquals(R.drawable.delete, shadowOf(p.iv_folder.getDrawable()).getCreatedFromResId());
        View bar = p.findViewById(R.id.bottom_bar), seek = p.findViewById(R.id.seek_row);
        assertEquals(View.GONE, p.rel_ad_layout.getVisibility());
        // The layout stacks from the bottom: bar at the very bottom, seek row on it, video frame
        // on the seek row, and the frame keeps a real height.
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
        assertEquals(bar.getTop(), seek.getBottom());
        assertEquals(seek.getTop(), p.fl_videoview.getBottom());
        assertTrue(p.fl_videoview.getHeight() > 0);

        ShadowVideoView video = shadowOf(p.videoview);
        // The duration comes from ffprobe, about 3000 ms, and onPrepared turns it into the end
        // label "00:03".
        video.setDuration((int) (Media.duration(f) * 1000));
        video.getOnPreparedListener().onPrepared(null);
        assertEquals("00:03", p.tv_end_video.getText().toString());
        // Each tap on the frame toggles playback and the play button's visibility.
        p.fl_videoview.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.INVISIBLE, p.btn_play_video.getVisibility());
        p.fl_videoview.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, p.btn_play_video.getVisibility());

        SeekBar sb = p.sb_video;
        // A touch at 70% of the bar's track gives a progress near 0.7 * 3000 = 2100 ms. The video
        // seeks there, and the label shows "00:02" for 2.1 s.
        float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * 0.7f, y = sb.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2100, sb.getProgress(), 100);
        assertEquals(sb.getProgress(), p.videoview.getCurrentPosition());
        assertEquals("00:02", p.tv_start_video.getText().toString());

        p.rl_share.performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's own ".provider" authority, keeping the file name as
        // the last path segment.
        assertEquals(p.getPackageName() + ".provider", uri.getAuthority());
        assertEquals("clip.mp4", uri.getLastPathSegment());

        ShadowContentResolver.registerProviderInternal("media", null);
        // No closes the dialog, keeps the file and leaves the preview open. Yes deletes the file
        // and finishes the preview, then a toast confirms the deletion. A media-store delete by
        // "_data=?" with the file's path is also recorded.
        for (int id : new int[]{R.id.dialog_clear_btn_no, R.id.dialog_clear_btn_yes}) {
            p.rl_folder.performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.findViewById(id).performClick();
            assertFalse(ask.isShowing());
            assertEquals(id == R.id.dialog_clear_btn_no, f.exists());
            assertEquals(id == R.id.dialog_clear_btn_yes, p.isFinishing());
        }
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.DeleteStatement row = shadowOf(p.getContentResolver()).getDeleteStatements().get(0);
        assertEquals("_data=?", row.getWhere());
        assertEquals(f.getPath(), row.getSelectionArgs()[0]);
    }

    @Test
    public void previewAfterSavingOpensMyVideosAndHomeClosesFlow() throws Exception {
        File f = Media.video(folder(), "saved.mp4", 2);
        // The earlier screens of the flow are built so the test can see that home finishes them as
        // well.
        Activity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
        Activity trim = Robolectric.buildActivity(TrimActivity.class, new Intent().putExtra("EXTRA_VIDEO_PATH", f.getPath())).setup().get();
        PreviewActivity p = preview(f, true);
        assertEquals(R.drawable.folder, shadowOf(p.iv_folder.getDrawable()).getCreatedFromResId());
        p.rl_home.performClick();
        assertTrue(list.isFinishing() && trim.isFinishing() && p.isFinishing());
        assertNull(shadowOf(p).getNextStartedActivity());

        p = preview(f, true);
        p.rl_folder.performClick();
        assertEquals(MyFilesActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing() && f.exists());
    }
}
