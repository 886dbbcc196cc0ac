/*
 * Shows a thumbnail and a remove button for each image path in a list owned by the caller. The
 * adapter keeps that list by reference and never changes it. Removal is reported through
 * OnRemoveScreenshotClickListener with the adapter position, so the listener has to update the
 * list and notify. Each holder captures the listener when it is created, so the listener must be
 * set before any holders exist.
 */
package com.evmetia.medinav3.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ScreenshotListAdapter extends RecyclerView.Adapter<ScreenshotListAdapter.ScreenshotViewHolder> {
    private final String TAG = ScreenshotListAdapter.class.getSimpleName();
    private final List<String> screenshotList;
    /**
     * Only holders created after setOnRemoveClickListener receive this value; holders that already
     * exist keep the listener they were built with.
     */
    private ScreenshotViewHolder.OnRemoveScreenshotClickListener clickListener;

    ScreenshotListAdapter(Context context, List<String> screenshotList) {
        this.screenshotList = screenshotList;
    }

    @NonNull
    @Override
    public ScreenshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_screenshot_recycler_view, parent, false);

        return new ScreenshotViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenshotViewHolder holder, int position) {
        // Each path is read as a file, scaled to 80x80 and center-cropped by Picasso. A failed
        // load is only logged, and the image view is left as it was.
        File screenshot = new File(screenshotList.get(position));
        Picasso.get()
                .load(screenshot)
                .resize(80, 80)
                .centerCrop()
                .into(holder.imgScreenshotPreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "Success image loading");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d(TAG, "Error loading image", e);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Read live from the caller's list, so the count matches as long as the caller notifies
        // after each change.
        return screenshotList.size();
    }

    void setOnRemoveClickListener(ScreenshotViewHolder.OnRemoveScreenshotClickListener objectViewHolderClickListener) {
        clickListener = objectViewHolderClickListener;
    }

    public static class ScreenshotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgScreenshotPreview;
        final Button btnRemoveScreenshot;
        final OnRemoveScreenshotClickListener clickListener;


        ScreenshotViewHolder(View itemView, OnRemoveScreenshotClickListener objectViewHolderClickListener) {
            super(itemView);
            clickListener = objectViewHolderClickListener;
            imgScreenshotPreview = itemView.findViewById(R.id.imgScreenshotPreview);
            btnRemoveScreenshot = itemView.findViewById(R.id.btnRemoveScreenshot);
            itemView.findViewById(R.id.btnRemoveScreenshot).setOnClickListener(this);
        }

        public void onClick(View v) {
            // Can be RecyclerView.NO_POSITION (-1) while the item is being removed; the listener
            // gets the value unchanged and has to skip negatives.
            int position = getAdapterPosition();
            if (this.clickListener != null) {
                this.clickListener.onClick(position);
            }
        }

        /**
         * Receives the adapter position of the row whose remove button was tapped.
         */
        public interface OnRemoveScreenshotClickListener {
            void onClick(int i);
        }
    }
}
