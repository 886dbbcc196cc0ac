package com.brivitra.patientengagement.core.mychartweb;

import androidx.fragment.app.Fragment;

/**
 * A fragment showing a portal web page.
 */
public class MyChartWebViewFragment extends Fragment {
}
