/*
 * Shows a non-cancellable dialog with a progress bar. setProgressValue may be called before or
 * after the dialog is built: the value is stored in progress and copied into the bar once
 * onCreateDialog creates it.
 */
package com.evmetia.medinav3.ui.pdf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evmetia.medinav3.R;

/**
 * The progress of a PDF download.
 */
public class PdfDownloadAlertDialog extends DialogFragment {
    private ProgressBar progressBar;
    private int progress;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_pdf_download, null);
        progressBar = view.findViewById(R.id.progressPdfDownload);
        progressBar.setProgress(progress);
        // With cancelling off, back presses and outside taps leave the dialog open, so its owner
        // must dismiss it.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.downloading_pdf).setView(view).create();
    }

    public void setProgressValue(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
