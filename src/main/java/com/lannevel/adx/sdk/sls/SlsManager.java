/*
 * Keeps the SLS log credentials current and reports SLS write failures to the backend. fetchConfig
 * posts an encrypted request to the "confme" interface, decrypts the reply, stores the server time
 * and token lifetime in shared static fields, hands the keys to the callback and caches the
 * decrypted JSON in SharedPreferences. refreshTokenIfExpired compares those fields with the local
 * clock, and reportError uses a five-minute timer, to ask AdTool for a token refresh. reportError
 * also sends one encrypted error report once enough failures have piled up. All state is static
 * and shared by every caller.
 */
package com.lannevel.adx.sdk.sls;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerResult;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.AesParser;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SLS token 管理器
 */
public final class SlsManager {

    /**
     * Token lifetime as sent by the server. Added to serverTime, it gives the expiry instant,
     * which isExpired treats as epoch seconds.
     */
    public static long tokenExpireTime;
    public static long serverTime;
    /**
     * Millisecond timestamp of the last refresh started by reportError. It starts at 0, so the
     * first reportError call always refreshes.
     */
    private static long lastRefreshTime;
    /**
     * Counts reportError calls that reach the threshold check. The tenth such call triggers the
     * report.
     */
    private static int errorCount;
    /**
     * Cleared when a freshly fetched token already counts as expired by the local clock, meaning
     * the device clock is past serverTime + tokenExpireTime. The value is sent along with error
     * reports.
     */
    public static boolean isSystemTimeOk = true;//默认系统时间没有问题


    public static String slsTag = "sls_tag";
    /**
     * Once reportError sets it, nothing in this class clears it, so at most one error report is
     * sent per process.
     */
    private static volatile boolean errorReporting = false;
    /**
     * True while a config request is in flight. Both callbacks clear it before retrying, so the
     * recursive fetchConfig call is not rejected.
     */
    public static boolean configRequesting = false;
    private static int configRetryCount = 0;
    /**
     * Stops a second refresh from starting while one is pending. It is cleared only when a later
     * call finds the token valid again.
     */
    public static boolean refreshing = false;

    /**
     * 刷新sls token
     */
    public static void refreshTokenIfExpired() {

        // Example: serverTime 1000 and tokenExpireTime 3600 give an expiry of 4600 seconds. With
        // the local clock at 4000 s, nothing is refreshed.
        if (!isExpired(serverTime + tokenExpireTime)) {
            refreshing = false;
            return;
        }
        if (refreshing) {
            return;
        }
        refreshing = true;
        AdTool.getAdTool().refreshSLSToken(AdTool.getAdTool().getContext());
    }

    /**
     * Compares an epoch time in seconds with the local clock in whole seconds. A value equal to
     * the current second is not yet expired.
     */
    public static boolean isExpired(long expiration) {
        return expiration < System.currentTimeMillis() / 1000;
    }

    /**
     * 获取sls配置
     */
    public static void fetchConfig(Context context, final SlsConfigCallback callback) {
        try {

            // Allows 6 requests (count 0 to 5) before giving up. The count resets on success with
            // a non-null callback, and when a run of requests gives up, so that a later call tries
            // again. configRequesting keeps requests from overlapping.
            if (configRetryCount > 5 || configRequesting) {
                if (!configRequesting) {
                    configRetryCount = 0;
                }
                return;
            }
            configRequesting = true;
            configRetryCount++;
            JSONObject params = new JSONObject();
            JSONObject context_info = new JSONObject();
            context_info.put("sls_type", "own");
            params.put("data", AesParser.encrypt(context_info.toString()));

            RequestBody body =
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                    params.toString());
            ConfmeInterface confme =
                (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            confme.getSlsConfme(body).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String text) {
                    try {
                        configRequesting = false;
                        JSONObject json = new JSONObject(text);
                        // Only code 1 counts as success. Any other code, or a parsing failure
                        // caught below, starts another request, subject to the retry limit above.
                        if (json.optInt("code") == 1) {
                            String data = AesParser.decrypt(json.optString("data"));
                            JSONObject slsInfo = new JSONObject(data);
                            String accessKeyId = slsInfo.optString("access_key_id");
                            String accessKeySecret = slsInfo.optString("access_key_secret");
                            String securityToken = slsInfo.optString("token");
                            // These values overwrite the shared fields read by
                            // refreshTokenIfExpired, whether or not the callback is null.
                            serverTime = slsInfo.optLong("current_time");
                            tokenExpireTime = slsInfo.optLong("token_expire_time");
                            boolean isExpired = isExpired(serverTime + tokenExpireTime);

                            isSystemTimeOk = !isExpired;
                            if (callback != null) {
                                configRetryCount = 0;
                                callback.slsConfigCallback(accessKeyId, accessKeySecret,
                                    securityToken);
                            }
                            // The decrypted config JSON is cached after the callback runs. If the
                            // callback throws, the catch below retries instead of caching.
                            SharedPreferencesHelper.getInstance(context)
                                .putString("report_sdk_sls_config", data);
                        } else {
                            fetchConfig(context, callback);
                        }
                    } catch (Exception e) {
                        fetchConfig(context, callback);
                    }
                }

                @Override
                public void OnFailed(int code, String msg) {
                    configRequesting = false;
                    fetchConfig(context, callback);
                }
            });
        } catch (JSONException e) {
            // A JSON failure while building the request is only printed, and no retry follows.
            e.printStackTrace();
        }
    }

    /**
     * 上报错误
     */
    public static void reportError(LogProducerResult resultCode, String reqId, String error) {

        try {
            // 距上次刷新超过 5 分钟时刷新sls token
            long now = System.currentTimeMillis();
            if (now - lastRefreshTime >= 300 * 1000) {
                lastRefreshTime = now;
                AdTool.getAdTool().refreshSLSToken(AdTool.getAdTool().getContext());
            }
            // The refresh above still runs after the single report has gone out; only the report
            // is limited.
            if (errorReporting) {
                return;
            }
            // The counter is pre-incremented: calls one to nine return here, and the tenth sets
            // errorReporting and sends the report.
            if (++errorCount < 10) {
                return;
            }

            errorReporting = true;

            JSONObject params = new JSONObject();
            JSONObject context_info = new JSONObject();
            context_info.put("sls_type", "own");
            context_info.put("errorMessage", error);
            context_info.put("resultCode", resultCode);
            context_info.put("reqId", reqId);
            context_info.put("error_time", System.currentTimeMillis());
            context_info.put("isSystemTimeOk", SlsManager.isSystemTimeOk);
            params.put("data", AesParser.encrypt(context_info.toString()));

            RequestBody body =
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                    params.toString());
            ConfmeInterface confme =
                (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            // The outcome is ignored in both callbacks, and errorReporting stays set either way.
            confme.getSlsErrorReport(body).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String text) {
                }

                @Override
                public void OnFailed(int code, String msg) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface SlsConfigCallback {
        /**
         * SLS 配置获取成功回调
         *
         * @param accessKeyId accessKeyId
         * @param accessKeySecret accessKeySecret
         * @param securityToken securityToken
         */
        void slsConfigCallback(String accessKeyId, String accessKeySecret, String securityToken);
    }
}
