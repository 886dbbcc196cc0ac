/*
 * Dialog fragment that shows a titled list of organisation names with an OK button. newInstance
 * stores the organisations and title in the fragment arguments, so they survive the fragment being
 * recreated. onCreateDialog reads them back each time the dialog is built.
 */
package epic.mychart.android.library.popups;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Lists organisations (those whose messages could not be loaded).
 */
public class OrganizationInfoPopup extends DialogFragment {

    public static OrganizationInfoPopup newInstance(List<OrganizationInfo> organizations, String title) {
        OrganizationInfoPopup popup = new OrganizationInfoPopup();
        Bundle args = new Bundle();
        // Copied into a new ArrayList, which the bundle requires, so later changes to the caller's
        // list do not reach the dialog.
        args.putParcelableArrayList("organizations", new ArrayList<>(organizations));
        args.putString("title", title);
        popup.setArguments(args);
        return popup;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<OrganizationInfo> organizations = requireArguments().getParcelableArrayList("organizations");
        CharSequence[] names = new CharSequence[organizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = organizations.get(i).getName();
        }
        // setItems gets a null listener, so tapping a name triggers no action of its own.
        return new AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString("title")).setItems(names, null)
                .setPositiveButton(R.string.wp_generic_ok, null).create();
    }
}
