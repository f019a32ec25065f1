/*
 * Handles a sticker icon by ignoring press and drag, then flipping the view's current sticker on
 * release in the direction a subclass returns from getFlipDirection.
 */
package com.dm.apps.videopenaamlikhe.sticker;

import android.view.MotionEvent;

public abstract class AbstractFlipEvent implements StickerIconEvent {

  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {
  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {
  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
    stickerView.flipCurrentSticker(getFlipDirection());
  }

  protected abstract int getFlipDirection();
}
