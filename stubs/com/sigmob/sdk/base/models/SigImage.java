// Stand-in for the Sigmob ad SDK (not the real SDK): one image of a native ad.
package com.sigmob.sdk.base.models;

public interface SigImage {
    String getImageUrl();
}
