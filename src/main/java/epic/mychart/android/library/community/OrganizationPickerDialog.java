/*
 * Shows the community's organisations by name in a list dialog and reports the one tapped.
 * newInstance stores the list and the title in the fragment arguments, onCreateDialog builds the
 * names array from them, and a tap looks the organisation up by the same index.
 */
package epic.mychart.android.library.community;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Picks one organisation of the community.
 */
public class OrganizationPickerDialog extends DialogFragment {
    /**
     * Held only in the fragment instance, not in its arguments, so it has to be set again on a
     * recreated dialog for taps to be reported.
     */
    private OnOrganizationSelectedListener listener;

    public interface OnOrganizationSelectedListener {
        void onOrganizationSelected(OrganizationInfo organization);
    }

    public static OrganizationPickerDialog newInstance(List<OrganizationInfo> organizations, String title) {
        OrganizationPickerDialog dialog = new OrganizationPickerDialog();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores parcelable lists only as that type.
        args.putParcelableArrayList("organizations", new ArrayList<>(organizations));
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnOrganizationSelectedListener(OnOrganizationSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<OrganizationInfo> organizations = requireArguments().getParcelableArrayList("organizations");
        CharSequence[] names = new CharSequence[organizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = organizations.get(i).getName();
        }
        return new AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString("title"))
                .setItems(names, (dialog, which) -> {
                    // With no listener set, a tap just closes the dialog.
                    if (listener != null) {
                        listener.onOrganizationSelected(organizations.get(which));
                    }
                }).create();
    }
}
