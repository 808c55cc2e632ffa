/*
 * Chooses the language code that is sent to the server.
 */
package misc;

import android.content.Context;

import definitions.UserProfileHandler;

import java.util.Locale;

public class LangTools {

    /** The language part of the chosen language ("el" of "el_GR"), else the device's. */
    public static String getLangToSend(Context context) {
        String language = UserProfileHandler.user_language(context);
        if (language == null) {
            return Locale.getDefault().getLanguage();
        }
        // Removes everything from the first underscore, so "de_DE" gives "de", and a value without
        // an underscore is sent unchanged.
        return language.replaceAll("_.*", "");
    }
}
