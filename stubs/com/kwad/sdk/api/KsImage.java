/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

public class KsImage {
    private String url;

    public boolean isValid() {
        return url != null;
    }

    public String getImageUrl() {
        return url;
    }
}
