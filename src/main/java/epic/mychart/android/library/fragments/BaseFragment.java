package epic.mychart.android.library.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the portal library's fragments.
 */
public class BaseFragment extends Fragment {

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
