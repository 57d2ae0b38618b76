/*
 * ProgressBar that always runs indeterminate; the one-argument constructor delegates with null
 * attributes, so both constructors set that mode.
 */
package com.zalletia.diet.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
