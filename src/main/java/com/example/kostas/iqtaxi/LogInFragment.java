/*
 * Runs the login screen. It fills the phone, password, prefix and language flag from the stored
 * profile, checks the input, and sends a login or forgot-password request. The request goes
 * through the IQTaxiAPI handlers, or through a Volley GET to the ServerSettingHandler URL when
 * Service.isNewAPIAvailable is false. Both paths map the server's result code to a message shown
 * by MiscUtils.AlertDialogBasedOnResult. A successful login goes through GDPRApproveNeed, which
 * saves the profile and then opens either the consent dialog or MapActivity. onResume can repeat a
 * login by clicking the login button when stored credentials exist and autologin is set.
 */
package com.example.kostas.iqtaxi;

import IQTaxiAPI.Handlers.AccountHandler;
import IQTaxiAPI.Handlers.LoginHandler;
import IQTaxiAPI.Models.Account.RegisterResult;
import IQTaxiAPI.Models.Login.LoginRequest;
import IQTaxiAPI.Models.Login.LoginResult;
import IQTaxiAPI.Service;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.Locale;

import misc.BaseServiceHandler;
import misc.CheckIfValidText;
import misc.ConvertToMd5;
import misc.LangTools;
import misc.MiscUtils;

import objects.Country;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views and ISO codes are static, so they always point at the views of the most recently
 * created instance. onCreateView must have run before onResume or any click handler reads them.
 */
public class LogInFragment extends Fragment {

    public static EditText mobile_text;
    public static EditText pass_text;
    View rootView;
    SharedPreferences shared_preferences;
    /**
     * One progress dialog is shared by login, forgot-password and autologin. It cannot be
     * cancelled, so it stays up until a success branch dismisses it or it is handed to a result
     * dialog.
     */
    ProgressDialog loader;
    /**
     * Kept across logins so GDPRApproveNeed can tell whether a consent dialog is already visible.
     * It is null until the first consent dialog is shown.
     */
    GdprDialogFragment GDPRDialog;
    TextView forgot_password_button;
    public static Button login_button;
    public static Button register_button;
    public static ImageView telephone_flag;
    public static ImageView language_flag_image;
    public static TextView telephone_prefix;
    /**
     * Country ISO2 code from the saved profile. It is read only in onCreateView, to pick the phone
     * prefix and its flag.
     */
    public static String telephone_iso;
    /**
     * Saved user language, refreshed in onResume. The text after its last underscore is used as a
     * country ISO2 code for the flag.
     */
    public static String language_iso;
    LinearLayout how_it_works_but;

    /**
     * Result codes of the old-API login response: 0 is success, 1 is blocked, 2 is a database
     * error, and the negative values are used phone, pending registration and wrong credentials.
     */
    final int SUCCESS = 0;
    final int BLOCKED = 1;
    final int DB_EXCEPTION = 2;
    final int USED_PHONE = -1;
    final int PENDING_REGISTRATION = -2;
    final int WRONG_CREDENTIALS = -3;

