/*
 * Stand-in support, not a real SDK: what every stand-in ad carries (unit id, request id, the price from
 * StandInSettings) and the win and loss notices it was sent, kept so that a run can read them.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class StandInAd {
    public final String unitId;
    public final String requestId;
    public final double price;
    public final List<String> notices = new ArrayList<>();

    public StandInAd(String unitId) {
        this.unitId = unitId;
        this.requestId = StandInSettings.nextRequestId();
        this.price = StandInSettings.price(unitId);
    }

    public void notice(String notice) {
        notices.add(notice);
    }
}
