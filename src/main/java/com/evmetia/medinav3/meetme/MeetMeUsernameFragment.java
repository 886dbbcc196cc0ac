/*
 * Collects a display name and returns it to the calling activity as the "selectedUsername" extra
 * with RESULT_OK, then finishes that activity. The name field locks after an editor action and
 * shows a tinted edit icon. A tap unlocks it, clears the icon and opens the keyboard.
 */
package com.evmetia.medinav3.meetme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;

import java.util.Objects;

public class MeetMeUsernameFragment extends BaseAppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meetme_username, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        EditText editTxtUsername = view.findViewById(R.id.editTxtUsername);
        editTxtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the Done key, makes the field unfocusable until it is
                // tapped again.
                editTxtUsername.setFocusable(false);
                Drawable editDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_edit, null));
                DrawableCompat.setTint(editDrawable, getResources().getColor(R.color.app_color_btn_permissions));
                editTxtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, editDrawable, null);
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        editTxtUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping unlocks the field, in touch mode too, and removes the icon. The keyboard
                // is opened explicitly, since a tap on an unfocusable field does not open it.
                editTxtUsername.setFocusable(true);
                editTxtUsername.setFocusableInTouchMode(true);
                editTxtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // This throws if the fragment is no longer attached to an activity.
                FragmentActivity activity = Objects.requireNonNull(getActivity());
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInputFromWindow(editTxtUsername.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
                // Focus is requested after the field is made focusable again; before that, the
                // request would not take.
                editTxtUsername.requestFocus();
            }
        });

        Button btnMeetMeContinue = view.findViewById(R.id.btnMeetMeContinue);
        btnMeetMeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is sent as it is; MeetMeMainFragment replaces an empty name with its
                // default.
                String name = editTxtUsername.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("selectedUsername", name);
                // Finishing right after setResult delivers the name to the caller's REQUEST_NAME
                // branch.
                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }
}
