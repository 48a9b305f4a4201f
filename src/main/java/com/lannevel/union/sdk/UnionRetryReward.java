/*
 * Gates a stored list of retry reward tasks behind a remote switch, filters the tasks by their
 * current conversion status, and marks a chosen task as converted. loadAllTasks first prunes the
 * store, reads every saved task, asks UnionRetryTask for all statuses in one batch, and returns
 * only the tasks in a reportable state. convertTask updates one task and, on success, asks for it
 * to be removed from storage. Each step emits a platform event with counts or task identifiers,
 * and each such report is wrapped so that a reporting exception never stops the flow or the
 * listener call.
 */
package com.lannevel.union.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.callback.RetryTaskStatusCallback;
import com.lannevel.union.sdk.callback.RetryTaskUpdateCallback;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.feed.RetryTaskResult;
import com.lannevel.union.sdk.utils.UnionRetryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnionRetryReward {
    /**
     * 加载重试任务回调
     */
    public interface OnRetryTaskLoadListener {
        /**
         * 加载成功，返回可用的任务列表
         */
        void onTasksLoaded(List<UnionRetryTaskInfo> rewardTasks);

        /**
         * 加载失败
         */
        void onError(int errorCode, String errorMsg);
    }

    /**
     * 转化上报回调
     */
    public interface OnRetryTaskConvertListener {
        /**
         * 转化成功
         */
        void onConvertSuccess();

        /**
         * 转化失败
         */
        void onConvertFailed(int errorCode, String errorMsg);
    }
    /**
     * 加载所有状态可上报的任务
     */
    public static void loadAllTasks(Context context, OnRetryTaskLoadListener callback) {
        // When the switch is off, the caller gets an error.
        if (!is_kw_rty_rwd()) {
            // The listener is called without a null check here and below, so callers must pass
            // one. The error code here is -1.
            callback.onError(-1, "retry reward off");
            return;
        }
        // 先清理任务信息
        UnionRetryTask.cleanupTasks(context);

        // 获取保存的所有任务
        List<UnionRetryTaskInfo> allTasks = UnionRetryTask.getAllTaskInfo(context);
        // An empty store is a success with an empty list, not an error, and no status query is
        // made.
        if (allTasks.isEmpty()) {
            try {
                AdEventReporter.reportPlatformEvent("kuaishou", "load_all_tasks_empty", "{}");
            } catch (Exception e) {
                // 忽略事件上报异常
            }
            callback.onTasksLoaded(new ArrayList<>());
            return;
        }

        // 批量查询所有任务的状态
        UnionRetryTask.getTaskStatus(context, allTasks, new RetryTaskStatusCallback() {
            @Override
            public void onSuccess(List<RetryTaskResult> results) {
                // 筛选出状态为可上报的任务
                List<UnionRetryTaskInfo> validTasks = new ArrayList<>();
                for (RetryTaskResult item : results) {
                    // Entries without a result or a task are skipped rather than failing the whole
                    // batch.
                    if (item == null || item.taskInfo == null) continue;
                    boolean isValid = false;
                    // Tasks with convert type 180 qualify only at status 2, and all others only at
                    // status 1. For example, a type-180 task at status 1 is dropped.
                    if (item.taskInfo.getConvertType() == 180) {
                        isValid = item.conversionStatus == 2;
                    } else {
                        isValid = item.conversionStatus == 1;
                    }
                    if (isValid) {
                        validTasks.add(item.taskInfo);
                    }
                }
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("total_tasks", allTasks.size());
                    params.put("valid_tasks", validTasks.size());
                    AdEventReporter.reportPlatformEvent("kuaishou", "load_all_tasks_success", new JSONObject(params).toString());
                } catch (Exception e) {
                    // 忽略事件上报异常
                }
                callback.onTasksLoaded(validTasks);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("errorCode", errorCode);
                    params.put("errorMsg", errorMsg);
                    params.put("total_tasks", allTasks.size());
                    AdEventReporter.reportPlatformEvent("kuaishou", "load_all_tasks_error", new JSONObject(params).toString());
                } catch (Exception e) {
                    // 忽略事件上报异常
                }
                // A status query error is passed on unchanged after the error event, so the caller
                // gets no partial list.
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * 更新任务状态，成功后移除该任务信息
     * @param context 应用上下文
     * @param taskInfo 待上报的任务信息
     * @param callback 上报结果回调
     */
    public static void convertTask(Context context, UnionRetryTaskInfo taskInfo, OnRetryTaskConvertListener callback) {
        try {
            // A null taskInfo still produces a convert_task event with an empty JSON object, and
            // it is still passed on to updateTaskStatus.
            Map<String, Object> params = new HashMap<>();
            if (taskInfo != null) {
                params.put("platform", taskInfo.getPlatform());
                params.put("llsid", taskInfo.getLlsid());
                params.put("productName", taskInfo.getProductName());
            }
            AdEventReporter.reportPlatformEvent("kuaishou", "convert_task", new JSONObject(params).toString());
        } catch (Exception e) {
            // 忽略事件上报异常
        }
        UnionRetryTask.updateTaskStatus(context, taskInfo, new RetryTaskUpdateCallback() {
            @Override
            public void onSuccess() {
                // 转化成功后移除该任务
                UnionRetryTask.removeTaskInfo(context, taskInfo);
                try {
                    Map<String, Object> successParams = new HashMap<>();
                    if (taskInfo != null) {
                        successParams.put("platform", taskInfo.getPlatform());
                        successParams.put("llsid", taskInfo.getLlsid());
                    }
                    AdEventReporter.reportPlatformEvent("kuaishou", "convert_task_success", new JSONObject(successParams).toString());
                } catch (Exception e) {
                    // 忽略事件上报异常
                }
                callback.onConvertSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    Map<String, Object> errorParams = new HashMap<>();
                    errorParams.put("errorCode", errorCode);
                    errorParams.put("errorMsg", errorMsg);
                    if (taskInfo != null) {
                        errorParams.put("platform", taskInfo.getPlatform());
                        errorParams.put("llsid", taskInfo.getLlsid());
                    }
                    AdEventReporter.reportPlatformEvent("kuaishou", "convert_task_error", new JSONObject(errorParams).toString());
                } catch (Exception e) {
                    // 忽略事件上报异常
                }
                // On failure nothing here removes the task, and the listener receives the update's
                // code and message unchanged.
                callback.onConvertFailed(errorCode, errorMsg);
            }
        });
    }

    /** 重试奖励开关 */
    public static boolean is_kw_rty_rwd(){
        // The switch reads as off whenever AdTool or its ADX manager is missing.
        if(AdTool.getAdTool() == null
                || AdTool.getAdTool().getAdxManager() == null){
            return false;
        }

        return AdTool.getAdTool().getAdxManager().isIs_kw_rty_rwd();
    }

    /**
     * 清理任务信息，并上报清理前后的任务数
     */
    public static void cleanupTasks(Context context) {

        // When the switch is off, nothing is pruned and no event is sent.
        if(!is_kw_rty_rwd())
        {
            return ;
        }
        try {
            // Counting and reporting sit in their own try blocks around the prune, so a reporting
            // failure never skips the cleanup itself.
            int beforeCount = UnionRetryTask.getAllTaskInfo(context).size();
            Map<String, Object> params = new HashMap<>();
            params.put("before_count", beforeCount);
            AdEventReporter.reportPlatformEvent("kuaishou", "cleanup_tasks_start", new JSONObject(params).toString());
        } catch (Exception e) {
            // 忽略事件上报异常
        }

        UnionRetryTask.cleanupTasks(context);

        try {
            int afterCount = UnionRetryTask.getAllTaskInfo(context).size();
            Map<String, Object> params = new HashMap<>();
            params.put("after_count", afterCount);
            AdEventReporter.reportPlatformEvent("kuaishou", "cleanup_tasks_complete", new JSONObject(params).toString());
        } catch (Exception e) {
            // 忽略事件上报异常
        }
    }

}
