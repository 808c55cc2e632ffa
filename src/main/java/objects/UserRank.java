/*
 * Holds the rank name and the spendable points read from a JSON object, as plain fields so the
 * object serializes. A missing key gives "" or 0.
 */
package objects;

import org.json.JSONObject;

import java.io.Serializable;

/** The user's rank and the points that the user can spend on campaigns, as the server gives them. */
public class UserRank implements Serializable {

    private final String rankName;
    private final int points_for_cash;

    public UserRank(JSONObject json) {
        rankName = json.optString("rankName");
        points_for_cash = json.optInt("points_for_cash");
    }

    public String getRankName() {
        return rankName;
    }

    public int getPoints_for_cash() {
        return points_for_cash;
    }
}
