/*
 * Starts the ad stack in a fixed order, then serves as the process-wide holder of the app context,
 * app ids and install listener. init replaces any earlier instance and starts the ADX core first,
 * because a later step reads its device id. It then registers Activity tracking and the install
 * receiver and starts each network SDK. Gromore and Sigmob start only when their app id is
 * present, while TtAdHandler, MepAdManager and MicroRewardFeedAdUtils receive the id even when it
 * is null. getAdTool returns null before init.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwai.monitor.log.MonitorAgent;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.InstallCallbackListener;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.union.sdk.ads.GlobalConfigOaidProxy;
import com.lannevel.union.sdk.ads.GromoreAdHelper;
import com.lannevel.union.sdk.ads.GromoreCustomController;
import com.lannevel.union.sdk.ads.GromoreInitCallback;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.SmbCustomController;
import com.lannevel.union.sdk.ads.SmbInitListener;
import com.lannevel.union.sdk.ads.SmbStartListener;
import com.lannevel.union.sdk.ads.TpoAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.sigmob.windad.WindAdSdk;

import java.util.Map;

/**
 * The union SDK's entry, which the host app inits once with its context and settings.
 */
public final class AdUnionTool {
    /**
     * Null until init. A later init swaps in a new instance, while references taken earlier keep
     * the old one.
     */
    private static AdUnionTool adTool;
    public final AdSlotManager adSlotManager = new AdSlotManager();
    private final Context context;
    /**
     * The host's own map, not a copy, so later changes by the host show through getAppId.
     */
    private final Map<String, String> appIds;
    private final InstallCallbackListener installListener;

    private AdUnionTool(Context context, Map<String, String> appIds, InstallCallbackListener installListener) {
        this.context = context;
        this.appIds = appIds;
        this.installListener = installListener;
    }

    /**
     * Starts the ADX core against the backend at baseUrl, the Activity tracking, each network SDK
     * whose app id appIds holds (by source: "tt", "gm", "smb", "mep" as "id&secret", "wbl", "tpo";
     * "adx" is the app's id at the backend). controller hears each network's init end,
     * installListener the app download events; both may be null. The cache manager (getAdManager())
     * starts with the host's first load call.
     */
    public static synchronized AdUnionTool init(Context context, String baseUrl, Map<String, String> appIds,
                                                UnionCustomController controller, InstallCallbackListener installListener) {
        // The application context is kept so that no Activity is held. The Application cast for
        // lifecycle tracking relies on it, and that tracking sees only Activities started after
        // init.
        Context app = context.getApplicationContext();
        adTool = new AdUnionTool(app, appIds, installListener);
        // Must run before the Gromore line, which reads AdTool's device id. A missing "adx" id is
        // passed on as null.
        AdTool.init(app, baseUrl, adTool.getAppId("adx"));
        ((Application) app).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
        InstalledReceiver.register(app);
        // Unlike the gm and smb calls, no id check guards this one, so a missing "tt" id reaches
        // TtAdHandler as null.
        TtAdHandler.init(app, adTool.getAppId("tt"), controller);
        // Set whether or not Gromore starts below.
        GromoreAdHelper.customData = AdTool.getAdTool().getDeviceId();
        if (!TextUtils.isEmpty(adTool.getAppId("gm"))) {
            GromoreAdHelper.adConfig = new TTAdConfig.Builder().setAppId(adTool.getAppId("gm"))
                    .setCustomController(new GromoreCustomController()).build();
            // The callback receives the controller, which may be null here just as in the other
            // starters.
            TTAdSdk.init(app, GromoreAdHelper.adConfig, new GromoreInitCallback(controller, ""));
        }
        if (!TextUtils.isEmpty(adTool.getAppId("smb"))) {
            WindAdSdk.init(app, adTool.getAppId("smb"), new SmbCustomController(app), new SmbInitListener());
            // start follows init directly, without waiting for the init listener to answer.
            WindAdSdk.start(new SmbStartListener());
        }
        MonitorAgent.init(app, new GlobalConfigOaidProxy());
        // The "mep" value holds id and secret as one "id&secret" string. It is passed whole and
        // unchecked, so it may be null.
        MepAdManager.initSdk(app, adTool.getAppId("mep"), false);
        MicroRewardFeedAdUtils.initSdk(app, adTool.getAppId("wbl"));
        // Nothing is started for tpo here; only this flag follows its id, so both "" and null give
        // false.
        TpoAdHandler.adEnabled = !TextUtils.isEmpty(adTool.getAppId("tpo"));
        return adTool;
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId(String source) {
        // Null for a source absent from the map, e.g. getAppId("gm") with no gm entry.
        return appIds.get(source);
    }

    public AdCacheStore getAdManager() {
        return AdCacheStore.getInstance();
    }

    public InstallCallbackListener getInstallListener() {
        return installListener;
    }

    /** Told of each ad unit's clicks, shows, last price and error by the reports; it keeps nothing, as nothing reads them. */
    public static final class AdSlotManager {
        public void updateAdSlot(String unitId, int type, double cpm, int clicks, int shows,
                                 int errCode, String errMsg, String source) {
        }
    }
}
