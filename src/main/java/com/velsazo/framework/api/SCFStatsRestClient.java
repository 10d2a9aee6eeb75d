/*
 * Sends stats POSTs through its own default OkHttpClient. Each request carries the stats token,
 * the client token and a JSON content type, and the call is enqueued so the handler gets the
 * result asynchronously.
 */
package com.velsazo.framework.api;

import android.util.Log;

import com.velsazo.framework.api.response.SCFCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stats module rest client
 */
public class SCFStatsRestClient {


    /**
     * private constants
     */
    private final static String CLIENT_TOKEN_TAG = "clientToken";
    private final static String STATS_TOKEN_TAG = "statsToken";

    public static OkHttpClient client = new OkHttpClient();

    public static Request.Builder getRequestBuilder(String clientToken, String statsToken) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader(STATS_TOKEN_TAG, statsToken);
        builder.addHeader(CLIENT_TOKEN_TAG, clientToken);
        builder.addHeader("Content-type", "application/json");

        return builder;
    }

    public static void post(String url, String clientToken, String statsToken, RequestBody body, SCFCallback handler) {

        Log.v("Post stats using aSync", "Url = " + url);

        Request.Builder builder = getRequestBuilder(clientToken, statsToken);
        Request httpRequest = builder.url(url).post(body).build();
        // This client is separate from SCFExplorerClient, so its calls use OkHttp's default
        // timeouts and SCFExplorerClient's cancel methods do not reach them.
        client.newCall(httpRequest).enqueue(handler);
    }
}
