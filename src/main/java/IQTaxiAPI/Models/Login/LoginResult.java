/*
 * Shapes the login answer: LoginResponse holds the profile fields and an Info, whose GDPR flag and
 * page URL are read under the JSON keys given in @SerializedName.
 */
package IQTaxiAPI.Models.Login;

import com.google.gson.annotations.SerializedName;

/** The new API's answer to login; its fields are named as in the old API's, so both save the same profile. */
public class LoginResult {

    public static class LoginResponse {
        private String token;
        private String mobile;
        private String prefix;
        private String name;
        private String email;
        private String promoCode;
        private boolean autologin;
        /**
         * Null when the answer has no info object, since Gson leaves missing fields at their
         * defaults; gdprAccepted likewise stays false.
         */
        private Info info;

        public Info getInfo() {
            return info;
        }
    }

    public static class Info {
        @SerializedName("GDPR_Accepted")
        private boolean gdprAccepted;
        @SerializedName("GDPR_URL")
        private String gdprUrl;

        public boolean isGdprAccepted() {
            return gdprAccepted;
        }

        public String getGdprUrl() {
            return gdprUrl;
        }
    }
}
