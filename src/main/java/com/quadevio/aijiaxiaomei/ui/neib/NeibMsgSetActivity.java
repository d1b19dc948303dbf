/*
 * Edits the current user's neighbourhood profile: nickname, job, tag, signature and avatar. Each
 * text row opens ModifyDetailActivity with its own request code, and onActivityResult writes the
 * returned value to AppConfig and to the screen. The avatar goes through the crop flow of
 * BasePhotoCropActivity: the cropped file is previewed and uploaded off the main thread. Handler
 * messages 101 and 102 then either save the new URL on the server or restore the earlier image.
 * cxt, uid, handler, img, dismiss, postMethod and finishwithAnim are not declared here and come
 * from the superclass, so the upload code and the handler share img.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoCropActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.ui.register.ModifyDetailActivity;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeibMsgSetActivity extends BasePhotoCropActivity {
    private CircleImageView avtar;
    private TextView nick, tag, job, sign;
    /**
     * One object is passed to DialogCrop, returned by getCropParams and written by setUri, so the
     * dialog and the crop callbacks all see the same params.
     */
    private CropParams mCropParams = new CropParams(200);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neib_msg_set);
        cxt = NeibMsgSetActivity.this;
        setTitle("我的邻里圈资料");
        StatusBarUtils.setStatusBar(this);
        uid = getIntent().getIntExtra("uid", 0);
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // upload succeeded: save the new head image url
                    case 101:
                        // Sends the current img value as a query parameter of the update URL.
                        String url = StringUtils.urlMigrate("home/updateUserImg") + "?img=" + img;
                        VolleyManager.RequestGet(url,"update_head_img",new VolleyInterface(cxt,true) {
                                    @Override
                                    public void onMySuccess(String result) {
                                        // The progress dialog closes as soon as any reply arrives,
                                        // before parsing.
                                        NeibMsgSetActivity.this.dismiss();
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            boolean isOk = StringUtils.isResponseOK(object.optString("code"));
                                            if (isOk) {
                                                T.showShort("修改头像成功");
                                            } else {
                                                // On a non-OK code the server's own msg text is
                                                // shown, yet the image below is still loaded through
                                                // urlNewImg.
                                                T.showShort(object.optString("msg"));
                                            }
                                            GlideUtils.loadImage(StringUtils.urlNewImg(img), R.drawable.iv_head_default,avtar);
                                        } catch (JSONException e) {
                                            // A parse failure, like a network error, falls back to
                                            // the raw img value rather than the urlNewImg form
                                            // used on success, and reports failure.
                                            GlideUtils.loadImage(img,R.drawable.iv_head_default, avtar);
                                            T.showShort("修改头像失败");
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        GlideUtils.loadImage(img,R.drawable.iv_head_default, avtar);
                                        T.showShort("修改头像失败");
                                    }
                                });
                        break;
                    // upload failed
                    case 102:
                        // Restores the earlier image, because onPhotoCropped already showed the
                        // cropped file as a preview.
                        GlideUtils.loadImage(img,R.drawable.iv_head_default, avtar);
                        T.showShort("修改头像失败");
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        avtar = findViewById(R.id.user_avtar);
        nick = findViewById(R.id.tv_nick);
        job = findViewById(R.id.tv_post);
        tag = findViewById(R.id.tv_tag);
        sign = findViewById(R.id.tv_sign);
        // The text fields start from values cached in AppConfig, not from a server call.
        nick.setText(AppConfig.getInstance().getKeyValue("nick"));
        job.setText(AppConfig.getInstance().getKeyValue("job"));
        sign.setText(AppConfig.getInstance().getKeyValue("sign"));
        nick.setText(AppConfig.getInstance().getKeyValue("nick"));
        job.setText(AppConfig.getInstance().getKeyValue("job"));
        sign.setText(AppConfig.getInstance().getKeyValue("sign"));
        // The tag is read through getUserTag, while an edit in onActivityResult stores it with
        // setKeyValue.
        tag.setText(AppConfig.getInstance().getUserTag());
        // img starts as the cached avatar URL, which is what the failure paths reload.
        img = AppConfig.getInstance().getHeadImg_url();
        GlideUtils.loadImage(img,R.drawable.iv_head_default, avtar);
        findViewById(R.id.li_name).setOnClickListener(modifyclick);
        findViewById(R.id.li_post).setOnClickListener(modifyclick);
        findViewById(R.id.li_tag).setOnClickListener(modifyclick);
        findViewById(R.id.li_sign).setOnClickListener(modifyclick);
        findViewById(R.id.li_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCrop dialogCrop = new DialogCrop(cxt, mCropParams, 1);
                dialogCrop.show();
            }
        });
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishwithAnim();
            }
        });
    }

    /**
     * Each row opens ModifyDetailActivity with the field type, its current text and a fixed url
     * key. Request codes 8 (nick), 5 (job), 6 (tag) and 7 (sign) must match the cases in
     * onActivityResult.
     */
    View.OnClickListener modifyclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            switch (v.getId()) {
                /**修改昵称*/
                case R.id.li_name:
                    i = new Intent(cxt, ModifyDetailActivity.class);
                    i.putExtra("type", "nick");
                    i.putExtra("value", nick.getText().toString());
                    i.putExtra("url", "feed_my_brief");
                    startActivityForResult(i, 8);
                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                /**修改职业*/
                case R.id.li_post:
                    i = new Intent(cxt, ModifyDetailActivity.class);
                    i.putExtra("type", "job");
                    i.putExtra("value", job.getText().toString());
                    i.putExtra("url", "feed_my_brief");
                    startActivityForResult(i, 5);
                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                /**修改标签*/
                case R.id.li_tag:
                    i = new Intent(cxt, ModifyDetailActivity.class);
                    i.putExtra("type", "tag");
                    i.putExtra("value", tag.getText().toString());
                    i.putExtra("url", "feed_my_brief");
                    startActivityForResult(i, 6);
                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                /**修改签名*/
                case R.id.li_sign:
                    i = new Intent(cxt, ModifyDetailActivity.class);
                    // The signature row sends type "sig", while the value is saved back under the
                    // key "sign".
                    i.putExtra("type", "sig");
                    i.putExtra("value", sign.getText().toString());
                    i.putExtra("url", "feed_my_brief");
                    startActivityForResult(i, 7);
                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * resultCode is not checked. A cancelled edit usually returns null data; the resulting
     * NullPointerException is caught and the field stays unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Codes 5 to 8 are handled here and never reach the superclass. Every other request
            // code is passed to super.
            switch (requestCode) {
                case 8:
                    Bundle extras = data.getExtras();
                    String v = extras.getString("value");
                    AppConfig.getInstance().setNick(v);
                    nick.setText(v);
                    // Pushes the new nickname into an open NeibMsgActivity header through its
                    // static instance.
                    if (NeibMsgActivity.instance != null) {
                        NeibMsgActivity.instance.setName(v);
                    }
                    break;
                case 5:
                    v = data.getExtras().getString("value");
                    AppConfig.getInstance().setKeyValue("job", v);
                    job.setText(v);
                    break;
                case 7:
                    v = data.getExtras().getString("value");
                    AppConfig.getInstance().setKeyValue("sign", v);
                    sign.setText(v);
                    break;
                case 6:
                    v = data.getExtras().getString("value");
                    // getUserTag reads the tag that login stores under the empty key.
                    AppConfig.getInstance().setKeyValue("", v);
                    tag.setText(v);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public void setUri(Uri uri) {
        mCropParams.uri = uri;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        //设置裁切后的头像
        File file = FileUtils.uriToFileApiQ(uri, this);
        // Shows the local file at once, before the upload finishes.
        GlideUtils.loadImage(file,R.drawable.iv_head_default, avtar);
        final List<String> paths = new ArrayList<String>();
        paths.add(file.getPath());
        // The upload runs off the main thread through ThreadUtil, and the handler's 101 and 102
        // cases then finish the flow.
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                postMethod(paths, StringUtils.getUploadImgURL());
            }
        });
    }

    @Override
    public void onCropCancel() {

    }
}
