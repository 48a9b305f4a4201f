/*
 * Sends the backend's POST requests through one shared OkHttpClient. The ConfmeInterface from
 * getHttpInterface turns a JSON body into an HttpCall for a fixed path. enqueue joins that path to
 * baseUrl at send time and routes the outcome to an HttpCallback. Because the URL is built on
 * enqueue, baseUrl must be set first, and a change applies only to later sends.
 */
package com.lannevel.adx.sdk.base;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Talks to the backend over OkHttp. Endpoints under baseUrl: POST /slot/config (slot config), /sls/config (SLS
 * credentials), /sls/error (SLS error report), /log (one event).
 */
public class HttpHelper {
    /** The backend's address, e.g. http://127.0.0.1:8080; AdTool.init sets it. */
    public static String baseUrl = "";
    private static final HttpHelper instance = new HttpHelper();
    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final ConfmeInterface confme = new ConfmeInterface() {
        @Override
        public HttpCall getSlsConfme(RequestBody body) {
            return new HttpCall("/sls/config", body);
        }

        @Override
        public HttpCall getSlsErrorReport(RequestBody body) {
            return new HttpCall("/sls/error", body);
        }

        @Override
        public HttpCall getAdSlotConfig(RequestBody body) {
            return new HttpCall("/slot/config", body);
        }

        @Override
        public HttpCall sendLog(RequestBody body) {
            return new HttpCall("/log", body);
        }
    };

    public static HttpHelper getInstance() {
        return instance;
    }

    /** "confme" gives the ConfmeInterface; there is no other. */
    public Object getHttpInterface(String name) {
        return "confme".equals(name) ? confme : null;
    }

    public static RequestBody body(JSONObject json) {
        // The body is the JSON's compact text, e.g. {"a":1}, sent with a JSON media type in UTF-8.
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
    }

    /** One request; enqueue sends it and answers on OkHttp's thread. */
    public class HttpCall {
        private final String path;
        private final RequestBody body;

        HttpCall(String path, RequestBody body) {
            this.path = path;
            this.body = body;
        }

        public void enqueue(final HttpCallback callback) {
            Request request;
            try {
                // While baseUrl is still empty, the URL is just the path, e.g. "/log", which the
                // builder rejects. That case, and any other malformed URL, ends here with code -1
                // on the caller's thread.
                request = new Request.Builder().url(baseUrl + path).post(body).build();
            } catch (IllegalArgumentException e) {
                callback.OnFailed(-1, e.getMessage());
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.OnFailed(-1, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // try-with-resources closes the body on every path, which OkHttp needs in
                    // order to release the connection. An IOException while reading propagates to
                    // OkHttp instead of reaching the callback.
                    try (ResponseBody responseBody = response.body()) {
                        String text = responseBody.string();
                        // Any 2xx code counts as success. Other codes, e.g. 404, go to OnFailed
                        // with the response text as the message.
                        if (response.isSuccessful()) {
                            callback.OnSucceed(text);
                        } else {
                            callback.OnFailed(response.code(), text);
                        }
                    }
                }
            });
        }
    }
}
