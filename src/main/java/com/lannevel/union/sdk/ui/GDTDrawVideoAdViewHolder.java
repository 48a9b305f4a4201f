/*
 * Caches the views of a gdt draw video list item for the binding code, looking each id up once
 * against the item view. Two fields name areas rather than single widgets: layoutTitle has its own
 * id, while layoutAction is an alias of ad_action.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of listitem_gdt_ad_draw_video; the ad is bound to layout_container_ad, its video to video_layout. */
public class GDTDrawVideoAdViewHolder {
    public ViewGroup layout_container_ad, video_layout;
    public RelativeLayout adInfoContainer;
    public TextView ad_title, ad_action, ad_video_time, tv_ad_desc, tv_app_name, tv_app_desc, tv_video_ad_action;
    public View rl_ad_detail_card, iv_close, layoutTitle, layoutAction;
    public ImageView iv_app_icon;

    public GDTDrawVideoAdViewHolder(View itemView) {
        layout_container_ad = itemView.findViewById(R.id.layout_container_ad);
        video_layout = itemView.findViewById(R.id.video_layout);
        // The view with id ad_info_container must be a RelativeLayout, or construction throws
        // ClassCastException.
        adInfoContainer = itemView.findViewById(R.id.ad_info_container);
        ad_title = itemView.findViewById(R.id.ad_title);
        ad_action = itemView.findViewById(R.id.ad_action);
        ad_video_time = itemView.findViewById(R.id.ad_video_time);
        tv_ad_desc = itemView.findViewById(R.id.tv_ad_desc);
        tv_app_name = itemView.findViewById(R.id.tv_app_name);
        tv_app_desc = itemView.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = itemView.findViewById(R.id.tv_video_ad_action);
        rl_ad_detail_card = itemView.findViewById(R.id.rl_ad_detail_card);
        iv_close = itemView.findViewById(R.id.iv_close);
        layoutTitle = itemView.findViewById(R.id.layout_title);
        // An alias, not a lookup: layoutAction and ad_action are the same view, so a change made
        // through either affects both.
        layoutAction = ad_action;
        iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
    }
}
