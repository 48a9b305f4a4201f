/*
 * Holds one view for a ks draw ad; nothing here sets it, so whoever uses the holder must assign
 * it.
 */
package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/** The countdown of a ks draw ad. */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
