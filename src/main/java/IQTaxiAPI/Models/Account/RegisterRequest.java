/*
 * Adds name and email to the log-in fields; RegisterDialogFragment fills these plus phone, pass,
 * prefix, sid and lang.
 */
package IQTaxiAPI.Models.Account;

import IQTaxiAPI.Models.Login.LoginRequest;

/** A log-in request with the new user's name and email. */
public class RegisterRequest extends LoginRequest {

    private String name;
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
