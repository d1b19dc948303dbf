/*
 * Lets a user reply to an item or comment with text and optional pictures, then posts the reply to
 * the server. Tapping submit first checks the stored nickname. If it is empty, a nickname dialog
 * runs postDetail, which saves the nickname remotely and then calls submitReply; otherwise
 * submitReply runs at once. submitReply checks the text, fills the shared params map and asks for
 * confirmation before starting the inherited postImage2Server. submitData2Server adds any uploaded
 * image list to params and sends the comment. The target item, the comment and the replied-to name
 * come from static fields that navTo sets.
 */
package com.quadevio.aijiaxiaomei.ui.homeland;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimpHeiqi;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 回复爆料
 */

public class ReplayDiscloseActivity extends BasePicActivity2 {

    private Activity cxt;
    private Button submit;
    private EditText content;
    /**
     * Static, so every instance shares these values and each navTo call overwrites the previous
     * ones. initView reads fromName for the hint, and submitReply reads the two ids.
     */
    private static int itemId;
    private static int mCommentId;
    private static String fromName;

    /**
     * Endpoint for posting the reply, resolved in onCreate before initClick wires the submit
     * button.
     */
    private String postReplay;

    private NoScrollGridView mGridView;
    /**
     * Request body built by submitReply and extended by submitData2Server; it stays null until
     * submitReply has run.
     */
    private Map<String, String> params;
    /**
     * Created on the first submit made without a nickname and reused on later taps, with its save
     * listener replaced each time.
     */
    private NickSettingDialog nickDialog;
    private ScrollView mMainLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_disclose);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setLeftBack();

        initView();
        postReplay = StringUtils.urlMigrate("protect/commentV2.do");
        initClick();
    }

    @Override
    protected void postImgNoNetWork() {

    }

    @Override
    protected void submitData2Server(int data_type, List<ServerImgVo> imgs) {
        if(imgs != null && imgs.size() > 0){
            String imgStr = GsonUtils.toJson(imgs);
            params.put("imgs", imgStr);
            delUploadFile();
        }

        VolleyInterface vif = new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    final JSONObject obj = new JSONObject(result);
                    if(StringUtils.isResponseOK(obj.optString("code"))){
                        RxBus.getDefault().postEvent("rx_bus_commetn_suncess_count_add_event");
                        RxBus.getDefault().postEvent("rx_bus_commetn_suncess_refresh_list_event");
                        finish();
                    }else{
                        T.showShort(obj.optString("msg"));
                    }

                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
                submit.setClickable(true);
            }

            @Override
            public void onMyError(VolleyError error) {
                submit.setClickable(true);
                L.e(error.getMessage());
            }
        };

        VolleyManager.RequestPost(postReplay, "add_device", params, vif);
    }

    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int postion, boolean is_add_btn, View view) {
                initClickImgListener(postion, is_add_btn, view, 1, mImgAdapter);
            }
        };
    }

    private void initView() {
        mMainLinearLayout = (ScrollView) findViewById(R.id.activity_main);

        View header_left = findViewById(R.id.header_left);
        header_left.setOnClickListener(v -> goBack());
        submit = (Button) findViewById(R.id.submit);
        content = (EditText) findViewById(R.id.content);
        // The hint names the person being replied to only when navTo supplied a non-empty
        // fromName.
        if (!StringUtils.isEmpty(fromName))
            content.setHint("回复" + fromName + "的评论：");

        mGridView = (NoScrollGridView) findViewById(R.id.gv_imgs);
        mGridView.setAdapter(mImgAdapter);
    }

    private void initClick() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(AppConfig.getInstance().getKeyValue("nick"))) {
                    if (nickDialog == null) {
                        nickDialog = new NickSettingDialog(cxt);
                    }
                    nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick(String edit_str) {
                            postDetail(edit_str);
                        }
                    });
                    nickDialog.show();
                } else {
                    submitReply();
                }
            }
        });

        mMainLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) ReplayDiscloseActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The return value of hideSoftInputFromWindow becomes the onTouch result, which
                // tells the framework whether this touch on the scroll view was consumed.
                return imm.hideSoftInputFromWindow(ReplayDiscloseActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });

    }

    private void postDetail(final String edit_str) {

        // When offline, or when the nickname is empty, only a toast is shown and no reply is sent.
        if (AppController.getInstance().isNetworkConnected()) {
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> params = new ArrayMap<>();
            params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            params.put("nick", edit_str);
            String url = StringUtils.url("feed_my_brief");
            VolleyManager.RequestPost(url, "modfiy", params, new VolleyInterface(cxt, true) {
                @Override
                public void onMySuccess(String result) {
                    // Only a body exactly equal to the status-0 JSON counts as a rejected
                    // nickname. Any other body stores the nickname locally, pushes it to
                    // NeibMsgActivity if an instance exists, and then submits the reply.
                    if (result.equals("{\"status\":0}")) {
                        T.showShort(getString(R.string.txt_nick_tip));
                    } else {
                        T.showShort("昵称设置成功");
                        if (nickDialog != null) {
                            nickDialog.dismiss();
                        }
                        AppConfig.getInstance().setNick(edit_str);
                        if (NeibMsgActivity.instance != null) {
                            NeibMsgActivity.instance.setName(edit_str);
                        }
                        submitReply();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                    L.d("err=" + error.getMessage());
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void submitReply() {
        // Empty text stops here with a toast even when pictures are attached, so every reply needs
        // text.
        String textContent = content.getText().toString();
        boolean isText = !StringUtils.isEmpty(textContent);
        int img_size = getImgSize(mImageType);
        boolean isImg = img_size != 0;

        if (StringUtils.isEmpty(textContent)) {
            T.showShort("请输入回复的内容");
            return;
        }

        if (isText || isImg) {

            params = new ArrayMap<>();
            params.put("itemId", String.valueOf(itemId));
            // A commentId of 0 leaves the key out, so the request carries only itemId; a non-zero
            // id is added alongside it.
            if (0 != mCommentId) {
                params.put("commentId", String.valueOf(mCommentId));
            }
            params.put("zoneId", String.valueOf(AppConfig.getInstance().getKeyInt("zone_id")));
            params.put("userId", String.valueOf(AppConfig.getInstance().getKeyInt("uid")));
            params.put("content", textContent);

            DialogHelper.showDialog(cxt, "确认提交您的回复?", "取消", "确定", new DialogHelper.DialogButtonListener() {
                @Override
                public void clickCancel(Dialog dialog) {
                    submit.setClickable(true);
                    dialog.dismiss();
                }

                @Override
                public void clickConfirm(Dialog dialog) {
                    // If local pictures exist but their compression has not succeeded, the confirm
                    // is refused and the button is made clickable again. Otherwise submit is made
                    // unclickable before the upload starts, and the callbacks in submitData2Server
                    // make it clickable again.
                    int img_have_num_in_local = getLocalDensityImgSize();
                    if(img_have_num_in_local != 0){
                        if(!getDensitySuccess(mImageType)){
                            showError("图片压缩未完成");
                            submit.setClickable(true);
                            dialog.dismiss();
                            return;
                        }
                    }

                    submit.setClickable(false);
                    postImage2Server();
                    dialog.dismiss();
                }

            });

        } else {
            NoticeView noticeView = new NoticeView(cxt, "请输入内容或选择照片");
            noticeView.show();
        }


    }

    private void goBack() {
        // Both the header back button and the system back key end here, so leaving by either one
        // replaces the shared BimHelper state with a fresh BimpHeiqi.
        finish();
        BimHelper.getInstance().setBimp(new BimpHeiqi());
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Passes its arguments through static fields rather than Intent extras; they are assigned
     * right after startActivity is called.
     */
    public static void navTo(Activity ctx, int itemId, int finalCommentId, String fromName) {
        ctx.startActivity(new Intent(ctx, ReplayDiscloseActivity.class));
        ctx.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        ReplayDiscloseActivity.itemId = itemId;
        ReplayDiscloseActivity.mCommentId = finalCommentId;
        ReplayDiscloseActivity.fromName = fromName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-tracking label for this screen; onPause reports the same label so the two calls
        // pair up.
        UMengUtils.setUMengActNameResume("回复爆料", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("回复爆料", this);
    }
}
