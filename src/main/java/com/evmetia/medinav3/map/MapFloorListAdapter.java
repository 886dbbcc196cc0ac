/*
 * Binds a list of floors to rows of the floor picker and bolds the row whose floor id matches the
 * floor given at construction. Row taps are reported as adapter positions to one optional
 * listener. Each view holder keeps the adapter that made it, so its click handler reads the
 * listener at tap time. The listener can therefore be set or replaced after rows already exist.
 */
package com.evmetia.medinav3.map;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.model.Floor;

import java.util.List;

/**
 * The floor picker's rows: each floor's label, the current floor in bold.
 */
public class MapFloorListAdapter extends RecyclerView.Adapter<MapFloorListAdapter.FloorViewHolder> {
    private final List<Floor> floors;
    private final Floor currentFloor;
    /**
     * Null until set; taps are ignored while it is null.
     */
    private FloorViewHolder.OnFloorClickListener onFloorClickListener;

    public MapFloorListAdapter(List<Floor> floors) {
        // Without a current floor, no row is bold.
        this(floors, null);
    }

    public MapFloorListAdapter(List<Floor> floors, Floor currentFloor) {
        this.floors = floors;
        this.currentFloor = currentFloor;
    }

    public void setOnFloorClickListener(FloorViewHolder.OnFloorClickListener onFloorClickListener) {
        this.onFloorClickListener = onFloorClickListener;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_floor_recycler_view, parent, false);
        return new FloorViewHolder(row, this);
    }

    @Override
    public void onBindViewHolder(@NonNull FloorViewHolder holder, int position) {
        Floor floor = floors.get(position);
        holder.txtFloorName.setText(floor.getDisplayLabel());
        // Ids are compared rather than objects, so a different Floor instance with the same id
        // still counts as current.
        boolean current = currentFloor != null && currentFloor.getId().equals(floor.getId());
        holder.txtFloorName.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return floors.size();
    }

    public static class FloorViewHolder extends RecyclerView.ViewHolder {
        final TextView txtFloorName;

        public interface OnFloorClickListener {
            void onClick(int position);
        }

        FloorViewHolder(View itemView, MapFloorListAdapter adapter) {
            super(itemView);
            txtFloorName = itemView.findViewById(R.id.txtFloorName);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition is NO_POSITION while a row is being removed or is not yet
                // laid out; such taps are dropped rather than passed on as -1.
                if (adapter.onFloorClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    adapter.onFloorClickListener.onClick(getAdapterPosition());
                }
            });
        }
    }
}
