/*
 * Builds and keeps one Picasso per application context. Its downloader opens each connection as
 * usual. For HTTPS connections, it then swaps in a socket factory and hostname verifier that
 * accept any certificate and host name, before the connection is used.
 */
package com.example.kostas.iqtaxi;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The app's shared Picasso, whose downloader trusts every certificate (the flag servers' included). */
public class PicassoTrustAll {

    private static Picasso instance;
    /**
     * The application context the instance was built with; a caller whose application context
     * differs gets a new instance.
     */
    private static Context instance_context;

    public static synchronized Picasso getInstance(Context context) {
        if (instance == null || instance_context != context.getApplicationContext()) {
            // The application context is stored rather than the caller's, so the instance holds no
            // activity and later calls from any activity match.
            instance_context = context.getApplicationContext();
            instance = new Picasso.Builder(instance_context).downloader(new UrlConnectionDownloader(instance_context) {
                @Override
                protected HttpURLConnection openConnection(Uri uri) throws IOException {
                    HttpURLConnection connection = super.openConnection(uri);
                    // Plain HTTP connections pass through unchanged.
                    if (connection instanceof HttpsURLConnection) {
                        trustAll((HttpsURLConnection) connection);
                    }
                    return connection;
                }
            }).build();
        }
        return instance;
    }

    private static void trustAll(HttpsURLConnection connection) throws IOException {
        TrustManager[] trust_all = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            // A fresh TLS context is built for each connection with the manager above; the null
            // arguments leave key managers and randomness to the provider's defaults.
            SSLContext ssl_context = SSLContext.getInstance("TLS");
            ssl_context.init(null, trust_all, null);
            connection.setSSLSocketFactory(ssl_context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // Setup failures are rethrown as IOException, the only checked exception
            // openConnection declares.
            throw new IOException(e);
        }
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
