// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.StandInSettings;

public final class TTAdSdk {
    private static final AdManager manager = new AdManager();
    private static TTAdInteractionListener interactionListener;

    public static AdManager getAdManager() {
        return manager;
    }

    // Init always succeeds, later on the main thread.
    public static void init(Context context, TTAdConfig config, Callback callback) {
        if (config.interactionListener != null) interactionListener = config.interactionListener;
        StandInSettings.post(callback::success);
    }

    // An app download that an ad started: event 101 with its package name to the init's interaction listener.
    public static void startDownload(String packageName) {
        Map<String, Object> info = new HashMap<>();
        info.put("package_name", packageName);
        StandInSettings.post(() -> interactionListener.onAdEvent(101, info));
    }

    public static class AdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context);
        }
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
