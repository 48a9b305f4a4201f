/*
 * Lists the backend calls, each as a factory for an HttpCall; nothing is sent until the caller
 * enqueues the result.
 */
package com.lannevel.adx.sdk.base;

import okhttp3.RequestBody;

/**
 * The backend's endpoints, each a POST of a JSON body (HttpHelper gives the paths).
 */
public interface ConfmeInterface {
    HttpHelper.HttpCall getSlsConfme(RequestBody body);

    HttpHelper.HttpCall getSlsErrorReport(RequestBody body);

    HttpHelper.HttpCall getAdSlotConfig(RequestBody body);

    HttpHelper.HttpCall sendLog(RequestBody body);
}
