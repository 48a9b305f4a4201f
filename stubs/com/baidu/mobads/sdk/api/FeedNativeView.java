// Stand-in for the Baidu ad SDK (not the real SDK): the template view for a native ad, a layout with the ad's title.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FeedNativeView extends FrameLayout {
    public FeedNativeView(Context context) {
        super(context);
    }

    public void setAdData(XAdNativeResponse ad) {
        TextView text = new TextView(getContext());
        text.setText(ad.getTitle());
        addView(text);
        setOnClickListener(v -> {
            if (ad.listener != null) {
                ad.listener.onAdClick();
            }
        });
    }
}
