/*
 * Keeps the user's own choices as separate preference strings and the log-in profile as one JSON
 * text under "user_profile". The savers overwrite with apply(), so later reads in the same process
 * see the new value at once. The profile getters parse the whole text again on each call and pick
 * one field from it.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's choices and the profile that the server gives at log-in, kept in the app's preferences. */
public class UserProfileHandler {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives an empty object both when no profile was saved and when the saved text is not valid
     * JSON. The getters below then answer "" or false instead of throwing.
     */
    private static JSONObject profile(Context context) {
        try {
            return new JSONObject(preferences(context).getString("user_profile", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Replaces the whole profile, so fields missing from the new object read as "" or false
     * afterwards.
     */
    public static void save_user_profile(Context context, JSONObject profile) {
        preferences(context).edit().putString("user_profile", profile.toString()).apply();
    }

    public static void save_user_open_pass(Context context, String password) {
        preferences(context).edit().putString("user_open_pass", password).apply();
    }

    public static void save_user_language(Context context, String language) {
        preferences(context).edit().putString("user_language", language).apply();
    }

    public static void save_country(Context context, String iso2) {
        preferences(context).edit().putString("country", iso2).apply();
    }

    /** language_COUNTRY, as "el_GR", or null when none was chosen. */
    public static String user_language(Context context) {
        return preferences(context).getString("user_language", null);
    }

    /** ISO2 of the phone prefix's country, or null when none was chosen. */
    public static String country(Context context) {
        return preferences(context).getString("country", null);
    }

    public static String user_open_pass(Context context) {
        return preferences(context).getString("user_open_pass", "");
    }

    public static String gcm_id(Context context) {
        return preferences(context).getString("gcm_id", "");
    }

    /**
     * optString answers "" for a missing key, so an empty mobile means either no saved profile or
     * a profile without that field.
     */
    public static String mobile(Context context) {
        return profile(context).optString("mobile");
    }

    public static String token(Context context) {
        return profile(context).optString("token");
    }

    public static String promoCode(Context context) {
        return profile(context).optString("promoCode");
    }

    /**
     * False unless the saved profile holds a true autologin value.
     */
    public static boolean autologin(Context context) {
        return profile(context).optBoolean("autologin");
    }

    public static void printer(Context context) {
        Log.i("Settings", "profile of " + mobile(context) + ", language " + user_language(context) + ", country " + country(context));
    }
}
