/*
 * Marks a campaign as opened by saving "visited" under the campaign key in the default
 * preferences, so the mark lasts across restarts. Callers test the answer for emptiness.
 */
package definitions;

import android.content.Context;
import android.preference.PreferenceManager;

/** The campaigns whose page the user has opened, by key. */
public class VisitedCampaign {

    /** "" for a key never saved. */
    public static String visited_campaign(Context context, String campaign_key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(campaign_key, "");
    }

    public static void save_visited_campaign(Context context, String campaign_key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(campaign_key, "visited").apply();
    }
}
