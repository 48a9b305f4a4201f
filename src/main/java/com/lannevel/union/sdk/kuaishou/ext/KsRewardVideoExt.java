/*
 * Bridges retry tasks offered by the Kuaishou reward video library into the SDK's retry-task
 * storage. Each offered KsRetryTask is copied field by field into a JSON object tagged with its
 * platform and wrapped as UnionRetryTaskInfo. The info is saved through UnionRetryTask and then
 * passed to an optional RetryTaskInfoListener.
 */
package com.lannevel.union.sdk.kuaishou.ext;

import android.content.Context;

import com.kwad.sdk.api.KsRetryTask;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.union.sdk.UnionRetryTaskInfo;
import com.lannevel.union.sdk.task.RetryTaskInfoListener;
import com.lannevel.union.sdk.utils.UnionRetryTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KsRewardVideoExt {
    /** Stores each retry task that a Kuaishou reward ad offers and hands it to the listener. */
    public static class RetryTaskCallback implements KsRewardVideoAd.RetryTaskCallback {
        private final Context context;
        private final RetryTaskInfoListener listener;

        public RetryTaskCallback(Context context, RetryTaskInfoListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onRetryTask(KsRetryTask task) {
            // A null task is ignored: nothing is saved and the listener is not called.
            if (task == null) {
                return;
            }
            UnionRetryTaskInfo info;
            try {
                // imageUrlArray is wrapped in a JSONArray. Any exception while building the JSON
                // or the info object drops the task, with no save and no listener call.
                info = new UnionRetryTaskInfo(new JSONObject()
                        .put("llsid", task.llsid)
                        .put("creativeId", task.creativeId)
                        .put("adDescription", task.adDescription)
                        .put("productName", task.productName)
                        .put("adSource", task.adSource)
                        .put("imageUrlArray", new JSONArray(task.imageUrlArray))
                        .put("videoUrl", task.videoUrl)
                        .put("videoCoverImageUrl", task.videoCoverImageUrl)
                        .put("materialType", task.materialType)
                        .put("appIconUrl", task.appIconUrl)
                        .put("appName", task.appName)
                        .put("interactionType", task.interactionType)
                        .put("convertType", task.convertType)
                        .put("platform", "kuaishou"));
            } catch (Exception e) {
                return;
            }
            // Saved before the listener runs, so the task is stored even when no listener is set.
            UnionRetryTask.saveTaskInfo(context, info);
            if (listener != null) {
                listener.onTaskInfo(info);
            }
        }
    }
}
