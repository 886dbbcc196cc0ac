package epic.mychart.android.library.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the portal library's fragments.
 */
public class BaseFragment extends Fragment {
}
