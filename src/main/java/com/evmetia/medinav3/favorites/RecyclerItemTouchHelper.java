/*
 * ItemTouchHelper callback that passes each finished swipe to a listener together with the row's
 * adapter position. Dragging never moves anything, since onMove always refuses; the constructor
 * arguments set which directions count.
 */
package com.evmetia.medinav3.favorites;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipes of list rows, handed to the listener with the row's position; no dragging.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerItemTouchHelperListener listener;

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int position);
    }

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is dropped. The listener gets the holder and its current adapter
        // position, which is NO_POSITION if the row is no longer bound.
        listener.onSwiped(viewHolder, viewHolder.getAdapterPosition());
    }
}
