/*
 * setRecyclerView attaches a scroll listener that animates this button's vertical offset on every
 * scroll event.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A button at the bottom of a list that steps aside while the list scrolls down and comes back
 * when it scrolls up.
 */
public class BottomButton extends AppCompatButton {

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // A positive dy scrolls toward later items and moves the button down twice its
                // height, 96 px for a 48 px button; any other dy, including zero, brings it back.
                animate().translationY(dy > 0 ? getHeight() * 2 : 0).start();
            }
        });
    }
}
