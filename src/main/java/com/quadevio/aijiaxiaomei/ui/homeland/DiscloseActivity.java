/*
 * Composes and publishes a disclosure post with a title, content and picked images. Tapping
 * header_right first checks for a nickname: with none stored, a NickSettingDialog saves one
 * through postDetail, which then continues into release. release validates the content, fills the
 * shared params map and asks for confirmation. On confirm it disables header_right and calls the
 * base class's postImage2Server, while submitData2Server adds any image results to params and
 * posts everything to protect/publish.do. header_right is re-enabled on each server response, and
 * leaving the screen resets the shared picker state in BimHelper.
 */
package com.quadevio.aijiaxiaomei.ui.homeland;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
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
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimpHeiqi;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   :  发布爆料界面
 */
public class DiscloseActivity extends BasePicActivity2  {

    private Activity cxt;
    private EditText content;
    private Button mCompleteButton;
    private Button mSubmit;
    private TextView header_right;
    private NoScrollGridView mGridView;
    private NickSettingDialog nickDialog;
    /**
     * Request body shared between release, which creates it, and submitData2Server, which adds
     * "imgs" and sends it. release must run first, or params is still null here.
     */
    private Map<String, String> params;
    /**
     * Full publish endpoint, built in onCreate through StringUtils.urlMigrate.
     */
    private String postDisClose;
    private EditText et_disclose_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclose);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        initView();
        postDisClose = StringUtils.urlMigrate("protect/publish.do");
        initClick();
    }

    /**
     * serverResults may be null or empty, in which case the post goes out without an "imgs" entry.
     * With two results, "imgs" holds their Gson JSON array, and delUploadFile runs before sending.
     */
    @Override
    protected void submitData2Server(int uploadSeconds, List<ServerImgVo> serverResults) {
        if (serverResults != null && serverResults.size() > 0) {
            String imgs = GsonUtils.toJson(serverResults);
            params.put("imgs", imgs);
            delUploadFile();
        }
        VolleyManager.RequestPost(postDisClose, "add_device", params, new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success is judged by the "code" field through StringUtils.isResponseOK.
                    // Otherwise the server's "msg" is shown and the screen stays open.
                    String mCode = jsonObject.optString("code");
                    if (StringUtils.isResponseOK(mCode)) {
                        T.showShort("发布成功!");
                        finish();
                    } else {
                        T.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
                // Re-enabled after any response that reaches this callback, including one that
                // fails to parse, so the user can retry.
                header_right.setClickable(true);
            }

            @Override
            public void onMyError(VolleyError error) {
                header_right.setClickable(true);
                L.e(error.getMessage());
            }
        });
    }

    @Override
    protected void postImgNoNetWork() {

    }

    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {

            @Override
            public void clickImgItem(int position, boolean isCanAdd, View view) {
                // Forwards taps on the image grid to the base-class handler, with type 1 and this
                // screen's adapter.
                initClickImgListener(position, isCanAdd, view, 1, mImgAdapter);
            }
        };
    }

    private void initView() {
        findViewById(R.id.header_left).setOnClickListener(v -> {
            goBack();
        });
        content = (EditText) findViewById(R.id.content);
        et_disclose_title = (EditText) findViewById(R.id.et_disclose_title);
        mCompleteButton = (Button) findViewById(R.id.btn_complete);
        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(cxt, v);
            }
        });
        mSubmit = (Button) findViewById(R.id.submit);
        header_right = (TextView) findViewById(R.id.header_right);
        mGridView = (NoScrollGridView) findViewById(R.id.gv_imgs);
        mGridView.setAdapter(mImgAdapter);
    }


    private void initClick() {

        // The "func_thing_confirm_click" event is recorded on every tap, before any check. An
        // empty stored "nick" sends the user to the nickname dialog first; otherwise publishing
        // continues directly.
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "func_thing_confirm_click");
                final String nick = AppConfig.getInstance().getKeyValue("nick");
                if ("".equals(nick)) {
                    nickDialog = new NickSettingDialog(cxt);
                    //确定按钮的点击
                    nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick(String mEdit_str) {
                            postDetail(mEdit_str);
                        }
                    });
                    nickDialog.show();
                } else {
                    release();
                }
            }
        });

    }

    /**
     * Saves the typed nickname, then resumes publishing. The empty check runs only when online;
     * offline, only the network message is shown and the dialog stays open.
     */
    private void postDetail(final String edit_str) {
        if (AppController.getInstance().isNetworkConnected()) {
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> param = new ArrayMap<String, String>();
            param.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            param.put("nick", edit_str);
            VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy",
                    param, new VolleyInterface(cxt, true) {
                        @Override
                        public void onMySuccess(String result) {
                            // Only the exact body {"status":0} counts as a rejection and shows
                            // txt_nick_tip. Any other body, however it is formatted, is treated as
                            // success: the nick is stored, an open NeibMsgActivity is updated, and
                            // release continues.
                            if (result.equals("{\"status\":0}")) {
                                T.showShort(getString(R.string.txt_nick_tip));
                            } else {
                                T.showShort("昵称设置成功");
                                nickDialog.dismiss();
                                AppConfig.getInstance().setNick(edit_str);
                                if (NeibMsgActivity.instance != null) {
                                    NeibMsgActivity.instance.setName(edit_str);
                                }
                                release();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // On a request error the dialog stays open, so the user can try again.
                            T.showShort("服务器开小差");
                            L.d("err=" + error.getMessage());
                        }
                    });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    /**
     * Builds params and asks for confirmation; nothing is sent unless the user confirms. Empty
     * content stops here with a prompt, while the title is sent as typed, even when it is empty.
     * Offline, only the network message is shown.
     */
    private void release() {

        if (AppController.getInstance().isNetworkConnected()) {
            String edit_str = content.getText().toString();
            String disclose_title = et_disclose_title.getText().toString();
            int selImgSize = BimHelper.getInstance().getBimp().drr.size();
            StringUtils.isEmpty(edit_str);
            if (TextUtils.isEmpty(edit_str)) {
                T.showShort("请输入内容");
                return;
            }
            params = new ArrayMap<String, String>();
            params.put("content", edit_str);

            params.put("title", disclose_title);
            // zoneId and userId come from the integer values AppConfig stores under "zone_id" and
            // "uid".
            params.put("zoneId",
                    String.valueOf(AppConfig.getInstance().getKeyInt("zone_id")));
            params.put("userId",
                    String.valueOf(AppConfig.getInstance().getKeyInt("uid")));
            DialogHelper.showDialog(cxt, "确认提交您的爆料?", "取消", "确定", new DialogHelper.DialogButtonListener() {
                @Override
                public void clickConfirm(Dialog dialog) {
                    // Holds back the upload while compression is incomplete. For example, with two
                    // local images whose compression hasn't finished, the error is shown and
                    // header_right stays clickable. With no local images the check is skipped and
                    // the post goes out text-only.
                    if (getLocalDensityImgSize() != 0 && !getDensitySuccess(mImageType)) {
                        showError("图片压缩未完成");
                        header_right.setClickable(true);
                    } else {
                        // Disabled before uploading so repeated taps can't submit twice;
                        // submitData2Server's callbacks turn it back on.
                        header_right.setClickable(false);
                        postImage2Server();
                    }

                    dialog.dismiss();
                }

                @Override
                public void clickCancel(Dialog dialog) {
                    header_right.setClickable(true);
                    dialog.dismiss();
                }
            });

        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    /**
     * Finishes, then replaces the shared BimHelper state with a new BimpHeiqi, so state left here
     * doesn't carry over to the next screen that uses BimHelper.
     */
    private void goBack() {
        finish();
        BimHelper.getInstance().setBimp(new BimpHeiqi());
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack, so the picker state is reset on this path too.
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("发布爆料", this);
        final View rootView = getWindow().getDecorView();
        // Shows the Done button while the soft keyboard appears to be up and hides it otherwise,
        // rechecked after each layout change of the decor view.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Height of the decor that lies below the visible frame. For example, bottom 1920
                // with a visible frame ending at 1100 gives 820, so the button is shown; 1920 and
                // 1920 give 0 and hide it.
                int heightDiff = bottom - r.bottom;
                // If either the new or the old bottom is still 0, as on the first layout, the
                // button is shown regardless.
                if (bottom != 0 && oldBottom != 0 && heightDiff <= 0) {
                    // 键盘隐藏
                    mCompleteButton.setVisibility(View.GONE);
                } else {
                    mCompleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("发布爆料", this);
    }

    /**
     * Starts this screen from the given activity with a right-to-left slide.
     * overridePendingTransition must follow startActivity to apply to this transition.
     */
    public static void navTo(Activity cxt) {
        Intent intent = new Intent(cxt, DiscloseActivity.class);
        cxt.startActivity(intent);
        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
