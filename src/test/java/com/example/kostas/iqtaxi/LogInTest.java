/*
 * Drives the log-in screen against the test server over both the old and the new API, which the
 * "new_api_available" preference selects. The tests cover accepted and refused log-ins, the GDPR
 * step, automatic log-in of a saved user, password recovery, registration, the language and prefix
 * choosers, and the links. Each result is read from the alert, toast or started activity the app
 * shows, and sometimes from the user record the server kept.
 */
package com.example.kostas.iqtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import definitions.UserProfileHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LogInTest extends AppTestBase {

    @Test
    public void oldApiLogInEntersMapAndSavesTheProfile() {
        // A successful log-in saves the server's profile and the typed password, which later
        // screens read.
        enterMap("6900000001", "secret1");
        assertEquals("PROMO1", UserProfileHandler.promoCode(app));
        assertEquals("secret1", UserProfileHandler.user_open_pass(app));
    }

    @Test
    public void oldApiLogInResultsGiveTheirAlerts() {
        LogInActivity start = startApp();
        refusedLogInsAlert(start);
        // From here on the server is down, so any request ends in the service-unavailable alert.
        server.stop();
        logIn(start, "6900000001", "secret1");
        assertEquals(app.getString(R.string.service_unavailable), awaitAlert());
        // A blank password is refused with a toast and no request, since the toast is there right
        // after the click.
        logIn(start, "6900000001", " ");
        assertEquals(app.getString(R.string.log_in_set_input), ShadowToast.getTextOfLatestToast());
    }

    /** Wrong password, blocked and pending users, each with its alert. */
    private void refusedLogInsAlert(LogInActivity start) {
        // Each refusal is awaited before the next log-in, so every alert is matched to its own
        // attempt.
        logIn(start, "6900000001", "wrong");
        assertEquals(app.getString(R.string.invalid_login_msg), awaitAlert());
        logIn(start, "6900000003", "secret3");
        assertEquals(app.getString(R.string.blocked_phone), awaitAlert());
        logIn(start, "6900000004", "secret4");
        assertEquals(app.getString(R.string.account_under_validation), awaitAlert());
    }

    @Test
    public void answerThatComesAfterTheScreenTurnedIsDropped() {
        ActivityController<LogInActivity> start = Robolectric.buildActivity(LogInActivity.class).setup();
        type(start.get(), R.id.login_mobile, "6900000001");
        type(start.get(), R.id.log_in_pass, "wrong");
        // performClick is used instead of tap so the reset comes after the click. recreate then
        // replaces the activity while the wrong-password answer is on its way. settle lets that
        // answer arrive, and no alert may appear.
        start.get().findViewById(R.id.log_in_button).performClick();
        ShadowAlertDialog.reset();
        start.recreate();
        settle();
        assertNull(latestAlert());
    }

    @Test
    public void newApiLogInEntersMapAndGivesItsAlerts() {
        // The flag is set before the screen starts, so every log-in in this test uses the new API.
        useNewApi();
        enterMap("6900000001", "secret1");
        LogInActivity start = startApp();
        refusedLogInsAlert(start);
    }

    @Test
    public void userWhoHasNotAcceptedGdprIsAskedOnBothApis() {
        // The same user and steps run on each API, with the flag rewritten before each new start.
        for (boolean new_api : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_api_available", new_api).apply();
            LogInActivity start = startApp();
            logIn(start, "6900000002", "secret2");
            // User 6900000002 has not accepted the terms, so the log-in stops at the GDPR dialog.
            waitUntil(() -> start.getFragmentManager().findFragmentByTag("gdprDialog_fragment") != null);
            DialogFragment gdpr = (DialogFragment) start.getFragmentManager().findFragmentByTag("gdprDialog_fragment");
            // The dialog receives the page gdpr.html under the server's address.
            assertEquals(server.url() + "gdpr.html", gdpr.getArguments().getString("gdpr_url"));
            // No map screen starts until the user accepts, and accepting then starts it.
            assertNull(shadowOf(start).peekNextStartedActivity());
            tap(dialogView(gdpr, R.id.gdpr_accept));
            assertEquals(MapActivity.class.getName(), awaitStarted(start).getComponent().getClassName());
        }
    }

    @Test
    public void savedUserLogsInByItself() {
        enterMap("6900000001", "secret1");
        // A second start finds the saved profile, fills in the mobile field and starts the map
        // without any click.
        LogInActivity start = startApp();
        assertEquals("6900000001", ((TextView) start.findViewById(R.id.login_mobile)).getText().toString());
        assertEquals(MapActivity.class.getName(), awaitStarted(start).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOnBothApis() {
        LogInActivity start = startApp();
        // A known phone is told the password will come by SMS, while the unknown 6900000009 gets
        // invalid_mobile_msg.
        forgot(start, "6900000001");
        assertEquals(app.getString(R.string.password_via_sms_shortly), awaitAlert());
        forgot(start, "6900000009");
        assertEquals(app.getString(R.string.invalid_mobile_msg), awaitAlert());
        forgot(start, "6900000005");
        // User 6900000005 gets the new password in the alert itself, and keeping only the
        // message's digits pulls it out. The next lines check that the message is exactly
        // your_password_is with that code, and that the code logs in.
        String code = awaitAlert().replaceAll("\\D", "");
        assertEquals(app.getString(R.string.your_password_is, code), shadowOf(latestAlert()).getMessage().toString());
        logIn(start, "6900000005", code);
        assertEquals(MapActivity.class.getName(), awaitStarted(start).getComponent().getClassName());
        // An empty phone is refused with a toast before any request.
        forgot(start, "");
        assertEquals(app.getString(R.string.forgot_pass_not_empty_username), ShadowToast.getTextOfLatestToast());
        // Switched on mid-test, the new API reports a blocked phone with the same alert as the old
        // one.
        useNewApi();
        forgot(start, "6900000003");
        assertEquals(app.getString(R.string.blocked_phone), awaitAlert());
    }

    private static void forgot(LogInActivity start, String phone) {
        type(start, R.id.login_mobile, phone);
        click(start, R.id.forgot_password_button);
        // Confirms the recovery in the alert that the forgot button shows.
        tap(latestAlert().findViewById(R.id.cancelTaxiPositiveButton));
    }

    @Test
    public void chosenLanguageAndPrefixAreSavedShownAndSent() {
        // Removes the country that startServer saved, so the country asserted below comes from the
        // chooser.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("country").apply();
        LogInActivity start = startApp();
        // Row 4 of the language chooser saves "de_DE". Row 0 of the phone chooser saves "GR" and
        // shows "+30".
        choose(start, R.id.language_flag_image, "choose_country_dialog_fragment_login", 4);
        assertEquals("de_DE", UserProfileHandler.user_language(app));
        choose(start, R.id.telephone_flag, "choose_telephone_dialog_fragment_login", 0);
        assertEquals("GR", UserProfileHandler.country(app));
        assertEquals("+30", ((TextView) start.findViewById(R.id.telephone_prefix)).getText().toString());
        logIn(start, "6900000001", "secret1");
        awaitStarted(start);
        // The server records "de", the language part of "de_DE".
        assertEquals("de", server.user("30", "6900000001").lang);
    }

    private static void choose(LogInActivity start, int flag, String tag, int row) {
        click(start, flag);
        DialogFragment chooser = (DialogFragment) start.getFragmentManager().findFragmentByTag(tag);
        ListView countries = (ListView) dialogView(chooser, R.id.country_list);
        countries.performItemClick(null, row, row);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking a row closes the chooser.
        assertFalse(chooser.isAdded());
    }

    @Test
    public void howItWorksOpens() {
        LogInActivity start = startApp();
        click(start, R.id.log_in_how_it_works);
        DialogFragment presentation = (DialogFragment) start.getFragmentManager().findFragmentByTag("presentation_dialog_fragment");
        assertEquals(app.getString(R.string.how_it_works_text), ((TextView) dialogView(presentation, R.id.presentation_text)).getText().toString());
    }

    @Test
    public void registeredUserCanLogIn() {
        LogInActivity start = startApp();
        click(start, R.id.register_button);
        DialogFragment register = (DialogFragment) start.getFragmentManager().findFragmentByTag("registerDialog");
        ((TextView) dialogView(register, R.id.register_name)).setText("Maria");
        ((TextView) dialogView(register, R.id.register_email)).setText("maria@example.com");
        ((TextView) dialogView(register, R.id.register_mobile)).setText("6911111111");
        tap(dialogView(register, R.id.register_submit));
        // Submitting without a password gives the same fill-in toast as the log-in screen.
        assertEquals(app.getString(R.string.log_in_set_input), ShadowToast.getTextOfLatestToast());
        ((TextView) dialogView(register, R.id.register_pass)).setText("newpass");
        tap(dialogView(register, R.id.register_submit));
        assertEquals(app.getString(R.string.registration_completed), awaitAlert());
        // The server keeps the md5 of the new password, as TaxiServer.md5 computes it.
        assertEquals(taxiserver.TaxiServer.md5("newpass"), server.user("30", "6911111111").md5Pass);
        logIn(start, "6911111111", "newpass");
        // A fresh user has not accepted the terms, so its log-in ends at the GDPR dialog.
        waitUntil(() -> start.getFragmentManager().findFragmentByTag("gdprDialog_fragment") != null);
    }

    @Test
    public void registeringAHeldPhoneIsRefusedOnBothApis() {
        for (boolean new_api : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_api_available", new_api).apply();
            LogInActivity start = startApp();
            click(start, R.id.register_button);
            DialogFragment register = (DialogFragment) start.getFragmentManager().findFragmentByTag("registerDialog");
            ((RegisterDialogFragment) register).register("Nikos", "nikos@example.com", "6900000001", "x");
            assertEquals(app.getString(R.string.mobile_already_in_use), awaitAlert());
        }
    }

    @Test
    public void termsLinkOpensThePrivacyPage() {
        LogInActivity start = startApp();
        click(start, R.id.show_terms);
        // The link starts a view intent at once, with no server call, so the intent is taken
        // without waiting.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().endsWith("privacypolicy.htm"));
    }
}
