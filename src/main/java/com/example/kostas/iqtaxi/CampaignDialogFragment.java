/*
 * Shows one campaign as a full-screen dialog: a WebView with the campaign page, a menu, a claim
 * flow, and share and invite pickers. newInstance packs the campaign, the user rank and a caller
 * code into the arguments; onCreateView reads them, builds the page and the terms, refusal and
 * share alerts once, and records the campaign as visited. check_before_claim_campaign compares the
 * user's points and past claims with the campaign's limits, then either claims at once, asks for
 * the terms to be accepted first, or shows the refusal alert. claim_campaign sends a GET to the
 * web server and reports the outcome, and the caller code picks the window animation and decides
 * whether the campaigns list reloads on dismiss.
 */
package com.example.kostas.iqtaxi;

import Adapters.ShareAdapter;

import IQTaxiAPI.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;
import definitions.VisitedCampaign;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import misc.MiscUtils;

import objects.Campaign;
import objects.UserRank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance, because onCreateView and onCreateDialog read the campaign,
 * rank and caller code from the arguments bundle. The campaign and rank must both be present,
 * since onCreateView dereferences them in its first log lines.
 */
public class CampaignDialogFragment extends DialogFragment
{
    private static final String CAMPAIGN_KEY = "campaign_key";
    private static final String USER_RANK_KEY = "user_rank_key";
    /**
     * Static, so one value is shared by every instance. onCreateDialog reassigns it from the
     * instance's own arguments before reading it, so the most recent newInstance call does not
     * decide another instance's animation.
     */
    private static Integer who_called_for_create_dialog;
    /**
     * Caller code read in onCreateView. Values 1 and 2 choose the window animation, and 2 also
     * makes onDismiss ask the campaigns list to reload; any other value keeps the default
     * animation and skips the reload.
     */
    private Integer who_called;
    /**
     * Shown before a first claim on this campaign; its agree button calls claim_campaign and its
     * cancel button does nothing.
     */
    AlertDialog confirm_terms_alert;
    /**
     * Shown when a claim check fails; its Show button opens the full terms.
     */
    AlertDialog terms_alert;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    ShareAdapter share_adapter;
    /**
     * Apps that accept a plain-text send, rebuilt by share and invite. The row click handler
     * indexes it by list position, so it must be the same list the current ShareAdapter was built
     * on.
     */
    ArrayList<ResolveInfo> share_apps;
    public AlertDialog ShareAlert;
    public ListView ShareListView;
    public View ShareView;
    /**
     * Mode of the share list: 0 until share or invite runs, then 1 for invite and 2 for share.
     * With 0, a row click matches neither branch and does nothing.
     */
    int invite_or_share;
    /**
     * Text sent to the picked app; share and invite set it together with link_to_post before the
     * share list is shown.
     */
    String msg_to_post;
    String link_to_post;
    private Campaign mCampaign;
    private UserRank mUserRank;

    public CampaignDialogFragment()
    {
        // Required empty public constructor
    }


