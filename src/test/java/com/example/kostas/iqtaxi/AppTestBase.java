/*
 * Base for the app's Robolectric tests. Each test starts a fresh TaxiServer, saves its address
 * into the preferences that ServerSettingHandler reads, and stops the server afterwards. Helpers
 * act as a user would, typing, clicking and picking list rows. They wait for the asynchronous
 * server answers by running the main looper in a polling loop. Tests combine startApp, logIn and
 * awaitStarted, or enterMap, with awaitAlert to check what the user is shown.
 */
package com.example.kostas.iqtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import taxiserver.TaxiServer;

/** Starts the server stand-in, points the app's server settings at it and drives the app from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected TaxiServer server;
    protected Application app;
    protected ActivityController<MapActivity> mapScreen;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = TaxiServer.start();
        // These values are written before any activity starts, so every request goes to this
        // server, and each test begins with the country "GR" already chosen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_server_url", server.url())
                .putString("api_url", server.url() + "api/")
                .putString("country", "GR")
                .apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void useNewApi() {
        // Sets the flag that ServerSettingHandler.new_api_available reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_api_available", true).apply();
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The ten-second limit turns a missing answer into a test failure instead of a hang.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Volley delivers its answers by posting to the main looper, which Robolectric runs
            // only when idled. Each pass therefore runs whatever has arrived before it tests the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets the network threads make progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main looper for a second, so that answers on their way come in. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after one second, so with 20 ms sleeps the looper is idled
        // about fifty times. It cannot time out, because 1 s is under the 10 s limit.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected LogInActivity startApp() {
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Clicks the view; alerts shown before it no longer count. */
    protected static void tap(View view) {
        // Resetting first makes latestAlert answer null until the click or its answers show a new
        // alert.
        ShadowAlertDialog.reset();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void logIn(LogInActivity activity, String phone, String password) {
        type(activity, R.id.login_mobile, phone);
        type(activity, R.id.log_in_pass, password);
        click(activity, R.id.log_in_button);
    }

    /** Waits for an alert with a message, after the last tap, and answers its text. */
    protected static String awaitAlert() {
        // A ProgressDialog is itself an AlertDialog, so the loader shown while waiting is skipped,
        // and so are alerts with no message.
        waitUntil(() -> latestAlert() != null && !(latestAlert() instanceof ProgressDialog)
                && shadowOf(latestAlert()).getMessage() != null);
        return shadowOf(latestAlert()).getMessage().toString();
    }

    protected static Intent awaitStarted(Activity activity) {
        // Peeking leaves the intent queued, and getNextStartedActivity then removes it, so a later
        // call waits for the next start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the user in from the app's start and enters the map screen that the log-in starts. */
    protected MapActivity enterMap(String phone, String password) {
        LogInActivity start = startApp();
        logIn(start, phone, password);
        Intent map = awaitStarted(start);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The controller is kept so that a test can recreate the map screen.
        mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        return mapScreen.get();
    }

    /** Installs an app, under the label, that takes a text send; Facebook's share dialog may then start. */
    protected void installTextApp(String packageName, String label) {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This label is what tapApp matches through loadLabel.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName send = new ComponentName(packageName, packageName + ".Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
        // The filter matches a text/plain ACTION_SEND in the default category, so a list of apps
        // that take shared text includes the new activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // "text/plain" is a valid type, so this branch only satisfies the checked exception.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    /** Taps the listed app with the label and answers the activity that the tap starts, or null. */
    protected static Intent tapApp(ListView apps, Activity activity, String label) {
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            ResolveInfo app = (ResolveInfo) apps.getAdapter().getItem(i);
            // Rows are compared by the label the user sees, not by package name.
            if (app.activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString().equals(label)) {
                // performItemClick accepts a null view and passes the position and id to the
                // list's listener.
                apps.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError(label + " not listed");
    }

    protected static AlertDialog latestAlert() {
        // Answers the last alert shown since the last ShadowAlertDialog.reset, or null.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static View dialogView(android.app.DialogFragment dialogFragment, int id) {
        // Takes the framework DialogFragment, because the app's fragments are found through
        // getFragmentManager.
        return dialogFragment.getDialog().findViewById(id);
    }
}
