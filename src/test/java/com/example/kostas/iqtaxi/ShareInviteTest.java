/*
 * Checks what the share-and-invite dialog, opened from the map screen, sends through each app it
 * lists. openScreen runs before each test: it installs three apps that take text, logs in, and
 * opens the dialog. One test covers invite mode and the fbInviteEnabled flag; the other covers
 * share mode, the Facebook row and closing the dialog.
 */
package com.example.kostas.iqtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class ShareInviteTest extends AppTestBase {

    MapActivity map;
    ShareInviteDialogFragment screen;

    @Before
    public void openScreen() {
        installTextApp("com.example.mail", "Mail");
        installTextApp("com.example.messenger", "Messenger");
        installTextApp("com.example.facebook", "Facebook");
        // The number and password match TaxiServer's seeded customer 1, whose promo code PROMO1
        // the invite assertions expect.
        map = enterMap("6900000001", "secret1");
        click(map, R.id.share_invite_button);
        // A null here means the click showed no dialog, and the tests then fail on their first use
        // of screen.
        screen = (ShareInviteDialogFragment) map.getFragmentManager().findFragmentByTag("share_invite_dialog_fragment");
    }

    @Test
    public void inviteSendsTheInviteTextWithThePromoCode() {
        assertEquals(app.getString(R.string.invite_button_code, "PROMO1"),
                ((TextView) dialogView(screen, R.id.invite_button_code)).getText().toString());
        tap(dialogView(screen, R.id.InviteRelativeButton));
        // Three rows, one for each app installed in openScreen.
        assertEquals(3, screen.ShareListView.getAdapter().getCount());
        Intent sent = tapApp(screen.ShareListView, map, "Mail");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        assertEquals(app.getString(R.string.msg_for_invite, "PROMO1"), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.messenger", tapApp(screen.ShareListView, map, "Messenger").getComponent().getPackageName());
        // The flag is set only after the two plain sends, so those run with the flag unset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fbInviteEnabled", true).apply();
        // Facebook's app-invite dialog can't show without the Facebook app: the tap sends nothing
        assertNull(tapApp(screen.ShareListView, map, "Messenger"));
    }

    @Test
    public void shareSendsTheShareTextAndFacebookGetsItsDialog() {
        tap(dialogView(screen, R.id.ShareRelativeButton));
        Intent sent = tapApp(screen.ShareListView, map, "Messenger");
        assertEquals(app.getString(R.string.msg_for_share), sent.getStringExtra(Intent.EXTRA_TEXT));
        Intent facebook = tapApp(screen.ShareListView, map, "Facebook");
        // Unlike the other rows, the Facebook row is expected to open Facebook's own activity
        // rather than a send intent to the app's package.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        AlertDialog apps = latestAlert();
        tap(apps.findViewById(R.id.cancelTaxiNegativeButton));
        assertFalse(apps.isShowing());
        // Cancelling the app list closes only that alert; the share dialog stays until its back
        // button is tapped.
        assertTrue(screen.isAdded());
        tap(dialogView(screen, R.id.backBut));
        assertFalse(screen.isAdded());
    }
}
