// Stand-in for the Baidu ad SDK (not the real SDK): one reason of a native ad's dislike list.
package com.baidu.mobads.sdk.api;

public interface DislikeEvent {
    String getDislikeName();
}
