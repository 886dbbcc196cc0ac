/*
 * Hosts the arrival fragment for the current user and acts as its component host, showing further
 * fragments either as dialogs or as back-stack replacements of the content. Without a user it
 * finishes at once.
 */
package epic.mychart.android.library.location.arrival;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.location.interfaces.LocationFragmentListener;

/**
 * Hosts the appointment arrival screen for the signed-in user; it ends with RESULT_OK when the
 * user turned arrival on and RESULT_CANCELED when they declined. Without a session it closes.
 */
public class AppointmentArrivalActivity extends MyChartActivity implements IComponentHost, LocationFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserContext user = MyChartApplicationComponent.get().getCurrentUserContext();
        if (user == null) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AppointmentArrivalFragment.newInstance(user)).commitNow();
        }
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // Dialog fragments are shown with the navigation type's name as their tag; other fragments
        // replace the content and can be popped with Back.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), navigationType.name());
        } else {
            // commit is used here because commitNow, used in onCreate, cannot be combined with
            // addToBackStack.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onPermissionsResult(boolean permissionsUpdated) {
        // the fragment sets this screen's result and closes it
    }
}
