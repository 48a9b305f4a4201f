/*
 * Turns each event into a timestamped JSON log and posts it, encrypted, to the backend's log
 * endpoint with the current SLS credentials. Until setCredentials first runs, onEvent parks logs
 * in a static list, which setCredentials then drains. Both paths check the credentials under that
 * list's lock. A failed send is reported through SlsManager and never retried.
 */
package com.lannevel.adx.sdk.tracker;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.AesParser;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.sls.SlsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event pipe: each event goes to the backend's log endpoint as
 * {"access_key_id": ..., "token": ..., "data": AesParser.encrypt({"event": name, "time": ms, "params": {...}})}
 * with the SLS credentials that SlsManager fetched. Events wait until the first credentials arrive.
 */
public class ReportHandler {
    /**
     * Its own monitor guards both the list and the credential writes. Until credentials arrive, it
     * keeps every event.
     */
    private static final List<JSONObject> waiting = new ArrayList<>();
    private static String accessKeyId;
    private static String securityToken;

    /** Takes new credentials (AdTool.refreshSLSToken) and sends the events that waited for them. */
    public static void setCredentials(String accessKeyId, String accessKeySecret, String securityToken) {
        List<JSONObject> logs;
        synchronized (waiting) {
            ReportHandler.accessKeyId = accessKeyId;
            ReportHandler.securityToken = securityToken;
            // The list is copied and cleared under the lock, then sent outside it, so no network
            // work holds the lock. An event arriving meanwhile sees the new token and goes out
            // directly.
            logs = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (JSONObject log : logs) {
            send(log);
        }
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        JSONObject log = new JSONObject();
        try {
            log.put("event", eventName);
            log.put("time", System.currentTimeMillis());
            // A null map gives empty params, so the log reads
            // {"event":name,"time":ms,"params":{}}.
            log.put("params", new JSONObject(params != null ? params : new HashMap<String, String>()));
        } catch (JSONException e) {
            // A JSONException here drops the event without a report.
            return;
        }
        if (AdTool.getAdTool() != null) {
            // The refresh is not awaited, so this event is judged by the token as it stands now.
            SlsManager.refreshTokenIfExpired();
        }
        synchronized (waiting) {
            // Only a null token counts as no credentials yet. An empty token counts as present and
            // the event is sent.
            if (securityToken == null) {
                waiting.add(log);
                return;
            }
        }
        send(log);
    }

    private static void send(final JSONObject log) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_key_id", accessKeyId);
            body.put("token", securityToken);
            // Only the event log is encrypted; the key id and token travel as plain JSON fields
            // beside it.
            body.put("data", AesParser.encrypt(log.toString()));
            ConfmeInterface confme = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            confme.sendLog(HttpHelper.body(body)).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String text) {
                }

                @Override
                public void OnFailed(int code, String msg) {
                    if (AdTool.getAdTool() != null) {
                        // The failure goes to SLS with the event name and a message such as "500
                        // Internal Server Error" or "-1 timeout". The log itself is dropped.
                        SlsManager.reportError(null, log.optString("event"), code + " " + msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
