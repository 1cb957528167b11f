/*
 * Parses color text into a packed ARGB int, adding a missing '#' before calling Color.parseColor.
 */
package com.pelnenix.util;

import android.graphics.Color;

public final class RGBColor {

    private RGBColor() {
    }

    /**
     * @param color "#RRGGBB" or "#AARRGGBB", the '#' optional
     */
    public static int colorFromString(String color) {
        // Color.parseColor throws IllegalArgumentException for text it can't read.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
