/*
 * Source and message are ignored: code 40020 counts as a drop, while 60001 does not.
 */
package com.lannevel.union.sdk.cache;

/**
 * Whether a network's load error counts as a drop of its unit (see AdCacheRecorder).
 */
public final class ThirdPartyDropRule {

    /** Every error the network returns does; the SDK's own codes (600xx: not ready, no slot, cached) do not. */
    public static boolean shouldDrop(String source, int errCode, String errorMsg) {
        return errCode < 60000 || errCode >= 60100;
    }
}
