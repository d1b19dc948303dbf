/*
 * Shows a user's neighbourhood profile page: a collapsing header with avatar, name and address, a
 * chat button, and three tabs backed by a ViewPager of NeibMsgListFragmentNew pages. onCreate
 * reads the target uid from the Intent, picks labels for the viewer's own page or someone else's,
 * and wires the tab strip and pager. setClick keeps the tab highlight, clickability, current page
 * and the which field in step, whether a tap or a swipe starts the change. The static instance
 * lets other screens reach the live activity, and setMsg and setNum fill the header and counts.
 * The chat button first asks the server whether the user accepts messages and only then opens
 * ChatWithNeibActivity.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.message.ChatWithNeibActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeibMsgActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so callers must null-check it. NeibMsgSetActivity
     * uses it to push a changed nickname into this header.
     */
    public static NeibMsgActivity instance;
    private View li_send, li_reply, li_activity;
    private LinearLayout ll_back_tab;
    public ViewPager pager;
    private TextView tv_send, tv_reply, tv_act, tv_send_c, tv_reply_c, tv_act_c, tv_name;
    private View line_send, line_reply, line_act;
    /**
     * 1-based number of the selected tab (1 send, 2 reply, 3 activity), while the pager uses
     * 0-based positions. setClick converts between the two.
     */
    private int which = 1;
    private boolean isSelf;
    private int uid;
    private Context cxt;
    private CircleImageView iv_head;
    private TextView tv_address;
    private ImageView iv_chat_with_neib;
    /**
     * Only set by setMsg. If the chat button is pressed before that runs, the chat title extra is
     * null.
     */
    private String chatName;
    Toolbar mToolbar;
    CollapsingToolbarLayout mCollapsingToolbar;
    AppBarLayout mAppbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neib_msg);
        cxt = NeibMsgActivity.this;
        instance = this;
        StatusBarUtils.setStatusBlueBar(this);
        tv_send_c = findViewById(R.id.tv_send_c);
        tv_reply_c = findViewById(R.id.tv_reply_c);
        tv_act_c = findViewById(R.id.tv_act_c);
        iv_chat_with_neib = findViewById(R.id.iv_chat_with_neib);
        iv_chat_with_neib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBooleanOpen(uid);
            }
        });
        ll_back_tab = findViewById(R.id.ll_back_tab);

        mToolbar = findViewById(R.id.toolbar);
        mAppbar =  findViewById(R.id.appbar);
        mCollapsingToolbar = findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and minus the total scroll range when
                // fully collapsed. Any value in between counts as mid-scroll, which posts the
                // disable event and turns the tab strip white.
                if(verticalOffset==0||verticalOffset==-appBarLayout.getTotalScrollRange()){
                    if(verticalOffset==0){
                        // Only the fully expanded state gets the grey strip. Reaching the
                        // collapsed end keeps whatever colour the last mid-scroll pass set.
                        ll_back_tab.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                    if(isAppBarLayoutOpen(verticalOffset))
                        RxBus.getDefault().postEvent("rx_bus_selfpage_set_resresh_enable_open");
                    else if(isAppBarLayoutClose(appBarLayout,verticalOffset)){
                        RxBus.getDefault().postEvent("rx_bus_selfpage_set_resresh_enable_close");
                    }
                    else{
                        RxBus.getDefault().postEvent("rx_bus_selfpage_set_resresh_disable");
                    }
                }
                else{
                    RxBus.getDefault().postEvent("rx_bus_selfpage_set_resresh_disable");
                    ll_back_tab.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });
        Intent intent = getIntent();
        // A missing extra yields uid 0, which then drives the self check, the pager fragments and
        // the chat request.
        uid = intent.getIntExtra("uid", 0);
        String name = intent.getStringExtra("name");
        iv_head = findViewById(R.id.iv_head);
        tv_address = findViewById(R.id.tv_address);
        // On one's own page the settings button is shown, chat is hidden, and the address comes
        // from local config rather than from setMsg.
        if (uid == AppController.uid) {
            isSelf = true;
            findViewById(R.id.header_right).setVisibility(View.VISIBLE);
            String address = AppConfig.getInstance().getAddress();
            // Keeps the text up to and including the first 幢, e.g. "12幢501" gives "12幢". If the
            // character is absent, index is -1 and substring(0, 0) leaves the address empty.
            int index = address.indexOf("幢");
            String ad = address.substring(0, index + 1);
            tv_address.setText(ad);
            tv_send_c.setText("我发布的帖子");
            tv_reply_c.setText("我回复的帖子");
            tv_act_c.setText("我参与的活动");
            iv_chat_with_neib.setVisibility(View.GONE);
        } else {
            isSelf = false;
            tv_send_c.setText("发布的帖子");
            tv_reply_c.setText("回复的帖子");
            tv_act_c.setText("参与的活动");
        }
        // Must exist before the adapter is attached, because getItem writes into it as soon as the
        // pager builds its first pages.
        fragmentHashMap = new ArrayMap<>();
        findViewById(R.id.header_left).setOnClickListener(view -> finish());
        findViewById(R.id.header_right).setOnClickListener(msgclick);
        pager = (ViewPager) findViewById(R.id.pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        li_send = findViewById(R.id.li_send);
        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(name);
        tv_send = findViewById(R.id.tv_send);
        line_send = findViewById(R.id.line_send);
        li_send.setOnClickListener(msgclick);
        // setOnClickListener makes a view clickable, so this call must come after it. Tab 1 starts
        // selected and is disabled to match which = 1.
        li_send.setClickable(false);
        li_reply = findViewById(R.id.li_reply);
        tv_reply = findViewById(R.id.tv_reply);
        line_reply = findViewById(R.id.line_reply);
        li_reply.setOnClickListener(msgclick);
        li_activity = findViewById(R.id.li_activity);
        tv_act = findViewById(R.id.tv_act);
        line_act = findViewById(R.id.line_act);
        li_activity.setOnClickListener(msgclick);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes arrive here with a 0-based position. Tab taps go through msgclick
                // instead, and setClick moves the pager itself.
                setClick(i + 1, which);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    private  Map<Integer, NeibMsgListFragmentNew> fragmentHashMap;

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment for this uid, with its 1-based tab number as a
            // string; e.g. position 2 becomes "3".
            NeibMsgListFragmentNew neibMsgListFragmentNew = NeibMsgListFragmentNew.newInstance(uid, position + 1 + "");
            fragmentHashMap.put(position, neibMsgListFragmentNew);
            return neibMsgListFragmentNew;
        }

        /**
         * super is not called, so fragments for pages scrolled off screen are not detached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }



        @Override
        public int getCount() {
            // Three pages, one for each tab.
            return 3;
        }
    }

    public void setName(String n) {
        tv_name.setText(n);
    }

    public void setMsg(String imgUrl, String name, String ads) {
        this.chatName = name;
        GlideUtils.loadImage(imgUrl, R.drawable.iv_head_default,iv_head);
        // Falls back to a fixed default name when the server name is empty.
        tv_name.setText(StringUtils.isEmpty(name) ? "爱家小美" : name);
        // Same cut as in onCreate, but applied only when the marker is present, so addresses
        // without it are shown whole.
        if (ads.contains("幢")) {
            int index = ads.indexOf("幢");
            ads = ads.substring(0, index + 1);
        }
        tv_address.setText(ads);

    }

    /**
     * When d is true, both labels turn blue and the underline shows. When false, the text goes
     * back to black and grey and the underline is hidden with INVISIBLE, so the row keeps its
     * height.
     */
    private void setRevert(TextView top, TextView sub, View line, boolean d) {
        if (d) {
            top.setTextColor(getResources().getColor(R.color.blue_bd));
            sub.setTextColor(getResources().getColor(R.color.blue_bd));
            line.setVisibility(View.VISIBLE);
        } else {
            top.setTextColor(getResources().getColor(R.color.black_3));
            sub.setTextColor(getResources().getColor(R.color.gray_7));
            line.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * now and pre are 1-based tab numbers. Example: with which = 1, tapping reply calls
     * setClick(2, 1). Reply is highlighted and made unclickable, send is reset and made clickable,
     * the pager moves to position 1, and which becomes 2. A value outside 1–3 skips its switch but
     * still moves the pager.
     */
    private void setClick(int now, int pre) {

        switch (now) {
            case 1:
                setRevert(tv_send, tv_send_c, line_send, true);
                li_send.setClickable(false);
                break;
            case 2:
                setRevert(tv_reply, tv_reply_c, line_reply, true);
                li_reply.setClickable(false);
                break;
            case 3:
                setRevert(tv_act, tv_act_c, line_act, true);
                li_activity.setClickable(false);
                break;
            default:
                break;
        }
        switch (pre) {
            case 1:
                setRevert(tv_send, tv_send_c, line_send, false);
                li_send.setClickable(true);
                break;
            case 2:
                setRevert(tv_reply, tv_reply_c, line_reply, false);
                li_reply.setClickable(true);
                break;
            case 3:
                setRevert(tv_act, tv_act_c, line_act, false);
                li_activity.setClickable(true);
                break;
            default:
                break;
        }

        // Also runs when called from onPageSelected, setting the page the pager has already
        // selected.
        pager.setCurrentItem(now - 1);
        which = now;
    }

    View.OnClickListener msgclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.li_send:
                    setClick(1, which);
                    break;
                case R.id.li_reply:
                    setClick(2, which);
                    break;
                case R.id.li_activity:
                    setClick(3, which);
                    break;
                case R.id.header_right:
                    // Reachable only on one's own page, since header_right is made visible only
                    // when isSelf. The uid goes along as an extra.
                    Intent i = new Intent(cxt, NeibMsgSetActivity.class);
                    i.putExtra("uid", uid);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    public void setNum(int a, int b, int c) {
        // Concatenating with "" produces a String. TextView.setText(int) would instead treat the
        // number as a string resource id.
        tv_send.setText("" + a);
        tv_reply.setText("" + b);
        tv_act.setText("" + c);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user's own avatar on every resume, so a head image changed in
        // NeibMsgSetActivity shows on return.
        if (isSelf) {
            GlideUtils.loadImage(AppConfig.getInstance().getHeadImg_url(),R.drawable.iv_head_default, iv_head);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Offsets are 0 or negative, so this is true only at full expansion.
     */
    public static boolean isAppBarLayoutOpen(int currentOffset) {
        if (currentOffset >= 0) {
            return true;
        }
        return false;
    }

    public static boolean isAppBarLayoutClose(AppBarLayout appBarLayout, int currentOffset) {
        // Compares magnitudes because the collapsed offset is negative; e.g. a range of 300
        // matches an offset of -300.
        if (appBarLayout.getTotalScrollRange() == Math.abs(currentOffset)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        pager = null;
        // Clearing the static reference tells outside callers the activity is gone and keeps it
        // from outliving the screen.
        instance = null;
        super.onDestroy();
    }

    private void checkBooleanOpen(int sidfrom) {
        // When offline, no request is made and only a toast is shown.
        if (AppController.getInstance().isNetworkConnected()) {
            String paramsUrl = StringUtils.urlMigrate("customerChat/securityStatus.do?uid=" + sidfrom);
            VolleyManager.RequestGet(paramsUrl,"securityStatus",new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                   try {
                       JSONObject object = new JSONObject(result);
                       String code = object.optString("code");
                       boolean isOk = StringUtils.isResponseOK(code);
                       if (isOk) {
                           // A data value of 1 means the other user refuses messages. 0 opens the
                           // chat with both ids and type 2. Any other value, or a non-OK code,
                           // does nothing.
                           int status = object.optInt("data");
                           if (status == 1) {
                               T.showShort("对方已设置不接收交流信息，无法收到您发送的消息");
                           } else if (status == 0) {
                               Intent i = new Intent(cxt, ChatWithNeibActivity.class);
                               i.putExtra("toId", sidfrom);
                               i.putExtra("fromId", AppConfig.getInstance().getUid());
                               i.putExtra("userId",sidfrom);
                               i.putExtra("title", chatName);
                               i.putExtra("type", 2);
                               cxt.startActivity(i);
                           }
                       }
                   } catch (JSONException e) {
                       // A malformed body is only logged, and the user sees nothing.
                       e.printStackTrace();
                   }
               }
   
               @Override
               public void onMyError(VolleyError error) {
                   T.showShort("服务器开小差");
               }
           });
        }else {
            T.showShort("网络不给力");
        }
}
}
