package com.peltanix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The child chooser's Spinner: the screens open it from a label with performClick and handle the
 * row taps in their own adapters.
 */
public class MaterialSpinner extends Spinner {
    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
