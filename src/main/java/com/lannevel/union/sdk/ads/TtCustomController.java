/*
 * Answers the Toutiao SDK's privacy questions through its TTCustomController overrides, which the
 * SDK calls whenever it needs an answer. The refusals are fixed values. The identifier getters
 * read GlobalConfig on every call, so the SDK gets whatever GlobalConfig holds at that moment.
 */
package com.lannevel.union.sdk.ads;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;

/**
 * Privacy switches handed to the ad SDK. Location, Wi-Fi state, Android ID, phone state and audio
 * recording are always refused, and the device identifiers come from GlobalConfig instead.
 */
public final class TtCustomController extends TTCustomController {

    /**
     * The only answer that can change at runtime, because the ADX manager's flag is read again on
     * each call.
     */
    @Override
    public boolean alist() {
        // Returns true unless the ADX manager forbids permissions.
        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
    }

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean isCanUseWifiState() {
        return false;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    @Override
    public String getDevOaid() {
        // The SDK uses this value in place of reading the OAID itself.
        return GlobalConfig.getOAID();
    }

    @Override
    public String getDevImei() {
        return GlobalConfig.getImei();
    }

    @Override
    public String getMacAddress() {
        return GlobalConfig.getMac();
    }

    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    @Override
    public String getAndroidId() {
        // Supplied from GlobalConfig while isCanUseAndroidId refuses the SDK's own read.
        return GlobalConfig.getAndroidId();
    }
}
