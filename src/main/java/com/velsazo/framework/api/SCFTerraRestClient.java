package com.velsazo.framework.api;

import android.util.Log;

import com.velsazo.framework.api.response.SCFCallback;
import com.velsazo.framework.utils.SCFUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Static helpers around one shared OkHttpClient. Every call is enqueued asynchronously and reports
 * back through an SCFCallback.
 */
public class SCFTerraRestClient {

    /**
     * A single client lets the cancel methods see calls queued by both get and post.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();

    private static final String CLIENT_TOKEN_TAG = "clientToken";
    private static final String STUDENT_NUMBER = "studentNumber";
    private static final String ACCEPT_LANGUAGE = "Accept-Language";

    /**
     * The tag is the URL as passed in, without query parameters. cancelRequestWithTag needs that
     * exact string to match.
     */
    public static Request.Builder getRequestBuilder(String clientToken, String apiENDPOINT) {
        Request.Builder requestDefaultBuilder = new Request.Builder();
        //Add clientToken header
        requestDefaultBuilder.addHeader(CLIENT_TOKEN_TAG, clientToken);
        //Add Accept-Language headers
        requestDefaultBuilder.addHeader(ACCEPT_LANGUAGE, SCFUtils.getLanguage());
        //Tag the request with its endpoint so it can be cancelled
        requestDefaultBuilder.tag(apiENDPOINT);
        return requestDefaultBuilder;

    }

    /**
     * SCFTerraRestClient get ASYNC with query parameters
     *
     * @param url              the url to get from
     * @param params           a map of query parameters
     * @param responseListener a response callback
     */
    public static void get(String url, String clientToken, HashMap<String, String> params, SCFCallback responseListener) {


        Log.v("Get terra using aSync", "clientToken = " + clientToken);
        Log.v("Get terra using aSync", "Url = " + url);

        if (params != null) {
            Log.v("Get terra using aSync", "Params = " + params.toString());

        }


        // This empties the caller's params map.
        HttpUrl serviceUrl = generateUrlWithQueryParams(url, params);

        Request request = getRequestBuilder(clientToken, url)
                .url(serviceUrl)
                .build();

        okHttpClient.newCall(request).enqueue(responseListener);

    }


    /**
     * SCFTerraRestClient post ASYNC
     *
     * @param url              the url to post to
     * @param requestBody      a RequestBody from okhttp3
     * @param responseListener a response callback
     */
    public static void post(String url, String clientToken,  RequestBody requestBody, SCFCallback responseListener) {


        Log.v("Post terra using aSync", "clientToken = " + clientToken);
        Log.v("Post terra using aSync", "Url = " + url);


        Request request = getRequestBuilder(clientToken, url)
                .url(url)
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(responseListener);

    }

    /**
     * Cancel queued asynchronous requests with the given tag
     */

    public  static   void cancelRequestWithTag(String tag){
        if(tag != null ) {
            // Only calls still waiting in the dispatcher queue are matched. Calls already running
            // are not cancelled here.
            List<Call> call = okHttpClient.dispatcher().queuedCalls();

            for (Call call2 : call) {
                // Every request built here carries its URL as tag, so tag() is non-null for these
                // calls.
                if (call2.request().tag().equals(tag)) {
                    call2.cancel();
                }
            }
        }
    }


    /**
     * Cancel all queued asynchronous requests
     */
    public  static   void cancelAllRequests(){
        // Running calls are left to finish. Only queued ones are cancelled.
        List<Call> call = okHttpClient.dispatcher().queuedCalls();

        for(Call call2 : call){
            call2.cancel();
        }
    }


    /**
     * Appends each entry as a query parameter and removes it from params, leaving the caller's map
     * empty. A null map yields the bare URL.
     */
    private static HttpUrl generateUrlWithQueryParams(String serviceUrl, HashMap<String, String> params) {

        // serviceUrl must be an absolute http or https URL, because HttpUrl.parse returns null for
        // anything else.
        HttpUrl baseUrl = HttpUrl.parse(serviceUrl);
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();

        if (params != null) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                urlBuilder.addQueryParameter(pair.getKey(), pair.getValue());
                it.remove(); // empties the params map as it is consumed
            }
        }
        return urlBuilder.build();
    }
}
