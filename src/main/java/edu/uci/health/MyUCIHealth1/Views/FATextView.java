/*
 * Text view whose every constructor switches the typeface to an icon font loaded from the app's
 * assets.
 */
package edu.uci.health.MyUCIHealth1.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FATextView extends AppCompatTextView
{
    public FATextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FATextView(Context context) {
        super(context);
        init();
    }

    /**
     * Loads the font by its exact asset file name on each construction; createFromAsset throws if
     * the file is missing.
     */
    private void init()
    {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Font Awesome 5 Free-Solid-900.otf"));
    }
}
