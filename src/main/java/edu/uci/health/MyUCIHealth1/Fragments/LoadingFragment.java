/*
 * Shows a spinner layout inside an AlertDialog, created through getInstance, which stores the
 * given message in the arguments under EXTRAS_MESSAGE. The dialog dismisses itself whenever the
 * fragment pauses, so a caller has to show a new instance to bring it back.
 */
package edu.uci.health.MyUCIHealth1.Fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import edu.uci.health.MyUCIHealth1.R;

public class LoadingFragment extends DialogFragment {
    private static final String EXTRAS_MESSAGE = "com.brivitra.message";

    public LoadingFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Create a new instance of an alert dialog builder and inflate
        //the layout with a spinner
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_spinner, null));

        return builder.create();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the spinner from still being there when the screen comes back.
        this.dismiss();
    }

    public static LoadingFragment getInstance(String message) {
        Bundle args = new Bundle();
        args.putString(EXTRAS_MESSAGE, message);
        LoadingFragment fragment = new LoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
