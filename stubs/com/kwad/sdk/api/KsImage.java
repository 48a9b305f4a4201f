/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

public class KsImage {
    // This stand-in's ads carry no images.
    public boolean isValid() {
        return false;
    }

    public String getImageUrl() {
        return null;
    }
}
