// Stand-in for the Baidu ad SDK (not the real SDK): the bidding result callback.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean success, String msg, HashMap<String, Object> nativeResponse);
}
