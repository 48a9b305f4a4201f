/*
 * Declares the callback that AdUnionTool keeps from init and hands out through getInstallListener
 * for app download events.
 */
package com.lannevel.adx.sdk;

import java.util.Map;

/**
 * The host's listener for app download events: the network's event type, the network, and the download's info.
 */
public interface InstallCallbackListener {
    void onAdEvent(int type, String source, Map<String, String> info);
}
