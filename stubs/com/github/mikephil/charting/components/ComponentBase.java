// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart drawn beside the data (legend, axis), which can be switched off. */
public class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
