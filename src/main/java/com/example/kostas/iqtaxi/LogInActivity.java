/*
 * Puts LogInFragment into the activity's content view on first start.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.os.Bundle;

/** The app's start: it shows the log-in screen. */
public class LogInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new LogInFragment()).commit();
        }
    }
}
