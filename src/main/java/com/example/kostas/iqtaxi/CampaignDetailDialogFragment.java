/*
 * Base of the campaign dialogs: withCampaign stores the campaign and rank as serializable
 * arguments and onCreate reads them back. Because they live in the arguments, both survive the
 * fragment being recreated, and both are set before any subclass's onCreateView runs.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;

import objects.Campaign;
import objects.UserRank;

/** A dialog about one campaign: it gets the campaign and the user's rank through its arguments. */
public abstract class CampaignDetailDialogFragment extends DialogFragment {

    protected Campaign mCampaign;
    protected UserRank mUserRank;

    /**
     * Returns the same subtype it is given, so each subclass's newInstance needs no cast.
     */
    static <T extends CampaignDetailDialogFragment> T withCampaign(T dialogFragment, Campaign campaign, UserRank userRank) {
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putSerializable("campaign_key", campaign);
        args.putSerializable("user_rank_key", userRank);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCampaign = (Campaign) getArguments().getSerializable("campaign_key");
        mUserRank = (UserRank) getArguments().getSerializable("user_rank_key");
    }
}
