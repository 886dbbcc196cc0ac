/*
 * Builds an alert from the JSON string passed as an argument and reports every dismissal of it,
 * however triggered, to one listener.
 */
package com.evmetia.medinav3.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Shows a directory tile's message ("directory_tile_message": JSON with title and message); its
 * dismissal lets the tile's target go ahead.
 */
public class DirectoryTileMessageDialog extends DialogFragment {
    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the dialog must be created with
        // them.
        JsonObject message = new Gson().fromJson(requireArguments().getString("directory_tile_message"), JsonObject.class);
        return new AlertDialog.Builder(requireContext())
                .setTitle(message.has("title") ? message.get("title").getAsString() : null)
                .setMessage(message.has("message") ? message.get("message").getAsString() : null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after super so the fragment's own dismissal handling runs first.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
