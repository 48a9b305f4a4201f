/*
 * Keeps device environment flags as shared static fields, false or 0 until assigned.
 * detectWifiProxy is the only method, and it updates just one of them.
 */
package com.lannevel.adx.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Device environment flags attached to every ad event; only the Wi-Fi proxy is detected here, the others keep their
 * values until something sets them.
 */
public class DeviceEnvCheck {
    public static boolean isUserUsbDebug;
    public static int serviceCounts;
    public static boolean isHook;
    public static boolean isEmulator;
    public static boolean isRunningInVirtualApk;
    public static boolean isWifiProxy;
    public static boolean isVPN;
    public static boolean isXposedExistAndDisableIt;
    public static boolean isRoot;

    /** Whether a proxy is set for the connection. */
    public static boolean detectWifiProxy(Context context) {
        isWifiProxy = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
        return isWifiProxy;
    }
}
