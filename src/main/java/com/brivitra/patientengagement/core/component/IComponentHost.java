/*
 * Declares the two calls a component makes on the screen hosting it: setting the title and showing
 * a fragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

/**
 * The screen that hosts a component's fragments: it shows their title and the fragments they open.
 */
public interface IComponentHost {

    void setComponentTitle(String title);

    void launchComponentFragment(Fragment fragment, NavigationType navigationType);
}
