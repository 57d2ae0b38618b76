// Stand-in for MPAndroidChart's BarChart (not served by any reachable registry): a plain view with
// the members the app calls, drawing one bar per entry (height in proportion to the largest y) with
// its formatted value above and its x axis label below; no axes, legend, scrolling or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private boolean fitBars = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Kept but never drawn, unlike MPAndroidChart, which paints the description text on the chart.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getBarData() {
        return data;
    }

    /**
     * Stored but never read, so bars are not fitted to the x range as they are in MPAndroidChart.
     */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /**
     * Drops the data and redraws the empty view.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, whereas MPAndroidChart draws its no-data text here.
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSet();
        IValueFormatter valueFormatter = data.getValueFormatter();
        float density = getResources().getDisplayMetrics().density;
        float valueSize = set.getValueTextSize() * density;
        float labelSize = xAxis.getTextSize() * density;
        // the bars stand on a line that leaves room for the labels below and the values above
        float bottom = getHeight() - labelSize * 1.5f;
        float room = bottom - valueSize * 1.5f;
        float slot = getWidth() / (float) set.getEntryCount();
        float max = data.getYMax();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            float centre = slot * (i + 0.5f);
            float halfWidth = slot * data.getBarWidth() / 2;
            float top = max > 0 ? bottom - room * entry.getY() / max : bottom;
            paint.setColor(set.getColor(i));
            canvas.drawRect(centre - halfWidth, top, centre + halfWidth, bottom, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(valueSize);
            canvas.drawText(valueFormatter != null
                    ? valueFormatter.getFormattedValue(entry.getY(), entry, 0, viewPortHandler)
                    : String.valueOf(entry.getY()), centre, top - valueSize / 2, paint);
            // Labels depend only on a formatter being set: setDrawLabels(false) or
            // setEnabled(false) on the x axis does not hide them, as it does in MPAndroidChart.
            if (xAxis.getValueFormatter() != null) {
                paint.setTextSize(labelSize);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis),
                        centre, getHeight() - labelSize / 2, paint);
            }
        }
    }
}
