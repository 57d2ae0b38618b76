/*
 * Loads typefaces from the app's assets by path and caches each one in a static map, so every
 * later request for the same path returns the same Typeface without reading the asset again.
 */
package com.zalletia.diet;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontHelper {
    static final String ICON_FONT = "fonts/icons.ttf";
    static final String TEXT_FONT = "fonts/text.ttf";
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    static Typeface getTypeface(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
