package com.velsazo.framework.api.response;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The okhttp3.Callback that every transport enqueues. It turns a call into onStart, then onSuccess
 * with the body of a 2xx response or onFailure, and always ends with onComplete. All four run on
 * the main thread, in that order.
 */
public abstract class SCFCallback implements Callback {

    private static final int HTTP_UNAUTHORIZED = 401;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onStart is posted when the callback is made, which is just before its call is enqueued, so it
     * runs before the response is delivered.
     */
    public SCFCallback() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    public abstract void onStart();

    /**
     * @param failureReason  the response body, or the HTTP or connection message when it is empty
     * @param isUnauthorized true only for an HTTP 401, the answer to a missing or expired token
     */
    protected abstract void onFailure(String failureReason, boolean isUnauthorized);

    protected abstract void onSuccess(String responseString);

    protected abstract void onComplete();

    @Override
    public void onFailure(Call call, IOException e) {
        deliverFailure(e.getMessage(), false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        final String body;
        try {
            // The body is read here, on OkHttp's thread, and not on the main thread.
            body = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            deliverFailure(e.getMessage(), false);
            return;
        } finally {
            response.close();
        }

        if (response.isSuccessful()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body);
                    onComplete();
                }
            });
        } else {
            deliverFailure(body.isEmpty() ? response.code() + " " + response.message() : body, response.code() == HTTP_UNAUTHORIZED);
        }
    }

    private void deliverFailure(final String failureReason, final boolean isUnauthorized) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(failureReason, isUnauthorized);
                onComplete();
            }
        });
    }
}
