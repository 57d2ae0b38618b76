// Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served by any reachable registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Labels x value i with the i-th string, and a value outside the strings with "". */
public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    public String getFormattedValue(float value, AxisBase axis) {
        // Any value is rounded here, while MPAndroidChart gives "" for values that are not whole.
        int index = Math.round(value);
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
