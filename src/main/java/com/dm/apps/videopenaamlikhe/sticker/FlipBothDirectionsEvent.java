/*
 * Flip handler whose release flips the current sticker with direction code 3.
 */
package com.dm.apps.videopenaamlikhe.sticker;

public class FlipBothDirectionsEvent extends AbstractFlipEvent {

  @Override
  protected int getFlipDirection() {
    return 3;
  }
}
