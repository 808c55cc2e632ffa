/*
 * Inflates dialog_presentation and closes when presentation_close is tapped; nothing is passed in
 * or returned.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** How the app works. */
public class PresentationDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_presentation, container, false);
        // The dialog's only control; the layout must contain a view with this id, or findViewById
        // returns null here.
        view.findViewById(R.id.presentation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
