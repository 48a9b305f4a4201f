/*
 * Keeps a per-package copy of download info in a shared concurrent map, replacing any earlier
 * entry for the same package.
 */
package com.lannevel.union.sdk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadUtils {
    /** Download info per package, kept from the download on so that a later uninstall can be reported with it. */
    public static final Map<String, Map<String, String>> uninstallInfos = new ConcurrentHashMap<>();

    public static void addUninstallInfo(String pkg, Map<String, String> info) {
        if (!TextUtils.isEmpty(pkg) && info != null) {
            // The copy keeps later changes to the caller's map out of the stored entry, and an
            // empty package is dropped.
            uninstallInfos.put(pkg, new HashMap<>(info));
        }
    }
}
