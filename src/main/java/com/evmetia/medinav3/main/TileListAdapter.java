/*
 * Binds a list of directory tiles to rows, each with an icon and a localized label. For each row,
 * a fallback drawable is chosen first: a bitmap read from the offline image database and cached in
 * tileImageMap by URL, or else a fixed default icon. Picasso then loads the tile's URL with that
 * fallback as both placeholder and error image. Clicks on a row's tile layout report the adapter
 * position to a listener. That listener must be set before holders are created, because each
 * holder copies it when it is built.
 */
package com.evmetia.medinav3.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.UiConfigDirectoryTile;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.sdk.data.utils.DbHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TileListAdapter extends RecyclerView.Adapter<TileListAdapter.TileViewHolder> {
    private static final String TAG = "TileListAdapter";

    private final List<UiConfigDirectoryTile> tiles;
    private final String fontColor;
    private TileViewHolder.OnTileClickListener onTileClickListener;
    /**
     * In-memory cache keyed by image URL. Only successful decodes are stored, so a missing image
     * hits the database again on every bind.
     */
    private Map<String, Drawable> tileImageMap = new HashMap<>();
    private final DbHelper imageDbHelper;

    TileListAdapter(List<UiConfigDirectoryTile> tiles, String fontColor) {
        this.tiles = tiles;
        this.fontColor = fontColor;
        // One database helper per adapter, reused for every lookup in getOfflineImageForTile.
        this.imageDbHelper = new DbHelper(App.get(), ImageUtils.IMAGE_DB_FILENAME);
    }

    @NonNull
    @Override
    public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_recycler_view, parent, false);
        // The holder keeps the listener it receives here; a later setOnTileClickListener call does
        // not reach holders that already exist.
        return new TileViewHolder(rowView, onTileClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TileViewHolder tileViewHolder, int i) {
        // Bind the associated data to the controls
        UiConfigDirectoryTile tile = tiles.get(i);
        String key = tile.getImgUrl();
        // A null URL is a valid HashMap key, so tiles without an image simply miss here.
        Drawable imageToDisplay = tileImageMap.get(key);

        if (imageToDisplay == null) {
            Bitmap imgBitmap = getOfflineImageForTile(tile);
            if (imgBitmap != null) {
                imageToDisplay = new BitmapDrawable(App.get().getResources(), imgBitmap);
                tileImageMap.put(key, imageToDisplay);
            }
        }
        // default image
        if (imageToDisplay == null) {
            imageToDisplay = App.get().getResources().getDrawable(R.drawable.icon_directory_patientservices);
        }
        // Cancels any load still pending for a recycled row, so an older tile's image cannot land
        // on this one.
        Picasso.get().cancelRequest(tileViewHolder.imgTileIcon);
        // An empty URL loads nothing, so the fallback icon shows.
        Picasso.get().load(TextUtils.isEmpty(key) ? null : key)
                .placeholder(imageToDisplay)
                .error(imageToDisplay)
                .fit()
                .centerInside()
                .into(tileViewHolder.imgTileIcon);

        // A tile without a label leaves the row's name empty, so a recycled row does not keep the
        // previous tile's text.
        if (tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()) != null) {
            tileViewHolder.txtTileName.setText(tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
        } else {
            tileViewHolder.txtTileName.setText(null);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; an empty
        // value leaves the layout's color in place.
        if (!TextUtils.isEmpty(fontColor)) {
            tileViewHolder.txtTileName.setTextColor(Color.parseColor(fontColor));
        }
    }

    private Bitmap getOfflineImageForTile(UiConfigDirectoryTile tile) {
        String key = tile.getImgUrl();
        // A null or empty URL skips the database and falls through to the log.
        if (!TextUtils.isEmpty(key)) {
            byte[] imgBytes = ImageUtils.getImage(imageDbHelper, key);
            if (imgBytes != null) {
                Bitmap imgBitmap = ImageUtils.getBitmapFromBytes(imgBytes);
                if (imgBitmap != null) {
                    return imgBitmap;
                }
            }
        }
        // Reached on every failure: no URL, no stored bytes, or bytes that do not decode.
        Log.e(TAG, "Image for " + tile.getLabel() + " not found");
        return null;
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    void setOnTileClickListener(TileViewHolder.OnTileClickListener onTileClickListener) {
        this.onTileClickListener = onTileClickListener;
    }

    public static class TileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgTileIcon;
        final TextView txtTileName;
        final OnTileClickListener onTileClickListener;

        TileViewHolder(View itemView, OnTileClickListener onTileClickListener) {
            super(itemView);
            this.onTileClickListener = onTileClickListener;
            imgTileIcon = itemView.findViewById(R.id.imgTileIcon);
            txtTileName = itemView.findViewById(R.id.txtTileName);
            // The click target is the tile layout inside the row, not the whole item view.
            itemView.findViewById(R.id.layoutTile).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while the item is being removed, and it is
            // passed on unchanged.
            int position = getAdapterPosition();
            if (onTileClickListener != null) {
                onTileClickListener.onClick(position);
            }
        }

        public interface OnTileClickListener {
            void onClick(int position);
        }
    }
}
