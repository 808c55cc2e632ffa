/*
 * Sends a LoginRequest under "login" through BaseServiceHandler.post, naming the nested
 * LoginResult.LoginResponse, not LoginResult itself, as the result type for the listener.
 */
package IQTaxiAPI.Handlers;

import android.content.Context;

import IQTaxiAPI.Models.Login.LoginRequest;
import IQTaxiAPI.Models.Login.LoginResult;
import misc.BaseServiceHandler;

public class LoginHandler extends BaseServiceHandler {

    private static LoginHandler instance;

    private LoginHandler(Context context) {
        super(context);
    }

    public static synchronized LoginHandler sharedInstance(Context context) {
        // Rebuilt when none is held or its context is not the caller's application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LoginHandler(context);
        }
        return instance;
    }

    public void login(LoginRequest request, OnResultReadyListener<LoginResult.LoginResponse> listener) {
        post("login", request, LoginResult.LoginResponse.class, listener);
    }
}
