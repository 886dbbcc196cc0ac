/*
 * Wraps a drawable resource id and resolves it to a Drawable on each getDrawable call.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * An image from the app's drawables.
 */
public class LocalImageDataSource implements IImageDataSource {
    private final Context context;
    @DrawableRes
    private final int drawable;

    public LocalImageDataSource(Context context, @DrawableRes int drawable) {
        // Keeps only the application context, so holding this source does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return ContextCompat.getDrawable(context, drawable);
    }
}
