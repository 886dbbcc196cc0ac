/*
 * Gives screens one call that sets both the activity title and, when an action bar exists, its
 * title.
 */
package com.evmetia.medinav3.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the module's screens with an action bar.
 */
public class BaseAppActivity extends AppCompatActivity {

    public void setActionBarTitle(String title) {
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
