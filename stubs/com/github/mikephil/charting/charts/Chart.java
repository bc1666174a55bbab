// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A view that draws its data in the view port, the legend (a colour square and the x label of
 * each entry) and the description in the bottom margin. Nothing is drawn before setData.
 */
public abstract class Chart<D extends ChartData<?>> extends View {

    protected D data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final ComponentBase legend = new ComponentBase();
    private String description = "";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public ComponentBase getLegend() {
        return legend;
    }

    /** The data is drawn again at once, without the animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Pixels of a size given in dp. */
    protected float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** The x label that an entry points at, or "" when there is none at its index. */
    protected String xLabel(Entry entry) {
        List<String> xVals = data.getXVals();
        return entry.getXIndex() >= 0 && entry.getXIndex() < xVals.size() ? xVals.get(entry.getXIndex()) : "";
    }

    protected String formattedValue(Entry entry) {
        return data.getDataSet().getValueFormatter().getFormattedValue(entry.getVal(), entry, 0, viewPortHandler);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h, px(24));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        drawData(canvas, viewPortHandler.getContentRect());

        float textSize = px(10);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float y = getHeight() - textSize / 2;
        if (legend.isEnabled()) {
            DataSet<?> set = data.getDataSet();
            float x = textSize / 2;
            for (int i = 0; i < set.getEntries().size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - textSize, x + textSize, y, paint);
                x += textSize * 1.5f;
                String label = xLabel(set.getEntries().get(i));
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + textSize;
            }
        }
        if (!description.isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - textSize / 2, y, paint);
        }
    }

    protected abstract void drawData(Canvas canvas, RectF content);
}
