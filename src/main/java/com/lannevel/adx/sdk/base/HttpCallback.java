/*
 * Called on OkHttp's worker thread, or on the caller's own thread when the request URL cannot be
 * built.
 */
package com.lannevel.adx.sdk.base;

/**
 * The answer to one backend request: the body of a 2xx response, or the HTTP code (-1 without a response) and message.
 */
public interface HttpCallback {
    void OnSucceed(String body);

    void OnFailed(int code, String msg);
}
