// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The part of a chart view where the data is drawn: the view less a margin on each side. */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public void setChartDimens(float width, float height, float margin) {
        contentRect.set(margin, margin, width - margin, height - margin);
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
