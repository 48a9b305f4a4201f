/* Stand-in for the com.aliyun.sls.android.producer SDK, not the real SDK: the project only names this type. */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
}
