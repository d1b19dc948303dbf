/*
 * Lets the user compose a report of the type chosen on the previous screen, with text plus picked
 * images, and publish it. The header's publish button checks that text or images exist. It then
 * fills params and asks for confirmation, and after that starts the image upload handled by the
 * base class. submitData2Server adds any image addresses to those params and posts them. On
 * success it notifies a second endpoint, posts the RxBus event that closes the type list, opens
 * ReleaseSuccessActivity and finishes. The header button's clickable flag is cleared while a
 * publish is in flight and set again on cancel or on a response.
 */
package com.quadevio.aijiaxiaomei.ui.report;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseSuccessActivity;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseReportActivity extends BasePicActivity2 {

    /**
     * Activity reference used inside anonymous callbacks, where this would mean the callback.
     */
    private Activity cxt;
    @BindView(R.id.content)
    EditText content;
    /**
     * Looked up in initTitle rather than bound, so it stays null until initTitle runs.
     */
    private TextView header_right;
    @BindView(R.id.gv_imgs)
    NoScrollGridView mGridView;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.btn_complete)
    Button completeButton;
    private String postTask = StringUtils.urlMigrate("postThing/launchForHold.do");
    /**
     * Null until the first publish click; submitData2Server writes into it, so it relies on the
     * click handler having created it first.
     */
    private Map<String, String> params;
    /**
     * Sent as "contentType"; null when the launching intent has no "type" extra.
     */
    private String type;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_report);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        cxt = this;
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            title = getIntent().getStringExtra("title");
        }
        mGridView.setAdapter(mImgAdapter);
        // initTitle must run before initImage, because initImage attaches a listener to
        // header_right, which initTitle assigns.
        initTitle();
        initImage();

        // String concatenation turns a null title into "#null#". Example: title "Repair" gives
        // "#Repair#" followed by the prompt, and the span colours indices 0 to 7.
        String hintTitle = "#" + title + "#";
        String hint = hintTitle + "请描述你要报事的内容...";
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(hint);
        // The end index is exclusive, so only the hashtag part is coloured and the prompt keeps
        // the default hint colour.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#56aefa")), 0, hintTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        content.setHint(spannable);
    }

    @Override
    protected void submitData2Server(int type, List<ServerImgVo> imgAddrs) {
        // Images are added as one JSON string under "images" only when the list is non-empty;
        // delUploadFile runs only in that case.
        if (imgAddrs != null && imgAddrs.size() > 0) {
            String imageStr = GsonUtils.toJson(imgAddrs);
            params.put("images", imageStr);
            delUploadFile();
        }
        VolleyManager.RequestPost(postTask, "add_device", params, new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String code = resultObject.optString("code");
                    // A non-OK code shows the server's msg and keeps the screen open so the user
                    // can retry.
                    if (!StringUtils.isResponseOK(code)) {
                        T.showShort(resultObject.optString("msg"));
                    } else {
                        notityTo();
                        // The string matches ReportActivity's subscription, which finishes that
                        // list screen so back does not return to it.
                        RxBus.getDefault().postEvent("rx_bus_finish_report_activity");
                        T.showShort("发布成功");
                        ReleaseSuccessActivity.navTo(cxt);
                        finish();
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
                // Runs for both OK and non-OK codes and after a JSON parse failure, so the button
                // becomes usable again in every success-callback path.
                header_right.setClickable(true);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network error also restores the button; no message is shown here.
                header_right.setClickable(true);
                L.e(error.getMessage());
            }
        });
    }

    /**
     * Sends a GET to workbench/callPublish only when connected, otherwise shows a toast. Its
     * response is parsed and checked, but nothing from it is kept.
     */
    private void notityTo() {

        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlPostOffice("workbench/callPublish?"), "shou_zhi", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            json.optJSONObject("data");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });

        } else {
            T.showShort("网络不给力");
        }


    }

    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        // Forwards taps on grid items to the base helper with image type 1, which matches
        // mImageType used when counting images.
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int position, boolean isAdd, View v) {
                initClickImgListener(position, isAdd, v, 1, mImgAdapter);
            }
        };
    }

    @Override
    protected void postImgNoNetWork() {
    }

    /**
     * Configures the header and makes the right-hand text view visible as the publish button.
     */
    private void initTitle() {
        setLeftBack();
        setTitle("报事");
        header_right = (TextView) findViewById(R.id.header_right);
        header_right.setText("发布");
        header_right.setVisibility(View.VISIBLE);


    }

    /**
     * Installs the publish button's click handler.
     */
    private void initImage() {
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String contentStr = content.getText().toString();
                    int size = getImgSize(mImageType);
                    // Publishing is refused only when both the text is empty and no image is
                    // picked; either one alone is enough.
                    if (StringUtils.isEmpty(contentStr) && size == 0) {
                        T.showShort("请输入内容或选择照片");
                        return;
                    }
                    // Rebuilt on each click, so an "images" entry from an earlier attempt never
                    // carries into a new one.
                    params = new HashMap<>(2);
                    params.put("contentType", type);
                    params.put("content", contentStr);
                    DialogHelper.showDialog(ReleaseReportActivity.this, "确认发布报事?", "取消", "确定", new DialogHelper.DialogButtonListener() {
                        @Override
                        public void clickConfirm(Dialog dialog) {
                            // Proceeds when there are no local images to compress or compression
                            // for mImageType has finished; otherwise it shows an error and leaves
                            // the button enabled.
                            if ((getLocalDensityImgSize() == 0) || getDensitySuccess(mImageType)) {
                                // Disabled before the upload starts; the callbacks in
                                // submitData2Server enable it again.
                                header_right.setClickable(false);
                                postImage2Server();
                            } else {
                                showError("图片压缩未完成");
                                header_right.setClickable(true);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void clickCancel(Dialog dialog) {
                            header_right.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("发布报事", this);
        // r receives the window's visible frame; a soft keyboard shrinks r.bottom below the decor
        // view's bottom.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // show the complete button only while the soft keyboard covers part of the window
                if (bottom != 0 && oldBottom != 0 && (bottom - r.bottom) <= 0) {
                    completeButton.setVisibility(View.GONE);
                } else {
                    completeButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("发布报事", this);
    }

    @OnClick(R.id.btn_complete)
    public void hideSoftInoput(View view) {
        Utils.hideKeyBoard(cxt, view);
    }
}
