/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

import standin.StandInAd;

// A plain view with the ad's title. No listener of the project is set on it, so render and clicks fire nothing.
public class NativeExpressADView extends TextView {
    public final StandInAd ad;

    public NativeExpressADView(Context context, String unitId) {
        super(context);
        ad = new StandInAd(unitId);
        setText("gdt ad " + ad.requestId);
    }

    public void render() {
    }

    /**
     * Always true here; the real SDK reports false once the ad has expired.
     */
    public boolean isValid() {
        return true;
    }

    public void destroy() {
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", ad.requestId);
    }

    public BoundData getBoundData() {
        return new BoundData();
    }

    public class BoundData {
        public int getAdPatternType() {
            return 2;
        }

        public int getECPM() {
            return (int) ad.price;
        }

        public String getECPMLevel() {
            return "";
        }
    }
}
