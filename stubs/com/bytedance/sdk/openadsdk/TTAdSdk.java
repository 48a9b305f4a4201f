// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.StandInSettings;

public final class TTAdSdk {
    private static final AdManager manager = new AdManager();

    public static AdManager getAdManager() {
        return manager;
    }

    // Init always succeeds, later on the main thread.
    public static void init(Context context, TTAdConfig config, Callback callback) {
        StandInSettings.post(callback::success);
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
