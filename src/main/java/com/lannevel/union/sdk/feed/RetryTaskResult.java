/*
 * Plain holder pairing a retry task with its conversion status; both fields are public, non-final
 * and start from the constructor's arguments.
 */
package com.lannevel.union.sdk.feed;

import com.lannevel.union.sdk.UnionRetryTaskInfo;

/** A retry task with the conversion status the network gave for it. */
public class RetryTaskResult {
    public UnionRetryTaskInfo taskInfo;
    public int conversionStatus;

    public RetryTaskResult(UnionRetryTaskInfo taskInfo, int conversionStatus) {
        this.taskInfo = taskInfo;
        this.conversionStatus = conversionStatus;
    }
}
