/*
 * Shows the signed-in household member's profile and lets them change two things: the avatar and
 * the nickname. The identity, address, role and verification fields are read-only. onCreate fills
 * the views from AppConfig. When the launch status is 0, it also posts to the user endpoint,
 * overwrites the views with the server's record and may fetch a rejection reason. An avatar change
 * goes from the crop dialog to onPhotoCropped, then to a background upload, then to handler
 * message 101 (which saves the url on the server) or 102 (which restores the picture). Nickname
 * edits go to ModifyDetailActivity and come back through onActivityResult under request code 8.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoCropActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cxt, uid, img and handler are not declared here, yet this class reads and writes them as shared
 * state across onCreate, the upload callbacks and onActivityResult.
 */
public class ModifyInfoActivityNew extends BasePhotoCropActivity {

    private CircleImageView avtar;
    private TextView name, mobile, tv_area, tv_house, tv_owner, tv_city, tv_c_status, tv_failure_reason, tv_nick;
    /**
     * Verification status. It starts as the intent's "status" extra, defaulting to 0, and on the
     * status-0 path it is replaced by the server's ca_status. 1 means in progress, 2 means
     * verified and any other value means rejected.
     */
    private int getStatus;
    private Button button;
    private LinearLayout li_nick;
    private LinearLayout ll_failure_reason;


