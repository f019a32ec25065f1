/*
 * Flip handler whose release flips the current sticker with direction code 1.
 */
package com.dm.apps.videopenaamlikhe.sticker;

public class FlipHorizontallyEvent extends AbstractFlipEvent {

  @Override
  protected int getFlipDirection() {
    return 1;
  }
}
