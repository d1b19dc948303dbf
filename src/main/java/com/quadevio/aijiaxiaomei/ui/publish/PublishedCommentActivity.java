/*
 * Lets the user write a text comment with up to four pictures about an item named by the starting
 * intent, and sends it to the server. onCreate reads the intent extras, finds the views and then
 * calls initImage, which sets the post URL and wires the publish button through Init. A publish
 * tap checks that there is text or at least one picture, builds the shared params map and asks for
 * confirmation. On confirm, postImage2Server from the base class takes over, and submitData2Server
 * adds any uploaded images to that same map and posts it. The publish button is made unclickable
 * while a request is pending and clickable again once it ends.
 */
package com.quadevio.aijiaxiaomei.ui.publish;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mImgAdapter, mImageType and the picture helpers used below, such as getImgSize and
 * postImage2Server, come from BasePicActivity2.
 */
public class PublishedCommentActivity extends BasePicActivity2 {

    /**
     * Comment being replied to; it stays 0 when the extra is missing, and then no toCommentId is
     * sent.
     */
    private int toCommentId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published_comment);
        ButterKnife.bind(this);
        setSwipeBackEnable(false);

        // Missing int extras fall back to 0, so bizId is sent as "0" when the caller gives none.
        if(getIntent() != null) {
            bizType = getIntent().getStringExtra("bizType");
            bizId = getIntent().getIntExtra("bizId", 0);
            toCommentId = getIntent().getIntExtra("toCommentId",0);
            fromId = getIntent().getIntExtra("fromId", 0);
        }

        // Tapping the close area leaves the screen without sending anything.
        view = findViewById(R.id.view_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etInput = (EditText) findViewById(R.id.et_input_comment);
        tvNum = (TextView) findViewById(R.id.tv_input_nub);

        tvPublish = (TextView) findViewById(R.id.tv_publish_comment);
        mGridView = (NoScrollGridView) findViewById(R.id.gv_imgs);
        mGridView.setAdapter(mImgAdapter);

        // The base class allows at most four pictures for this comment.
        setMaxPicSize(4);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Only shows the count, so 12 characters read "12/300"; nothing here stops input
                // beyond 300.
                tvNum.setText(len + "/300");
            }
        });

        // Must run after tvPublish is found, because Init attaches the publish listener to it.
        initImage();
    }

    /**
     * A new map is made on every publish tap, before the dialog, and submitData2Server writes into
     * it, so it depends on that tap having happened first.
     */
    private Map<String, String> params;
    private View view;
    private NoScrollGridView mGridView;
    private EditText etInput;
    private int fromId;
    private String bizType;
    private int bizId;
    private String postUrl;
    private TextView tvNum, tvPublish;


    @Override
    protected void submitData2Server(int type, List<ServerImgVo> uploadResps) {
        // "images" is only sent when at least one upload result exists, as a JSON array of the
        // ServerImgVo records, and delUploadFile runs only in that case.
        if(uploadResps != null && uploadResps.size() > 0) {
            String json = GsonUtils.toJson(uploadResps);
            params.put("images", json);
            delUploadFile();
        }
        VolleyManager.RequestPost(postUrl, "add_device", params, new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject reader = new JSONObject(result);
                    String code = reader.optString("code");
                    // On an OK code the refresh event tells listeners to reload the comment list
                    // before the screen closes; any other code shows the server's msg and keeps
                    // the draft.
                    if(StringUtils.isResponseOK(code)) {
                        RxBus.getDefault().postEvent("rx_bus_refresh_comment_list");
                        finish();
                    } else {
                        T.showShort(reader.optString("msg"));
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }

                // Reached after success, a rejected code or a JSON parse failure, so the button
                // can be pressed again in each case.
                tvPublish.setClickable(true);
            }

            @Override
            public void onMyError(VolleyError error) {
                tvPublish.setClickable(true);
                L.e(error.getMessage());
            }
        });
    }



    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int position, boolean isDelImg, View view) {
                // Hands taps on picture type 1 to the base class, together with this screen's
                // adapter.
                initClickImgListener(position, isDelImg, view, 1, mImgAdapter);
            }
        };
    }


    private void initImage() {
        // The relative path is turned into a full server URL by StringUtils.urlMigrate.
        postUrl = StringUtils.urlMigrate("biz/comment.do");

        Init();
    }

    public void Init() {
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String content = etInput.getText().toString();
                    int size = getImgSize(mImageType);
                    // A post needs text or at least one picture, so a comment with only text or
                    // only pictures is accepted.
                    if(StringUtils.isEmpty(content) && size < 1) {
                        T.showShort("请输入内容或选择照片");
                        return;
                    }
                    //发送服务器，发表评论
                    params = new HashMap<>();
                    params.put("content", content);
                    params.put("bizType", bizType);
                    params.put("bizId", bizId + "");
                    // Added only when positive, so a top-level comment leaves the key out
                    // entirely.
                    if(toCommentId > 0) {
                        params.put("toCommentId", toCommentId+"");
                    }
                    DialogHelper.showDialog(PublishedCommentActivity.this, "确认提交?", "取消", "确定", new DialogHelper.DialogButtonListener() {
                        @Override
                        public void clickConfirm(Dialog dialog) {
                            // When the scale is non-zero, compression must have finished for
                            // mImageType before sending. Otherwise an error shows and the button
                            // stays usable. If not, it is disabled to block repeat taps until the
                            // response arrives.
                            int scale = getLocalDensityImgSize();
                            if(scale != 0 && !getDensitySuccess(mImageType)) {
                                showError("图片压缩未完成");
                                tvPublish.setClickable(true);
                            } else {
                                tvPublish.setClickable(false);
                                postImage2Server();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void clickCancel(Dialog dialog) {
                            tvPublish.setClickable(true);
                            dialog.dismiss();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }



    /**
     * Left empty, so this screen does nothing extra when pictures cannot be posted without a
     * network.
     */
    @Override
    protected void postImgNoNetWork() {

    }
}
