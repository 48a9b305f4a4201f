/*
 * Collects the views of a full-layout draw video ad item so the binding code can fill the
 * creative, app details and action without searching the tree again. All lookups happen once, in
 * the constructor, against the given item view. An id missing from the layout leaves its field
 * null, and a view of another type throws ClassCastException on assignment.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of listitem_ad_draw_video (tt draw ad, full layout). */
public class DrawVideoAdViewHolder {
    public ViewGroup layout_container_ad, video_layout;
    public ImageView iv_head_icon, iv_app_icon, img_thumb, iv_close;
    public TextView user_nick_name, tv_app_name, tv_desc, tv_app_desc, tv_video_ad_action;
    public Button btn_video_ad_action;
    public ProgressBar pb_ad;
    public RelativeLayout rl_ad_detail_card;
    public LinearLayout ll_ad_detail;

    public DrawVideoAdViewHolder(View itemView) {
        // The ad container and video holder are typed as ViewGroup so that views can be added into
        // them.
        layout_container_ad = itemView.findViewById(R.id.layout_container_ad);
        video_layout = itemView.findViewById(R.id.video_layout);
        iv_head_icon = itemView.findViewById(R.id.iv_head_icon);
        iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
        img_thumb = itemView.findViewById(R.id.img_thumb);
        iv_close = itemView.findViewById(R.id.iv_close);
        user_nick_name = itemView.findViewById(R.id.user_nick_name);
        tv_app_name = itemView.findViewById(R.id.tv_app_name);
        tv_desc = itemView.findViewById(R.id.tv_desc);
        tv_app_desc = itemView.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = itemView.findViewById(R.id.tv_video_ad_action);
        // Two action views are looked up, btn_video_ad_action as a Button and tv_video_ad_action
        // as a TextView; either may be null.
        btn_video_ad_action = itemView.findViewById(R.id.btn_video_ad_action);
        pb_ad = itemView.findViewById(R.id.pb_ad);
        rl_ad_detail_card = itemView.findViewById(R.id.rl_ad_detail_card);
        ll_ad_detail = itemView.findViewById(R.id.ll_ad_detail);
    }
}
