// Stand-in for the Sigmob ad SDK (not the real SDK): the init callback.
package com.sigmob.windad;

public interface OnInitializationListener {
    void onInitializationSuccess();

    void onInitializationFail(String msg);
}
