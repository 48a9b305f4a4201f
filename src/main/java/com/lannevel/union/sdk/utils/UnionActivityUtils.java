/*
 * Tracks, through Activity lifecycle callbacks, the Activity most recently created or resumed and
 * the most recent one whose class lies outside a list of ad package prefixes. Both are held as
 * weak references, so get may return null once an Activity is collected. A destroy clears a
 * reference only when it points at the destroyed instance.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The current Activity and the last Activity that is not an ad page (of the SDK or of an ad
 * network). The SDK's init registers the instance as the Application's lifecycle callbacks.
 */
public final class UnionActivityUtils implements Application.ActivityLifecycleCallbacks {
    private static final UnionActivityUtils INSTANCE = new UnionActivityUtils();
    /**
     * Every prefix ends with a dot, so a package that merely shares the leading letters does not
     * match.
     */
    private static final String[] AD_PACKAGES = {"com.lannevel.union.sdk.", "com.lannevel.adx.sdk.",
            "com.bytedance.", "com.kwad.", "com.qq.e.", "com.baidu.mobads.", "com.sigmob.", "com.ptg.",
            "com.noah.", "com.anythink.", "com.wbl.", "com.heytap.msp."};
    private WeakReference<Activity> current = new WeakReference<>(null);
    private WeakReference<Activity> currentNotAd = new WeakReference<>(null);

    private UnionActivityUtils() {
    }

    public static UnionActivityUtils getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    public void setCurrentActivity(Activity activity) {
        // A fresh reference replaces the old one, and since the method is public the current
        // Activity can also be set outside the callbacks.
        current = new WeakReference<>(activity);
    }

    public Activity getCurrentNotAdActivity() {
        return currentNotAd.get();
    }

    public void setCurrentNotAdActivity(Activity activity) {
        currentNotAd = new WeakReference<>(activity);
    }

    private void onTop(Activity activity) {
        setCurrentActivity(activity);
        String name = activity.getClass().getName();
        // Example: com.example.MainActivity matches no prefix and becomes both current and
        // current-not-ad, while an ad page updates only current.
        for (String prefix : AD_PACKAGES) {
            if (name.startsWith(prefix)) {
                return;
            }
        }
        setCurrentNotAdActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Comparing instances keeps a newer Activity on top from being cleared when an older one
        // is destroyed.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        if (currentNotAd.get() == activity) {
            currentNotAd = new WeakReference<>(null);
        }
    }
}
