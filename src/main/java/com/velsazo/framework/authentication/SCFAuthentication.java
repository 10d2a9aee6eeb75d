/*
 * Sends a login request through SCFExplorerClient and reports the outcome to a response handler.
 * loginWithCredentials picks POST or GET. The inner listener forwards start, failure and
 * completion unchanged, and it turns a successful body into an SCFLogin with SCFJSONParser before
 * passing it on.
 */
package com.velsazo.framework.authentication;

import com.velsazo.framework.api.SCFExplorerClient;
import com.velsazo.framework.api.response.SCFCallback;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.parsers.SCFJSONParser;

public class SCFAuthentication {

    public void loginWithCredentials(boolean isPost, String url, String clientToken, SCFCredentials credentials, SCFInstitutionResponseHandler handler) {

        // initialize listener
        SCFCallback listener = new ResponseListener(handler);

        if(isPost) {
            SCFExplorerClient.post(url, clientToken, credentials, listener);
        } else {
            SCFExplorerClient.get(url, clientToken, credentials, null, listener);
        }

    }

    /**
     * A non-static inner class, so each listener keeps a reference to the SCFAuthentication that
     * created it.
     */
    private class ResponseListener extends SCFCallback {

        private SCFInstitutionResponseHandler mHandler;

        private ResponseListener(SCFInstitutionResponseHandler handler) {
            mHandler = handler;
        }

        @Override
        public void onStart() {
            mHandler.onStart();
        }

        @Override
        protected void onFailure(String failureReason, boolean isUnauthorized) {
            mHandler.onFailure(failureReason, isUnauthorized);
        }

        @Override
        protected void onSuccess(String responseString) {
            // The handler receives one result, the parsed SCFLogin, never the raw response string.
            SCFLogin login = SCFJSONParser.getLoginFromJSON(responseString);

            mHandler.onSuccess(login);
        }

        @Override
        protected void onComplete() {
            mHandler.onComplete();
        }
    }
}
