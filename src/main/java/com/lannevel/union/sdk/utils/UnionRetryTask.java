/*
 * Keeps retry task records as one JSON array string in private SharedPreferences, each stamped
 * with its save time. Every change reads the whole list, edits it and writes it back. The
 * synchronized static methods share the class lock, so those cycles do not interleave. Status
 * queries and conversion go through KsRetryTask by each task's llsid and never touch the store.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwad.sdk.api.KsRetryTask;
import com.lannevel.union.sdk.UnionRetryTaskInfo;
import com.lannevel.union.sdk.callback.RetryTaskStatusCallback;
import com.lannevel.union.sdk.callback.RetryTaskUpdateCallback;
import com.lannevel.union.sdk.feed.RetryTaskResult;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored Kuaishou retry tasks (SharedPreferences, one JSON array), their status and
 * conversion through the Kuaishou SDK, and the cleanup of expired ones.
 */
public final class UnionRetryTask {
    private static final String PREFS = "union_retry_task";
    private static final String KEY = "tasks";
    private static final String SAVE_TIME = "saveTime";
    /** A stored task expires a day after it was offered. */
    private static final long EXPIRE_MS = 24 * 60 * 60 * 1000L;

    public static synchronized void saveTaskInfo(Context context, UnionRetryTaskInfo info) {
        List<UnionRetryTaskInfo> tasks = getAllTaskInfo(context);
        // Any task with the same llsid and creative id is dropped first, so saving again replaces
        // the entry and moves it to the end.
        removeFrom(tasks, info);
        try {
            info.toJson().put(SAVE_TIME, System.currentTimeMillis());
        } catch (Exception ignored) {
        }
        tasks.add(info);
        save(context, tasks);
    }

    /** Never null. */
    public static synchronized List<UnionRetryTaskInfo> getAllTaskInfo(Context context) {
        List<UnionRetryTaskInfo> tasks = new ArrayList<>();
        try {
            // A missing value reads as "[]", an empty list; an entry that fails to parse ends the
            // loop, and the entries read before it are returned.
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                tasks.add(new UnionRetryTaskInfo(array.getJSONObject(i)));
            }
        } catch (Exception ignored) {
        }
        return tasks;
    }

    public static synchronized void removeTaskInfo(Context context, UnionRetryTaskInfo info) {
        List<UnionRetryTaskInfo> tasks = getAllTaskInfo(context);
        // The list is written only when a matching entry was found.
        if (info != null && removeFrom(tasks, info)) {
            save(context, tasks);
        }
    }

    public static synchronized void cleanupTasks(Context context) {
        List<UnionRetryTaskInfo> tasks = getAllTaskInfo(context);
        long now = System.currentTimeMillis();
        List<UnionRetryTaskInfo> kept = new ArrayList<>();
        for (UnionRetryTaskInfo task : tasks) {
            // optLong gives 0 when saveTime is missing, so such a task counts as expired. Example:
            // a task saved 23 h ago is kept, while one saved exactly 24 h ago is dropped by the
            // strict less-than.
            if (now - task.toJson().optLong(SAVE_TIME) < EXPIRE_MS) {
                kept.add(task);
            }
        }
        // The sizes differ only when something expired, so an unchanged list is not rewritten.
        if (kept.size() != tasks.size()) {
            save(context, kept);
        }
    }

    /** Answers with one result per task, in the order given. */
    public static void getTaskStatus(Context context, final List<UnionRetryTaskInfo> tasks, final RetryTaskStatusCallback callback) {
        List<String> llsids = new ArrayList<>();
        for (UnionRetryTaskInfo task : tasks) {
            llsids.add(task.getLlsid());
        }
        KsRetryTask.queryStatus(llsids, new KsRetryTask.StatusCallback() {
            @Override
            public void onSuccess(List<Integer> statuses) {
                List<RetryTaskResult> results = new ArrayList<>();
                // Tasks and statuses are paired by index; when the lists differ in length, the
                // extra items of the longer one are dropped.
                for (int i = 0; i < tasks.size() && i < statuses.size(); i++) {
                    results.add(new RetryTaskResult(tasks.get(i), statuses.get(i)));
                }
                callback.onSuccess(results);
            }
        });
    }

    /** Reports the task as converted to the network. */
    public static void updateTaskStatus(Context context, UnionRetryTaskInfo info, final RetryTaskUpdateCallback callback) {
        if (info == null) {
            // A null task fails at once on the caller's thread with code -1.
            callback.onError(-1, "no task");
            return;
        }
        KsRetryTask.convert(info.getLlsid(), new KsRetryTask.ConvertCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    private static boolean removeFrom(List<UnionRetryTaskInfo> tasks, UnionRetryTaskInfo info) {
        boolean removed = false;
        // Walking backward keeps remove(i) from shifting entries not yet visited, so every
        // duplicate is removed.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            UnionRetryTaskInfo task = tasks.get(i);
            if (task.getLlsid().equals(info.getLlsid()) && task.getCreativeId() == info.getCreativeId()) {
                tasks.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static void save(Context context, List<UnionRetryTaskInfo> tasks) {
        JSONArray array = new JSONArray();
        for (UnionRetryTaskInfo task : tasks) {
            array.put(task.toJson());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read in this process already sees the new list.
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
