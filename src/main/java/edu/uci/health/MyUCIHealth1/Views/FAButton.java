/*
 * Button that gives a 30 ms vibration on every click before running the listener set through
 * setOnClickListener.
 */
package edu.uci.health.MyUCIHealth1.Views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class FAButton extends AppCompatButton
{
    public FAButton(Context context) {
        super(context);
    }

    public FAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FAButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Wraps the given listener instead of storing it. Even a null listener installs the wrapper,
     * so the button still vibrates when tapped and simply runs nothing after.
     */
    @Override
    public void setOnClickListener(final OnClickListener clickListener)
    {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator v2 = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
                v2.vibrate(30);
                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });
    }
}
