/*
 * Lists the countries from Country.countries. On a tap it saves the chosen language or phone
 * country to the user profile and writes it into LogInFragment's static fields and views. It then
 * loads that country's flag image into the matching image view and closes.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.List;

import objects.Country;

/**
 * Lists the countries. who_called 4 chooses the language, 5 the phone prefix: the choice is saved and
 * shown on the log-in screen.
 */
public class ChooseCountryDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_country, container, false);
        // Read from the arguments, so the caller must set "who_called"; any value other than 4
        // takes the prefix path.
        final int who_called = getArguments().getInt("who_called");
        final List<Country> countries = Country.countries(getActivity());

        ((TextView) view.findViewById(R.id.choose_country_title)).setText(who_called == 4 ? R.string.choose_language : R.string.choose_prefix);
        List<String> rows = new ArrayList<String>();
        for (Country country : countries) {
            // Language rows show the name alone; prefix rows add the country's phone value after a
            // space.
            rows.add(who_called == 4 ? country.getName() : country.getName() + " " + country.getPhone());
        }
        ListView country_list = (ListView) view.findViewById(R.id.country_list);
        country_list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Rows were built from countries in order, so the position is the country's index.
                Country country = countries.get(position);
                // The flag image is named by getIso2 and fetched through PicassoTrustAll for
                // either choice.
                String url_source = "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png";
                if (who_called == 4) {
                    // Language and ISO2 are joined by an underscore, so language "en" with ISO2
                    // "GB" gives "en_GB".
                    LogInFragment.language_iso = country.getLanguage() + "_" + country.getIso2();
                    UserProfileHandler.save_user_language(getActivity(), LogInFragment.language_iso);
                    PicassoTrustAll.getInstance(getActivity()).load(url_source).into(LogInFragment.language_flag_image);
                } else {
                    LogInFragment.telephone_iso = country.getIso2();
                    UserProfileHandler.save_country(getActivity(), LogInFragment.telephone_iso);
                    // These views are reached through LogInFragment's static fields, so that
                    // fragment must have built its view before this list is used.
                    LogInFragment.telephone_prefix.setText(country.getPhone());
                    PicassoTrustAll.getInstance(getActivity()).load(url_source).into(LogInFragment.telephone_flag);
                }
                dismiss();
            }
        });
        return view;
    }
}
