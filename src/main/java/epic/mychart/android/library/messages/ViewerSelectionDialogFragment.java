package epic.mychart.android.library.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.messages.GetMessageViewersResponse.ConfidentialitySetting;

import java.util.ArrayList;

/**
 * @hide
 * A dialog fragment that will display a set of message viewers for the user to select.
 */
public class ViewerSelectionDialogFragment extends DialogFragment {

    /**
     * Holds one label per entry of displayableViewers, in the same order, so getView can index it
     * by list position.
     */
    private CharSequence[] viewerNames;
    private ArrayList<MessageViewer> displayableViewers;
    /**
     * This array is the only record of the checkmarks. It is indexed in step with
     * displayableViewers, and getView redraws every row from it.
     */
    private boolean[] selectedStates;
    private ConfidentialitySetting confidentialitySetting;

    /**
     * Interface to be implemented by the calling Activity
     * to receive the selected viewers information.
     */
    public interface ViewerSelectionListener {
        void onViewersSelected(ArrayList<MessageViewer> selectedViewers);
    }

    /**
     * Make sure our activity implements the interface
     */
    @Override
    public void onAttach(Context context) {
        // The OK button casts the host activity to this interface, so the check is made here, when
        // the fragment attaches, rather than when the user taps OK.
        if (!(context instanceof ViewerSelectionListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement " + ViewerSelectionListener.class.getName());
        }
        ViewerSelectionListener listener = (ViewerSelectionListener) context;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Receive the displayableViewers and selectedViewers values from our calling fragment.
        Bundle args = getArguments();
        // Both lists and the setting are read back from the arguments each time the dialog is
        // built. The checkmarks therefore always start from the selectedViewers passed to
        // newInstance.
        displayableViewers = args.getParcelableArrayList("displayableViewers");
        confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(args.getInt("confidentialitySetting"));

        // Create state arrays to show which viewer's have already been selected.
        ArrayList<MessageViewer> toggledViewers = args.getParcelableArrayList("selectedViewers");
        // Each index here matches the same index in displayableViewers and viewerNames.
        selectedStates = computeSelectedStates(toggledViewers, displayableViewers);

        viewerNames = ViewerNameFormatter.getDisplayNames(displayableViewers);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With setting NO, the list is read-only and has no click listener. OK still reports the
        // viewers that were selected on entry, unchanged.
        if (confidentialitySetting == ConfidentialitySetting.NO) {
            builder.setTitle(getString(R.string.wp_messages_viewers_title_non_selectable));
            builder.setItems(viewerNames, null);
        } else {
            builder.setTitle(getString(R.string.wp_message_viewers_alert_title));

            ListView displayableViewersListView = new ListView(getActivity());

            final ArrayAdapter adapter = new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.simple_list_item_multiple_choice,
                    viewerNames) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    CheckedTextView toReturn;
                    // A recycled row is reused as it is. A new row is inflated and its text1 view
                    // is taken, so both paths yield the CheckedTextView whose checked state is
                    // driven by selectedStates.
                    if (convertView == null) {
                        View inflatedView = getActivity().getLayoutInflater()
                                .inflate(android.R.layout.simple_list_item_multiple_choice, null);
                        toReturn = inflatedView.findViewById(android.R.id.text1);
                    } else {
                        toReturn = (CheckedTextView) convertView;
                    }
                    // The enabled state is set on both branches because recycled views can come
                    // from any position.
                    if (position == 0) // disable the first one as it is a label and not actual choice
                    {
                        toReturn.setEnabled(false);
                    } else {
                        toReturn.setEnabled(true);
                    }
                    toReturn.setText(viewerNames[position]);
                    // The checkmark always comes from selectedStates, never from the view, so a
                    // redraw cannot undo a toggle.
                    toReturn.setChecked(selectedStates[position]);
                    return toReturn;
                }
            };

            displayableViewersListView.setAdapter(adapter);
            displayableViewersListView.setOnItemClickListener((parent, view, position, id) -> onViewerToggled(adapter, parent, view, position, id));
            builder.setView(displayableViewersListView);
        }

        builder.setPositiveButton(R.string.wp_generic_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewerSelectionListener viewerSelectionListener = (ViewerSelectionListener) getActivity();
                        viewerSelectionListener.onViewersSelected(getSelectedViewers());
                        ViewerSelectionDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Creates a new DialogFragment instance.
     *
     * @param displayableViewers The valid selection of viewers.
     * @param selectedViewers    A list of previously selected viewers.
     *                           These will be highlighted in the list of viewers.
     * @return A DialogFragment instance that, when shown, will prompt the user to select from
     * a list of viewers.
     */
    public static ViewerSelectionDialogFragment newInstance(ArrayList<MessageViewer> displayableViewers, ArrayList<MessageViewer> selectedViewers, ConfidentialitySetting confidentialitySetting) {
        ViewerSelectionDialogFragment dialogFragment = new ViewerSelectionDialogFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateDialog.
        args.putParcelableArrayList("displayableViewers", displayableViewers);
        args.putParcelableArrayList("selectedViewers", selectedViewers);
        // The setting is stored as its int type and turned back into the enum with
        // toConfidentialitySetting.
        args.putInt("confidentialitySetting", confidentialitySetting.getType());
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Flips the "checked" status of the toggled item.
     *
     * @param adapter The list adapter that controls the toggled item.
     * @param v       The view linked to the list item that has been selected.
     * @param id      The internal id of the list item that has been selected.
     */
    private void onViewerToggled(ArrayAdapter adapter, AdapterView<?> parent, View v, int position, long id) {

        // Row 0 is a label. Clicks on it never change its state, even though computeSelectedStates
        // still fills slot 0.
        if (position == 0) {
            //the first position is a sectional label
            //it should not be clickable
            return;
        }

        // The view is set to the new value before the array flips. notifyDataSetChanged then
        // redraws rows from the array.
        v.setSelected(!selectedStates[position]);
        selectedStates[position] = !selectedStates[position];

        //the data changed, make sure to update the data/notify the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Computes the initial selection state of a list of message viewers.
     *
     * @param selectedViewers    Any currently selected viewers.
     * @param displayedViewers   The complete list of viewers, including both
     *                           selected and non-selected ones.
     * @return A boolean array where the index of a viewer in displayedViewers
     * maps to the same index in the boolean array.
     */
    private boolean[] computeSelectedStates(ArrayList<MessageViewer> selectedViewers, ArrayList<MessageViewer> displayedViewers) {
        boolean[] selectedStates = new boolean[displayedViewers.size()];
        for (int i = 0; i < displayedViewers.size(); i++) {
            // Membership relies on MessageViewer equality, so previously selected viewers must
            // compare equal to the displayable copies.
            selectedStates[i] = selectedViewers.contains(displayedViewers.get(i));
        }
        return selectedStates;
    }

    /**
     * @return A list of viewers that are currently selected in the dialog.
     */
    private ArrayList<MessageViewer> getSelectedViewers() {
        ArrayList<MessageViewer> selected = new ArrayList<>();
        for (int i = 0; i < displayableViewers.size(); i++) {
            // The loop runs over displayableViewers, so the result keeps display order.
            if (selectedStates[i]) { //then this viewer is toggled on and thus it is selected.
                selected.add(displayableViewers.get(i));
            }
        }
        return selected;
    }
}
