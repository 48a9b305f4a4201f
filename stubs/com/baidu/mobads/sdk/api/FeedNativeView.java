// Stand-in for the Baidu ad SDK (not the real SDK): the template view for a native ad, a plain text view.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.TextView;

public class FeedNativeView extends TextView {
    public FeedNativeView(Context context) {
        super(context);
    }

    public void setAdData(XAdNativeResponse ad) {
        setText(ad.getTitle());
        setOnClickListener(v -> {
            if (ad.listener != null) {
                ad.listener.onAdClick();
            }
        });
    }
}
