// Stand-in for MPAndroidChart's ViewPortHandler (not served by any reachable registry).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
