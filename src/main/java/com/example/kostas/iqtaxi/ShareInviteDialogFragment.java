/*
 * Shows a dialog with two choices: invite friends with the user's promo code, or share the app.
 * Either choice then lists every activity that accepts a text ACTION_SEND intent. invite() and
 * share() each set the mode field invite_or_share and the message text, query the package manager,
 * and open their own alert that shows the results through ShareAdapter. A row tap reads that
 * shared state and, depending on the mode, the app's label and a server flag, opens a Facebook SDK
 * invite or link-share dialog or sends an explicit text intent to the chosen activity.
 * onActivityResult forwards results to the callback manager so the share dialog's registered
 * callback can fire.
 */
package com.example.kostas.iqtaxi;

import Adapters.ShareAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * The fragment must stay attached while a target list is open, because every row tap and both
 * list-building methods call getActivity() and getString().
 */
public class ShareInviteDialogFragment extends DialogFragment {

    RelativeLayout InviteRelativeButton;
    RelativeLayout ShareRelativeButton;
    TextView invite_first,invite_sec,invite_third,invite_button_text,invite_button_code;
    TextView share_first,share_sec,share_button_text;
    TextView back_text;
    ImageView back;
    /**
     * msg_to_post is filled by share() or invite() before their list appears, and it is the text
     * that every plain-text intent and the Facebook link title carry.
     */
    String link_to_post,msg_to_post;
    ImageView InviteButton;
    ImageView ShareButton;
    /**
     * Reassigned by share() and invite(), so after either runs it refers to the newest list rather
     * than the one inside ShareView.
     */
    public ListView ShareListView;
    /**
     * Inflated from the same share_alert layout as the lists built in share() and invite(); it is
     * the content of ShareAlert.
     */
    public View ShareView;
    /**
     * It has a single Cancel button, and setCancelable(false) means the back key does not close
     * it.
     */
    public AlertDialog ShareAlert;
    ShareDialog shareDialog;
    /**
     * Linked to shareDialog by registerCallback in onCreateView; results reach that callback only
     * because onActivityResult forwards them here.
     */
    CallbackManager callbackManager;
    Button close_button;
    /**
     * Indexed by list position in every row listener, so it must be the same list instance handed
     * to the adapter for a tapped row to map to its ResolveInfo.
     */
    ArrayList<ResolveInfo> share_apps;
    ShareAdapter share_adapter;
    // 0 = none, 1 = invite, 2 = share
    int  invite_or_share;
    ImageView imageView3,imageView6;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starting in mode 0 means a tap on the ShareView list before either button is pressed
        // matches neither the invite branch nor the share branch and does nothing.
        invite_or_share=0;

