/*
 * Shows each ParkingSelectionItem as a level label and a building name, and forwards row taps,
 * with the tapped view and its position, to one optional listener. The click handler is set anew
 * on every bind and reads the listener field at tap time. A listener set later therefore still
 * reaches rows already bound.
 */
package com.evmetia.medinav3.parking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;

import java.util.List;

/**
 * The rows of the parking level picker.
 */
public class ParkingSelectionListAdapter extends RecyclerView.Adapter<ParkingSelectionListAdapter.ViewHolder> {
    /**
     * Held by reference, so after changing the list the caller must call a notify method before
     * the rows update.
     */
    private final List<ParkingSelectionItem> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public ParkingSelectionListAdapter(List<ParkingSelectionItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parking_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ParkingSelectionItem item = items.get(position);
        holder.txtParkingLevel.setText(item.getDisplayLabel());
        holder.txtParkingBuilding.setText(item.getBuildingName());
        // The position is read from the holder at tap time rather than taken from this bind, so it
        // stays correct after rows move.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtParkingLevel;
        final TextView txtParkingBuilding;

        ViewHolder(View itemView) {
            super(itemView);
            txtParkingLevel = itemView.findViewById(R.id.txtParkingLevel);
            txtParkingBuilding = itemView.findViewById(R.id.txtParkingBuilding);
        }
    }
}
