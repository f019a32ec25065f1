package com.dm.apps.videopenaamlikhe.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for composing the sticker layer and frame that are burned into the video.
 */
public class BitmapUtil {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Stretches to exactly width x height without keeping the aspect ratio. Filtering smooths
        // the result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Draws top over bottom, both from the top-left corner, on a copy the size of bottom.
     */
    public static Bitmap overlay(Bitmap bottom, Bitmap top) {
        // Any part of top beyond bottom's size is cut off.
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    /**
     * Writes the bitmap as a lossless PNG, keeping its transparency.
     */
    public static void saveBitmapNoCompression(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // Open and write failures end here, so callers never see an exception.
            e.printStackTrace();
        }
    }
}
