/*
 * Lists the package names of installed apps through a single shared instance.
 */
package com.lannevel.adx.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The package names of the installed apps.
 */
public class InstalledAppUtils {
    private static final InstalledAppUtils instance = new InstalledAppUtils();

    public static InstalledAppUtils getInstance() {
        return instance;
    }

    public List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // Flag 0 requests only basic package info, which already holds the package name. On newer
        // Android versions the list holds only packages visible to this app.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
