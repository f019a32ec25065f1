package com.dm.apps.videopenaamlikhe.sticker;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A handle drawn on one corner of the current sticker; touches on it go to its icon event.
 * Positions: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {

    /**
     * Indexes the x, y pairs of getMappedCorners, so only 0 to 3 are valid.
     */
    final int position;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Sizes the icon to a square of the given radius centred on (x, y). */
    void place(float x, float y, float radius) {
        // A 48 x 48 drawable with a radius of 24 gets a scale of 1; placed at corner (100, 50) it
        // spans x 76 to 124 and y 26 to 74.
        matrix.setScale(2 * radius / getWidth(), 2 * radius / getHeight());
        matrix.postTranslate(x - radius, y - radius);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // The icon event must be set before any touch reaches the icon; none is set by default.
        iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        iconEvent.onActionUp(stickerView, event);
    }
}
