/*
 * Sigmob asks these overrides whether it may use each device signal, and calls them to fetch the
 * values. Every isCanUse method returns the inverse of the ADX manager's forbid flag. The getters
 * return GlobalConfig values, the installed-package list or null, and none of them checks the
 * flag.
 */
package com.lannevel.union.sdk.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.utils.InstalledAppUtils;
import com.sigmob.windad.WindCustomController;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy switch handed to Sigmob. The served config's forbid_perm, read when asked, grants or
 * denies location, phone state, OAID, Android ID, app list, storage size and SIM operator use together.
 */
public final class SmbCustomController extends WindCustomController {
    /**
     * Used only to reach the package manager when building the installed-package list.
     */
    final Context context;

    public SmbCustomController(Context context) {
        this.context = context;
    }

    @Override
    public boolean isCanUseLocation() {
        // The flag is read at each call, so a config change applies to later queries without
        // rebuilding this controller.
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public Location getLocation() {
        // Location and SIM operator values are never supplied, whatever forbid_perm says.
        return null;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public String getDevImei() {
        // The value is returned whatever the forbid flag says. Only the isCanUse methods consult
        // it.
        return GlobalConfig.getImei();
    }

    @Override
    public boolean isCanUseOaid() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public String getDevOaid() {
        return GlobalConfig.getOAID();
    }

    @Override
    public boolean isCanUseAndroidId() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public String getAndroidId() {
        return GlobalConfig.getAndroidId();
    }

    @Override
    public boolean isCanUseAppList() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public List<PackageInfo> getInstallPackageInfoList() {
        // A failure on any package stops the loop, and the packages collected up to that point are
        // still returned. If the first lookup fails, an empty list is returned.
        List<PackageInfo> packageInfoList = new ArrayList<>();
        try {
            for (String pkgName : InstalledAppUtils.getInstance().getInstalledPackages(context)) {
                packageInfoList.add(context.getPackageManager().getPackageInfo(pkgName, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfoList;
    }

    @Override
    public boolean isCanUseSpaceSize() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public boolean isCanUseSimOperator() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public String getDevSimOperatorCode() {
        return null;
    }

    @Override
    public String getDevSimOperatorName() {
        return null;
    }
}
