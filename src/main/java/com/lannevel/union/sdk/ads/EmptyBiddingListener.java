/*
 * Implements the bidding result callback with an empty body, so every result it receives is
 * discarded.
 */
package com.lannevel.union.sdk.ads;

import com.baidu.mobads.sdk.api.BiddingListener;

import java.util.HashMap;

final class EmptyBiddingListener implements BiddingListener {

    EmptyBiddingListener() {
    }

    @Override
    public final void onBiddingResult(boolean success, String msg, HashMap<String, Object> nativeResponse) {
    }
}
