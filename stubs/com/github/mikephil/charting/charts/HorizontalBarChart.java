// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;
import java.util.Locale;

/**
 * One row per x label, top to bottom; each entry draws a bar in the row of its x index, as long
 * as its share of the largest value, with its formatted value at the end. The x labels stand
 * beside the rows, the value scale (0 to the largest value) above (left axis) or below (right
 * axis) them.
 */
public class HorizontalBarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final ComponentBase axisLeft = new ComponentBase();
    private final ComponentBase axisRight = new ComponentBase();
    private int gridBackgroundColor = 0xFFF0F0F0;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ComponentBase getAxisLeft() {
        return axisLeft;
    }

    public ComponentBase getAxisRight() {
        return axisRight;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        List<String> xVals = data.getXVals();
        float max = 0;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getVal());
        }
        float textSize = px(set.getValueTextSize());
        paint.setTextSize(textSize);

        float labelWidth = 0;
        if (xAxis.isEnabled()) {
            for (String label : xVals) {
                labelWidth = Math.max(labelWidth, paint.measureText(label) + px(4));
            }
        }
        boolean labelsLeft = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF bars = new RectF(content);
        if (labelsLeft) {
            bars.left += labelWidth;
        } else {
            bars.right -= labelWidth;
        }
        paint.setColor(gridBackgroundColor);
        canvas.drawRect(bars, paint);
        // Room at the end of the longest bar for its value.
        float valueWidth = 0;
        for (BarEntry entry : entries) {
            valueWidth = Math.max(valueWidth, paint.measureText(formattedValue(entry)) + px(4));
        }
        float scale = max > 0 ? Math.max(0, bars.width() - valueWidth) / max : 0;
        float rowHeight = bars.height() / Math.max(1, xVals.size());

        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(labelsLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = labelsLeft ? bars.left - px(2) : bars.right + px(2);
            for (int row = 0; row < xVals.size(); row++) {
                canvas.drawText(xVals.get(row), x, bars.top + row * rowHeight + (rowHeight + textSize) / 2, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float top = bars.top + entry.getXIndex() * rowHeight;
            float end = bars.left + entry.getVal() * scale;
            paint.setColor(set.getColor(i));
            canvas.drawRect(bars.left, top + rowHeight * 0.15f, end, top + rowHeight * 0.85f, paint);
            paint.setColor(set.getValueTextColor());
            canvas.drawText(formattedValue(entry), end + px(2), top + (rowHeight + textSize) / 2, paint);
        }

        drawScale(canvas, axisLeft, bars, max, scale, bars.top - px(2));
        drawScale(canvas, axisRight, bars, max, scale, bars.bottom + textSize);
    }

    private void drawScale(Canvas canvas, ComponentBase axis, RectF bars, float max, float scale, float y) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("0", bars.left, y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.ROOT, "%.1f", max), bars.left + max * scale, y, paint);
    }
}
