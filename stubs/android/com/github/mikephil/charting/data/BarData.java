// Stand-in for MPAndroidChart's BarData (not served by any reachable registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class BarData {

    private final BarDataSet dataSet;
    private IValueFormatter valueFormatter;
    /** The share of its slot that a bar fills. */
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** The largest y of the entries, or -Float.MAX_VALUE if there are none. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            max = Math.max(max, dataSet.getEntryForIndex(i).getY());
        }
        return max;
    }
}
