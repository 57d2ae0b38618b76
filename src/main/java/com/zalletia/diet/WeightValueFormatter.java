/*
 * Labels chart values with one decimal place, with Locale.US fixing the decimal point, so 80f
 * becomes "80.0" on any device.
 */
package com.zalletia.diet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public class WeightValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.format(Locale.US, "%.1f", value);
    }
}
