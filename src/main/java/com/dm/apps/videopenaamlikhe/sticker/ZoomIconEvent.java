/*
 * Handles a sticker icon by zooming and rotating the current sticker on every move event. On
 * release, it tells the view's sticker operation listener, if one is set, that zooming finished
 * for the current sticker.
 */
package com.dm.apps.videopenaamlikhe.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {


    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

        stickerView.zoomAndRotateCurrentSticker(event);

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener()
                    .onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
