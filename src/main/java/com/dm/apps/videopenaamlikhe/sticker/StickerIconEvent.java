/*
 * Callbacks a sticker icon receives for the press, drag and release of a touch, each given the
 * sticker view.
 */
package com.dm.apps.videopenaamlikhe.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {

  void onActionDown(StickerView stickerView, MotionEvent event);

  void onActionMove(StickerView stickerView, MotionEvent event);

  void onActionUp(StickerView stickerView, MotionEvent event);
}
