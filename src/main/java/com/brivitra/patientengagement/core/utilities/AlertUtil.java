/*
 * Builds alert dialog fragments whose title, message and user travel in the arguments Bundle,
 * while the OK button's listener is held in plain fields. makeAlertFragment fills the arguments,
 * and the caller then adds the OK button before the dialog is created. onCreateDialog reads
 * everything back and tints the OK button with the user's organisation tint colour.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Alerts that a component hands its host to show.
 */
public class AlertUtil {

    /**
     * An alert with a title, a message and the buttons added to it, in the colours of the user's
     * organisation.
     */
    public static class AlertDialogFragment extends DialogFragment {
        private DialogInterface.OnClickListener okListener;
        /**
         * Read only in onCreateDialog, so addOKButton has effect only when called before the
         * dialog is created.
         */
        private boolean hasOkButton;

        public void addOKButton(Context context, DialogInterface.OnClickListener listener) {
            // A null listener still adds the button.
            hasOkButton = true;
            okListener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Throws when the fragment was given no arguments, as happens if it was not built by
            // makeAlertFragment.
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"));
            if (hasOkButton) {
                builder.setPositiveButton(android.R.string.ok, okListener);
            }
            AlertDialog dialog = builder.create();
            UserContext user = args.getParcelable("userContext");
            // Without a user, organisation or theme the button keeps its default colour.
            if (user != null && user.getOrganization() != null && user.getOrganization().getTheme() != null) {
                int tint = user.getOrganization().getTheme().getBrandedColor(requireContext(), IPETheme.BrandedColor.TINT_COLOR);
                // The button exists only once the dialog is shown, hence the show listener instead
                // of setting the colour here.
                dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(tint));
            }
            return dialog;
        }
    }

    public static AlertDialogFragment makeAlertFragment(Context context, UserContext userContext, String title, String message,
            boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        // Set on the fragment, so it decides whether back presses and outside touches dismiss the
        // dialog.
        fragment.setCancelable(cancelable);
        return fragment;
    }
}
