package com.dm.apps.videopenaamlikhe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Render progress view; the editor only keeps a field of this type.
 */
public class BatteryProgressView extends View {

    /**
     * Layout inflation calls this constructor.
     */
    public BatteryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
