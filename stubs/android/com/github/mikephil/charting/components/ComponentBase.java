// Stand-in for MPAndroidChart's ComponentBase (not served by any reachable registry).
package com.github.mikephil.charting.components;

/** What the chart's parts (axes, legend, description) share. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * It is stored unclamped, while MPAndroidChart clamps it to 6..24.
     */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
