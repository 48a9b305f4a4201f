/*
 * Holds device ids as static fields, each empty until something assigns it. Readers must therefore
 * treat an empty string as unknown.
 */
package com.lannevel.adx.sdk.base;

/**
 * Device ids for the network SDKs (AdTool.init sets the Android id, the host the others).
 */
public class GlobalConfig {
    public static String oaid = "";
    public static String imei = "";
    public static String mac = "";
    public static String androidId = "";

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
}
