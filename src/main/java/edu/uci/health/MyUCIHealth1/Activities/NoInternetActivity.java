/*
 * Shows the offline layout with one button. The button only closes this screen and makes no
 * network check of its own; finish returns to the screen that started it.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import edu.uci.health.MyUCIHealth1.R;

/**
 * Says the device is offline. Closing it returns to MainActivity, which checks again when it
 * starts.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.no_internet_retry).setOnClickListener(v -> finish());
    }
}
