/*
 * Holds static state shared across screens, such as the sticker mode and text read by
 * AddTextActivity, plus an SDK-level check.
 */
package com.dm.apps.videopenaamlikhe;

import android.graphics.Bitmap;
import android.os.Build;

public class AppHelper {

    public static Bitmap selected_bitmap, selected_overlay;
    public static final String TEMP_IMAGE_FILE_NAME = "temp_image.jpg";
    public static String CROPPED_VIDEO_PATH;
    /**
     * AddTextActivity reads 0 as add a new text sticker and 1 as update the existing one.
     */
    public static int sticker_value = 0;
    public static String sticker_text;
    public static Bitmap free_cropped_bitmap;
    public static String IMAGE_PATH = "";

    public static boolean isSdkHigherThan29() {
        // True from API 30 upward, because 29 itself is excluded.
        return Build.VERSION.SDK_INT > 29;
    }
}
