// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * A ring of slices, one per entry, each as wide as its share of the total, starting at the top
 * and going clockwise. Each slice shows its formatted value and its x label.
 */
public class PieChart extends Chart<PieData> {

    private int holeColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        if (total <= 0) {
            return;
        }
        float radius = Math.min(content.width(), content.height()) / 2;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float[] middles = new float[entries.size()];
        float angle = -90;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            middles[i] = angle + sweep / 2;
            angle += sweep;
        }
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, radius / 2, paint);

        float textSize = px(set.getValueTextSize());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(set.getValueTextColor());
        for (int i = 0; i < entries.size(); i++) {
            double rad = Math.toRadians(middles[i]);
            float x = cx + (float) Math.cos(rad) * radius * 0.75f;
            float y = cy + (float) Math.sin(rad) * radius * 0.75f;
            canvas.drawText(formattedValue(entries.get(i)), x, y, paint);
            canvas.drawText(xLabel(entries.get(i)), x, y + textSize, paint);
        }
    }
}
