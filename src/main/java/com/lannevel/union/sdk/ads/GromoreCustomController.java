/*
 * alist, isCanUseWriteExternal and userPrivacyConfig all depend on the same isForbidPerm check on
 * the ADX manager. The other switches return fixed values, and the four id getters pass
 * GlobalConfig values straight through.
 */
package com.lannevel.union.sdk.ads;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Privacy settings for TTAdSdk. Device ids come from GlobalConfig whatever forbid_perm says.
 * Location, wifi state, phone state, android id and audio are always denied. alist and external
 * write follow the served config's forbid_perm, read when asked.
 */
public final class GromoreCustomController extends TTCustomController {

    @Override
    public final String getDevOaid() {
        return GlobalConfig.getOAID();
    }

    @Override
    public final String getMacAddress() {
        return GlobalConfig.getMac();
    }

    @Override
    public final String getDevImei() {
        return GlobalConfig.getImei();
    }

    @Override
    public final String getAndroidId() {
        // Returns GlobalConfig's Android id even though isCanUseAndroidId answers false.
        return GlobalConfig.getAndroidId();
    }

    @Override
    public final boolean alist() {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public final Map<String, Object> userPrivacyConfig() {
        // When permissions are allowed, the base class defaults are returned. When they are
        // forbidden, a fresh map holding only installUninstallListen "0" replaces them.
        if (!AdTool.getAdTool().getAdxManager().isForbidPerm()) {
            return super.userPrivacyConfig();
        }
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("installUninstallListen", "0");
        return hashmap;
    }

    @Override
    public final boolean isCanUseLocation()
    {
        return false;
    }

    @Override
    public final boolean isCanUseWriteExternal()
    {
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public final boolean isCanUseWifiState()
    {
        return false;
    }

    @Override
    public final boolean isCanUsePhoneState()
    {
        return false;
    }


    @Override
    public final boolean isCanUseAndroidId()
    {
        return false;
    }

    @Override
    public final boolean isCanUsePermissionRecordAudio()
    {
        return false;
    }
}
