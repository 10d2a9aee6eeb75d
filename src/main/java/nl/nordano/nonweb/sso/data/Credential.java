package nl.nordano.nonweb.sso.data;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class Credential {
    private Uri _uri;

    public Credential(@NonNull Uri uri) {
        this._uri = uri;
    }

    public String getAccessToken() {
        String url = _uri.toString();
        Uri uri = null;
        if (!TextUtils.isEmpty(url)) {
            // The token arrives in the fragment; read the fragment as a query so it can be read as a parameter
            uri = Uri.parse(url);
            String fragment = uri.getEncodedFragment();
            if (fragment != null && uri.getQueryParameter("access_token") == null) {
                uri = Uri.parse("?" + fragment);
            }
        }
        return uri != null ? uri.getQueryParameter("access_token") : null;
    }
}
