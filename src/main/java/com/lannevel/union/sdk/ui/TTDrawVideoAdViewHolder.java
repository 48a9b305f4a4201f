/*
 * Caches the views of a tt draw video list item for binding code, each found once by id in the
 * constructor. The layout's view type for each id must match its field, or construction throws.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of listitem_tt_ad_draw_video (tt draw ad, scenes 1 to 3). */
public class TTDrawVideoAdViewHolder {
    public ViewGroup layout_container_ad, video_layout;
    public RelativeLayout adInfoContainer;
    public ImageView img_thumb;
    public TextView ad_title, ad_action, ad_video_time, tv_ad_desc;
    public View layoutTitle, layoutAction;

    public TTDrawVideoAdViewHolder(View itemView) {
        layout_container_ad = itemView.findViewById(R.id.layout_container_ad);
        video_layout = itemView.findViewById(R.id.video_layout);
        adInfoContainer = itemView.findViewById(R.id.ad_info_container);
        img_thumb = itemView.findViewById(R.id.img_thumb);
        ad_title = itemView.findViewById(R.id.ad_title);
        ad_action = itemView.findViewById(R.id.ad_action);
        ad_video_time = itemView.findViewById(R.id.ad_video_time);
        tv_ad_desc = itemView.findViewById(R.id.tv_ad_desc);
        layoutTitle = itemView.findViewById(R.id.layout_title);
        // An alias of ad_action, not a lookup: both fields point at the same view, as in
        // GDTDrawVideoAdViewHolder.
        layoutAction = ad_action;
    }
}
