package com.velsazo.framework.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velsazo.framework.R;
import com.velsazo.framework.api.response.SCFCallback;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.api.response.SCFResponseHandlerFactory;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;

import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * Process-wide singleton bound to the first context passed in.
 */
public class SCFExplorerApi extends SCFApi {

    //region Construction
    private SCFExplorerApi(@NonNull Context context, String url, String clientToken) {
        super(context, url, clientToken);
    }

    /**
     * Returns null until setInstanceWithContext has run.
     */
    public static SCFExplorerApi getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance, and later url and token arguments are ignored. Use
     * setEnvironment to change them.
     */
    public static SCFExplorerApi setInstanceWithContext(Context context, String url, String clientToken) {
        if (instance == null) {
            instance = new SCFExplorerApi(context, url, clientToken);
        }
        return instance;
    }

    //endregion

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRequestWithTag(String tag) {
        SCFExplorerClient.cancelRequestWithTag(tag);
    }

    /**
     * Cancels all network requests, use it with caution!
     */
    @Override
    public void cancelAllRequests() {
        SCFExplorerClient.cancelAllRequests();
    }

    /**
     * {@inheritDoc}
     *
     * @param resource         the url proper route
     * @param forceLoad        the flag to determine if to force load a request
     * @param storeToLocal     the flag to determine if to store the result locally
     * @param requestParams    the url parameters
     * @param headers          headers of the request
     * @param body             the body of the request, pass null if not needed
     * @param requestType      0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param fileSaveName     the name the response and its date are stored under, or "" for the resource
     * @param responseCallback the response callback of the request
     */
    @Override
    public void request(String resource, int forceLoad, boolean storeToLocal, HashMap<String, String> requestParams, HashMap<String, String> headers, RequestBody body, int requestType, String fileSaveName, final SCFInstitutionResponseHandler responseCallback) {
        // A null context returns without calling any callback, so onComplete never fires.
        if (context == null)
            return;
        // A non-empty fileSaveName replaces the resource as the key for both the last-request date and the
        // cached file.
        String storageName = fileSaveName.equals("") ? resource : fileSaveName;
        Date lastDateRequest = SCFPreferencesLocalStorage.getInstance().getDate(storageName);

        boolean needCacheRefresh = isCacheRefreshNeeded(lastDateRequest);

        // Network path: any force flag, or an expired cache. Otherwise the stored file is served.
        if (forceLoad == ForceLoad.HARD_FORCE || forceLoad == ForceLoad.SOFT_FORCE || needCacheRefresh) {/* No cache*/
            boolean isNotExpired = !isLastManualRefreshDateExpired(lastDateRequest);

            // Within the manual refresh interval a SOFT_FORCE reads the file. onSuccess fires only
            // if something is stored, but onComplete always fires.
            if (isNotExpired && forceLoad != ForceLoad.HARD_FORCE) {/*using local cache*/
                String cached = SCFFileLocalStorage.getInstance().getData(storageName);
                if (!cached.equals("")) {
                    Object data = getParseMethod(resource, cached);
                    responseCallback.onSuccess(data);
                }
                responseCallback.onComplete();
            } else if (SCFUtils.isInternetConnected(context)) {/* No local cache*/
                // A requestType other than 0 to 3 matches no case, and no callback is called.
                switch (requestType) {
                    case 0: /* GET*/
                        SCFExplorerClient.get(apiUrl + resource, clientToken, requestParams, headers, new SCFCallback() {
                            @Override
                            public void onStart() {
                                responseCallback.onStart();
                            }

                            @Override
                            protected void onFailure(String errorMessage, boolean isUnauthorized) {
                                // The server message is dropped in favour of the generic error
                                // string.
                                responseCallback.onFailure(resources.getString(R.string.error_occurred), isUnauthorized);
                            }

                            @Override
                            protected void onSuccess(String stringData) {
                                // Only GET records the date and writes the file. The date is
                                // stored before parsing, so it reflects receipt even if parsing
                                // fails.
                                SCFPreferencesLocalStorage.getInstance().storeDate(storageName, new Date()); /* Saving the last date of the request*/
                                if (storeToLocal) {
                                    SCFFileLocalStorage.getInstance().storeData(stringData, storageName);
                                }
                                Object data = getParseMethod(resource, stringData);
                                responseCallback.onSuccess(data);
                            }

                            @Override
                            protected void onComplete() {
                                responseCallback.onComplete();
                            }
                        });
                        break;
                    case 1: /* POST*/
                        SCFExplorerClient.post(apiUrl + resource, clientToken, body, new SCFCallback() {
                            @Override
                            public void onStart() {
                                responseCallback.onStart();
                            }

                            @Override
                            public void onFailure(String errorMessage, boolean isUnauthorized) {
                                responseCallback.onFailure(resources.getString(R.string.error_occurred), isUnauthorized);
                            }

                            @Override
                            protected void onSuccess(String stringData) {
                                Object data = getParseMethod(resource, stringData);
                                responseCallback.onSuccess(data);
                            }

                            @Override
                            public void onComplete() {
                                responseCallback.onComplete();
                            }
                        });
                        break;

                    case 2: /* PUT*/
                        SCFExplorerClient.put(apiUrl + resource, clientToken, body, SCFResponseHandlerFactory.putHandler(resources.getString(R.string.error_occurred), responseCallback));
                        break;

                    case 3: /* DELETE*/
                        SCFExplorerClient.delete(apiUrl + resource, body, clientToken, SCFResponseHandlerFactory.deleteHandler(resources.getString(R.string.error_occurred), responseCallback));
                        break;
                }
            } else {/* No cache, no connection*/
                // Offline: onFailure is reported first, then stale data is still delivered through
                // onSuccess, so callers may receive both.
                String cached = SCFFileLocalStorage.getInstance().getData(storageName);
                if (!cached.equals("")) {
                    responseCallback.onFailure(resources.getString(R.string.error_no_network_available), false);
                    Object data = getParseMethod(resource, cached);
                    responseCallback.onSuccess(data);
                } else {
                    responseCallback.onFailure(resources.getString(R.string.error_no_network_available), false);
                }

                responseCallback.onComplete();
            }
        } else { /*using local cache*/
            // The cache is fresh and no force was asked. If the file is empty, the retry is a GET
            // with SOFT_FORCE keyed by resource, which drops headers, fileSaveName and requestType.
            String cached = SCFFileLocalStorage.getInstance().getData(storageName);
            if (!cached.equals("")) {
                Object data = getParseMethod(resource, cached);
                responseCallback.onSuccess(data);
                responseCallback.onComplete();
            } else {
                /* nothing stored yet, load it from the network instead*/
                getRequest(resource, ForceLoad.SOFT_FORCE, requestParams, responseCallback);
            }
        }
    }


