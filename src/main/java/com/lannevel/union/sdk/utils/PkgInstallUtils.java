/*
 * Answers whether a package is installed and whether a name is a usable package name. It also
 * holds two marks per package, the ad record and the downloaded flag. One path caches them and
 * another takes each out, so each mark is read at most once.
 */
package com.lannevel.union.sdk.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.feed.AdRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package checks, and what the install receiver needs to attribute an install: the ad shown for a
 * package and whether the network's downloader fetched it.
 */
public final class PkgInstallUtils {
    private static final Map<String, AdRecord> adInfos = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> downloads = new ConcurrentHashMap<>();

    public static boolean isAPKInstalled(String pkg) {
        try {
            // The call throws NameNotFoundException when the package is absent, so reaching the
            // next line means installed; runtime failures also count as not installed.
            AdTool.getAdTool().getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /** A well-formed package name (e.g. not the "null" text some records carry) of a known network. */
    public static boolean isMatchPkgName(String pkg, String adSource) {
        // A name needs at least two dot-separated parts, each starting with a letter:
        // "com.example.app" passes, while "null", "app" and "1a.b" fail.
        return !TextUtils.isEmpty(adSource) && pkg != null
                && pkg.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
    }

    public static void cacheAdInfoList(String pkg, AdRecord adInfo) {
        if (adInfo != null && isMatchPkgName(pkg, adInfo.adSource)) {
            adInfos.put(pkg, adInfo);
        }
    }

    public static void cacheDownloadInfo(String pkg, boolean downloaded) {
        if (!TextUtils.isEmpty(pkg)) {
            downloads.put(pkg, downloaded);
        }
    }

    /** The ad shown for the package, taken out; null if none. */
    public static AdRecord takeAdInfo(String pkg) {
        // The null check matters because ConcurrentHashMap.remove throws on a null key.
        return pkg == null ? null : adInfos.remove(pkg);
    }

    /** Whether the network's downloader fetched the package; the mark is taken out. */
    public static boolean takeDownloaded(String pkg) {
        // A package that was never marked, or was marked false, gives false.
        return pkg != null && Boolean.TRUE.equals(downloads.remove(pkg));
    }
}
