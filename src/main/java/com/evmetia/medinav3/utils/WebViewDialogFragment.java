/*
 * A non-cancelable, full-screen dialog whose layout only hosts a child fragment. onCreate sets the
 * no-title full-screen style. onCreateView inflates the container. onViewCreated builds the page
 * fragment through the app's factory and passes it the dialog's own arguments unchanged.
 */
package com.evmetia.medinav3.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;

/**
 * A full-screen dialog showing a web page (the module's web view fragment, with the dialog's
 * arguments) above the module's screens.
 */
public class WebViewDialogFragment extends DialogFragment {
    public static final String TAG = "SplashDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MedinavFullScreenDialog);
        // The back button and touches outside the dialog don't close it, so only a dismiss call
        // made in code does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the saved page itself, so adding
        // the page again would put a second one in the container.
        if (savedInstanceState == null) {
            Fragment page = (Fragment) App.factory().build(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
            page.setArguments(getArguments());
            // commitNow runs the add at once, so the page is attached before onViewCreated
            // returns.
            getChildFragmentManager().beginTransaction().add(R.id.web_view_dialog_container, page).commitNow();
        }
    }
}
