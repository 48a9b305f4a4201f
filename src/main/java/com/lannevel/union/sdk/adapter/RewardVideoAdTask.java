/*
 * Uses the same fallback and end-of-chain behaviour as VideoAdTask, under its own type for the
 * plain reward path.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.feed.AdRequest;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * The fetcher of VideoLoadTask's default (plain reward) loads; it ends its chain as VideoAdTask does.
 */
public final class RewardVideoAdTask extends VideoAdTask {

    public RewardVideoAdTask(UnionAdSlot slot, AdRequest request, List typeInfos, CyclicBarrier barrier,
                           ExecutorService executor) {
        // Every argument is passed unchanged; typeInfos is the list that is shared with the other
        // chains of the same load.
        super(slot, request, typeInfos, barrier, executor);
    }
}
