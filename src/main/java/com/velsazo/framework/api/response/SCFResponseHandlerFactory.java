/*
 * Builds SCFCallback adapters that forward each network event to an SCFInstitutionResponseHandler.
 * The three factories behave alike. Start, success and completion pass straight through, and the
 * raw response string is handed over unparsed. A failure is reported with the caller's fixed
 * errorMessage instead of the server's reason, while the unauthorized flag is kept.
 */
package com.velsazo.framework.api.response;

public class SCFResponseHandlerFactory {

    public static SCFCallback postHandler(final String errorMessage, final SCFInstitutionResponseHandler responseHandler) {
        return new SCFCallback() {


            @Override
            public void onStart() {
                responseHandler.onStart();
            }

            @Override
            protected void onFailure(String failureReason, boolean isUnauthorized) {
                // The failureReason is dropped, so the handler can tell failures apart only by
                // isUnauthorized.
                responseHandler.onFailure(errorMessage, isUnauthorized);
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
    }

    /**
     * Forwards exactly as postHandler does; here onStart, onFailure and onComplete are public
     * rather than protected, which widens who may call them without changing what they do.
     */
    public static SCFCallback deleteHandler(final String errorMessage, final SCFInstitutionResponseHandler responseHandler) {
        return new SCFCallback() {
            @Override
            public void onStart() {
               responseHandler.onStart();
            }

            @Override
            public void onFailure(String failureReason, boolean isUnauthorized) {
                responseHandler.onFailure(errorMessage, isUnauthorized);
            }

            @Override
            protected void onSuccess(String responseString) {
                responseHandler.onSuccess(responseString);
            }

            @Override
            public void onComplete() {
                responseHandler.onComplete();
            }
        };
    }

    /**
     * Identical in behaviour to postHandler.
     */
    public static SCFCallback putHandler(final String errorMessage, final SCFInstitutionResponseHandler responseHandler) {
        return new SCFCallback() {
            @Override
            public void onStart() {
                responseHandler.onStart();
            }

            @Override
            protected void onFailure(String failureReason, boolean isUnauthorized) {
                responseHandler.onFailure(errorMessage, isUnauthorized);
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
    }

}
