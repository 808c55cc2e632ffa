/*
 * Offers five actions on the campaign page shown under
 * CampaignsListDialogFragment.CAMPAIGN_PAGE_TAG. One click listener serves all five items and
 * picks the page method from the clicked view's id.
 */
package com.example.kostas.iqtaxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import objects.Campaign;
import objects.UserRank;

/** The campaign page's menu: each item calls the page's own method, then the menu closes. */
public class CampaignMenuDialogFragment extends CampaignDetailDialogFragment {

    public static CampaignMenuDialogFragment newInstance(Campaign campaign, UserRank userRank) {
        return withCampaign(new CampaignMenuDialogFragment(), campaign, userRank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_campaign_menu, container, false);
        // Found by the tag the campaign list shows the page with; the menu must only be opened
        // while that page is showing, or page is null when an item is tapped.
        final CampaignDialogFragment page = (CampaignDialogFragment) getFragmentManager().findFragmentByTag(CampaignsListDialogFragment.CAMPAIGN_PAGE_TAG);
        View.OnClickListener on_item = new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                // Runs for every item, so the menu never stays open after a choice.
                dismiss();
                int id = item.getId();
                if (id == R.id.menu_info) {
                    page.show_campaign_info();
                } else if (id == R.id.menu_terms) {
                    page.show_terms_action();
                } else if (id == R.id.menu_share) {
                    page.share();
                } else if (id == R.id.menu_invite) {
                    page.invite();
                } else if (id == R.id.menu_claim) {
                    page.check_before_claim_campaign();
                }
            }
        };
        // Every id here needs a view in dialog_campaign_menu, and it needs a branch in onClick to
        // do anything.
        for (int id : new int[]{R.id.menu_info, R.id.menu_terms, R.id.menu_share, R.id.menu_invite, R.id.menu_claim}) {
            view.findViewById(id).setOnClickListener(on_item);
        }
        return view;
    }
}
