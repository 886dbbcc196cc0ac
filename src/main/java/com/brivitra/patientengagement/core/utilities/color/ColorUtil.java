/*
 * Picks black or white text for a background colour.
 */
package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * White (wp_White) on a dark colour, black on a light one, by the colour's luminance.
     */
    public static int getContrastingTextColor(Context context, int color) {
        // Weights red, green and blue by 0.299, 0.587 and 0.114 and scales the sum to 0..1: pure
        // blue gives 0.114 and so white text, pure yellow gives 0.886 and so black.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? ContextCompat.getColor(context, R.color.wp_White) : Color.BLACK;
    }
}
