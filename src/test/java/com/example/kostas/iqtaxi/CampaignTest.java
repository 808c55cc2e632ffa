/*
 * Checks the campaigns list and the campaign page against the test server, logged in as user
 * 6900000001. Before each test, two apps that take shared text are installed, the map is entered
 * and the list is opened. Each test then drives a page by its row number. Claims are checked both
 * by the alerts shown and by the points the server holds afterwards.
 */
package com.example.kostas.iqtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import definitions.VisitedCampaign;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class CampaignTest extends AppTestBase {

    MapActivity map;
    CampaignsListDialogFragment list;

    @Before
    public void openList() {
        // The apps are installed before the map opens, so the share list built later includes
        // them.
        installTextApp("com.example.mail", "Mail");
        installTextApp("com.example.facebook", "Facebook");
        map = enterMap("6900000001", "secret1");
        click(map, R.id.campaigns_button);
        list = (CampaignsListDialogFragment) map.getFragmentManager().findFragmentByTag("campaigns_list_dialog_fragment");
        // The adapter appears once the campaign list has arrived, so waiting for it keeps the
        // tests from racing the request.
        waitUntil(() -> list.campaigns_list.getAdapter() != null);
    }

    /**
     * Opening a row shows the page under the tag "campaign_dialog_fragment". Idling runs the
     * fragment transaction so that the lookup finds the page.
     */
    private CampaignDialogFragment openPage(int row) {
        list.campaigns_list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return (CampaignDialogFragment) map.getFragmentManager().findFragmentByTag("campaign_dialog_fragment");
    }

    private DialogFragment shown(String tag) {
        return (DialogFragment) map.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void listShowsTheCampaignsAndOpensTheirPage() {
        // The server lists five campaigns, the first named "Free ride". The rank line formats the
        // rank name and points as "Gold" and 150.
        assertEquals(5, list.campaigns_list.getAdapter().getCount());
        assertEquals("Free ride", list.campaigns_list.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.rank_format, "Gold", 150), list.rank_text.getText().toString());
        // Nothing is saved for campaign_1 before its page opens and something is saved after, so
        // opening the page marks it visited.
        assertEquals("", VisitedCampaign.visited_campaign(app, "campaign_1"));
        CampaignDialogFragment page = openPage(0);
        assertEquals("Free ride", ((TextView) dialogView(page, R.id.campaign_title)).getText().toString());
        assertFalse(VisitedCampaign.visited_campaign(app, "campaign_1").isEmpty());
        tap(dialogView(page, R.id.bar_back));
        assertFalse(page.isAdded());
    }

    @Test
    public void menuItemsCallThePagesOwnMethods() {
        CampaignDialogFragment page = openPage(0);
        menu(page, R.id.menu_info);
        // The info dialog shows the rank name and points, here as "Gold, 150".
        assertTrue(((TextView) dialogView(shown("campaign_info_dialog_fragment"), R.id.info_text)).getText().toString().contains("Gold, 150"));
        menu(page, R.id.menu_terms);
        assertEquals(list.campaigns.get(0).getTerms(), ((TextView) dialogView(shown("campaign_terms_dialog_fragment"), R.id.terms_text)).getText().toString());
        menu(page, R.id.menu_share);
        // Share and invite both show the page's ShareAlert. The first alert is dismissed so the
        // second can be seen to open.
        assertTrue(page.ShareAlert.isShowing());
        page.ShareAlert.dismiss();
        menu(page, R.id.menu_invite);
        assertTrue(page.ShareAlert.isShowing());
        menu(page, R.id.menu_claim);
        // A claim started from the menu on row 0 begins with the terms alert.
        assertEquals(app.getString(R.string.terms_conditions_msg), shadowOf(latestAlert()).getMessage().toString());
    }

    private void menu(CampaignDialogFragment page, int item) {
        tap(dialogView(page, R.id.menu_button));
        DialogFragment menu = shown("campaign_menu_dialog");
        tap(dialogView(menu, item));
        // Every menu item closes the menu dialog.
        assertFalse(menu.isAdded());
    }

    @Test
    public void firstClaimAsksForTheTermsThenClaimsAndTheListReloads() {
        CampaignDialogFragment page = openPage(0);
        // Starts a claim directly, as the menu's claim item does.
        page.check_before_claim_campaign();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog terms = latestAlert();
        assertEquals(app.getString(R.string.terms_conditions_msg), shadowOf(terms).getMessage().toString());
        tap(terms.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.submitted_for_campaign_text), awaitAlert());
        tap(latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(page.isAdded());
        // After the claim the list reloads, and campaign 0 then carries one claim. The server
        // leaves the user 100 spendable points.
        waitUntil(() -> list.campaigns.get(0).getClaims().length() == 1);
        assertEquals(100, server.user("30", "6900000001").pointsForCash);
    }

    @Test
    public void laterClaimClaimsAtOnceAndBrokenRulesOrServerErrorsAlert() {
        CampaignDialogFragment page = openPage(3);
        // Row 3 is claimed at once, with no terms alert first.
        claim(page);
        assertEquals(app.getString(R.string.submitted_for_campaign_text), awaitAlert());
        // With the server down, the same claim ends in the service-unavailable alert.
        server.stop();
        claim(page);
        assertEquals(app.getString(R.string.service_unavailable), awaitAlert());
        for (int row : new int[]{1, 2, 4}) {
            // too few points, too few points to activate, claims used up
            tap(dialogView(page, R.id.bar_back));
            page = openPage(row);
            claim(page);
            // These alerts appear while the server is still stopped and after a single idle, so
            // these rules are checked on the phone before any request.
            assertEquals(app.getString(R.string.terms_alert_msg), shadowOf(latestAlert()).getMessage().toString());
        }
    }

    @Test
    public void claimAnswerAfterThePageClosedIsDropped() {
        CampaignDialogFragment page = openPage(3);
        // The reset comes before the claim, so any alert seen later must come from the claim's
        // answer.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        page.check_before_claim_campaign();
        page.dismiss();
        map.getFragmentManager().executePendingTransactions();
        // The server's points reaching 140 shows that the claim arrived. settle then gives the
        // answer time to reach the closed page, which must show nothing.
        waitUntil(() -> server.user("30", "6900000001").pointsForCash == 140);
        settle();
        assertNull(latestAlert());
    }

    @Test
    public void pageThatTheSystemRecreatesKeepsItsSlide() throws Exception {
        openPage(0);
        // a process that the system restarts holds no static state
        Field copy = CampaignDialogFragment.class.getDeclaredField("who_called_for_create_dialog");
        copy.setAccessible(true);
        copy.set(null, null);
        mapScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment page = (DialogFragment) mapScreen.get().getFragmentManager().findFragmentByTag("campaign_dialog_fragment");
        assertEquals(R.style.dialog_left_right_animation, page.getDialog().getWindow().getAttributes().windowAnimations);
    }

    private static void claim(CampaignDialogFragment page) {
        org.robolectric.shadows.ShadowAlertDialog.reset();
        page.check_before_claim_campaign();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareAndInviteSendTheCampaignsTexts() {
        CampaignDialogFragment page = openPage(0);
        page.share();
        Intent sent = tapApp(page.ShareListView, map, "Mail");
        assertEquals(list.campaigns.get(0).getShareText(), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Tapping the app labelled Facebook starts the SDK's own activity instead of a plain text
        // send.
        assertEquals("com.facebook.FacebookActivity", tapApp(page.ShareListView, map, "Facebook").getComponent().getClassName());
        page.invite();
        sent = tapApp(page.ShareListView, map, "Mail");
        // The invite text is msg_for_invite filled with the saved promo code, which is PROMO1 for
        // this user.
        assertEquals(app.getString(R.string.msg_for_invite, "PROMO1"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
