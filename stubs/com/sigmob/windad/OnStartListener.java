// Stand-in for the Sigmob ad SDK (not the real SDK): the start callback.
package com.sigmob.windad;

public interface OnStartListener {
    void onStartSuccess();

    void onStartFail(String msg);
}
