/*
 * Sends account calls to the server through BaseServiceHandler.post: register sends a whole
 * RegisterRequest under "register", and forget sends only a one-entry map with the phone under
 * "forget". Both pass RegisterResult as the result type for the listener.
 */
package IQTaxiAPI.Handlers;

import android.content.Context;

import IQTaxiAPI.Models.Account.RegisterRequest;
import IQTaxiAPI.Models.Account.RegisterResult;
import misc.BaseServiceHandler;

import java.util.Collections;

public class AccountHandler extends BaseServiceHandler {

    private static AccountHandler instance;

    private AccountHandler(Context context) {
        super(context);
    }

    public static synchronized AccountHandler sharedInstance(Context context) {
        // A new handler replaces the held one when none exists or its context differs from the
        // caller's application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AccountHandler(context);
        }
        return instance;
    }

    public void forget(String phone, OnResultReadyListener<RegisterResult> listener) {
        post("forget", Collections.singletonMap("phone", phone), RegisterResult.class, listener);
    }

    public void register(RegisterRequest request, OnResultReadyListener<RegisterResult> listener) {
        post("register", request, RegisterResult.class, listener);
    }
}
