/*
 * Reads the server addresses and two feature switches from the default shared preferences. When
 * nothing is saved under a key, it falls back to the value in the app's resources. A value saved
 * under a key always wins over its resource default, and the tests point the app at their own
 * server this way.
 */
package definitions;

import android.content.Context;
import android.preference.PreferenceManager;

import com.example.kostas.iqtaxi.R;

/** The server settings, kept in the app's preferences under their own names, with defaults in res/values. */
public class ServerSettingHandler {

    public static String web_server_url(Context context) {
        return setting(context, "web_server_url", R.string.web_server_url);
    }

    public static String postfix_url(Context context) {
        return setting(context, "postfix_url", R.string.postfix_url);
    }

    public static String api_url(Context context) {
        return setting(context, "api_url", R.string.api_url);
    }

    public static boolean fbInviteEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("fbInviteEnabled", context.getResources().getBoolean(R.bool.fb_invite_enabled));
    }

    public static boolean new_api_available(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("new_api_available", context.getResources().getBoolean(R.bool.new_api_available));
    }

    /**
     * Both lookups run on every call, so a newly saved value is seen at once. The resource string
     * is read even when the preference already exists.
     */
    private static String setting(Context context, String key, int default_id) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(default_id));
    }
}
