/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls (its loads come with their handler). */
package com.noah.api;

// What getDownloadApkInfo() answers for an app ad; the stand-in ads are not app ads.
public class DownloadApkInfo {
    public String appName;
    public String versionName;
    public String iconUrl;
    public String authorName;
}
