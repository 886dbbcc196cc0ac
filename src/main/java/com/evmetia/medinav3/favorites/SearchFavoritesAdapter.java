/*
 * RecyclerView adapter over a local copy of the favourites, with a Filter that narrows the copy by
 * name and a swipe removal that can be undone. The shown list starts as FavoritesManager's full
 * list. removeFavorite and restoreItem change both the shown list and the stored favourites, while
 * filtering only rebuilds the shown list from the stored ones. Row clicks go to the optional
 * OnItemClickListener.
 */
package com.evmetia.medinav3.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The favourites list; the filter keeps the favourites whose name contains the text.
 */
public class SearchFavoritesAdapter extends RecyclerView.Adapter<SearchFavoritesAdapter.ViewHolder> implements Filterable {
    private final Context context;
    /**
     * The rows on screen: a working copy that filtering and removal change. Positions passed to
     * the methods below refer to this list.
     */
    private final List<Favorite> shown;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemSelected(Favorite favorite);
    }

    public SearchFavoritesAdapter(Context context) {
        this.context = context;
        this.shown = FavoritesManager.getInstance().getFavorites();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void removeFavorite(int position) {
        // The position belongs to the shown list, whose rows can differ from the stored ones while
        // a filter is active. So the object is taken first and removed from storage by equality.
        Favorite favorite = shown.remove(position);
        FavoritesManager.getInstance().removeFavorite(context, favorite);
        notifyItemRemoved(position);
    }

    public void restoreItem(Favorite favorite, int position) {
        FavoritesManager.getInstance().addFavorite(context, favorite);
        // Clamped so that a position past the end appends; example: position 5 with 3 rows shown
        // inserts at index 3.
        shown.add(Math.min(position, shown.size()), favorite);
        // After the insert, the clamped index names the new row: with 4 rows it is at most 3.
        notifyItemInserted(Math.min(position, shown.size() - 1));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<Favorite> matches = new ArrayList<>();
                // Matching is a case-insensitive substring test in the device locale. Null or
                // blank text gives an empty needle, which every name contains, so all favourites
                // come back.
                String needle = text == null ? "" : text.toString().trim().toLowerCase(Locale.getDefault());
                // Filters the stored favourites, not shown, so widening the text brings back rows
                // an earlier filter removed.
                for (Favorite favorite : FavoritesManager.getInstance().getFavorites()) {
                    if (favorite.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                        matches.add(favorite);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread and refills shown in place, because the field is final
                // and the other methods work on that same list.
                shown.clear();
                shown.addAll((List<Favorite>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Favorite favorite = shown.get(position);
        holder.txtFavoriteName.setText(favorite.getName());
        holder.txtFavoriteAddress.setText(favorite.getAddress());
        // The listener is read at click time, so setting it after binding still takes effect.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemSelected(favorite);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtFavoriteName;
        final TextView txtFavoriteAddress;

        ViewHolder(View itemView) {
            super(itemView);
            txtFavoriteName = itemView.findViewById(R.id.txtFavoriteName);
            txtFavoriteAddress = itemView.findViewById(R.id.txtFavoriteAddress);
        }
    }
}
