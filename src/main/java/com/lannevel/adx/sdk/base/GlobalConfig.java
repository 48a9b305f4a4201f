package com.lannevel.adx.sdk.base;

/**
 * Device ids for the network SDKs (AdTool.init sets the Android id, the host the others) and the global cache handler
 * that the union SDK registers.
 */
public class GlobalConfig {
    public static String oaid = "";
    public static String imei = "";
    public static String mac = "";
    public static String androidId = "";
    private static GlobalCacheHandler globalCacheHandler;

    public static String getOAID() {
        return oaid;
    }

    public static String getImei() {
        return imei;
    }

    public static String getMac() {
        return mac;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static GlobalCacheHandler getGlobalCacheHandler() {
        return globalCacheHandler;
    }

    public static void setGlobalCacheHandler(GlobalCacheHandler handler) {
        globalCacheHandler = handler;
    }

    /** Puts a loaded reward ad (the union SDK's reward ad type) into the reward cache of its unit. */
    public interface GlobalCacheHandler {
        void addRewardAd(Object ad, String unitId);
    }
}
