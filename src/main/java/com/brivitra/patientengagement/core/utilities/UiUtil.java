/*
 * Has one helper that tints a drawable in place.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * View helpers shared by the components.
 */
public class UiUtil {

    /** Tints the drawable, when there is one, with the colour. */
    public static void colorifyDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate keeps the filter off other drawables loaded from the same resource, which
            // would otherwise share its state.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
