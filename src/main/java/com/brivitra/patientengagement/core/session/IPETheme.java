/*
 * Maps each of three named colour roles to a colour int, given a context.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

/**
 * An organisation's branding colours.
 */
public interface IPETheme {

    enum BrandedColor {
        BACKGROUND_COLOR,
        TINT_COLOR,
        HEADER_TEXT_COLOR
    }

    int getBrandedColor(Context context, BrandedColor color);
}