    /*POST, PUT, DELETE*/

    /**
     * Do a post request
     */
    public void postRequest(String resource, RequestBody body, final SCFInstitutionResponseHandler responseCallback) {
        if (SCFUtils.isInternetConnected(context)) {
            RequestBody requestBody;
            // A null body is replaced with an empty one so the POST can still be built.
            if (body == null) {
                requestBody = RequestBody.create(null, new byte[]{});
            } else {
                requestBody = body;
            }
            SCFExplorerClient.post(apiUrl + resource, clientToken, requestBody, SCFResponseHandlerFactory.postHandler(resources.getString(R.string.error_occurred), responseCallback));
        } else {
            // Offline, the POST cannot be sent: it only reports the failure.
            responseCallback.onFailure(resources.getString(R.string.error_no_network_available), false);
            responseCallback.onComplete();
        }


    }

    /**
     * Do a put request
     */

    public void putRequest(String resource, RequestBody body, final SCFInstitutionResponseHandler responseCallback) {
        if (SCFUtils.isInternetConnected(context)) {
            RequestBody requestBody;
            if (body == null) {
                requestBody = RequestBody.create(null, new byte[]{});
            } else {
                requestBody = body;
            }
            SCFExplorerClient.put(apiUrl + resource, clientToken, requestBody, SCFResponseHandlerFactory.putHandler(resources.getString(R.string.error_occurred), responseCallback));
        } else {
            responseCallback.onFailure(resources.getString(R.string.error_no_network_available), false);
            responseCallback.onComplete();
        }

    }

    /**
     * Do a delete request
     */
    public void deleteRequest(String resource, RequestBody body, final SCFInstitutionResponseHandler responseCallback) {
        if (SCFUtils.isInternetConnected(context)) {
            RequestBody requestBody;
            if (body == null) {
                requestBody = RequestBody.create(null, new byte[]{});
            } else {
                requestBody = body;
            }
            SCFExplorerClient.delete(apiUrl + resource, requestBody, clientToken, SCFResponseHandlerFactory.deleteHandler(resources.getString(R.string.error_occurred), responseCallback));
        } else {
            // DELETE has no offline fallback: it only reports the failure.
            responseCallback.onFailure(resources.getString(R.string.error_no_network_available), false);
            responseCallback.onComplete();
        }
    }

    private static SCFExplorerApi instance;
}
