/*
 * Shows a scrolling list of route option tiles, each row with an icon loaded through Picasso and a
 * label read from a string resource. Rows are bound on demand from the list given to the
 * constructor. A tap on a row reaches its holder, which passes the tile at that row's position,
 * and the position itself, to the listener set by setOnOptionTileListener.
 */
package com.evmetia.medinav3.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RouteOptionTilesAdapter extends RecyclerView.Adapter<RouteOptionTilesAdapter.OptionTileViewHolder> {

    /**
     * Held as passed in; row positions and the item count are read straight from this list.
     */
    private final List<RouteOptionTile> tiles;

    /**
     * Null until setOnOptionTileListener is called; taps before that are ignored.
     */
    private RouteOptionTile.OnClickListener onTileClickListener;

    RouteOptionTilesAdapter(List<RouteOptionTile> tiles) {
        this.tiles = tiles;
    }

    @Override
    public OptionTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_route_options_recycler_view, parent, false);
        return new OptionTileViewHolder(view);
    }

    /*
     * Here we replace the content of the view with the
     * data from the list at the current position (as the
     * data may have scrolled off screen and be being
     * shown again here).
     */
    @Override
    public void onBindViewHolder(OptionTileViewHolder holder, int position) {
        // The holder may be recycled from a row that scrolled away, so both the icon and the label
        // are overwritten on every bind.
        RouteOptionTile tile = tiles.get(position);
        Picasso.get()
                .load(tile.getIcon())
                .into(holder.imgRouteOption);
        // getLabel is treated as a string resource id and resolved through the application
        // context.
        holder.txtRouteOptionLabel.setText(App.get().getString(tile.getLabel()));
    }

    /*
     * Return the number of items in the list.
     */
    @Override
    public int getItemCount() {
        return tiles.size();
    }

    void setOnOptionTileListener(RouteOptionTile.OnClickListener listener) {
        onTileClickListener = listener;
    }

    public class OptionTileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View layout;
        final ImageView imgRouteOption;
        final TextView txtRouteOptionLabel;

        OptionTileViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView;
            this.imgRouteOption = itemView.findViewById(R.id.imgRouteOption);
            this.txtRouteOptionLabel = itemView.findViewById(R.id.txtRouteOptionLabel);
            // The whole row view is the click target, and this holder handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current place in the laid-out list, which selects
            // the tile handed to the listener.
            if (onTileClickListener != null)
                onTileClickListener.onClick(tiles.get(getLayoutPosition()), getLayoutPosition());
        }
    }
}
