/*
 * start hands the root view of the launcher activity's window to print, which walks it for visible
 * text.
 */
package com.example.kostas.iqtaxi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start, as the README gives it: runs the launcher activity in its host, Robolectric, against the
 * server stand-in, and prints what its screen shows. The test run leaves it out; it is started by name.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        LogInActivity activity = startApp();
        System.out.println("Server stand-in at " + server.url() + "; the log-in screen shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first. isShown is false when the view or any of its ancestors is
     * hidden, so hidden branches print nothing. An empty field prints its hint in brackets, as
     * "EditText: [hint]".
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
