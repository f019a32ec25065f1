/*
 * Covers the video list and the trim screen. stored() inserts a row into Robolectric's media store
 * and writes a real video at the path the store gives back. list() opens FileListActivity and lets
 * the RecyclerView bind, and tap() sends a touch pair to a row's centre. trim() opens TrimActivity
 * on a four-second clip, sets both seek bars and presses done. The trim tests then either wait for
 * the editor to be started and check the output file, or check the toast and that no output was
 * written.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.dm.apps.videopenaamlikhe.adapter.VideoCreationAdapter;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

/** J2 pick a video from the media store, J3 trim it with ffmpeg and open the editor. */
@RunWith(RobolectricTestRunner.class)
public class PickTrimTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one gets the same storage root and a Glide set up to
        // decode inline.
        device();
    }

    /** One storage root as on a device; Glide decodes on the test thread (native graphics abort off it). */
    static void device() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The GlideExecutor constructor that takes an ExecutorService is not public, so it is
        // opened by reflection.
        Constructor<GlideExecutor> c = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
        c.setAccessible(true);
        // A direct executor service runs every submitted task on the calling thread before
        // returning.
        GlideExecutor direct = c.newInstance(MoreExecutors.newDirectExecutorService());
        // Glide.init replaces the Glide singleton, and the one inline executor serves source,
        // disk-cache and animation work alike.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setSourceExecutor(direct).setDiskCacheExecutor(direct).setAnimationExecutor(direct));
    }

    private static File stored(String name, int seconds) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // insert returns the new row's Uri, and querying its DATA column gives the file path the
        // store assigned to the video.
        try (Cursor c = cr.query(cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v), new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            // Writes a video of the given length in seconds at that exact path, so the row the
            // list reads points to a playable file.
            return Media.video(f.getParentFile(), f.getName(), seconds);
        }
    }

    private FileListActivity list() {
        FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // Runs the posted loading and binding work so that rows exist before any checks.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void tap(RecyclerView rv, int row) {
        View v = rv.getChildAt(row);
        // Child coordinates are relative to the RecyclerView, so the centre is also in the frame
        // that dispatchTouchEvent expects.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press, well inside the platform's default long-press
        // timeout, so it counts as a click.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsVideosAndTapOpensTrim() throws Exception {
        File a = stored("a.mp4", 2), b = stored("b.mp4", 3);
        FileListActivity act = list();
        // Both inserted videos must be bound as rows.
        assertEquals(2, act.rv_video_list.getChildCount());
        View row = act.rv_video_list.getChildAt(1);
        assertEquals(b.getName(), text(row, R.id.tv_videoName));
        // The duration is given in milliseconds: 3 s becomes 3000.
        assertEquals(VideoCreationAdapter.formatTimeUnit(3000), text(row, R.id.fileduration));
        // The info line is the formatted size, a comma, and the file's last-modified date as
        // day-month-year.
        assertEquals(VideoCreationAdapter.getSize(b.length()) + ", " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(b.lastModified())),
                text(row, R.id.fileInfo));
        assertEquals(a.getName(), text(act.rv_video_list.getChildAt(0), R.id.tv_videoName));

        // Tapping the second row must open TrimActivity on b's path.
        tap(act.rv_video_list, 1);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.getPath(), next.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void emptyStoreShowsEmptyList() {
        assertEquals(0, list().rv_video_list.getChildCount());
    }

    private TrimActivity trim(int start, int end) throws Exception {
        // The four-second clip is what makes 4000 the end bar's maximum in milliseconds.
        File video = Media.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), "in.mp4", 4);
        TrimActivity t = Robolectric.buildActivity(TrimActivity.class,
                new Intent().putExtra("EXTRA_VIDEO_PATH", video.getPath())).setup().get();
        assertEquals(4000, t.sb_end.getMax());
        t.sb_start.setProgress(start);
        t.sb_end.setProgress(end);
        t.findViewById(R.id.iv_done).performClick();
        return t;
    }

    @Test
    public void trimCutsStartToEndAndOpensEditor() throws Exception {
        // Cleared first so the later equality proves that this trim set it.
        AppHelper.CROPPED_VIDEO_PATH = null;
        final TrimActivity t = trim(1000, 3000);
        // peek leaves the intent in place, so the next line can still take it.
        Media.idleUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("EXTRA_VIDEO_PATH"));
        assertEquals(out.getPath(), AppHelper.CROPPED_VIDEO_PATH);
        // The trimmed file goes in the app-specific external files folder named after app_name.
        assertEquals(t.getExternalFilesDir(t.getString(R.string.app_name)), out.getParentFile());
        // Keeping 1000 to 3000 ms should give 2.0 s, within 0.3 s.
        assertEquals(2.0, Media.duration(out), 0.3);
    }

    @Test
    public void endNotAfterStartShowsToastAndTrimsNothing() throws Exception {
        for (int i = 1; i <= 2; i++) {
            // End is 3000 (equal to start) on the first pass and 2000 (before start) on the
            // second.
            TrimActivity t = trim(3000, 4000 - 1000 * i);
            // The count grows by one each pass, so each press shows exactly one toast.
            assertEquals(i, ShadowToast.shownToastCount());
            assertEquals("End time must be after start time", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(t).getNextStartedActivity());
            // The output folder must still be empty, so ffmpeg wrote nothing.
            assertTrue(t.getExternalFilesDir(t.getString(R.string.app_name)).list().length == 0);
        }
    }
}
