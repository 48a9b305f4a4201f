/*
 * Holds the ADX core's single instance: init stores the base URL in HttpHelper, records ANDROID_ID
 * in GlobalConfig, creates the instance on the application context and starts two background
 * requests. loadAdSlotConfig posts the app id and device id, encrypted by AesParser, to the confme
 * interface; a reply with code 1 replaces the AdxManager's setting and stamps
 * lastLoadAdSlotConfigTime, which callers can poll to learn that a load finished. The device id is
 * created once and kept in preferences, so it stays the same across runs.
 */
package com.lannevel.adx.sdk;

import android.content.Context;
import android.provider.Settings;

import com.lannevel.adx.sdk.base.AesParser;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.sls.SlsManager;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The ADX core's singleton, set going by init (the union SDK's init calls it).
 */
public class AdTool {
    /**
     * Replaced by every init call and null before the first one, so getAdTool returns null until
     * init has run.
     */
    private static AdTool adTool;
    /**
     * Written in the HTTP success callback and read by other threads polling for a load; volatile
     * makes the new value visible to them.
     */
    private static volatile long lastLoadAdSlotConfigTime;
    private final Context context;
    private final String appId;
    private final AdxManager adxManager = new AdxManager();
    private String deviceId;

    private AdTool(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Starts the core: baseUrl is the backend's address (e.g. http://127.0.0.1:8080), appId the app's id there. Loads
     * the slot config and fetches the SLS credentials, both in the background.
     */
    public static synchronized AdTool init(Context context, String baseUrl, String appId) {
        HttpHelper.baseUrl = baseUrl;
        // The instance keeps the application context, not the caller's Activity.
        Context app = context.getApplicationContext();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID leaves GlobalConfig's current value as it was.
        if (androidId != null) {
            GlobalConfig.androidId = androidId;
        }
        adTool = new AdTool(app, appId);
        // Both calls only start requests; init returns before either has answered.
        adTool.loadAdSlotConfig();
        adTool.refreshSLSToken(app);
        return adTool;
    }

    public static AdTool getAdTool() {
        return adTool;
    }

    /** When the slot config was last loaded (ms), 0 before. */
    public static long getLastLoadAdSlotConfigTime() {
        return lastLoadAdSlotConfigTime;
    }

    public Context getContext() {
        return context;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }

    /** A random id, kept in the preferences. */
    public synchronized String getDeviceId() {
        // Synchronized and cached, so concurrent first callers cannot create two different ids; an
        // empty stored value makes a new 32-character hex id from a UUID without its dashes, which
        // is saved for later runs.
        if (deviceId == null) {
            SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(context);
            deviceId = preferences.getString("adx_device_id", "");
            if (deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                preferences.putString("adx_device_id", deviceId);
            }
        }
        return deviceId;
    }

    /** Fetches the slot config; on success the adx manager answers from it. */
    public void loadAdSlotConfig() {
        try {
            JSONObject info = new JSONObject();
            info.put("app_id", appId);
            info.put("device_id", getDeviceId());
            JSONObject params = new JSONObject();
            // Only the encrypted JSON goes out, under the key "data".
            params.put("data", AesParser.encrypt(info.toString()));
            ConfmeInterface confme = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            confme.getAdSlotConfig(HttpHelper.body(params)).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String text) {
                    try {
                        AdSetting setting = AdSetting.parse(text);
                        // Any other code leaves the previous setting and timestamp in place; parse
                        // errors are only printed, and OnFailed does nothing, so a failed load
                        // shows only as an unchanged timestamp.
                        if (setting.code == 1) {
                            adxManager.setAdSetting(setting);
                            lastLoadAdSlotConfigTime = System.currentTimeMillis();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFailed(int code, String msg) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Fetches new SLS credentials and hands them to the event pipe. */
    public void refreshSLSToken(Context context) {
        SlsManager.fetchConfig(context, ReportHandler::setCredentials);
    }
}
