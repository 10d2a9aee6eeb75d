/*
 * Serves institution data from one shared client, choosing per call between the file cache and a
 * network fetch. request reads a refresh date and cached text under a storage name and answers
 * from the cache while that date is recent. Otherwise it sends an asynchronous GET through
 * SCFTerraRestClient, whose callback parses the body, may store it, forwards the result and
 * restamps the date. postRequest sends bodies with no caching. setInstanceWithContext must run
 * before getInstance returns anything but null.
 */
package com.velsazo.framework.api;

import android.content.Context;
import android.util.Log;

import com.velsazo.framework.R;
import com.velsazo.framework.api.response.SCFCallback;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

public class SCFTerraApi extends SCFApi {

    /**
     * Set only by setInstanceWithContext; the private constructor makes this the sole instance.
     */
    private static SCFTerraApi instance;
    private boolean useSync;


    private SCFTerraApi(Context context, String url, String clientToken) {
        super(context, url, clientToken);
    }

    public static SCFTerraApi getInstance() {
        return instance;
    }


    /**
     * Later calls ignore their context, url and token and return the instance made by the first
     * call.
     */
    public static SCFTerraApi setInstanceWithContext(Context context, String url, String clientToken) {
        if (instance == null) {
            instance = new SCFTerraApi(context, url, clientToken);
        }
        return instance;
    }


    /**
     * Check if need to call Async or Sync to retrieve Terra Data
     */

    public SCFTerraApi useSync(boolean sync) {
        this.useSync = sync;
        return instance;
    }

    @Override
    public void getRequest(String endPoint, int refreshType, boolean cacheData, HashMap<String, String> params, SCFInstitutionResponseHandler handler) {
        // An empty fileSaveName makes the resource name the storage key for both the cached file and
        // the refresh date.
        request(endPoint, refreshType, cacheData, params, null, null, 0, "", handler);


    }

    /**
     * Only calls still waiting in the OkHttp dispatcher queue are cancelled; calls already running
     * finish normally.
     */
    @Override
    public void cancelAllRequests() {
        SCFTerraRestClient.cancelAllRequests();
    }

    /**
     * GET requests are tagged with apiUrl plus the resource, without query parameters, so only
     * that full string matches.
     */
    @Override
    public void cancelRequestWithTag(String tag) {
        SCFTerraRestClient.cancelRequestWithTag(tag);
    }




