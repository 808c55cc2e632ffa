/*
 * Shows one campaign's name and terms, read from the arguments that newInstance sets through
 * withCampaign; the layout has no control of its own.
 */
package com.example.kostas.iqtaxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import objects.Campaign;
import objects.UserRank;

/** The campaign's terms. */
public class CampaignTermsDialogFragment extends CampaignDetailDialogFragment {

    public static CampaignTermsDialogFragment newInstance(Campaign campaign, UserRank userRank) {
        return withCampaign(new CampaignTermsDialogFragment(), campaign, userRank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCampaign is set in onCreate, which runs before this method, so it is always read after
        // the arguments.
        View view = inflater.inflate(R.layout.dialog_campaign_terms, container, false);
        ((TextView) view.findViewById(R.id.terms_title)).setText(mCampaign.getCampaignName());
        ((TextView) view.findViewById(R.id.terms_text)).setText(mCampaign.getTerms());
        return view;
    }
}
