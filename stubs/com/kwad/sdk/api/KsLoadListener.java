/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import java.util.List;

// The answer to a load of the ad type T: the ads, or the error.
public interface KsLoadListener<T> {
    void onLoad(List<T> ads);

    void onError(int code, String msg);
}
