// Stand-in for the Sigmob ad SDK (not the real SDK): the metadata of a loaded ad; its ad id is the request id.
package com.sigmob.windad;

public interface AdMetaData {
    String getAdId();
}
