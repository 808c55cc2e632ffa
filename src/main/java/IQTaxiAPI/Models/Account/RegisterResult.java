package IQTaxiAPI.Models.Account;

/** The new API's answer to register and forget: all it says is its resultCode, which the handler hands on. */
public class RegisterResult {
}
