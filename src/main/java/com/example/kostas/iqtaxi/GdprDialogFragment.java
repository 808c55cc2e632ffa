/*
 * Loads the page named by the "gdpr_url" argument into a WebView; the caller must set that
 * argument, and only Accept leads on from the dialog.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the server's GDPR page: accepting enters MapActivity, declining stays on the log-in screen. */
public class GdprDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gdpr, container, false);
        WebView gdpr_webview = (WebView) view.findViewById(R.id.gdpr_webview);
        // With a WebViewClient set, links on the page open inside the WebView instead of being
        // handed to another app.
        gdpr_webview.setWebViewClient(new WebViewClient());
        gdpr_webview.loadUrl(getArguments().getString("gdpr_url"));
        view.findViewById(R.id.gdpr_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started while the fragment still has its activity, since the Intent needs
                // getActivity; dismiss follows.
                startActivity(new Intent(getActivity(), MapActivity.class));
                dismiss();
            }
        });
        view.findViewById(R.id.gdpr_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
