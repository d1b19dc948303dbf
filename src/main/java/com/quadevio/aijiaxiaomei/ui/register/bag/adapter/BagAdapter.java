/*
 * Binds a list of BagEntity records to swipeable rows, showing each record's fields and up to
 * three action buttons chosen by the ids in its button list. Button taps go to the
 * OnPressBagListener supplied by the caller, and a tap on the row body opens BagDetailActivity.
 * mOpenedSil tracks which swipe layouts are open, so opening one row closes the others. Touch and
 * swipe events post string events on RxBus to switch refresh off while a row is being swiped and
 * back on when the finger lifts. The context must be an Activity, and the listener must be set
 * before rows are tapped, because the handlers call it directly.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.bag.BagEntity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagDetailActivity;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BagAdapter extends BaseAdapter {

    private ArrayList<BagEntity> mData;
    /**
     * Swipe layouts currently open: the opened callback adds to it, and the closed callback and
     * closeOpenedSwipeItemLayoutWithAnim remove from it.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();
    private Context mContext;

    public BagAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference, redraws, then closes any row left swiped open so it does
     * not stay open over the new data.
     */
    public void setData(ArrayList<BagEntity> data) {
        mData = data;
        notifyDataSetChanged();
        closeOpenedSwipeItemLayoutWithAnim();


    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached before setData.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder reuse: a fresh view is inflated only when there is nothing to recycle, and
        // the holder constructor stores itself in the view's tag for later reuse.
        MyViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_bag_list, null);
            holder = new MyViewHolder(convertView);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        final BagEntity entity = mData.get(position);
        holder.tv_number.setText(entity.getPrefixNum());
        holder.tv_info_kuaidi.setText(entity.getExpressNum());
        holder.tv_time_kuaidi.setText(entity.getArriveTime());
        holder.tv_bag_status.setText(entity.getStatusStr());

        //设置按钮状态
        List<BagEntity.Buttontab> buttonList = entity.getButtons();
        // All three buttons are hidden first because a recycled row keeps the visibility from its
        // previous item; only ids present in the list turn them back on.
        holder.tv_qianshou.setVisibility(View.GONE);
        holder.tv_give_bag.setVisibility(View.GONE);
        holder.tv_bag_cancle.setVisibility(View.GONE);
        if (buttonList != null && buttonList.size()>0){
            for (int i = 0; i<buttonList.size();i++) {
                BagEntity.Buttontab tab = buttonList.get(i);
                // Id 0 shows cancel, 1 shows sign and 2 shows send, each labelled with the
                // server-given name; other ids are ignored. For buttons [1, 2], sign and send
                // appear and cancel stays hidden; a repeated id keeps the last name.
                if (tab.getId()==0){
                    //取消
                    holder.tv_bag_cancle.setVisibility(View.VISIBLE);
                    holder.tv_bag_cancle.setText(tab.getButtonName());
                }else if (tab.getId() == 1) {
                    //签收
                    holder.tv_qianshou.setVisibility(View.VISIBLE);
                    holder.tv_qianshou.setText(tab.getButtonName());
                }else if (tab.getId() == 2) {
                    //送出
                    holder.tv_give_bag.setVisibility(View.VISIBLE);
                    holder.tv_give_bag.setText(tab.getButtonName());
                }
            }
        }

        // Listeners are reattached on every bind so they capture this position's entity rather
        // than one left over from a recycled row.
        holder.tv_qianshou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "index_func_post_receive_click");  //签收
                onPressBagListener.onPressSign(entity.getExpressId(),v);
            }
        });

        holder.tv_give_bag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "index_func_post_take_click");  //送出
                onPressBagListener.onPressSong(entity.getExpressId(),v);
            }
        });

        holder.tv_bag_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBagListener.onPressCancle(entity.getExpressId(),v);
            }
        });

        // The row tap passes the expressId and a booleanShowButton flag of 1 to the detail screen;
        // the cast fails unless mContext is an Activity.
        holder.rl_kuaidi_dianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BagDetailActivity.class);
                intent.putExtra("expressId", entity.getExpressId());
                intent.putExtra("booleanShowButton", 1);
                Utils.gotoActWithAni((Activity) mContext, intent);
            }
        });

        // Rounded backgrounds by position: a single row gets the full shape, the first row the top
        // shape and the last row the bottom shape. With three rows, row 0 is top, row 2 is bottom,
        // and row 1 is given no background here.
        if (mData.size()==1) {
            holder.swipeLayout.setBackgroundResource(R.drawable.shape_white_bg);
        } else if (position ==0) {
            holder.swipeLayout.setBackgroundResource(R.drawable.shape_white_bg_top);
        } else if (position == mData.size()-1) {
            holder.swipeLayout.setBackgroundResource(R.drawable.shape_white_bg_bottom);
        }

        // Opening a row first closes every tracked row and then records the new one, so the list
        // holds at most this row; starting a swipe also posts the refresh-disable event.
        holder.swipeLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
                MobclickAgent.onEvent(mContext, "index_func_post_receive_slideleft");
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
                RxBus.getDefault().postEvent("rx_bus_bag_resresh_disable");
            }
        });

        final MyViewHolder bagHolder = holder;
        // Down or move on an already-open row disables refresh, and up or cancel re-enables it;
        // returning false leaves the event for the swipe layout to handle.
        holder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (bagHolder.swipeLayout.isOpened()) {
                            RxBus.getDefault().postEvent("rx_bus_bag_resresh_disable");
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        RxBus.getDefault().postEvent("rx_bus_bag_resresh_enable");
                    }
                    break;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views, found once at inflation, so rebinding skips the lookups.
     */
    private class MyViewHolder {
        TextView tv_qianshou;
        TextView tv_number;
        TextView tv_info_kuaidi;
        TextView tv_time_kuaidi;
        BGASwipeItemLayout swipeLayout;
        private final TextView tv_bag_status;
        private final TextView tv_give_bag;
        private final TextView tv_bag_cancle;
        private final RelativeLayout rl_kuaidi_dianji;

        public MyViewHolder(View view) {
            tv_qianshou = (TextView) view.findViewById(R.id.tv_qianshou);
            tv_number = (TextView) view.findViewById(R.id.tv_number);
            tv_info_kuaidi = (TextView) view.findViewById(R.id.tv_info_kuaidi);
            tv_time_kuaidi = (TextView) view.findViewById(R.id.tv_time_kuaidi);
            swipeLayout = (BGASwipeItemLayout) view.findViewById(R.id.swipelayou);
            tv_bag_status = (TextView) view.findViewById(R.id.tv_bag_status);
            tv_give_bag = (TextView) view.findViewById(R.id.tv_give_bag);
            tv_bag_cancle = (TextView) view.findViewById(R.id.tv_bag_cancle);
            rl_kuaidi_dianji = (RelativeLayout) view.findViewById(R.id.rl_kuaidi_dianji);
            view.setTag(this);
        }
    }

    private OnPressBagListener onPressBagListener;

    public void setOnPressBagListener(OnPressBagListener listener) {
        onPressBagListener = listener;
    }

    /**
     * Each callback receives the record's expressId and the tapped view.
     */
    public interface OnPressBagListener {
        void onPressSong(int expressId, View v);
        void onPressSign(int expressId, View v);
        void onPressCancle(int expressId, View v);
    }


    /**
     * Animates each tracked row closed, then clears the list so no row is closed twice.
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }
}
