package nl.nordano.nonweb.sso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;

import nl.nordano.nonweb.sso.data.Credential;

import static nl.nordano.nonweb.sso.util.Constants.CLIENT_ID;
import static nl.nordano.nonweb.sso.util.Constants.PARAM_AND;
import static nl.nordano.nonweb.sso.util.Constants.RESPONSE_TYPE;
import static nl.nordano.nonweb.sso.util.Constants.SCOPE;
import static nl.nordano.nonweb.sso.util.Constants.STATE;

/**
 * Plain stand-in for the single sign-on library's sign-in screen, whose own code is not
 * available. It runs an OAuth implicit grant in a WebView: it opens the service provider's
 * authorize URL, lets the user sign in there, and catches the redirect to the given scheme, whose
 * fragment or query carries the access_token. The result goes back through the SSOCallback.
 */
public class SSOServiceActivity extends Activity {

    private static final String EXTRA_URL = "nl.nordano.nonweb.sso.url";
    private static final String EXTRA_SCHEME = "nl.nordano.nonweb.sso.scheme";

    /**
     * A callback cannot travel in an Intent, so the one of the running sign-on is kept here. A
     * new authorize call replaces it.
     */
    private static SSOCallback sCallback;

    /**
     * The state sent with the running sign-on, new and unguessable for each; only a redirect that
     * brings it back ends that sign-on.
     */
    private static String sState;

    /**
     * Starts the sign-on. A missing client id, endpoint or scheme fails at once, without a screen.
     *
     * @param activity           the activity that starts the sign-in screen
     * @param clientId           the client id known to the service provider
     * @param serviceProviderUrl the authorize endpoint
     * @param scheme             the scheme of the redirect that ends the sign-on, such as "sfoauth"
     * @param callback           receives the Credential, or an error message
     */
    public static void authorize(Activity activity, String clientId, String serviceProviderUrl, String scheme, SSOCallback callback) {
        if (TextUtils.isEmpty(clientId)) {
            callback.failure(activity.getString(R.string.no_consumer_id));
            return;
        }
        if (TextUtils.isEmpty(serviceProviderUrl)) {
            callback.failure(activity.getString(R.string.no_endpoint));
            return;
        }
        if (TextUtils.isEmpty(scheme)) {
            callback.failure(activity.getString(R.string.no_schema));
            return;
        }

        sCallback = callback;
        sState = UUID.randomUUID().toString();

        String url = serviceProviderUrl + (serviceProviderUrl.contains("?") ? PARAM_AND : "?")
                + CLIENT_ID + Uri.encode(clientId)
                + PARAM_AND + RESPONSE_TYPE
                + PARAM_AND + SCOPE
                + PARAM_AND + STATE + sState;

        Intent intent = new Intent(activity, SSOServiceActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SCHEME, scheme);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String scheme = getIntent().getStringExtra(EXTRA_SCHEME);

        WebView webView = new WebView(this);
        setContentView(webView);
        // Sign-in pages usually need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every page of the provider loads in the WebView; only the redirect to the
                // scheme ends the sign-on.
                if (url.startsWith(scheme + ":")) {
                    finishWith(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * Hands the redirect's token to the callback, once, and closes the sign-in screen. A redirect
     * without this sign-on's state is refused as a failure.
     */
    private void finishWith(Uri redirect) {
        SSOCallback callback = sCallback;
        sCallback = null;

        if (callback != null) {
            Credential credential = new Credential(redirect);
            // The state comes back beside the token, in the fragment (or else the query).
            Uri answer = redirect.getEncodedFragment() != null ? Uri.parse("?" + redirect.getEncodedFragment()) : redirect;
            if (TextUtils.isEmpty(credential.getAccessToken()) || !TextUtils.equals(sState, answer.getQueryParameter("state"))) {
                callback.failure(getString(R.string.cannot_handle_token));
            } else {
                callback.success(credential);
            }
        }
        finish();
    }

    /**
     * Leaving the sign-in screen before a redirect came (Back, or after the provider's page failed)
     * ends the sign-on as a failure, so the callback hears of it and is not kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && sCallback != null) {
            SSOCallback callback = sCallback;
            sCallback = null;
            callback.failure(getString(R.string.cannot_handle_token));
        }
    }
}
