/*
 * Opens two full-screen dialogs from its buttons. Both go through show_full_screen, which applies
 * the full-screen style and shows each dialog under its own tag.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

/** The screen the user enters after log-in; from it the share & invite screen and the campaign list open. */
public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        findViewById(R.id.share_invite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_full_screen(new ShareInviteDialogFragment(), "share_invite_dialog_fragment");
            }
        });
        findViewById(R.id.campaigns_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is made on every tap, so the campaigns are loaded again each time it
                // opens.
                show_full_screen(new CampaignsListDialogFragment(), "campaigns_list_dialog_fragment");
            }
        });
    }

    private void show_full_screen(DialogFragment dialogFragment, String tag) {
        // Must come before show, because the dialog fragment reads its style when it builds its
        // dialog.
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        dialogFragment.show(getFragmentManager(), tag);
    }
}
