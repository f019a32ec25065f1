package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Test helpers: real videos made with ffmpeg, the media player told about them, and waiting for
 * work that ends on the main thread.
 */
public class Media {

    /** Makes a real test-pattern video of the given length at 320x240 and registers it. */
    public static File video(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Needs ffmpeg on the PATH. -y overwrites an existing file, and inheritIO shows ffmpeg's
        // errors in the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=10", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                "-c:v", "libx264", file.getPath()).inheritIO().start();
        // A non-zero exit code fails the test.
        assertEquals(0, p.waitFor());
        // The duration is given in milliseconds, so 3 seconds becomes 3000.
        register(file.getPath(), seconds * 1000);
        return file;
    }

    /** Tells Robolectric's media player the duration of a path; every player reports 320x240. */
    public static void register(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The listener applies to every player created from now on, whatever its path, and sets
        // the private size fields.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                ReflectionHelpers.setField(shadow, "videoWidth", 320);
                ReflectionHelpers.setField(shadow, "videoHeight", 240);
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit. The 50 ms sleep gives background threads time to progress between
        // idles.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Duration in seconds of a media file, read with ffprobe. */
    public static double duration(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        // Output is read before waitFor, so a full pipe cannot block the process. csv=p=0 prints a
        // bare number such as "3.000000".
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }
}
