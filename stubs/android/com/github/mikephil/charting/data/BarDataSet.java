// Stand-in for MPAndroidChart's BarDataSet (not served by any reachable registry).
package com.github.mikephil.charting.data;

import java.util.List;

/** The bars of a chart with their look. Bar i has colour i, cycling through the colours. */
public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private float barBorderWidth = 0f;
    private float valueTextSize = 10f;
    private int[] colors = {0xFF8CEAFF};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setBarBorderWidth(float width) {
        barBorderWidth = width;
    }

    /**
     * It is kept in dp, while MPAndroidChart stores pixels, so getValueTextSize differs.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
