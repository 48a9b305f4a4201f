/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A retry (second reward) task offered by a reward ad, and the status and conversion calls for such tasks.
// Status per llsid: 1 while the offered task waits for conversion, 0 for an unknown or converted task.
public class KsRetryTask {
    private static final Map<String, Integer> statuses = new HashMap<>();
    public String llsid, adDescription, productName, adSource, videoUrl, videoCoverImageUrl, appIconUrl, appName;
    public List<String> imageUrlArray = new ArrayList<>();
    public int materialType, interactionType, convertType;
    public long creativeId;

    static synchronized KsRetryTask offer(String llsid, String description) {
        KsRetryTask task = new KsRetryTask();
        task.llsid = llsid;
        task.adDescription = description;
        statuses.put(llsid, 1);
        return task;
    }

    // Answers on the main thread with one status per llsid, in the order asked.
    public static void queryStatus(List<String> llsids, StatusCallback callback) {
        List<Integer> result = new ArrayList<>();
        synchronized (KsRetryTask.class) {
            for (String llsid : llsids) {
                Integer status = statuses.get(llsid);
                result.add(status == null ? 0 : status);
            }
        }
        KsStandInAd.post(() -> callback.onSuccess(result));
    }

    // Converts a waiting task; an unknown one gets the error callback.
    public static void convert(String llsid, ConvertCallback callback) {
        boolean known;
        synchronized (KsRetryTask.class) {
            known = statuses.remove(llsid) != null;
        }
        KsStandInAd.post(known ? callback::onSuccess : () -> callback.onError(-1, "no task " + llsid));
    }

    public interface StatusCallback {
        void onSuccess(List<Integer> statuses);
    }

    public interface ConvertCallback {
        void onSuccess();

        void onError(int code, String msg);
    }
}
