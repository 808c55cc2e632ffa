/*
 * Tells callers which API to use by reading the setting ServerSettingHandler keeps for the server.
 */
package IQTaxiAPI;

import android.content.Context;

import definitions.ServerSettingHandler;

public class Service {

    /** Whether the server offers the new JSON API, as its setting says; else the old .aspx API is used. */
    public static boolean isNewAPIAvailable(Context context) {
        return ServerSettingHandler.new_api_available(context);
    }
}
