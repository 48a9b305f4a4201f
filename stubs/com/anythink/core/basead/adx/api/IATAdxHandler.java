/* Stand-in for the com.anythink ad SDK, not the real SDK: only what the project calls. */
package com.anythink.core.basead.adx.api;

import java.util.Map;

public interface IATAdxHandler {
    enum LOSS_REASON {
        LOSS_TO_HIGHER_BID
    }

    void notifyWin(Map<String, Object> extras);

    void notifyLose(LOSS_REASON reason, double secondPrice, Map<String, Object> extras);

    void destroy();
}
