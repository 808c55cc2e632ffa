/*
 * Collects name, email, mobile and password, checks that none is empty, and hashes the password.
 * It then sends the registration through AccountHandler when the new API is on, or else as a
 * query-string GET to the old page. Both paths end in on_result with one code scheme: 0 for
 * registered, -1 for phone in use, anything else for unavailable, so the new API's code is mapped
 * before the call.
 */
package com.example.kostas.iqtaxi;

import IQTaxiAPI.Handlers.AccountHandler;
import IQTaxiAPI.Models.Account.RegisterRequest;
import IQTaxiAPI.Models.Account.RegisterResult;
import IQTaxiAPI.Service;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;

import misc.BaseServiceHandler;
import misc.CheckIfValidText;
import misc.ConvertToMd5;
import misc.LangTools;
import misc.MiscUtils;

import org.json.JSONObject;

/** Registers a new user with the server, with the phone prefix of the log-in screen; the user then logs in. */
public class RegisterDialogFragment extends DialogFragment {

    EditText name_text, email_text, mobile_text, pass_text;
    /**
     * Built in onCreateView, shown when a request starts and passed to every alert that reports an
     * outcome.
     */
    ProgressDialog loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loader = new ProgressDialog(getActivity());
        // Back and outside taps cannot close it.
        loader.setCancelable(false);
        loader.setTitle(getString(R.string.loading));
        loader.setMessage(getString(R.string.wait_while_loading2));

        View view = inflater.inflate(R.layout.dialog_register, container, false);
        name_text = (EditText) view.findViewById(R.id.register_name);
        email_text = (EditText) view.findViewById(R.id.register_email);
        mobile_text = (EditText) view.findViewById(R.id.register_mobile);
        pass_text = (EditText) view.findViewById(R.id.register_pass);
        view.findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = name_text.getText().toString();
                String email = email_text.getText().toString();
                String mobile = mobile_text.getText().toString();
                String pass = pass_text.getText().toString();
                // The single & runs all four checks even after one fails, instead of stopping at
                // the first empty field as && would.
                if (CheckIfValidText.is_not_empty_field(getActivity(), name) & CheckIfValidText.is_not_empty_field(getActivity(), email)
                        & CheckIfValidText.is_not_empty_field(getActivity(), mobile) & CheckIfValidText.is_not_empty_field(getActivity(), pass)) {
                    register(name, email, mobile, pass);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.log_in_set_input), Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.register_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * mobile is final so that the new-API listener and the Volley listener can both capture it.
     */
    public void register(String name, String email, final String mobile, String pass) {
        loader.show();
        // Takes the log-in screen's prefix with any plus sign dropped, so "+30" becomes "30";
        // LogInFragment.telephone_prefix must exist.
        String prefix = LogInFragment.telephone_prefix.getText().toString().replace("+", "");
        String language = LangTools.getLangToSend(getActivity());
        // Both APIs get this hash, never the typed password.
        String md5_password = ConvertToMd5.md5(pass);

        // Read on every call, so a change in the server setting takes effect at the next
        // registration.
        if (Service.isNewAPIAvailable(getActivity())) {
            RegisterRequest registerRequest = new RegisterRequest();
            registerRequest.setName(name);
            registerRequest.setEmail(email);
            registerRequest.setPhone(mobile);
            registerRequest.setPass(md5_password);
            registerRequest.setPrefix(prefix);
            // server_id is a string resource; it must hold an integer, or parseInt throws here
            // after the loader is already showing.
            registerRequest.setSid(Integer.parseInt(getString(R.string.server_id)));
            registerRequest.setLang(language);
            AccountHandler.sharedInstance(getActivity()).register(registerRequest, new BaseServiceHandler.OnResultReadyListener<RegisterResult>() {
                @Override
                public void onResultReady(RegisterResult registerResult, int statusCode, int resultCode) {
                    // The new API's code for a phone already in use is 8
                    on_result(resultCode == 8 ? -1 : resultCode, mobile);
                }

                @Override
                public boolean onFailure(String statusCode, String error, int resultCode) {
                    // Once the fragment is gone, getString and getActivity cannot be used, so only
                    // the base handler's answer is returned.
                    if (!isAdded()) {
                        return super.onFailure(statusCode, error, resultCode);
                    }
                    MiscUtils.AlertDialogBasedOnResult(getString(R.string.service_unavailable), getActivity(), loader);
                    return super.onFailure(statusCode, error, resultCode);
                }
            });
        } else {
            // Free-text fields go through Uri.encode; the hash, prefix, server id and language are
            // appended as they stand.
            String url = ServerSettingHandler.web_server_url(getActivity()) + ServerSettingHandler.postfix_url(getActivity()) +
                    "?calltype=registerV2" +
                    "&name=" + Uri.encode(name) +
                    "&email=" + Uri.encode(email) +
                    "&phone=" + Uri.encode(mobile) +
                    "&pass=" + md5_password +
                    "&prefix=" + prefix +
                    "&sid=" + getString(R.string.server_id) +
                    "&lang=" + language;
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The queue exists for this one request, so it is stopped whichever
                            // listener runs.
                            queue.stop();
                            // An answer without resultCode becomes 9999, which matches no case, so
                            // it shows the service-unavailable alert.
                            on_result(response.optInt("resultCode", 9999), mobile);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            if (!isAdded()) {
                                return;
                            }
                            MiscUtils.AlertDialogBasedOnResult(getString(R.string.service_unavailable), getActivity(), loader);
                        }
                    }));
        }
    }

    /**
     * mobile is carried through from register so that the log-in screen can be filled on success.
     */
    private void on_result(int resultCode, String mobile) {
        // An answer that comes after the screen has gone, when the phone is turned say, is dropped
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            //Registered: the log-in screen gets the mobile
            case 0:
                MiscUtils.AlertDialogBasedOnResult(getString(R.string.registration_completed), getActivity(), loader);
                // LogInFragment.mobile_text is a static view on the log-in screen, so the new user
                // finds the number already typed there.
                LogInFragment.mobile_text.setText(mobile);
                dismiss();
                break;
            //Phone number already in use
            case -1:
                MiscUtils.AlertDialogBasedOnResult(getString(R.string.mobile_already_in_use), getActivity(), loader);
                break;
            //Error
            default:
                MiscUtils.AlertDialogBasedOnResult(getString(R.string.service_unavailable), getActivity(), loader);
        }
    }
}