    /**
     * Stores the serializable campaign and rank together with the caller code in the arguments.
     * The returned fragment is not shown; the caller must still call show on it.
     */
    public static CampaignDialogFragment newInstance(Campaign mCampaign, UserRank mUserRank, int who_called)
    {
        CampaignDialogFragment campaignDialogFragment = new CampaignDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(CAMPAIGN_KEY, mCampaign);
        args.putSerializable(USER_RANK_KEY, mUserRank);
        args.putInt("who_called", who_called);
        campaignDialogFragment.setArguments(args);
        // onCreateDialog and onDismiss both read the value back from the arguments, so a fragment
        // that the system recreates without newInstance keeps it.
        who_called_for_create_dialog = who_called;
        return campaignDialogFragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        invite_or_share = 0;
        // The SDK is initialised here, before the ShareDialog below is built on the host activity.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this.getActivity());
        // These reads rely on newInstance having set the arguments; the two log lines that follow
        // dereference both objects at once.
        mCampaign = (Campaign) getArguments().getSerializable(CAMPAIGN_KEY);
        mUserRank = (UserRank) getArguments().getSerializable(USER_RANK_KEY);
        who_called = getArguments().getInt("who_called", 0);
        Log.i("IQTaxi", "campaign url: " + mCampaign.getCampaignURL());
        Log.i("IQTaxi", "rank name: " + mUserRank.getRankName());
        // Empty until share or invite fills it.
        share_apps = new ArrayList<ResolveInfo>();
        View view = inflater.inflate(R.layout.dialog_fragment_campaign, container, false);
        TextView campaign_title = (TextView) view.findViewById(R.id.campaign_title);
        campaign_title.setText(mCampaign.getCampaignName());
        ImageView back_button = (ImageView) view.findViewById(R.id.bar_back);
        back_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the dialog here also runs onDismiss, which may reload the campaigns
                // list.
                getDialog().dismiss();
            }
        });
        ImageView menu_button = (ImageView) view.findViewById(R.id.menu_button);
        menu_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the campaign menu full-screen with the same campaign and rank objects.
                CampaignMenuDialogFragment campaignMenuDialogFragment = CampaignMenuDialogFragment.newInstance(mCampaign, mUserRank);
                campaignMenuDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                campaignMenuDialogFragment.show(getFragmentManager(), "campaign_menu_dialog");
            }
        });
        final WebView campaign_webview = (WebView) view.findViewById(R.id.campaign_webview);
        WebSettings settings = campaign_webview.getSettings();
        // JavaScript is turned on so scripts in the campaign page can run.
        settings.setJavaScriptEnabled(true);
        campaign_webview.setClickable(true);
        campaign_webview.setFocusableInTouchMode(true);
        campaign_webview.setHorizontalScrollBarEnabled(false);
        // Passing true also removes cached disk files, so the campaign page is fetched again each
        // time the view is built.
        campaign_webview.clearCache(true);
        String campaign_url = mCampaign.getCampaignURL();
        campaign_webview.setWebViewClient(new WebViewClient());
        // The WebView is drawn in a software layer rather than a hardware one.
        campaign_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        campaign_webview.loadUrl(campaign_url);
        // This client replaces the plain one set above. Every link the page opens is handed to an
        // external viewer, a link that no app opens is ignored, and returning true keeps the
        // WebView on the campaign page.
        campaign_webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.i("IQTaxi", "no app opens " + url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                Log.i("IQTaxi", "started loading");
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                Log.i("IQTaxi", "finished loading");
            }
        });
        // Built once per view. The terms label inside its custom view opens the full terms without
        // closing this alert, and setCancelable(false) leaves the two buttons as the only way out.
        AlertDialog.Builder confirm_terms_builder = new AlertDialog.Builder(getActivity());
        View terms_prompt_view = inflater.inflate(R.layout.campaign_terms_alert, null);
        TextView terms_label = (TextView) terms_prompt_view.findViewById(R.id.terms_label);
        confirm_terms_alert = confirm_terms_builder
                .setView(terms_prompt_view)
                .setTitle(getResources().getString(R.string.alert_campaign_terms))
                .setMessage(getResources().getString(R.string.terms_conditions_msg))
                .setPositiveButton(R.string.agree_text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i("IQTaxi", "Clicked accept terms");
                        claim_campaign();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setCancelable(false)
                .create();
        terms_label.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                show_terms_action();
                Log.i("IQTaxi", "Clicked terms_label");
            }
        });
        // Refusal alert used by check_before_claim_campaign. Its positive button leads to the full
        // terms rather than to a claim.
        terms_alert = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.sorry_text))
                .setMessage(getResources().getString(R.string.terms_alert_msg))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getString(R.string.Show_text), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        show_terms_action();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .setCancelable(false).create();
        // share
        ShareView = inflater.inflate(R.layout.share_alert, null);
        // Row clicks act on the app at the same position in share_apps, using the mode and text
        // that the last share or invite call set.
        ShareListView = (ListView) ShareView.findViewById(R.id.ShareListView);
        ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                ResolveInfo app_to_use = share_apps.get(position);
                if (invite_or_share == 1)
                {
                    // The app label is lowercased before matching, so a label such as "Messenger"
                    // still matches "messenger". Facebook or Messenger labels use an app invite
                    // only while the server setting allows it; otherwise they fall through to a
                    // plain text send.
                    if ((app_to_use.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains("facebook")
                            || app_to_use.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains("messenger"))
                            && ServerSettingHandler.fbInviteEnabled(getActivity()))
                    {
                        // When the invite dialog cannot be shown, the click does nothing; there is
                        // no fallback to a text send.
                        if (AppInviteDialog.canShow())
                        {
                            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(getActivity().getString(R.string.app_link_url)).build();
                            AppInviteDialog.show(getActivity(), content);
                        }
                    }
                    else
                    {
                        // An explicit component sends the text straight to the picked activity
                        // without a system chooser.
                        String packageName = app_to_use.activityInfo.packageName;
                        Intent i = new Intent();
                        i.setComponent(new ComponentName(packageName, app_to_use.activityInfo.name));
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                        i.setType("text/plain");
                        startActivity(i);
                    }
                }
                else if (invite_or_share == 2)
                {
                    // Only a Facebook label gets a link post in share mode. A Messenger label
                    // takes the plain text send below.
                    if (app_to_use.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains("facebook"))
                    {
                        Log.i("IQTaxi", "msg_to_post: " + msg_to_post);
                        Log.i("IQTaxi","link_to_post: "+link_to_post);
                        // When a link post cannot be shown, the click does nothing, and the text
                        // send is not tried instead.
                        if (ShareDialog.canShow(ShareLinkContent.class))
                        {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle(msg_to_post)
                                    .setContentUrl(Uri.parse(link_to_post))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }
                    else
                    {
                        String packageName = app_to_use.activityInfo.packageName;
                        Intent i = new Intent();
                        i.setComponent(new ComponentName(packageName, app_to_use.activityInfo.name));
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                        i.setType("text/plain");
                        startActivity(i);

                    }
                }
            }

        });
        // Shared by share and invite, which swap its title and adapter before showing it. Picking
        // a row does not close it; only its Cancel button does.
        ShareAlert = new AlertDialog.Builder(getActivity()).setView(ShareView).
                setTitle(getResources().getString(R.string.share_first)).
                setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).setCancelable(false).
                create();// /share
        // Layout direction can only be read from API 17 on. In a right-to-left layout the back
        // arrow is mirrored by a horizontal scale of -1 so it points the right way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            {
                back_button.setScaleX(-1);
            }
        }
        // Runs on every view creation, but mark_as_visited only saves the key the first time.
        mark_as_visited();
        return view;
    }

    /**
     * Records in local storage that this campaign has been opened, keyed by its ID.
     */
    public void mark_as_visited()
    {
        // A campaign with ID 17 gives the key "campaign_17"; Locale.US keeps the digits Western in
        // any device language.
        String campaign_key = String.format(Locale.US, "campaign_%d", mCampaign.getCampaignID());
        String visited = VisitedCampaign.visited_campaign(getActivity(), campaign_key);
        // An empty result means the key is not stored yet, so it is saved. Any other value only
        // leads to a log line.
        if (visited.equals(""))
        {
            Log.i("IQTaxi", "not visited " + campaign_key);
            VisitedCampaign.save_visited_campaign(getActivity(), campaign_key);
        }
        else
        {
            Log.i("IQTaxi", "visited " + campaign_key);
        }
    }

    /**
     * Opens the full campaign terms in the app-info style. It is reached from the terms label in
     * the confirm alert and from the refusal alert.
     */
    public void show_terms_action()
    {
        CampaignTermsDialogFragment dialogFragment = CampaignTermsDialogFragment.newInstance(mCampaign, mUserRank);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.app_info_dialog);
        dialogFragment.show(getFragmentManager(), "campaign_terms_dialog_fragment");
    }

    /**
     * Opens the campaign info full-screen with the same campaign and rank objects.
     */
    public void show_campaign_info()
    {
        CampaignInfoDialogFragment campaignInfoDialogFragment = CampaignInfoDialogFragment.newInstance(mCampaign, mUserRank);
        campaignInfoDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        campaignInfoDialogFragment.show(getFragmentManager(), "campaign_info_dialog_fragment");
    }

    /**
     * Needs onCreateView to have run, because it fills ShareListView and shows ShareAlert, which
     * are both built there. It posts the campaign's share text and link.
     */
    public void share()
    {
        invite_or_share = 2;
        msg_to_post = mCampaign.getShareText();
        link_to_post = mCampaign.getShareLink();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        // Flag 0 lists every activity that accepts ACTION_SEND with a text type; the adapter shows
        // them in this same order.
        List<ResolveInfo> l = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        share_apps = new ArrayList<ResolveInfo>(l);
        share_adapter = new ShareAdapter(getActivity(), R.layout.share_row, share_apps);
        ShareListView.setAdapter(share_adapter);
        ShareAlert.setTitle(getString(R.string.share_first));
        ShareAlert.show();
    }

    /**
     * Same flow as share, but in invite mode with app strings as the text and link. It also needs
     * onCreateView to have run first.
     */
    public void invite()
    {
        invite_or_share = 1;
        link_to_post = getActivity().getString(R.string.link_for_invite);
        msg_to_post = getActivity().getString(R.string.msg_for_invite);
        // The invite text is used as a format string, with the user's promo code as its only
        // argument.
        msg_to_post = String.format(Locale.US, msg_to_post, UserProfileHandler.promoCode(getActivity()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        List<ResolveInfo> l = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        share_apps = new ArrayList<ResolveInfo>(l);
        share_adapter = new ShareAdapter(getActivity(), R.layout.share_row, share_apps);
        ShareListView.setAdapter(share_adapter);
        ShareAlert.setTitle(getString(R.string.invite_first));
        ShareAlert.show();
    }

    /**
     * All three checks must pass before a claim goes ahead. For example, with 50 points for cash,
     * a cost of 40 and an activation threshold of 60, the third check fails and the refusal alert
     * is shown.
     */
    public void check_before_claim_campaign()
    {
        Boolean valid_user_points = true;
        Boolean valid_user_participations = true;
        Boolean valid_user_points_to_activate = true;
        valid_user_points = mUserRank.getPoints_for_cash() >= mCampaign.getPointsCost();
        // A strict comparison: a campaign with a maximum of 3 claims and 3 claims already made
        // fails this check.
        valid_user_participations = mCampaign.getMultiClaimMaxCount() > mCampaign.getClaims().length();
        valid_user_points_to_activate = mUserRank.getPoints_for_cash() >= mCampaign.getPointsToActivate();
        if (!valid_user_points || !valid_user_participations || !valid_user_points_to_activate)
        {
            if (!valid_user_points)
            {
                Log.i("IQTaxi", "not valid_user_points");
            }
            if (!valid_user_participations)
            {
                Log.i("IQTaxi", "not valid_user_participations");
            }
            if (!valid_user_points_to_activate)
            {
                Log.i("IQTaxi", "not valid_user_points_to_activate");
            }
        }
        if (valid_user_points && valid_user_participations && valid_user_points_to_activate)
        {
            // If there are earlier claims, the user has already accepted the terms once, so the
            // claim is sent at once; a first claim goes through the terms alert, whose agree
            // button calls claim_campaign.
            if (mCampaign.getClaims().length() > 0)
            {
                //don't show terms
                Log.i("IQTaxi", "Don't show terms and call claim");
                claim_campaign();
            }
            else
            {
                //show terms
                Log.i("IQTaxi", "Show terms and call claim");
                confirm_terms_alert.show();
            }
        }
        else if (!valid_user_points || !valid_user_participations || !valid_user_points_to_activate)
        {
            Log.i("IQTaxi", "not valid all");
            terms_alert.show();
        }
    }

    /**
     * Claims the campaign through the older web endpoint. When Service reports the new API as
     * available, nothing is sent and only a debug line is logged.
     */
    public void claim_campaign()
    {
        if (!Service.isNewAPIAvailable(getActivity()))
        {
            final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            // For campaign 17 the request goes to the server base URL followed by
            // "Campains.aspx?tp=claim&token=", the user's token, and "&campaignID=17".
            String request_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), "Campains.aspx");
            request_url += "?tp=claim";
            request_url += "&token=" + UserProfileHandler.token(getActivity());
            request_url += "&campaignID=" + mCampaign.getCampaignID();
            // the session token is masked in the log
            Log.i("Campaigns", "Claim Campaign url: " + request_url.replaceAll("token=[^&]*", "token=***"));
            // Each claim gets its own request queue, and both listeners stop it after the single
            // reply or error.
            JsonObjectRequest claim_campaign_json_request = new JsonObjectRequest
                    (Request.Method.GET, request_url, null, new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // The queue is stopped before the isAdded check, so it is shut even
                            // when the page has already closed.
                            requestQueue.stop();
                            // The page may have been closed while the claim was pending
                            if (!isAdded())
                            {
                                return;
                            }
                            Log.i("IQTaxi", "Response of Claim Campaign: " + response);
                            // A value that is not 0 stays if the reply has no integer resultCode,
                            // so a malformed reply is reported as service unavailable. Only a
                            // resultCode of exactly 0 counts as success.
                            int resultCode = 9999;
                            try
                            {
                                resultCode = response.getInt("resultCode");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            if (resultCode != 0)
                            {
                                Log.i("IQTaxi", "ERROR");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                            }
                            else
                            {
                                Log.i("IQTaxi", "SUCCESS");
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.THANKS))
                                        .setMessage(getResources().getString(R.string.submitted_for_campaign_text))
                                        .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // This dismisses the campaign dialog itself, not
                                                // just the thanks alert, so onDismiss then runs and
                                                // can reload the campaigns list.
                                                getDialog().dismiss();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create().show();
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Stopped before the isAdded check, as in the success listener.
                            requestQueue.stop();
                            if (!isAdded())
                            {
                                return;
                            }
                            Log.i("IQTaxi", "Error Response: " + error);
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                        }
                    });
            // No retries, so the queue never sends the same claim a second time.
            claim_campaign_json_request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(claim_campaign_json_request);
        }
        else // use new API
        {
            Log.d("No support !!!", "Campaings is not supported with new API");
        }
    }

    /**
     * Picks the window animation from the caller code stored in the arguments, and removes the
     * title bar before the content is attached.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        who_called_for_create_dialog = getArguments().getInt("who_called", 0);
        // 2 slides the window sideways, mirrored for right-to-left layouts from API 17 on and
        // always left-to-right before that. 1 slides it vertically, and any other value keeps the
        // default animation.
        if (who_called_for_create_dialog == 2)
        {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                {
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_right_left_animation;
                }
                else
                {
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_left_right_animation;
                }
            }
            else
            {
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_left_right_animation;
            }
        }
        else if (who_called_for_create_dialog == 1)
        {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        }
        return dialog;
    }

    /**
     * Runs whenever the dialog closes, including through the back arrow and the OK button of the
     * claim success alert.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        Log.i("IQTaxi", "dismissing");
        // A value of 2 means this dialog was opened from the campaigns list. That list must be
        // showing under the tag "campaigns_list_dialog_fragment" so it can reload after this
        // dialog closes. When the activity is recreated this call comes after the fragment has
        // gone, and the new list loads by itself.
        if (who_called == 2 && isAdded())
        {
            //if called from within CampaignsListDialogFragment get campaigns again
            CampaignsListDialogFragment dialogFragment = (CampaignsListDialogFragment) getFragmentManager().findFragmentByTag("campaigns_list_dialog_fragment");
            dialogFragment.get_campaigns();
        }
    }
}
