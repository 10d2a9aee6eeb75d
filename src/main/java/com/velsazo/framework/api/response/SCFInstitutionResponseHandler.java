/*
 * Receives a request's start, results, failure with unauthorized flag, then completion.
 */
package com.velsazo.framework.api.response;

public interface SCFInstitutionResponseHandler {

    void onStart();

    void onSuccess(Object... results);

    void onFailure(String error, boolean isUnauthorized);

    void onComplete();

}
