package com.dm.apps.videopenaamlikhe.utility;

import android.view.MotionEvent;

import com.dm.apps.videopenaamlikhe.sticker.StickerIconEvent;
import com.dm.apps.videopenaamlikhe.sticker.StickerView;

/**
 * Edit icon: on touch up, asks for the current sticker to be edited, as a double tap on it does.
 */
public class EditIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Only the release acts. With no listener or no current sticker it does nothing.
        if (stickerView.getOnStickerOperationListener() != null && stickerView.getCurrentSticker() != null) {
            // Reuses the double-tap callback, so the icon and a double tap lead to the same
            // editing.
            stickerView.getOnStickerOperationListener().onStickerDoubleTapped(stickerView.getCurrentSticker());
        }
    }
}
