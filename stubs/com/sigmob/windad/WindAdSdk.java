// Stand-in for the Sigmob ad SDK (not the real SDK): its init and start, each answering later on the main thread.
package com.sigmob.windad;

import android.content.Context;

import standin.StandInSettings;

public final class WindAdSdk {
    public static void init(Context context, String appId, WindCustomController controller, OnInitializationListener listener) {
        // Always succeeds here, ignoring appId and controller, which the real SDK uses to
        // initialize.
        StandInSettings.post(listener::onInitializationSuccess);
    }

    public static void start(OnStartListener listener) {
        StandInSettings.post(listener::onStartSuccess);
    }
}
