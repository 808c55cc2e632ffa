/*
 * Loads the campaign list and the user's rank with one Volley GET each time the dialog opens. It
 * shows the rank in a line of text and the campaign names in a list, and a tap opens a full-screen
 * CampaignDialogFragment for that campaign. The page is shown under CAMPAIGN_PAGE_TAG, which is
 * how CampaignMenuDialogFragment finds it.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import misc.MiscUtils;

import objects.Campaign;
import objects.UserRank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The campaigns and the user's rank, from the server's campaign page; a tap opens the campaign's page. */
public class CampaignsListDialogFragment extends DialogFragment {

    static final String CAMPAIGN_PAGE_TAG = "campaign_dialog_fragment";
    ListView campaigns_list;
    TextView rank_text;
    /**
     * Kept in the same order as the list's rows, so a tapped position is also the campaign's
     * index.
     */
    final List<Campaign> campaigns = new ArrayList<Campaign>();
    /**
     * Set in the same response as the campaigns, and rows appear only after that, so it is never
     * null when a row is tapped.
     */
    UserRank user_rank;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_campaigns_list, container, false);
        rank_text = (TextView) view.findViewById(R.id.rank_text);
        campaigns_list = (ListView) view.findViewById(R.id.campaigns_list);
        campaigns_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CampaignDialogFragment campaignDialogFragment = CampaignDialogFragment.newInstance(campaigns.get(position), user_rank, 2);
                // The style is set before show, because a DialogFragment reads it when it builds
                // its dialog.
                campaignDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                campaignDialogFragment.show(getFragmentManager(), CAMPAIGN_PAGE_TAG);
            }
        });
        view.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Every opening starts a fresh load; nothing is kept between openings, since campaigns and
        // user_rank live in this fragment.
        get_campaigns();
        return view;
    }

    public void get_campaigns() {
        // The server URL is joined to the page name with nothing between them, so the setting must
        // end with its own separator.
        String request_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), "Campains.aspx");
        request_url += "?tp=list";
        request_url += "&token=" + UserProfileHandler.token(getActivity());
        // The token's value is replaced by *** before the URL is logged; the request itself still
        // carries it.
        Log.i("Campaigns", "Get campaigns url: " + request_url.replaceAll("token=[^&]*", "token=***"));
        // A queue is made for each call and stopped in whichever listener runs, so no queue
        // outlives its one request.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(new JsonObjectRequest(Request.Method.GET, request_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        // The list may have been closed while it loaded
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            if (response.getInt("resultCode") != 0) {
                                // A non-zero code is turned into a JSONException so that it ends
                                // in the same alert as a malformed answer.
                                throw new JSONException("resultCode " + response.getInt("resultCode"));
                            }
                            user_rank = new UserRank(response.getJSONObject("rank"));
                            JSONArray campaign_array = response.getJSONArray("campaigns");
                            // Cleared first so that index i in the loop matches names, and a
                            // reload never doubles the list.
                            campaigns.clear();
                            List<String> names = new ArrayList<String>();
                            for (int i = 0; i < campaign_array.length(); i++) {
                                campaigns.add(new Campaign(campaign_array.getJSONObject(i)));
                                names.add(campaigns.get(i).getCampaignName());
                            }
                            rank_text.setText(getString(R.string.rank_format, user_rank.getRankName(), user_rank.getPoints_for_cash()));
                            // One plain text row per name; the Campaign objects themselves stay in
                            // campaigns.
                            campaigns_list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
                        } catch (JSONException e) {
                            Log.i("Campaigns", "Campaigns not loaded: " + e);
                            MiscUtils.AlertDialogBasedOnResult(getString(R.string.service_unavailable), getActivity(), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // getString and getActivity need an attached fragment, so a failure that
                        // arrives after closing shows nothing.
                        if (!isAdded()) {
                            return;
                        }
                        MiscUtils.AlertDialogBasedOnResult(getString(R.string.service_unavailable), getActivity(), null);
                    }
                }));
    }
}
