/* Small working replacement of the RxFFmpeg library: the receiver of an ffmpeg run's events. */
package io.microshow.rxffmpeg;

/** All callbacks arrive on the main thread. */
public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    /** progress is 0-100; progressTime is the media time done, in milliseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
