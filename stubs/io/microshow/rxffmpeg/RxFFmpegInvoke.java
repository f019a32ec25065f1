/* Small working replacement of the RxFFmpeg library: runs the system's ffmpeg program. */
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs an ffmpeg command line (command[0] is "ffmpeg") with the ffmpeg program found on PATH. */
public class RxFFmpegInvoke {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final int ERROR_LINES = 5;

    private static RxFFmpegInvoke instance;

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    /**
     * RxFFmpeg returns an RxJava Flowable that can be cancelled; this Run has only subscribe, so
     * the subscriber's onCancel is never called.
     */
    public Run runCommandRxJava(String[] command) {
        return new Run(command);
    }

    /** One command, started by subscribe. */
    public static class Run {

        private final String[] command;

        Run(String[] command) {
            this.command = command;
        }

        /** Starts ffmpeg on a background thread and reports to the subscriber on the main thread. */
        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String error = execute(command, subscriber, handler);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                subscriber.onFinish();
                            } else {
                                subscriber.onError(error);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** Runs ffmpeg to its end, posting progress; returns null on exit 0, else the last output lines. */
    static String execute(String[] command, final RxFFmpegSubscriber subscriber, Handler handler) {
        // Unlike RxFFmpeg, which hands the command as given to its bundled ffmpeg library, this
        // drops command[0] for the ffmpeg on PATH and adds -y and -nostdin, so an existing output
        // file is always overwritten.
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        args.addAll(Arrays.asList(command).subList(1, command.length));
        LinkedList<String> lastLines = new LinkedList<>();
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long duration = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                lastLines.add(line);
                if (lastLines.size() > ERROR_LINES) {
                    lastLines.removeFirst();
                }
                Matcher matcher = DURATION.matcher(line);
                if (duration == 0 && matcher.find()) {
                    duration = millis(matcher);
                }
                matcher = TIME.matcher(line);
                if (duration > 0 && matcher.find()) {
                    final long time = millis(matcher);
                    final int progress = (int) Math.min(100, time * 100 / duration);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onProgress(progress, time);
                        }
                    });
                }
            }
            if (process.waitFor() == 0) {
                return null;
            }
        } catch (Exception e) {
            lastLines.add(e.toString());
        }
        return String.join("\n", lastLines);
    }

    private static long millis(Matcher matcher) {
        return Long.parseLong(matcher.group(1)) * 3600000 + Long.parseLong(matcher.group(2)) * 60000
                + Math.round(Double.parseDouble(matcher.group(3)) * 1000);
    }
}
