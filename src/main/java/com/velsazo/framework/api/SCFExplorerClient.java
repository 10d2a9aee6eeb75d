/*
 * Builds OkHttp requests for the explorer API and enqueues them asynchronously on one shared
 * client. Normal calls carry the stored access token, the client token and the device language as
 * headers. Login calls instead carry a Basic Authorization header built from the credentials. Each
 * call is tagged with its URL (before any query string), so cancelRequestWithTag can find it by
 * that URL. The SCFCallback passed in receives OkHttp's result directly.
 */
package com.velsazo.framework.api;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.velsazo.framework.api.response.SCFCallback;
import com.velsazo.framework.authentication.SCFCredentials;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;

import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SCFExplorerClient {


    private final static String TAG = "ExplorerClient";


    /**
     * Shared by every method here, so the cancel methods can reach each call made through this
     * class: 15 s to connect, 10 s to write and 30 s to read.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private static final String ACCEPT_LANGUAGE = "Accept-Language";
    private final static String USER_TOKEN_TAG = "accessToken";
    private final static String CLIENT_TOKEN_TAG = "clientToken";
    private final static String LANGUAGE_TAG = "language";

    /**
     * Helper method to build the headers for the request
     *
     * @param clientToken The client token
     * @param tag         the request tag
     * @return a builder
     */
    public static Request.Builder
    getRequestBuilder(String clientToken, String tag) {
        Request.Builder builder = new Request.Builder();
        // The access token is read from preferences on every build, so a token stored after login
        // is used from the next request on.
        String accessToken = SCFPreferencesLocalStorage.getInstance().getAccessToken();

        builder.addHeader(USER_TOKEN_TAG, accessToken);
        builder.addHeader(CLIENT_TOKEN_TAG, clientToken);
        builder.addHeader(LANGUAGE_TAG, SCFUtils.getLanguage());
        builder.addHeader(ACCEPT_LANGUAGE, SCFUtils.getLanguage());
        // Callers pass the URL as the tag, which is what cancelRequestWithTag compares against.
        builder.tag(tag);

        return builder;
    }

    public static Request.Builder getLoginRequestBuilder(String clientToken, SCFCredentials credentials, String tag) {
        Request.Builder builder = new Request.Builder();

        builder.addHeader(CLIENT_TOKEN_TAG, clientToken);
        Map.Entry<String, String> auth = getBasicAuth(credentials);
        // With credentials present this adds "Authorization: Basic …"; otherwise getBasicAuth
        // returns an empty name and value.
        builder.addHeader(auth.getKey(), auth.getValue());

        builder.addHeader(LANGUAGE_TAG, SCFUtils.getLanguage());
        builder.addHeader(ACCEPT_LANGUAGE, SCFUtils.getLanguage());
        builder.tag(tag);

        return builder;
    }


    /**
     * Performs an asynchronous HTTP GET to obtain data from the TERRA system
     *
     * @param url     The url of the API to call
     * @param params  parameters of the request
     * @param handler the response handler.
     */

    public static void get(String url, String clientToken, HashMap<String, String> params, HashMap<String, String> headers, SCFCallback handler) {
        Log.v(TAG, "Using async!");
        Log.v(TAG, "Url = " + url);

        if (params == null)
            params = new HashMap<>();

        // Every entry is removed from the params map as it is added, so the caller's map is empty
        // once the call returns.
        HttpUrl request = generateUrlWithQueryParams(url, params);
        // The tag is the bare URL, without the query string built just above.
        Request.Builder builder = getRequestBuilder(clientToken, url).url(request);
        // The caller's own headers, if any, go with the standard ones.
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                builder.addHeader(header.getKey(), header.getValue());
        // enqueue returns at once, and the handler's callbacks run later on OkHttp's background
        // thread.
        okHttpClient.newCall(builder.build()).enqueue(handler);
    }


    public static void get(String url, String clientToken, SCFCredentials credentials, HashMap<String, String> params, SCFCallback handler) {
        Log.v(TAG, "Using async!");
        Log.v(TAG, "Url = " + url);

        if (params == null)
            params = new HashMap<>();

        HttpUrl request = generateUrlWithQueryParams(url, params);
        Request httpRequest = getLoginRequestBuilder(clientToken, credentials, url).url(request).build();
        okHttpClient.newCall(httpRequest).enqueue(handler);
    }

    public static void post(String url, String clientToken, SCFCredentials credentials, SCFCallback handler) {
        Log.v(TAG, "Using async!");
        Log.v(TAG, "Url = " + url);

        RequestBody body = null;
        Map.Entry<String, String> auth = getBasicAuth(credentials);
        Gson gson = new Gson();
        // The same credential entry that goes into the header is also serialized with Gson and
        // sent as the JSON body.
        String json = gson.toJson(auth);
        body = RequestBody.create(SCFApi.JSON, json);

        Request httpRequest = getLoginRequestBuilder(clientToken, credentials, url).url(url).post(body).build();
        okHttpClient.newCall(httpRequest).enqueue(handler);
    }

    public static void post(String url, String clientToken, RequestBody body, SCFCallback handler) {
        Log.v("Post", "Url = " + url);

        Request httpRequest = getRequestBuilder(clientToken, url).url(url).post(body).build();
        okHttpClient.newCall(httpRequest).enqueue(handler);
    }

    public static void delete(String url, RequestBody body, String clientToken, SCFCallback handler) {
        Log.v("Delete async", "Url = " + url);

        Request httpRequest = getRequestBuilder(clientToken, url).url(url).delete(body).build();
        okHttpClient.newCall(httpRequest).enqueue(handler);
    }

    public static void put(String url, String clientToken, RequestBody body, SCFCallback handler) {
        Log.v("Put", "Url = " + url);

        Request httpRequest = getRequestBuilder(clientToken, url).url(url).put(body).build();
        okHttpClient.newCall(httpRequest).enqueue(handler);
    }

    /**
     * Cancels a request with that specified tag
     *
     * @param tag String used to represents the request we want to cancel
     */

    public static void cancelRequestWithTag(String tag) {
        if (tag != null) {
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                // Only queued calls are checked, so a call that is already running is not
                // cancelled.
                if (call.request().tag().equals(tag)) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Cancels all network requests, use it with caution!
     */
    public static void cancelAllRequests() {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    private static HttpUrl generateUrlWithQueryParams(String url, HashMap<String, String> params) {
        // The URL must be absolute http or https, because HttpUrl.parse returns null for anything
        // else.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        if (params != null) {
            Iterator<HashMap.Entry<String, String>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                HashMap.Entry<String, String> entry = entries.next();
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                entries.remove();
            }
        }

        return urlBuilder.build();
    }

    private static Map.Entry<String, String> getBasicAuth(SCFCredentials credentials) {
        if (credentials != null) {
            // The header value is the Base64 of "username:password" in UTF-8; for example "u:p"
            // gives "Basic dTpw". NO_WRAP keeps the value free of line breaks, which a header
            // cannot contain.
            final String basic =
                    "Basic "
                            + Base64.encodeToString(
                            (credentials.getUsername() + ":" + credentials.getPassword()).getBytes(
                                    Charset.forName("UTF-8")), Base64.NO_WRAP);
            return new AbstractMap.SimpleEntry<>("Authorization", basic);
        }

        return new AbstractMap.SimpleEntry<>("", "");
    }

}
