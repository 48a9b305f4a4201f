/* Stand-in for the Kuaishou monitor SDK (com.kwai.monitor.log), not the real SDK: its init, which takes the OAID proxy. */
package com.kwai.monitor.log;

import android.content.Context;

public final class MonitorAgent {
    /**
     * Empty here; the real init starts the monitor SDK.
     */
    public static void init(Context context, OAIDProxy oaidProxy) {
    }
}