    @Override
    public void request(final String resource, int refreshType, final boolean store, HashMap<String, String> params, HashMap<String, String> headers, RequestBody requestBody, int requestType, String fileSaveName, final SCFInstitutionResponseHandler responseHandler) {
        // With no context the method returns without calling any handler method, so no onComplete
        // ever arrives.
        if (context == null ) {
            return;
        }
        // get storage name to use
        final String storageName = !fileSaveName.equals("") ? fileSaveName : resource;
        // A non-empty fileSaveName replaces the resource as the key, so two resources given the same
        // fileSaveName share one cache entry and one date.
        Date lastRefreshDate = SCFPreferencesLocalStorage.getInstance().getDate(storageName);

        Log.v("Get request", lastRefreshDate.toString());

        Log.v("Get request", resource + " getting request");

        // Refresh types 1 and 2 skip this branch; any other type uses the cache while the date is
        // under 15 minutes old, e.g. stamped 10 minutes ago gives 600000 ms < 900000 ms.
        if (refreshType != 1 && refreshType != 2 && !isLastRefreshDateExpired(lastRefreshDate)) {
            String requestString = SCFFileLocalStorage.getInstance().getData(storageName);

            // For any resource except "messages", empty cached text starts a new getRequest with
            // ForceLoad.SOFT_FORCE and that call supplies the result; for "messages" the empty
            // text is parsed and delivered.
            if (requestString.equals("") && !resource.equals("messages")) {
                getRequest(resource, ForceLoad.SOFT_FORCE, store, params, responseHandler);
            } else {
                responseHandler.onSuccess(getParseMethod(resource, requestString));
                responseHandler.onComplete();
            }
        } else if (!isLastManualRefreshDateExpired(lastRefreshDate) && refreshType != 2) {
            // Reached when the date is past 15 minutes or the type is 1; unless the type is 2, the
            // cache is still served while isLastManualRefreshDateExpired says the date is in its
            // window. Like the branch above, it never calls onStart.
            String requestCallback = SCFFileLocalStorage.getInstance().getData(storageName);
            if (requestCallback != null) {
                responseHandler.onSuccess(getParseMethod(resource, requestCallback));
            }
            responseHandler.onComplete();
        } else if (SCFUtils.isInternetConnected(context)) {

            // Failures reach the handler as the generic error_occurred text, whatever the server's
            // reason; successes arrive already parsed.
            SCFCallback responseListener = new SCFCallback () {


                @Override
                public void onStart() {
                    responseHandler.onStart();
                }

                @Override
                protected void onFailure(String failureReason, boolean isUnauthorized) {
                    responseHandler.onFailure(resources.getString(R.string.error_occurred), isUnauthorized);
                }

                @Override
                protected void onSuccess(String responseString) {
                    Object requestCallback = getParseMethod(resource, responseString);

                    if (store) {
                        // Survey responses go to the survey helper as a parsed list instead of
                        // being stored as raw text under storageName.
                        if (resource.equals("surveys")) {
                            SCFFileLocalStorage.getInstance().getSurveyHelper().updateFeedbacks((ArrayList) requestCallback);
                        } else {
                            SCFFileLocalStorage.getInstance().storeData(responseString, storageName);
                        }
                    }

                    // The handler runs before the date is stamped, so an exception it throws
                    // leaves the old date in place.
                    responseHandler.onSuccess(requestCallback);
                    // Only an answer stamps the date, which restarts the 15-minute window for this
                    // storage name.
                    SCFPreferencesLocalStorage.getInstance().storeDate(storageName, new Date());
                }

                @Override
                protected void onComplete() {
                    responseHandler.onComplete();
                }
            };

            // The params map is emptied while its entries become query parameters.
            SCFTerraRestClient.get(apiUrl + resource, clientToken, params, responseListener);


        } else {
            // No connection and no usable cache: onFailure reports a failure that is not a 401, then
            // onComplete follows.
            responseHandler.onFailure(context.getResources().getString(R.string.error_no_network_available), false);
            responseHandler.onComplete();
        }
    }

    /**
     * Unlike request, no cache or date is used, the server's failure reason passes through
     * unchanged, and success hands over the raw response string unparsed.
     */
    public void postRequest(String resource, RequestBody requestBody, final SCFInstitutionResponseHandler responseHandler) {
        if (SCFUtils.isInternetConnected(context)) {

            SCFCallback responseListener = new SCFCallback() {

                @Override
                public void onStart() {
                    responseHandler.onStart();
                }

                @Override
                protected void onFailure(String failureReason, boolean isUnauthorized) {
                    responseHandler.onFailure(failureReason, isUnauthorized);
                }

                @Override
                protected void onSuccess(String responseString) {
                    responseHandler.onSuccess(responseString);
                }

                @Override
                protected void onComplete() {
                    responseHandler.onComplete();
                }

            };
            SCFTerraRestClient.post(apiUrl + resource, clientToken, requestBody, responseListener);

        } else {
            responseHandler.onFailure(resources.getString(R.string.error_no_network_available), false);
            responseHandler.onComplete();
        }
    }

    /**
     * Checks to see if the last refresh is older than 15 minutes
     */
    private boolean isLastRefreshDateExpired(Date lastRefreshDate) {
        // 15 * 60 * 1000 = 900000 ms; a null date counts as expired, and so does an age of exactly
        // 900000 ms.
        boolean flag;

        if (lastRefreshDate != null) {
            flag = new Date().getTime() - lastRefreshDate.getTime() >= 15 * 60 * 1000;
        } else {
            flag = true;
        }

        return flag;
    }
}
