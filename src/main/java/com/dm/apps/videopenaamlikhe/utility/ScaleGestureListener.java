package com.dm.apps.videopenaamlikhe.utility;

import android.view.ScaleGestureDetector;
import android.view.View;

import com.dm.apps.videopenaamlikhe.views.FreeCropView;

/**
 * Pinch zoom of the free crop view: multiplies FreeCropView.scaleValue and redraws the view.
 */
public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final View view;

    public ScaleGestureListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The field is static, so every FreeCropView shares it. Factors compound: 1.1 twice gives
        // 1.21, with no bound applied here.
        FreeCropView.scaleValue *= detector.getScaleFactor();
        view.invalidate();
        // Returning true makes the next factor relative to this event, which the multiplication
        // relies on.
        return true;
    }
}
