// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The entries of one chart with their colours and how their values are written. */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private List<Integer> colors = Collections.singletonList(Color.rgb(66, 165, 245));
    private int valueTextColor = Color.BLACK;
    /** In dp. */
    private float valueTextSize = 13f;
    private ValueFormatter valueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> String.format(Locale.ROOT, "%.1f", value);

    /** The label would name the set in a legend; the charts here label each entry instead. */
    DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colours repeat when there are fewer colours than entries. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
