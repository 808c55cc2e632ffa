/*
 * Shows one campaign's name as the title, with a single formatted text built from its fields and
 * the user's rank.
 */
package com.example.kostas.iqtaxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import objects.Campaign;
import objects.UserRank;

/** The campaign's details with the user's points and rank. */
public class CampaignInfoDialogFragment extends CampaignDetailDialogFragment {

    public static CampaignInfoDialogFragment newInstance(Campaign campaign, UserRank userRank) {
        return withCampaign(new CampaignInfoDialogFragment(), campaign, userRank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The format arguments below fill campaign_info_format in this order: description, points
        // cost, points to activate, number of claims, the multi-claim maximum, rank name and
        // points for cash. The string's placeholders must follow that order.
        View view = inflater.inflate(R.layout.dialog_campaign_info, container, false);
        ((TextView) view.findViewById(R.id.info_title)).setText(mCampaign.getCampaignName());
        ((TextView) view.findViewById(R.id.info_text)).setText(getString(R.string.campaign_info_format,
                mCampaign.getDescription(), mCampaign.getPointsCost(), mCampaign.getPointsToActivate(),
                mCampaign.getClaims().length(), mCampaign.getMultiClaimMaxCount(),
                mUserRank.getRankName(), mUserRank.getPoints_for_cash()));
        return view;
    }
}
