/*
 * Callback that receives each retry task after KsRewardVideoExt has saved it.
 */
package com.lannevel.union.sdk.task;

import com.lannevel.union.sdk.UnionRetryTaskInfo;

public interface RetryTaskInfoListener {
    void onTaskInfo(UnionRetryTaskInfo taskInfo);
}