    /**
     * One CropParams instance is shared by the crop dialog, getCropParams and setUri, so the
     * picked uri and the crop settings live in a single object.
     */
    private CropParams mCropParams = new CropParams(200);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info_activity_new);
        StatusBarUtils.setStatusBar(this);
        cxt = this;
        setTitle("房屋管理");
        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);
        getStatus = intent.getIntExtra("status", 0);

        // 101 sends img to the server as the new avatar url; 102 reverts the picture to img and
        // reports failure.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        String url = StringUtils.urlMigrate("home/updateUserImg");
                        String str = url + "?img=" + img;
                        VolleyManager.RequestGet(str, "update_head_img", new VolleyInterface(cxt, true) {
                            @Override
                            public void onMySuccess(String result) {
                                // The progress dialog is dismissed before parsing, so it closes on
                                // every success path, including a malformed body.
                                ModifyInfoActivityNew.this.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        T.showShort("修改头像成功");
                                        // Only a success code normalizes the url, caches it in
                                        // AppConfig and shows it; any other code keeps the old
                                        // cached avatar and shows the server's msg.
                                        img = StringUtils.urlNewImg(img);
                                        AppConfig.getInstance().saveHeadUrl(img);
                                        GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                    } else {
                                        T.showShort(jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    // Unparseable JSON and network errors both reload img,
                                    // replacing the local cropped preview set in onPhotoCropped.
                                    GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                    T.showShort("修改头像失败");
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                T.showShort("修改头像失败");
                                ModifyInfoActivityNew.this.dismiss();
                            }
                        });
                        break;
                    case 102:
                        GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);//恢复成原来的图片
                        T.showShort("修改头像失败");
                        dismiss();
                        break;
                }
            }
        });

        avtar = (CircleImageView) findViewById(R.id.user_avtar);
        findViewById(R.id.li_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });

        li_nick = (LinearLayout) findViewById(R.id.li_nick);
        tv_nick = findViewById(R.id.tv_nick);
        li_nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, ModifyDetailActivity.class);
                intent.putExtra("type", "nick");
                // The placeholder text is turned back into an empty value so the editor does not
                // open with it as the nickname.
                String str = tv_nick.getText().toString();
                if ("暂无昵称".equals(str)) {
                    intent.putExtra("value", "");
                } else {
                    intent.putExtra("value", str);

                }

                intent.putExtra("url", "feed_my_brief");
                // Request code 8 is the value onActivityResult matches to apply the edited
                // nickname.
                startActivityForResult(intent, 8);
                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); //由右到左移入;
            }
        });

        mobile = (TextView) findViewById(R.id.ext_mobile);
        name = (TextView) findViewById(R.id.tv_real_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_house = (TextView) findViewById(R.id.tv_house);
        tv_owner = (TextView) findViewById(R.id.tv_owner);
        tv_c_status = (TextView) findViewById(R.id.tv_c_status);
        ll_failure_reason = (LinearLayout) findViewById(R.id.ll_failure_reason);
        tv_failure_reason = (TextView) findViewById(R.id.tv_failure_reason);
        button = (Button) findViewById(R.id.button);

        // The cached avatar is shown at once, and img also serves as the picture restored when an
        // upload fails.
        img = AppConfig.getInstance().getHeadImg_url();
        GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
        TextView tv_left = (TextView) findViewById(R.id.header_left);
        tv_left.setText("");
        findViewById(R.id.header_left).setOnClickListener(view -> finishwithAnim());
        // Status 2 shows only cached AppConfig values, hides the resubmit button and makes no
        // network call.
        if (getStatus == 2) {
            //获取用户信息，然后用AppConfig取出并赋值；
            button.setVisibility(View.GONE);
            mobile.setText(AppConfig.getInstance().getKeyValue("mobile"));
            name.setText(AppConfig.getInstance().getName());
            tv_city.setText(AppConfig.getInstance().getCity());

            String strs = AppConfig.getInstance().getKeyValue("nick");
            if (strs.isEmpty()) {
                tv_nick.setText("暂无昵称");
            } else {
                tv_nick.setText(strs);
            }
            String areas = AppConfig.getInstance().getKeyValue("zone_name");
            tv_area.setText(areas);
            String adress = AppConfig.getInstance().getAddress();
            // Removes every occurrence of the zone name from the full address to leave the house
            // part. For example, zone "Garden A" and address "Garden A 3-201" give " 3-201",
            // keeping the leading space.
            String last = adress.replace(areas, "");
            tv_house.setText(last);
            // A cached type of 1 shows tenant, 2 shows property owner, and any other value shows
            // family member.
            if (AppConfig.getInstance().getKeyInt("type") == 1) {
                tv_owner.setText("租户");
            } else if (AppConfig.getInstance().getKeyInt("type") == 2) {
                tv_owner.setText("产权人");
            } else {
                tv_owner.setText("家属");
            }
            // In this branch getStatus is 2, so the verified label is the one shown.
            if (getStatus == 1) {
                tv_c_status.setText("认证中");
            } else if (getStatus == 2) {
                tv_c_status.setText("认证成功");
            } else {
                tv_c_status.setText("认证不通过");
                ll_failure_reason.setVisibility(View.VISIBLE);
            }
        } else {
            //获取用户信息，然后用AppConfig取出并赋值；
            mobile.setText(AppConfig.getInstance().getKeyValue("mobile"));
            name.setText(AppConfig.getInstance().getName());
            tv_city.setText(AppConfig.getInstance().getCity());

            String strs = AppConfig.getInstance().getKeyValue("nick");
            if (strs.isEmpty()) {
                tv_nick.setText("暂无昵称");
            } else {
                tv_nick.setText(strs);
            }
            String areas = AppConfig.getInstance().getKeyValue("zone_name");
            tv_area.setText(areas);
            String adress = AppConfig.getInstance().getAddress();
            String last = adress.replace(areas, "");
            tv_house.setText(last);
            if (AppConfig.getInstance().getKeyInt("type") == 1) {
                tv_owner.setText("租户");
            } else if (AppConfig.getInstance().getKeyInt("type") == 2) {
                tv_owner.setText("产权人");
            } else {
                tv_owner.setText("家属");
            }
            // Status 1 shows in progress. Any status other than 1 or 2 shows the rejected label
            // and the failure-reason row, whose text is filled only by the server fetch below.
            if (getStatus == 1) {
                tv_c_status.setText("认证中");
            } else if (getStatus == 2) {
                tv_c_status.setText("认证成功");
            } else {
                tv_c_status.setText("认证不通过");
                ll_failure_reason.setVisibility(View.VISIBLE);
            }
            // Only status 0 wires the resubmit button and refreshes the screen from the server
            // record.
            if (getStatus == 0) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resubmission reopens the second registration step with the cached mobile
                        // and password and isFirst 2, then closes this screen.
                        Intent intent = new Intent(cxt, RegMsgSecondActivityNew.class);
                        //手机号
                        intent.putExtra("mobile", AppConfig.getInstance().getKeyValue("mobile"));
                        intent.putExtra("pwd", AppConfig.getInstance().getKeyValue("password"));
                        intent.putExtra("isFirst", 2);//不是第一次，是被驳回了
                        startActivity(intent);
                        finishwithAnim();
                    }
                });
                // Posts the uid to the user endpoint. The reply is read as a JSON array whose
                // first element holds the profile, and its fields overwrite the cached values
                // shown above.
                String url = StringUtils.url("user");
                Map<String, String> params = new ArrayMap<>();
                params.put("id", uid + "");
                VolleyManager.RequestPost(url, "str_obj_user_modify", params, new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // An empty array or a missing mobile, name or ca_status throws into
                            // the outer catch. Views set before that point keep their new values,
                            // and the rest keep the cached ones.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String avtars = jsonObject.optString("avtar");
                            // A blank avatar keeps the cached picture; otherwise the normalized
                            // url replaces img and the copy in AppConfig.
                            if (StringUtils.isNotEmpty(avtars)) {
                                img = StringUtils.urlNewImg(avtars);
                                GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                AppConfig.getInstance().saveHeadUrl(img);
                            }
                            L.d("head=" + img);
                            String ext_mobiles = jsonObject.get("mobile").toString();
                            mobile.setText(ext_mobiles);
                            String names = jsonObject.getString("name");
                            // The literal name "未知" is displayed as an empty field.
                            if (names.equals("未知")) {
                                name.setText("");
                            } else {
                                name.setText(names);
                            }
                            tv_city.setText(jsonObject.optString("city"));
                            String strs = jsonObject.optString("nick");
                            if (strs.isEmpty()) {
                                tv_nick.setText("暂无昵称");
                            } else {
                                tv_nick.setText(strs);
                            }
                            String areas = jsonObject.optString("z_name");
                            tv_area.setText(areas);
                            // throws when the response has no address
                            jsonObject.getString("address");

                            // Here the role is shown as the server's relationship text, unlike the
                            // numeric type mapping used for cached values.
                            tv_owner.setText(jsonObject.optString("relationship"));
                            // ca_status replaces getStatus, so the labels and button follow the
                            // server rather than the intent. For example, a launch with status 0
                            // and ca_status 1 ends with the in-progress label and no button.
                            getStatus = jsonObject.getInt("ca_status");
                            if (getStatus == 1) {
                                tv_c_status.setText("认证中");
                                button.setVisibility(View.GONE);
                            } else if (getStatus == 2) {
                                tv_c_status.setText("认证成功");
                                button.setVisibility(View.GONE);
                            } else {
                                button.setVisibility(View.VISIBLE);
                                tv_c_status.setText("认证不通过");
                                ll_failure_reason.setVisibility(View.VISIBLE);
                                // The rejection reason is fetched without a token. An empty reason
                                // clears the text, and a non-OK code shows the server's msg
                                // instead.
                                String f_url = StringUtils.urlMigrate("householdV2/notPassAuthenticationReason");
                                VolleyManager.RequestGetNoToken(f_url, "failure_reason", new VolleyInterface(ModifyInfoActivityNew.this.cxt) {
                                    @Override
                                    public void onMySuccess(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String code = jsonObject.optString("code");
                                            if (StringUtils.isResponseOK(code)) {
                                                String data = jsonObject.optString("data");
                                                // data is itself a JSON string and is parsed a
                                                // second time; any parse failure is printed and
                                                // leaves the reason text unchanged.
                                                JSONObject obj = new JSONObject(data);
                                                String reason = obj.optString("reason");
                                                if (StringUtils.isNotEmpty(reason)) {
                                                    tv_failure_reason.setText(reason);
                                                } else {
                                                    tv_failure_reason.setText("");
                                                }
                                            } else {
                                                T.showShort(jsonObject.optString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        L.e("ajtl", error.getMessage());
                                    }
                                });

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed profile request leaves the cached values on screen.
                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
            }
            // This runs right after the request is queued, before any reply arrives, so it acts on
            // the launch status: status 1 hides the button.
            if (getStatus == 1) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * getCropParams and setUri let the crop base read the shared settings and store the picked
     * image uri in them.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void setUri(Uri uri) {
        mCropParams.uri = uri;
    }

    /**
     * Shows the cropped file at once as a preview, dismisses the progress dialog, and then uploads
     * the file with postMethod on a worker thread.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        File file = FileUtils.uriToFileApiQ(uri, this);
        GlideUtils.loadImage(file, R.drawable.iv_reading_index, avtar);
        final List<String> array = new ArrayList<>();
        array.add(file.getPath());
        dismiss();
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                String url = StringUtils.getUploadImgURL();
                postMethod(array, url);
            }
        });
    }

    /**
     * Cancel and failure do nothing, so the avatar and img stay as they were.
     */
    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }


    /**
     * Opens the crop chooser bound to the shared mCropParams, whose uri setUri fills later.
     */
    public void ChooseImage() {

        new DialogCrop(cxt, mCropParams, 1).show();
    }

    /**
     * Resume and pause report the same page label, so the analytics start and end for this screen
     * pair up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("认证信息", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("认证信息", this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request 8 stores the returned nickname in AppConfig, shows it (or the placeholder when it is
     * empty) and passes it to NeibMsgActivity's live instance if there is one. A null data or
     * extras throws, is caught and printed, and changes nothing. Other request codes go to the
     * base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 8:
                    Bundle extras = data.getExtras();
                    String nick = extras.getString("value");
                    AppConfig.getInstance().setNick(nick);
                    if ("".equals(nick)) {
                        tv_nick.setText("暂无昵称");
                    } else {
                        tv_nick.setText(nick);
                    }
                    if (NeibMsgActivity.instance != null) {
                        NeibMsgActivity.instance.setName(nick);

                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