    /**
     * Builds the loader first so the click handlers and onResume can show it, then inflates the
     * layout and wires each view. All view lookups must happen here, because onResume and the
     * listeners read the static fields set below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loader = new ProgressDialog(getActivity());
        loader.setCancelable(false);
        loader.setTitle(getActivity().getString(R.string.loading));
        loader.setMessage(getActivity().getString(R.string.wait_while_loading2));

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView = inflater.inflate(R.layout.fragment_log_in, container, false);

        //***********************************************************
        //Country chooser for the language
        Bundle args = new Bundle();
        // The two country pickers differ only in this who_called argument (4 here, 5 for the
        // telephone picker) and in their fragment tags.
        args.putInt("who_called", 4);
        final ChooseCountryDialogFragment languageFragment = new ChooseCountryDialogFragment();
        languageFragment.setArguments(args);

        languageFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        language_flag_image = rootView.findViewById(R.id.language_flag_image);
        language_flag_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("TaxiClient", "Clicked flag");
                // Shown under a tag that differs from the telephone picker's, so the
                // FragmentManager keeps each dialog under its own name.
                languageFragment.show(getFragmentManager(), "choose_country_dialog_fragment_login");
            }
        });
        // May be null when no language has been saved; the flag image then keeps its layout
        // default.
        language_iso = UserProfileHandler.user_language(getActivity());
        Log.i("Settings", "user_language: " + language_iso);
        if (language_iso != null) {

            // The greedy regex drops everything up to the last underscore. For example, "en_GB"
            // becomes "GB" and "a_b_c" becomes "c", while a value with no underscore, such as
            // "en", is looked up unchanged.
            String country_iso = language_iso.replaceAll(".*_", "");

            // countryFromISO2 may return null for an unknown code, which skips the flag load.
            Country country = Country.countryFromISO2(getActivity(), country_iso);

            if (country != null) {
                String url_source = "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png";
                Log.i("Flag: ", url_source);
                // Loads the flag image asynchronously into the ImageView. The URL uses the ISO2
                // code of the matched Country, not the raw string.
                PicassoTrustAll.getInstance(getActivity()).load(url_source).into(language_flag_image);
            }
        } else {
            Log.i("Settings", "user_language null");
        }

        //***********************************************************
        //Login button
        login_button = (Button) rootView.findViewById(R.id.log_in_button);

        //***********************************************************
        //Country chooser for the telephone prefix
        Bundle telephoneArgs = new Bundle();
        telephoneArgs.putInt("who_called", 5);
        final ChooseCountryDialogFragment telephoneFragment = new ChooseCountryDialogFragment();
        telephoneFragment.setArguments(telephoneArgs);

        telephoneFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        telephone_flag = (ImageView) rootView.findViewById(R.id.telephone_flag);
        telephone_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("TaxiClient", "Clicked flag");
                telephoneFragment.show(getFragmentManager(), "choose_telephone_dialog_fragment_login");
            }
        });

        mobile_text = (EditText) rootView.findViewById(R.id.login_mobile);

        telephone_prefix = (TextView) rootView.findViewById(R.id.telephone_prefix);

        //EditTexts
        pass_text = (EditText) rootView.findViewById(R.id.log_in_pass);

        //TextViews
        forgot_password_button = (TextView) rootView.findViewById(R.id.forgot_password_button);

        // Prefills the fields from the stored profile. Having both fields non-empty here is what
        // allows onResume to run autologin.
        mobile_text.setText(UserProfileHandler.mobile(getActivity()));
        pass_text.setText(UserProfileHandler.user_open_pass(getActivity()));


        // Unlike the language code, this value is used directly as an ISO2 code, with no
        // underscore stripping.
        telephone_iso = UserProfileHandler.country(getActivity());

        Log.i("Settings", "telephone_iso: " + telephone_iso);
        if (telephone_iso != null) {

            Country country = Country.countryFromISO2(getActivity(), telephone_iso);

            if (country != null) {
                // log_in and forgot_password later read this prefix text and strip its '+'. If no
                // country matches, the layout's default text stays.
                telephone_prefix.setText(country.getPhone());

                String url_source = "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png";

                Log.i("Flag: ", url_source);
                PicassoTrustAll.getInstance(getActivity()).load(url_source).into(telephone_flag);
            }
        } else {
            Log.i("Settings", "telephone_iso null");
        }

        // Asks for confirmation in a dialog built from custom_alert_standard, using that layout's
        // title, msg and button ids, before any reset request is sent.
        forgot_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Get the layout inflater

                LayoutInflater inflater = getActivity().getLayoutInflater();

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                View myView = inflater.inflate(R.layout.custom_alert_standard, null);
                builder.setView(myView);

                TextView title = (TextView) myView.findViewById(R.id.title);
                title.setText(R.string.forgot_my_password);
                TextView msg = (TextView) myView.findViewById(R.id.msg);
                msg.setText(R.string.forgot_password_message);


                final Button negativeButton = (Button) myView.findViewById(R.id.cancelTaxiNegativeButton);
                final Button positiveButton = (Button) myView.findViewById(R.id.cancelTaxiPositiveButton);

                positiveButton.setText(R.string.yes);
                negativeButton.setText(R.string.no);

                // The dialog is created before the button listeners are set, so each listener can
                // capture alert and dismiss it.
                final AlertDialog alert = builder.create();

                // Add action buttons
                negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The phone is read again at confirmation time, so an edit made while the
                        // dialog was open is used. The dialog is dismissed whether or not a
                        // request is sent.
                        String mobile = mobile_text.getText().toString();
                        if (CheckIfValidText.is_not_empty_field(getActivity(), mobile)) {
                            forgot_password();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.forgot_pass_not_empty_username), Toast.LENGTH_SHORT).show();
                        }

                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });

        how_it_works_but = (LinearLayout) rootView.findViewById(R.id.log_in_how_it_works);
        how_it_works_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PresentationDialogFragment is created on every click.
                PresentationDialogFragment why_login = new PresentationDialogFragment();
                why_login.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                why_login.show(getFragmentManager(), "presentation_dialog_fragment");
            }
        });


        // Resets the loader title and message before each attempt, then reads the prefix, phone
        // and password as typed. log_in is called only when both phone and password pass
        // is_not_empty_field.
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setTitle(getActivity().getString(R.string.loading));
                loader.setMessage(getActivity().getString(R.string.wait_while_loading2));

                Log.i("TaxiClient", "Clicked Login");
                String mobile = mobile_text.getText().toString();
                String prefix = telephone_prefix.getText().toString();
                String pass = pass_text.getText().toString();
                // The non-short-circuit & runs both checks even when the first one fails, so both
                // fields are validated on every click. The prefix is not checked.
                Boolean check = CheckIfValidText.is_not_empty_field(getActivity(), mobile) & CheckIfValidText.is_not_empty_field(getActivity(), pass);
                if (check) {
                    log_in(prefix, mobile, pass);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.log_in_set_input), Toast.LENGTH_SHORT).show();
                }
            }
        });


        register_button = (Button) rootView.findViewById(R.id.register_button);
        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TaxiClient", "Clicked Register");

                // Registration runs in its own full-screen dialog; no listener or result is wired
                // to it here.
                RegisterDialogFragment register = new RegisterDialogFragment();
                register.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                FragmentManager fm = getFragmentManager();
                register.show(fm, "registerDialog");
            }
        });

        TextView terms = (TextView) rootView.findViewById(R.id.show_terms);

        // Html.fromHtml with a mode flag exists only from API 24 (N); older releases use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            terms.setText(Html.fromHtml(getString(R.string.by_clicking_register_you_accept_the_terms_described), Html.FROM_HTML_MODE_LEGACY));
        } else {
            terms.setText(Html.fromHtml(getString(R.string.by_clicking_register_you_accept_the_terms_described)));
        }

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.taxiclient.example/customer/privacypolicy.htm"));
                // Opens the policy page in whatever app handles ACTION_VIEW for that URI.
                startActivity(browserIntent);
            }
        });

        return rootView;
    }

    /**
     * Called only after a successful login, with exactly one of response (new API) or
     * response_old_api (old API) non-null. It saves the profile and the plain password, then
     * chooses between the consent dialog and MapActivity. Exceptions thrown while reading the
     * consent fields are printed and swallowed, which leaves the user on this screen.
     */
    private void GDPRApproveNeed(LoginResult.LoginResponse response, JSONObject response_old_api, String password) {
        boolean gdpr_needs_approval = false;
        // The API choice is read again here instead of being inferred from which argument is null.
        // The consent step below uses the null check, so the two must stay consistent for any
        // single login.
        if (Service.isNewAPIAvailable(getActivity())) {
            Gson gson = new Gson();

            try {
                // The model is serialized with Gson and parsed back so the same
                // save_user_profile(JSONObject) call serves both APIs. The stored keys therefore
                // follow Gson's serialized names for the model.
                JSONObject jsonObject = new JSONObject(gson.toJson(response));
                UserProfileHandler.save_user_profile(getActivity(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On the new API, approval is needed exactly when the account has not accepted GDPR.
            gdpr_needs_approval = !response.getInfo().isGdprAccepted();
        } else {
            UserProfileHandler.save_user_profile(getActivity(), response_old_api);
            try {
                // On the old API, approval is needed whenever the info object has a GDPR_Accepted
                // key, whatever its value; the value itself is read below. A missing info object
                // throws here, is printed, and leaves the flag false.
                gdpr_needs_approval = response_old_api.getJSONObject("info").has("GDPR_Accepted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stores the password exactly as the user typed it, which is the value before log_in
        // applied ConvertToMd5.
        UserProfileHandler.save_user_open_pass(getActivity(), password);

        UserProfileHandler.printer(getActivity());

        if (gdpr_needs_approval) {
            //Ask for opt-in
            try {
                boolean accept_gdpr = false;
                String gdpr_url = "";
                // A null old-API object selects the new-API model. For old-API logins the flag and
                // URL come from info.GDPR_Accepted and info.GDPR_URL; getBoolean or getString
                // throw if either is absent, and the catch below swallows that.
                if (response_old_api == null) {
                    accept_gdpr = response.getInfo().isGdprAccepted();
                    gdpr_url = response.getInfo().getGdprUrl();
                } else {
                    accept_gdpr = response_old_api.getJSONObject("info").getBoolean("GDPR_Accepted");
                    gdpr_url = response_old_api.getJSONObject("info").getString("GDPR_URL");
                }

                if (!accept_gdpr) {
                    // A new consent dialog carrying gdpr_url is shown when none exists yet or the
                    // previous one is no longer visible. If one is still visible nothing happens,
                    // so repeated logins do not stack dialogs.
                    if (GDPRDialog != null && !GDPRDialog.isVisible()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("gdpr_url", gdpr_url);
                        GDPRDialog = new GdprDialogFragment();
                        GDPRDialog.setArguments(bundle);
                        GDPRDialog.show(getFragmentManager(), "gdprDialog_fragment");
                    } else if (GDPRDialog == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("gdpr_url", gdpr_url);
                        GDPRDialog = new GdprDialogFragment();
                        GDPRDialog.setArguments(bundle);
                        GDPRDialog.show(getFragmentManager(), "gdprDialog_fragment");
                    }
                } else {
                    // On the old-API path, accepted consent goes straight to the map screen. On
                    // the new-API path accept_gdpr is false here by the check above, because this
                    // block runs only when the account had not accepted.
                    Intent myIntent = new Intent(getActivity(), MapActivity.class);
                    startActivity(myIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No consent step is needed, so MapActivity opens. This fragment's activity is not
            // finished here and stays in the back stack.
            Intent myIntent = new Intent(getActivity(), MapActivity.class);
            startActivity(myIntent);
        }
    }

    //*******************************************
    //LogIn Definition
    public void log_in(String prefix, String mobile, final String pass) {
        String language = LangTools.getLangToSend(getActivity());

        // Built up front, but filled and sent only on the new-API path.
        LoginRequest loginRequest = new LoginRequest();
        if (prefix.contains("+")) {
            prefix = prefix.replace("+", "");
        }
        String md5_password = ConvertToMd5.md5(pass);

        String version_name = "";
        try {
            // If the package lookup fails, version_name stays empty and client_version is sent as
            // an empty string.
            version_name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Strips dots and the letter v, so versionName "v2.3.1" becomes "231".
        String client_version = version_name.replace(".", "").replace("v", "");

        if (Service.isNewAPIAvailable(getActivity())) {
            loader.show();

            loginRequest.setPhone(mobile);
            loginRequest.setPass(md5_password);
            loginRequest.setPrefix(prefix);
            // server_id and group_id are string resources parsed to int here. A non-numeric value
            // would throw NumberFormatException before any request is sent.
            loginRequest.setSid(Integer.parseInt(getResources().getString(R.string.server_id)));

            loginRequest.setLang(language);
            loginRequest.setVer(client_version);

            // The push id is sent only when one is stored. gcm_id must not return null, since
            // equals is called on its result.
            if (!UserProfileHandler.gcm_id(getActivity()).equals("")) {
                loginRequest.setPushIdGcm(UserProfileHandler.gcm_id(getActivity()));
            }

            // A group_id resource of "-1" means no group id is sent.
            if (!getResources().getString(R.string.group_id).equals("-1")) {
                loginRequest.setGid(Integer.parseInt(getResources().getString(R.string.group_id)));
            }

            LoginHandler.sharedInstance(getActivity()).login(loginRequest, new BaseServiceHandler.OnResultReadyListener<LoginResult.LoginResponse>() {
                @Override
                public void onResultReady(LoginResult.LoginResponse loginResponse, int statusCode, int resultCode) {
                    // An answer that comes after the screen has gone, when the phone is turned say, is dropped
                    if (!isAdded()) {
                        return;
                    }
                    // This API's blocked, used-phone, pending-registration and wrong-credential
                    // outcomes are matched as 9, 8, 7 and 6. Only SUCCESS (0) and DB_EXCEPTION (2)
                    // share the old-API constants.
                    switch (resultCode) {
                        //Enter screen
                        case SUCCESS:
                            //  Shut down Progress Dialog that was never ending
                            loader.dismiss();
                            // Passing null for the old-API object tells GDPRApproveNeed to read
                            // consent from the new model. pass here is the plain text, not the
                            // hash.
                            GDPRApproveNeed(loginResponse, null, pass);
                            break;
                        //User is blocked to log in
                        case 9:
                            Log.i("TaxiClient", "BLOCKED");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), loader);
                            break;

                        //Database exception
                        case DB_EXCEPTION:
                            Log.i("TaxiClient", "DB_EXCEPTION");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                        //Phone number already in use
                        case 8:
                            Log.i("TaxiClient", "USED_PHONE");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), loader);
                            break;
                        //Registration pending validation
                        case 7:
                            Log.i("TaxiClient", "PENDING_REGISTRATION");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), loader);
                            break;
                        //Wrong credentials
                        case 6:
                            Log.i("TaxiClient", "WRONG_CREDENTIALS");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_login_msg), getActivity(), loader);
                            break;
                        //Error
                        default:
                            // Any other code, including values not listed above, shows the generic
                            // service-unavailable message.
                            Log.i("TaxiClient", "ERROR");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                    }
                }

                @Override
                public boolean onFailure(String statusCode, String error, int resultCode) {
                    if (!isAdded()) {
                        return super.onFailure(statusCode, error, resultCode);
                    }
                    Log.i("TaxiClient", "Error Response: " + error);
                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                    return super.onFailure(statusCode, error, resultCode);
                }
            });
        } else {
            loader.show();
            // A new Volley queue is created for each attempt and stopped in whichever listener
            // fires, so no queue stays running after the answer.
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.start();

            // The endpoint is the web server URL followed directly by its postfix, with no
            // separator. Locale.US keeps the formatting independent of the device locale.
            String login_filename = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            // Only the phone is URI-encoded. The hash, prefix, language and version are appended
            // unencoded, so they must already be URL-safe.
            String url_params = "?calltype=loginV2" +
                    "&phone=" + Uri.encode(mobile) +
                    "&pass=" + md5_password +
                    "&sid=" + getResources().getString(R.string.server_id) +
                    "&prefix=" + prefix +
                    "&lang=" + language +
                    "&app_version=" + client_version;

            if (!UserProfileHandler.gcm_id(getActivity()).equals("")) {
                url_params += "&gcm=" + UserProfileHandler.gcm_id(getActivity());
            }
            if (!getResources().getString(R.string.group_id).equals("-1")) {
                url_params += "&gid=" + getResources().getString(R.string.group_id);
            }

            String url = login_filename + url_params;
            // The query holds the password hash, so only the endpoint is logged
            Log.i("Login", "Login (old api) url: " + login_filename);

            JsonObjectRequest json_obj_request = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The queue is stopped before the isAdded check, so it is released
                            // even when the answer is then dropped.
                            queue.stop();
                            if (!isAdded()) {
                                return;
                            }

                            Log.i("TaxiClient", "Response of login: " + response);

                            int resultCode;
                            try {
                                // A missing or non-integer resultCode becomes 9999, which matches
                                // no case and so falls to the default message.
                                resultCode = response.getInt("resultCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resultCode = 9999;
                            }

                            switch (resultCode) {
                                //Enter screen
                                case SUCCESS:
                                    //  Shut down Progress Dialog that was never ending
                                    loader.dismiss();
                                    // Passing null for the new-API model makes GDPRApproveNeed
                                    // take its old-API JSON branches.
                                    GDPRApproveNeed(null, response, pass);
                                    break;
                                //User is blocked to log in
                                case BLOCKED:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), loader);
                                    break;

                                //Database exception
                                case DB_EXCEPTION:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                                    break;
                                //Phone number already in use
                                case USED_PHONE:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), loader);
                                    break;
                                //Registration pending validation
                                case PENDING_REGISTRATION:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), loader);
                                    break;
                                //Wrong credentials
                                case WRONG_CREDENTIALS:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_login_msg), getActivity(), loader);
                                    break;
                                //Error
                                default:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            if (!isAdded()) {
                                return;
                            }
                            // Unlike the result branches, the error path dismisses the loader
                            // itself before showing the message.
                            loader.dismiss();
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                        }
                    }
            );

            // Sets zero retries, so the first failure goes straight to onErrorResponse. The
            // initial timeout argument is 0, and the backoff multiplier is Volley's default.
            json_obj_request.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding the request to the started queue dispatches it on Volley's worker threads,
            // and the listeners are delivered on the main thread.
            queue.add(json_obj_request);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TaxiClient", "LoginFragment onResume");
        mobile_text.setHint(R.string.PHONE_SECTION_HEADER);
        // Password
        pass_text.setHint(R.string.password_hint);
        login_button.setText(R.string.login);
        register_button.setText(R.string.register);
        forgot_password_button.setText(R.string.forgot_my_password);

        language_iso = UserProfileHandler.user_language(getActivity());
        Log.i("TaxiClient", "user_language: " + language_iso);
        if (language_iso != null) {
            // Same underscore stripping as in onCreateView: "en_GB" is looked up as "GB".
            String country_iso = language_iso.replaceAll(".*_", "");

            Country country = Country.countryFromISO2(getActivity(), country_iso);

            if (country != null) {
                String url_source = "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png";
                PicassoTrustAll.getInstance(getActivity()).load(url_source).into(language_flag_image);
            }
        } else {
            Log.i("TaxiClient", "user_language null");
        }
        //Autologin just in case our user is all good to go!
        if (!mobile_text.getText().toString().isEmpty() && !pass_text.getText().toString().isEmpty() && UserProfileHandler.autologin(getActivity())) {
            // Runs only when both fields are non-empty and the stored autologin flag is set. The
            // loader is shown at once, and performClick goes through the same validation and
            // log_in path as a tap.
            loader.show();
            Log.i("TaxiClient", "Autologin called");
            login_button.performClick();
        } else {
            // Otherwise any loader still showing is dismissed, and its texts are reset for the
            // next use.
            loader.dismiss();
            loader.setTitle(getActivity().getString(R.string.loading));
            loader.setMessage(getResources().getString(R.string.wait_while_loading2));
        }
    }

    /**
     * Requests a password reset for the phone in the field, choosing the API the same way log_in
     * does. It is called only from the confirmation dialog, after the phone has passed
     * is_not_empty_field. The loader is shown first and is handed to every result dialog.
     */
    public void forgot_password() {

        loader.show();

        String prefix = telephone_prefix.getText().toString();
        String mobile = mobile_text.getText().toString();

        LoginRequest loginRequest = new LoginRequest();
        if (prefix.contains("+")) {
            prefix = prefix.replace("+", "");
        }

        String language = LangTools.getLangToSend(getActivity());

        if (Service.isNewAPIAvailable(getActivity())) {
            loginRequest.setPhone(mobile);
            loginRequest.setSid(R.string.server_id);

            loginRequest.setLang(language);
            loginRequest.setPrefix(prefix);
            // Only the phone is passed to forget; the prefix, language and sid set on loginRequest
            // above are not used by this call.
            AccountHandler.sharedInstance(getActivity()).forget(loginRequest.getPhone(), new BaseServiceHandler.OnResultReadyListener<RegisterResult>() {
                @Override
                public void onResultReady(RegisterResult registerResult, int statusCode, int resultCode) {
                    if (!isAdded()) {
                        return;
                    }
                    // Forgot-password codes on this path are 0, 1, 2, -1, -2 and -3, the same
                    // values as the old-API login constants, except that -3 means an invalid
                    // mobile here.
                    switch (resultCode) {
                        //Password will be sent via SMS
                        case 0:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.password_via_sms_shortly), getActivity(), loader);
                            break;
                        //User is blocked to log in
                        case 1:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), loader);
                            break;
                        //Database exception
                        case 2:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                        //Phone number already in use
                        case -1:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), loader);
                            break;
                        //Registration pending validation
                        case -2:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), loader);
                            break;
                        //Invalid mobile
                        case -3:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_mobile_msg), getActivity(), loader);
                            break;
                        //Error
                        default:
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                    }
                }

                @Override
                public boolean onFailure(String statusCode, String error, int resultCode) {
                    if (!isAdded()) {
                        return super.onFailure(statusCode, error, resultCode);
                    }
                    Log.i("TaxiClient", "Error Response: " + error);
                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                    return super.onFailure(statusCode, error, resultCode);
                }
            });
        } else {
            // Unlike log_in, this request keeps Volley's default retry policy, and the loader is
            // already showing from the top of the method.
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.start();

            String login_filename = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            // Uses the same endpoint as login with calltype forgotV2. No password, version or push
            // id is sent.
            String url_params = "?calltype=forgotV2" +
                    "&phone=" + Uri.encode(mobile) +
                    "&sid=" + getResources().getString(R.string.server_id) +
                    "&lang=" + language +
                    "&prefix=" + prefix;

            if (!getResources().getString(R.string.group_id).equals("-1")) {
                url_params += "&gid=" + getResources().getString(R.string.group_id);
            }

            String url = login_filename + url_params;

            Log.i("TaxiClient", "Forgot pass url: " + url);

            JsonObjectRequest json_obj_request = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            queue.stop();
                            if (!isAdded()) {
                                return;
                            }

                            // The response may carry the pass code, so its content is not logged
                            Log.i("TaxiClient", "Response of forgot received");
                            //A code activation method returns the pass code directly
                            try {
                                // When the activation method contains CODE, the server's passCode
                                // is shown in the your_password_is message and resultCode is
                                // ignored. A missing passCode throws, is caught below, and falls
                                // through to the resultCode handling.
                                if ((response.has("ClientActivationMethod") && response.getString("ClientActivationMethod").contains("CODE"))) {
                                    loader.dismiss();
                                    MiscUtils.AlertDialogBasedOnResult(
                                            String.format(Locale.US, getResources().getString(R.string.your_password_is), response.getString("passCode")),
                                            getActivity(),
                                            loader);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Parsing resultCode from JSON
                            int resultCode = 9999;
                            // resultCode starts at 9999, so a missing or unreadable value reaches
                            // the default branch.
                            try {
                                resultCode = response.getInt("resultCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("TaxiClient", "forgot status: " + resultCode);

                            // Same code-to-message mapping as the new-API forgot branch.
                            switch (resultCode) {
                                //Password will be sent via SMS
                                case 0:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.password_via_sms_shortly), getActivity(), loader);
                                    break;
                                //User is blocked to log in
                                case 1:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), loader);
                                    break;
                                //Database exception
                                case 2:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                                    break;
                                //Phone number already in use
                                case -1:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), loader);
                                    break;
                                //Registration pending validation
                                case -2:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), loader);
                                    break;
                                //Invalid mobile
                                case -3:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_mobile_msg), getActivity(), loader);
                                    break;
                                //Error
                                default:
                                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            if (!isAdded()) {
                                return;
                            }
                            // As in log_in, the error path dismisses the loader before showing the
                            // service-unavailable dialog.
                            loader.dismiss();
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                        }
                    }
            );
            queue.add(json_obj_request);
        }
    }
}
