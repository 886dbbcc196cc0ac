/*
 * Moves the button with the finger and treats a touch that ends within CLICK_SLOP pixels of where
 * it began as a click.
 */
package com.evmetia.medinav3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating button that the user can drag out of the way; a touch that does not move is a click.
 */
public class DraggableFloatingActionButton extends FloatingActionButton {
    private static final float CLICK_SLOP = 10;
    private float downRawX;
    private float downRawY;
    private float offsetX;
    private float offsetY;

    public DraggableFloatingActionButton(Context context) {
        super(context);
    }

    public DraggableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset between the view and the finger in screen pixels: x 100 with the finger
                // at 150 gives -50, so a move to 200 puts the view at 150 and the grab point stays
                // under the finger.
                offsetX = getX() - downRawX;
                offsetY = getY() - downRawY;
                // Returning true claims the gesture, so the MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                setX(event.getRawX() + offsetX);
                setY(event.getRawY() + offsetY);
                return true;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop; a drag of 10 px or more ends without a
                // click.
                if (Math.abs(event.getRawX() - downRawX) < CLICK_SLOP && Math.abs(event.getRawY() - downRawY) < CLICK_SLOP) {
                    return performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
