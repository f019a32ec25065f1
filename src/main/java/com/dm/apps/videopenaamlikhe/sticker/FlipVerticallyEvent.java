/*
 * Flip handler whose release flips the current sticker with direction code 2.
 */
package com.dm.apps.videopenaamlikhe.sticker;

public class FlipVerticallyEvent extends AbstractFlipEvent {

  @Override
  protected int getFlipDirection() {
    return 2;
  }
}
