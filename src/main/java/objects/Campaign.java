/*
 * Builds a campaign from one JSON object of the server's list, reading every field with opt
 * methods so that missing keys become 0 or "". The object never changes after construction. The
 * claims array is kept as text and parsed again on each getClaims call.
 */
package objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A campaign as the server lists it, with the user's claims on it (kept as JSON text, so it serializes). */
public class Campaign implements Serializable {

    private final int campaignID;
    private final String campaignName;
    private final String campaignURL;
    private final String shareText;
    private final String shareLink;
    private final String description;
    private final String terms;
    private final int pointsCost;
    private final int pointsToActivate;
    /**
     * Like the other numbers, this is 0 when the server sends no value.
     */
    private final int multiClaimMaxCount;
    private final String claims;

    public Campaign(JSONObject json) {
        campaignID = json.optInt("campaignID");
        campaignName = json.optString("campaignName");
        campaignURL = json.optString("campaignURL");
        shareText = json.optString("shareText");
        shareLink = json.optString("shareLink");
        description = json.optString("description");
        terms = json.optString("terms");
        pointsCost = json.optInt("pointsCost");
        pointsToActivate = json.optInt("pointsToActivate");
        multiClaimMaxCount = json.optInt("multiClaimMaxCount");
        // A missing or non-array claims value is stored as "[]", and getClaims then answers an
        // empty array.
        JSONArray claim_array = json.optJSONArray("claims");
        claims = claim_array == null ? "[]" : claim_array.toString();
    }

    /**
     * Each call answers a fresh array, so changing it never changes the campaign. A parse failure
     * also gives an empty array.
     */
    public JSONArray getClaims() {
        try {
            return new JSONArray(claims);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public int getCampaignID() {
        return campaignID;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignURL() {
        return campaignURL;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getDescription() {
        return description;
    }

    public String getTerms() {
        return terms;
    }

    public int getPointsCost() {
        return pointsCost;
    }

    public int getPointsToActivate() {
        return pointsToActivate;
    }

    public int getMultiClaimMaxCount() {
        return multiClaimMaxCount;
    }
}
