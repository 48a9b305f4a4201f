// Stand-in for the Sigmob ad SDK (not the real SDK): the app details of a download ad.
package com.sigmob.windad.natives;

public interface AdAppInfo {
    String getAppName();

    String getVersionName();

    String getAuthorName();
}