        // The SDK is initialized with the host activity before the callback manager and share
        // dialog below are created.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // Constructed with this fragment, so the Facebook dialog's result comes back through this
        // fragment's onActivityResult.
        shareDialog = new ShareDialog(this);

// this part is optional
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            // The callbacks only log; no UI reacts to success, cancel or error.
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Log.i("IQTaxi", "registerCallback onSuccess");
            }

            @Override
            public void onCancel()
            {
                Log.i("IQTaxi", "registerCallback onCancel");
            }

            @Override
            public void onError(FacebookException error)
            {
                Log.i("IQTaxi", "registerCallback onError");
            }
        });
        Log.i("IQTaxi","ShareInvite Appeared");
        // Starts empty so the ShareView listener has a list to index before share() or invite()
        // replaces it.
        share_apps=new ArrayList<ResolveInfo>();

        View v=inflater.inflate(R.layout.dialog_fragment_share_invite, container, false);

        InviteRelativeButton=(RelativeLayout)v.findViewById(R.id.InviteRelativeButton);
        ShareRelativeButton=(RelativeLayout) v.findViewById(R.id.ShareRelativeButton);
        invite_first=(TextView)v.findViewById(R.id.invite_first);
        invite_sec=(TextView)v.findViewById(R.id.invite_sec);
        invite_third=(TextView)v.findViewById(R.id.invite_third);
        invite_button_text=(TextView)v.findViewById(R.id.invite_button_text);
        invite_button_code=(TextView)v.findViewById(R.id.invite_button_code);

        share_first=(TextView)v.findViewById(R.id.share_first);
        share_sec=(TextView)v.findViewById(R.id.share_sec);
        share_button_text=(TextView)v.findViewById(R.id.share_button_text);

        back=(ImageView)v.findViewById(R.id.backBut);
        back_text=(TextView)v.findViewById(R.id.back_txt);

        // Fills the placeholder with the user's promo code; Locale.US keeps the formatting
        // independent of the device language.
        invite_button_code.setText(String.format(Locale.US,getString(R.string.invite_button_code),UserProfileHandler.promoCode(getActivity())));
        // Inflated with a null parent because it becomes the content of ShareAlert rather than
        // part of this fragment's view.
        ShareView=inflater.inflate(R.layout.share_alert, null);
        ShareListView = (ListView) ShareView.findViewById(R.id.ShareListView);


        ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes share_apps directly, which holds only while share_apps is the
                // list the displayed adapter was built from.
                ResolveInfo resolveInfo=share_apps.get(position);

                // The label is loaded from the package manager and lowercased, so "Facebook" or
                // "Messenger" matches in any case. For example, a label "Facebook Messenger"
                // passes through either substring. This path also needs invite mode and the server
                // flag.
                if(invite_or_share==1 && ((resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("facebook") ||
                        resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("messenger")))

                        && ServerSettingHandler.fbInviteEnabled(ShareInviteDialogFragment.this.getActivity())){

                    // If the SDK cannot show the invite dialog, the tap does nothing, because this
                    // branch has no fallback to a text intent.
                    if (AppInviteDialog.canShow())
                    {
                        // The invite carries only the app link URL from resources; the promo-code
                        // message in msg_to_post is not sent on this path.
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(getActivity().getString(R.string.app_link_url))
                                .build();
                        AppInviteDialog.show(ShareInviteDialogFragment.this.getActivity(), content);
                    }

                }
                else {
                    // Reached in invite mode when the label lacks both words or the server flag is
                    // off, so Facebook apps can also end up here.
                    if (invite_or_share == 1) {
                        String packageName = resolveInfo.activityInfo.packageName;

                        Intent targetedShareIntent = new Intent();
                        // An explicit component targets exactly the activity the user tapped,
                        // instead of showing the system chooser.
                        targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                        targetedShareIntent.setType("text/plain");
                        ShareInviteDialogFragment.this.startActivity(targetedShareIntent);
                    } else if (invite_or_share == 2) {
                        // In share mode only "facebook" is checked, so an app labelled just
                        // "Messenger" gets the plain text intent below.
                        if (resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("facebook")) {
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                // msg_to_post becomes the link title, and the URL comes from
                                // link_for_share_fb.
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(msg_to_post)
                                        .setContentUrl(Uri.parse(getString(R.string.link_for_share_fb)))
                                        .build();

                                // The outcome is reported through callbackManager to the callback
                                // registered above.
                                shareDialog.show(linkContent);
                            }
                        } else {
                            String packageName = resolveInfo.activityInfo.packageName;

                            Intent targetedShareIntent = new Intent();
                            targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                            targetedShareIntent.setAction(Intent.ACTION_SEND);
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                            targetedShareIntent.setType("text/plain");
                            ShareInviteDialogFragment.this.startActivity(targetedShareIntent);
                        }


                    }
                }


            }

        });

        // The Cancel handler can be empty because an AlertDialog button closes its dialog by
        // itself after the click.
        ShareAlert=new AlertDialog.Builder(getActivity()).setView(ShareView)
                .setTitle(this.getResources().getString(R.string.share_first))
                .setPositiveButton(R.string.Cancel,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setCancelable(false)
                .create();


        // The two large buttons open the invite and share target lists; each replaces share_apps,
        // the mode and the message before building a new alert.
        InviteRelativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInviteDialogFragment.this.invite();
            }
        });
        ShareRelativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInviteDialogFragment.this.share();
            }
        });

        // Both the back image and its text label close the whole fragment.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInviteDialogFragment.this.dismiss();
            }
        });
        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInviteDialogFragment.this.dismiss();
            }
        });




        // The returned view is the fragment's content; the target lists live in separate
        // AlertDialogs.
        return v;
    }


    /**
     * Switches to share mode, lists every activity that accepts ACTION_SEND with a text type, and
     * shows the list in a fresh AlertDialog. The mode and message are set first because the row
     * listener reads these fields when a row is tapped, not when the listener is created.
     */
    public void share(){
        invite_or_share = 2;
        link_to_post = getActivity().getString(R.string.link_for_share);
        msg_to_post = getActivity().getString(R.string.msg_for_share);

        Intent shareIntent = new Intent();

        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/*");



        // With flags 0 every match is returned; an empty result gives a dialog with an empty list
        // and only the Cancel button.
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        // A new list replaces the one from any earlier call, so the adapter and the listener below
        // work on this same instance.
        share_apps=new ArrayList<ResolveInfo>(resInfos);

        share_adapter=new ShareAdapter(getActivity(),R.layout.share_row,share_apps);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A fresh inflation of share_alert is used rather than ShareView, so ShareAlert's list and
        // listener are left as they were.
        View view = getActivity().getLayoutInflater().inflate(R.layout.share_alert,null);
        builder.setView(view);

        TextView title_text=(TextView)view.findViewById(R.id.title);
        title_text.setText(getResources().getString(R.string.share_title));

        // The layout's own button is used instead of a dialog button, so it has to dismiss the
        // alert itself, which is wired up once the alert exists.
        final Button cancel_button=(Button)view.findViewById(R.id.cancelTaxiNegativeButton);
        cancel_button.setText(getActivity().getString(R.string.Cancel));

        // ShareListView is repointed at this dialog's list. The listener below replaces
        // the one set in onCreateView for this view.
        ShareListView = (ListView) view.findViewById(R.id.ShareListView);
        ShareListView.setAdapter(share_adapter);

        ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Same dispatch as in onCreateView; invite_or_share is read at tap time, so it is
                // 2 unless invite() has run since.
                ResolveInfo resolveInfo=share_apps.get(position);

                if(invite_or_share==1 && ((resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("facebook") ||
                        resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("messenger")))

                        && ServerSettingHandler.fbInviteEnabled(ShareInviteDialogFragment.this.getActivity())){

                    if (AppInviteDialog.canShow())
                    {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(getActivity().getString(R.string.app_link_url))
                                .build();
                        AppInviteDialog.show(ShareInviteDialogFragment.this.getActivity(), content);
                    }

                }
                else {
                    if (invite_or_share == 1) {
                        String packageName = resolveInfo.activityInfo.packageName;

                        Intent targetedShareIntent = new Intent();
                        targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                        targetedShareIntent.setType("text/plain");
                        ShareInviteDialogFragment.this.startActivity(targetedShareIntent);
                    } else if (invite_or_share == 2) {
                        // Any label containing "facebook", such as "Facebook Lite", takes the SDK
                        // link dialog.
                        if (resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("facebook")) {
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(msg_to_post)
                                        .setContentUrl(Uri.parse(getString(R.string.link_for_share_fb)))
                                        .build();

                                shareDialog.show(linkContent);
                            }
                        } else {
                            String packageName = resolveInfo.activityInfo.packageName;

                            Intent targetedShareIntent = new Intent();
                            targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                            targetedShareIntent.setAction(Intent.ACTION_SEND);
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                            targetedShareIntent.setType("text/plain");
                            ShareInviteDialogFragment.this.startActivity(targetedShareIntent);
                        }


                    }
                }


            }

        });

        // Created before the cancel listener is attached because that listener captures this final
        // reference.
        final AlertDialog alert = builder.create();
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });

        // Only the alert is shown; this fragment stays open beneath it.
        alert.show();



    }

    /**
     * Same flow as share() but in invite mode, with a message that embeds the user's promo code.
     */
    public void invite(){
        invite_or_share = 1;
        link_to_post = getActivity().getString(R.string.link_for_invite);
        msg_to_post = getActivity().getString(R.string.msg_for_invite);
        // msg_for_invite is a format string; its placeholder gets the same promo code that
        // invite_button_code displays.
        msg_to_post=String.format(Locale.US,msg_to_post,UserProfileHandler.promoCode(getActivity()));

        Intent inviteIntent = new Intent();
        inviteIntent.setAction(android.content.Intent.ACTION_SEND);

        inviteIntent.setType("text/*");

        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(inviteIntent, 0);
        // A new list for this dialog; positions in the adapter below match it one to one.
        share_apps = new ArrayList<ResolveInfo>(resInfos);


        share_adapter = new ShareAdapter(getActivity(),R.layout.share_row,share_apps);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.share_alert,null);
        builder.setView(view);

        TextView title_text=(TextView)view.findViewById(R.id.title);
        title_text.setText(getString(R.string.invite_title));

        final Button cancel_button=(Button)view.findViewById(R.id.cancelTaxiNegativeButton);
        cancel_button.setText(getActivity().getString(R.string.Cancel));

        // ShareListView now refers to the invite dialog's list view.
        ShareListView = (ListView) view.findViewById(R.id.ShareListView);
        ShareListView.setAdapter(share_adapter);

       ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ResolveInfo resolveInfo=share_apps.get(position);

                // In this alert the mode is 1, so Facebook or Messenger apps take the app-invite
                // path whenever the server flag allows it.
                if(invite_or_share==1 && ((resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("facebook") ||
                        resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("messenger")))

                        && ServerSettingHandler.fbInviteEnabled(ShareInviteDialogFragment.this.getActivity())){

                    if (AppInviteDialog.canShow())
                    {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(getActivity().getString(R.string.app_link_url))
                                .build();
                        AppInviteDialog.show(ShareInviteDialogFragment.this.getActivity(), content);
                    }

                }
                else {
                    // Plain intents here carry the promo-code message built at the top of
                    // invite().
                    if (invite_or_share == 1) {
                        String packageName = resolveInfo.activityInfo.packageName;

                        Intent targetedShareIntent = new Intent();
                        targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                        targetedShareIntent.setType("text/plain");
                        ShareInviteDialogFragment.this.startActivity(targetedShareIntent);
                    } else if (invite_or_share == 2) {
                        if (resolveInfo.activityInfo.applicationInfo.loadLabel(ShareInviteDialogFragment.this.getActivity().getPackageManager()).toString().toLowerCase().contains("facebook")) {
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(msg_to_post)
                                        .setContentUrl(Uri.parse(getString(R.string.link_for_share_fb)))
                                        .build();

                                shareDialog.show(linkContent);
                            }
                        } else {
                            String packageName = resolveInfo.activityInfo.packageName;

                            Intent targetedShareIntent = new Intent();
                            targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                            targetedShareIntent.setAction(Intent.ACTION_SEND);
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                            targetedShareIntent.setType("text/plain");
                            ShareInviteDialogFragment.this.startActivity(targetedShareIntent);
                        }


                    }
                }


            }

        });

        // Created before the cancel listener for the same reason as in share(): the listener
        // captures this final reference.
        final AlertDialog alert = builder.create();
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });

        alert.show();

    }

    /**
     * Takes the default dialog and changes only its window attributes before returning it.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState){
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParameters = window.getAttributes();

        // Set the pop-up explicitly to use an animation
        windowParameters.windowAnimations = R.style.dialog_up_down_animation;

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the framework's own dismiss handling happens before the log line.
        super.onDismiss(dialog);

        Log.i("IQTaxi", "Dismissed");

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets ShareDialog report success, cancel or error to the callback
        // registered in onCreateView; callbackManager is only assigned there, so it relies on the
        // view having been created.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
