/*
 * Lists post interaction messages with avatar, sender name, an optional image, content or a like
 * marker, time and an unread dot. A tap opens the matching detail screen directly instead of going
 * through a listener. onBindViewHolder reads the MessageEntity at each position from mData, which
 * setData fills. The click handler branches on bizType to open a native detail activity or a web
 * page, passing bizId as the record id. Web targets may get the user's zone, house, user id and
 * token appended from AppConfig. A tap on a row with an unrecognized bizType does nothing.
 */
package com.quadevio.aijiaxiaomei.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.message.MessageEntity;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseDetailActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibDetailActivityNew;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private ArrayList<MessageEntity> mData;

    /**
     * The context is cast to Activity because the click handler needs overridePendingTransition
     * and Activity-based navigation helpers.
     */
    public PostAdapter(Context context) {
        this.mContext = (Activity) context;
    }

    public void setData(ArrayList<MessageEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_and_private_letter, parent, false);
        NoticeVeiwHolder holder = new NoticeVeiwHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NoticeVeiwHolder noticeVeiwHolder = (NoticeVeiwHolder) holder;
        final MessageEntity data = mData.get(position);
        GlideUtils.loadImage(data.avatar, R.drawable.iv_head_default_new_gray, noticeVeiwHolder.ivIcon);
        // The attached image view is shown only when an image URL is present. The else branch
        // hides it again on recycled rows.
        if (StringUtils.isNotEmpty(data.image)) {
            noticeVeiwHolder.ivImg.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(data.image, R.drawable.iv_reading, noticeVeiwHolder.ivImg);
        } else {
            noticeVeiwHolder.ivImg.setVisibility(View.GONE);
        }
        noticeVeiwHolder.tvTitle.setText(data.name);
        // A noticeType of "0" marks a like: the content text is hidden and the like icon is shown.
        // Any other value, including null, shows the content instead.
        if ("0".equals(data.noticeType)) {
            //显示赞标识
            noticeVeiwHolder.tvContent.setVisibility(View.GONE);
            noticeVeiwHolder.ivZan.setVisibility(View.VISIBLE);
        } else {
            noticeVeiwHolder.tvContent.setVisibility(View.VISIBLE);
            noticeVeiwHolder.ivZan.setVisibility(View.GONE);
            noticeVeiwHolder.tvContent.setText(data.content);
        }
        noticeVeiwHolder.tvTime.setText(data.time);
        // The unread dot is shown unless beRead is true, and it is reset on every bind.
        noticeVeiwHolder.tvRedPoint.setVisibility(data.beRead ? View.GONE : View.VISIBLE);
        // The last row hides its divider and all other rows show it. For 4 items, only position 3
        // has no divider.
        if (position == mData.size() - 1) {
            noticeVeiwHolder.divider.setVisibility(View.GONE);
        } else {
            noticeVeiwHolder.divider.setVisibility(View.VISIBLE);
        }
        noticeVeiwHolder.rlClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch puts the constant first, so a null bizType or type matches nothing
                // and the tap has no effect.
                if ("PROTECT".equals(data.bizType)) {
                    // Maps the type label to DiscloseDetailActivity's numeric kind: 议事 gives 1, 专题
                    // gives 2 and 爆料 gives 3. Any other label stays 0.
                    int type = 0;
                    if ("议事".equals(data.type)) {
                        type = 1;
                    } else if ("专题".equals(data.type)) {
                        type = 2;
                    } else if ("爆料".equals(data.type)) {
                        type = 3;
                    }
                    DiscloseDetailActivity.navTo(mContext, data.bizId, type, true);
                } else if ("POST_THING".equals(data.bizType)) {
                    //报事
                    Intent intent = new Intent(mContext, UnifiedDetailActivity.class);
                    // UnifiedDetailActivity serves several record kinds. The type extra selects
                    // the kind, id names the record and title sets the screen heading. The REPAIR,
                    // COMPLAIN and PRAISE branches below differ only in these values.
                    intent.putExtra("type", "POST_THING");
                    intent.putExtra("id", data.bizId);
                    intent.putExtra("title", "报事详情");
                    mContext.startActivity(intent);
                    // Called right after startActivity so the slide-in animation applies to this
                    // transition.
                    mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if ("REPAIR".equals(data.bizType)) {
                    //报修
                    Intent intent = new Intent(mContext, UnifiedDetailActivity.class);
                    intent.putExtra("type", "REPAIR");
                    intent.putExtra("id", data.bizId);
                    intent.putExtra("title", "报修详情");
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if ("COMPLAIN".equals(data.bizType)) {
                    //投诉
                    Intent intent = new Intent(mContext, UnifiedDetailActivity.class);
                    intent.putExtra("type", "COMPLAIN");
                    intent.putExtra("id", data.bizId);
                    intent.putExtra("title", "投诉详情");
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if ("PRAISE".equals(data.bizType)) {
                    //表扬
                    Intent intent = new Intent(mContext, UnifiedDetailActivity.class);
                    intent.putExtra("type", "PRAISE");
                    intent.putExtra("id", data.bizId);
                    intent.putExtra("title", "表扬详情");
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if ("FEED".equals(data.bizType)) {
                    //邻里圈
                    Intent intent = new Intent(mContext, NeibDetailActivityNew.class);
                    // The feed detail screen reads the record id under feedId, not id.
                    intent.putExtra("feedId", data.bizId);
                    Utils.gotoActWithAni(mContext, intent);
                } else if ("NOTIFICATION".equals(data.bizType)) {
                    String url = "";
                    // When needAddParam accepts the URL, the session values are joined on with
                    // "&", so the URL should already carry a query string. For example, a base
                    // ending in "?a=1" becomes
                    // "?a=1&zoneId=<zone>&zoneName=<name>&userId=<uid>&houseInfoId=<house>&token=<token>".
                    if (StringUtils.needAddParam(data.url)) {
                        url = data.url + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") +
                                "&zoneName=" + AppConfig.getInstance().getZoneName() +
                                "&userId=" + AppConfig.getInstance().getUid() +
                                "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") +
                                "&token=" + AppConfig.getInstance().getToken();
                    } else {
                        url = data.url;
                    }
                    // The message content is used as the web page title here.
                    MainWebViewActivity.navTo(mContext, url, data.content, data.bizId, true, true, "NOTIFICATION");
                } else if ("ADVERTISE".equals(data.bizType)) {
                    // A null URL ends the tap with no navigation. An empty string still goes on to
                    // startH5.
                    if (data.url == null) {
                        return;
                    }
                    //跳转网页公告广告
                    Utils.startH5(mContext, 1, 1, data.url, data.content, data.bizId, true, true, "ADVERTISE", 0, 0);
                } else if ("EASY_CONSULT".equals(data.bizType)) {
                    //便民
                    if (StringUtils.isNotEmpty(data.url)) {
                        // Unlike ADVERTISE, this branch skips both null and empty URLs, and the
                        // page title is fixed.
                        String url = "";
                        // Builds the URL the same way as the NOTIFICATION branch.
                        if (StringUtils.needAddParam(data.url)) {
                            url = data.url + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") +
                                    "&zoneName=" + AppConfig.getInstance().getZoneName() +
                                    "&userId=" + AppConfig.getInstance().getUid() +
                                    "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") +
                                    "&token=" + AppConfig.getInstance().getToken();
                        } else {
                            url = data.url;
                        }
                        MainWebViewActivity.navTo(mContext, url, "便民信息", data.bizId, true, true, "EASY_CONSULT");
                    }
                } else if ("EVENT".equals(data.bizType)) {
                    //活动
                    Intent intent = new Intent(mContext, ActiviDetailActivity.class);
                    // The activity detail screen expects the record id under act_detail_id.
                    intent.putExtra("act_detail_id", data.bizId);
                    Utils.gotoActWithAni(mContext, intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Binds the ids of item_post_and_private_letter. PrivateLetterAdapter reuses the same layout
     * but looks up fewer of its views.
     */
    public class NoticeVeiwHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvRedPoint;
        private ImageView ivZan;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;
        private View divider;
        private RelativeLayout rlClick;
        private ImageView ivImg;

        public NoticeVeiwHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon_post);
            ivZan = (ImageView) view.findViewById(R.id.iv_zan);
            tvRedPoint = (TextView) view.findViewById(R.id.tv_red_post);
            tvTitle = (TextView) view.findViewById(R.id.tv_name_post);
            tvContent = (TextView) view.findViewById(R.id.tv_content_post);
            tvTime = (TextView) view.findViewById(R.id.tv_time_post);
            divider = view.findViewById(R.id.divider_post);
            rlClick = (RelativeLayout) view.findViewById(R.id.rl_click);
            ivImg = (ImageView) view.findViewById(R.id.iv_post_img);
        }
    }
}
