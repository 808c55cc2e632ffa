/*
 * Shows a plain message alert after closing any progress loader the caller passed in.
 */
package misc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.example.kostas.iqtaxi.R;

public class MiscUtils {

    /** Closes the loader, if any, and shows the message with an OK button. */
    public static void AlertDialogBasedOnResult(String message, Context context, ProgressDialog loader) {
        if (loader != null) {
            loader.dismiss();
        }
        // A null button listener still closes the alert when OK is pressed.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
