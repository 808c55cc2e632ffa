/*
 * Loads the country list from a raw JSON resource into Country objects. Every countries call reads
 * and parses the whole file again, and countryFromISO2 searches such a fresh list one entry at a
 * time. Fields missing from an entry read as empty strings.
 */
package objects;

import android.content.Context;

import com.example.kostas.iqtaxi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A country of res/raw/countries.json: its ISO2 code, name, phone prefix and language. */
public class Country {

    private final String iso2;
    private final String name;
    private final String phone;
    private final String language;

    private Country(JSONObject json) {
        iso2 = json.optString("iso2");
        name = json.optString("name");
        phone = json.optString("phone");
        language = json.optString("lang");
    }

    public static List<Country> countries(Context context) {
        List<Country> countries = new ArrayList<Country>();
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = context.getResources().openRawResource(R.raw.countries)) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                countries.add(new Country(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // On a read or parse error, the countries parsed before it are still answered. An
            // unreadable file gives an empty list instead of an exception.
            e.printStackTrace();
        }
        return countries;
    }

    /** The country of the ISO2 code, or null when the list has none. */
    public static Country countryFromISO2(Context context, String iso2) {
        for (Country country : countries(context)) {
            // Case is ignored, so "gr" finds "GR", and a null code matches nothing.
            if (country.iso2.equalsIgnoreCase(iso2)) {
                return country;
            }
        }
        return null;
    }

    public String getIso2() {
        return iso2;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLanguage() {
        return language;
    }
}
