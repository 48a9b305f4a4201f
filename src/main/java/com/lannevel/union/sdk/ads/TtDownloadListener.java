/*
 * Handles the Toutiao SDK's interaction event 101 by turning the event map into a string-to-string
 * record, tagged with source "tt" and the current time. That record then goes to four places in
 * turn: the uninstall info in DownloadUtils, a per-package shared-preferences entry, an uninstall
 * report and the host's install listener. The Context given at construction serves only the
 * preferences store. Any exception on that path is printed and swallowed, so the failing step
 * stops the later ones and nothing reaches the SDK.
 */
package com.lannevel.union.sdk.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdInteractionListener;
import com.lannevel.adx.sdk.InstallCallbackListener;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.DownloadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 头条下载监听器
 */
public final class TtDownloadListener implements TTAdInteractionListener {

    @Override
    public void onAdEvent(int type, Map map) {
        // Only event type 101 is handled; every other type is ignored.
        if (type == 101) {
            try {
                // A missing package name still yields a key, "tt_download_null", because Java
                // string concatenation prints null as "null".
                String packageName = (String)map.get("package_name");
                // The key includes the package name, so records of different packages are stored
                // apart.
                final String key = "tt_download_" + packageName;
                final HashMap<String, String> info = new HashMap<String, String>();
                // Copies every entry as a string. Entries with a null key or a null value are
                // dropped.
                for (Object entryKey : map.keySet()) {
                    Object value = map.get(entryKey);
                    if(entryKey != null && value != null){
                        info.put(entryKey.toString(), value.toString());
                    }
                }

                // Added after the copy so these two entries override same-named keys from the
                // event map.
                info.put("download_source", "tt");
                info.put("download_timestamp", String.valueOf(System.currentTimeMillis()));
                // The first of the four hand-offs; if it throws, the preferences write, the report
                // and the listener call are all skipped.
                DownloadUtils.addUninstallInfo(packageName, info); //下载时就添加

                // Runs after the in-memory registration and before the report, so a report failure
                // still leaves the stored record.
                SharedPreferencesHelper.getInstance(context).putHashMap(key, info);

                AdEventReporter.reportUninstall(info, "tt", packageName);
                final AdUnionTool tool = AdUnionTool.getAdTool();
                if (tool != null) {
                    final InstallCallbackListener installListener = tool.getInstallListener(); //获取安装监听器
                    if (installListener != null) {
                        // The listener receives the same map that was stored and reported, along
                        // with the original event type.
                        installListener.onAdEvent(type, "tt", info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needed only to reach SharedPreferencesHelper when an event arrives.
     */
    final Context context;

    public TtDownloadListener(Context context) {
        this.context = context;
    }
}
