/*
 * Shows and edits the signed-in user's profile settings. initView loads the profile with a POST
 * and fills the views. A tap on the avatar starts a chain: permission request, a gallery-or-camera
 * chooser, the system crop activity, an upload on a worker thread, and then a handler message that
 * sends a second request to record the new image path. Logout and account deletion each go through
 * a confirm dialog and a GET request, then clear local AppConfig state, open the login screen and
 * finish the host MyCenterActivity. The fields tempFile, cropImageUri and img carry state between
 * these asynchronous steps, and handler must exist before any upload completes.
 */
package com.quadevio.aijiaxiaomei.ui.mine.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.FileUploadUtil;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.main.AboutActivity;
import com.quadevio.aijiaxiaomei.ui.mine.bean.MySelf;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.BaseFragment;
import com.quadevio.aijiaxiaomei.ui.payment.view.RoundAngleImageView;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHandler;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.ui.register.ModifyDetailActivity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ALiYunPushUtils;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.SnackBarUtil;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropHandler through getContext, setUri, getCropParams, onPhotoCropped, onCropCancel
 * and onCropFailed; onPhotoCropped is also called directly from onActivityResult once the system
 * crop returns.
 */
public class MyCenterSettingFragment extends BaseFragment implements CropHandler {
    @BindView(R.id.header_left)
    TextView headerLeft;
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.iv_icon)
    RoundAngleImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_pingfen)
    TextView tvPingfen;
    @BindView(R.id.tv_about_us)
    TextView tvAboutUs;
    @BindView(R.id.tv_gongyue)
    TextView tvGongyue;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.tv_unregister)
    TextView tvUnregigter;
    @BindView(R.id.tv_real_name)
    TextView tvRealName;
    @BindView(R.id.tv_service_jump)
    TextView tv_service_jump;
    @BindView(R.id.tv_promiry_jump)
    TextView tv_promiry_jump;
    /**
     * Copied from the static AppController.uid in initView and sent as the "id" field of the
     * profile request; loginOut and unRegister read the uid from AppConfig instead.
     */
    private int uid;
    private int status;
    /**
     * Created in initView; postMethod's upload callback reports each outcome to it as message 101
     * or 102, and handleMessage does the follow-up request and image loading.
     */
    protected MyHandler handler;
    /**
     * Camera output file created in takecamera and read again in onActivityResult for
     * TAKE_PICTURE, so it must still point at that file when the camera returns.
     */
    private File tempFile;
    //拍照
    protected static final int TAKE_PICTURE = 1;
    //选择
    protected static final int CHOOSE_PICTURE = 0;

    /**
     * Output location handed to the crop activity in startPhotoZoom and read back in
     * onActivityResult for CROP_SMALL_PICTURE; it is overwritten by each new crop.
     */
    private Uri cropImageUri;
    /**
     * Kept distinct from CHOOSE_PICTURE (0) and TAKE_PICTURE (1), which serve both as chooser item
     * indexes and as request codes.
     */
    private static final int CROP_SMALL_PICTURE = 2;

    //图片剪切
    private CropParams mCropParams = new CropParams(200);
    /**
     * Server path of the last uploaded avatar. postMethod's callback writes it before sending
     * message 101, and case 101 sends it as the img query value. On success it is replaced by
     * StringUtils.urlNewImg(img) before it is saved and displayed.
     */
    private String img;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_mycenter_setting;
    }

    @Override
    public void initView() {
        AppController.getInstance();
        // uid must be assigned before initData on the next lines, because initData reads this
        // field to build its request body.
        uid = AppController.uid;
        AppConfig mAppConfig = AppConfig.getInstance();
        status = mAppConfig.getStatus();
        headerLeft.setText("");
        headerTitle.setText("个人设置");
        // Runs before handler is created; that order holds because only postMethod's callback uses
        // handler, and that callback only runs after an avatar upload started by a later tap.
        initData();

        // Message 101 means the file reached the upload server and img holds its path, so a second
        // request tells the user endpoint to use that path. Message 102 means the upload itself
        // failed.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101://头像上传成功,提交修改
                        String url1 = StringUtils.urlMigrate("home/updateUserImg");
                        StringBuffer sb = new StringBuffer(url1);
                        sb.append("?img=" + img);
                        VolleyManager.RequestGet(sb.toString(), "update_head_img", new VolleyInterface(mActivity, true) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    // On an OK code the new URL is persisted with saveHeadUrl and
                                    // loaded into ivIcon. Any other code shows the server's "msg"
                                    // value, and the local preview from onPhotoCropped stays in
                                    // place.
                                    if (StringUtils.isResponseOK(code)) {
                                        T.showShort("修改头像成功");
                                        img = StringUtils.urlNewImg(img);
                                        AppConfig.getInstance().saveHeadUrl(img);
                                        GlideUtils.loadImage(img, R.drawable.iv_head_default, ivIcon);
                                    } else {
                                        T.showShort(jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON, or a network error (see onMyError),
                                    // reloads img as it stands with the default head drawable as
                                    // placeholder, which replaces the local preview.
                                    GlideUtils.loadImage(img, R.drawable.iv_head_default, ivIcon);
                                    T.showShort("修改头像失败");
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                GlideUtils.loadImage(img, R.drawable.iv_head_default, ivIcon);
                                T.showShort("修改头像失败");
                            }
                        });
                        break;
                    // Sent by postMethod when the upload response has a non-OK code, an empty or
                    // missing data array, or JSON that cannot be parsed.
                    case 102://修改头像失败
                        GlideUtils.loadImage(img, R.drawable.iv_head_default, ivIcon);
                        T.showShort("修改头像失败");
                        break;
                }
            }
        });

        // Both agreement links open a web page through MainWebViewActivity.navTo with a fixed h5Id
        // and title; the trailing arguments match the community rules link in onItemViewClick.
        tv_service_jump.setOnClickListener(v -> {
            MainWebViewActivity.navTo(mActivity,StringUtils.urlH5("html/html?h5Id=1787"),"服务协议",0,false,false,"");
        });

        tv_promiry_jump.setOnClickListener(v -> {
            MainWebViewActivity.navTo(mActivity,StringUtils.urlH5("html/html?h5Id=1786"),"隐私政策",0,false,false,"");
        });

    }

    /**
     * Fills the avatar, nickname, mobile and real name from one profile. Null text fields become
     * empty strings so setText never gets null, and the avatar path passes through urlNewImg
     * before loading. A null profile leaves every view as it was.
     */
    private void showData(MySelf mySelf) {
        if (mySelf != null) {
            GlideUtils.loadImage(mActivity, StringUtils.urlNewImg(mySelf.getAvtar()), ivIcon);
            tvName.setText(mySelf.getNick() != null ? mySelf.getNick() : "");
            tvPhone.setText(mySelf.getMobile() != null ? mySelf.getMobile() : "");
            tvRealName.setText(mySelf.getName() != null ? mySelf.getName() : "");

        }
    }
    /**
     * Builds the logout confirmation from dialog_confirm. It hides tv_more, titles the dialog with
     * the app name, and wires cancel to dismiss only; confirm dismisses and calls loginOut.
     */
    private void Dialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.mask_dialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_confirm, null);
        LinearLayout li_confirm = (LinearLayout) layout
                .findViewById(R.id.li_confirm);
        li_confirm.setPadding(40, 0, 40, 0);
        TextView title = (TextView) layout.findViewById(R.id.win_title);
        TextView cannel = (TextView) layout.findViewById(R.id.win_cannel);
        TextView sure = (TextView) layout.findViewById(R.id.win_sure);
        View more = layout.findViewById(R.id.tv_more);
        more.setVisibility(View.GONE);
        title.setText("确认退出" + getString(R.string.app_name));
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loginOut(AppConfig.getInstance().getUid());
                // Runs right after loginOut has only started its request, so the circle flag is
                // cleared whether or not logout later succeeds.
                AppConfig.getInstance().setCircle(false);
            }
        });
        // The dialog is shown before setContentView and the window changes are applied. The width
        // becomes the stored screen width minus 50; for example, 1080 gives 1030.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = AppConfig.getInstance().getAndroid_Width() - 50;
        dialog.getWindow().setAttributes(lp);


    }
    /**
     * 注销账号
     */
    private void DialogUnregister() {
        // Uses the same layout, padding and sizing as Dialog. It differs only in the title and in
        // the confirm action, which passes the uid and mobile read from AppConfig at tap time to
        // unRegister.
        final Dialog dialog = new Dialog(mActivity, R.style.mask_dialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_confirm, null);
        LinearLayout li_confirm = (LinearLayout) layout
                .findViewById(R.id.li_confirm);
        li_confirm.setPadding(40, 0, 40, 0);
        TextView title = (TextView) layout.findViewById(R.id.win_title);
        TextView cannel = (TextView) layout.findViewById(R.id.win_cannel);
        TextView sure = (TextView) layout.findViewById(R.id.win_sure);
        View more = layout.findViewById(R.id.tv_more);
        more.setVisibility(View.GONE);
        title.setText("确认要注销账号？ 注销后数据不可恢复！");
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unRegister(AppConfig.getInstance().getUid(),AppConfig.getInstance().getMobile());
                AppConfig.getInstance().setCircle(false);
            }
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = AppConfig.getInstance().getAndroid_Width() - 50;
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Sends nothing when offline and only shows a message on the UI thread. When online, any
     * successful response clears the session: the body is not inspected.
     */
    private void loginOut(int uid) {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "logout?uid=" + uid;
            VolleyManager.RequestGet(StringUtils.url(url), "login_out",
                    new VolleyInterface(this.mActivity) {

                        @Override
                        public void onMySuccess(String result) {
                            //清除本地用户信息
                            AppConfig.getInstance().setKeyValue("status", 3);
                            // Besides status 3, module, zone name and index are emptied, uid
                            // becomes 0 and the token is removed, so later reads of AppConfig see
                            // no signed-in user.
                            AppConfig.getInstance().setModule("");
                            AppConfig.getInstance().setUid(0);
                            AppConfig.getInstance().setZoneName("");
                            AppConfig.getInstance().removeToken();
                            AppConfig.getInstance().setIndex("");


                            //阿里云
                            ALiYunPushUtils.unbindAccount();

                            // The login screen is started first. Then the
                            // "rx_bus_home_finish_event" string is posted to RxBus subscribers and
                            // the host is finished with its animation. The cast on the following
                            // line needs this fragment to be hosted by MyCenterActivity.
                            Intent intent = new Intent(mActivity,
                                    NewLoginActivity.class);
                            startActivity(intent);

                            RxBus.getDefault().postEvent("rx_bus_home_finish_event");
                            ((MyCenterActivity) mActivity).finishwithAnim();
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // Nothing local is cleared on a request error, so the user stays
                            // signed in.
                            T.showShort("服务器开小差");
                            Log.e("log", error.toString());
                        }
                    });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }
    /**
     * 注销
     * @param uid
     */
    private void unRegister(int uid,String mobile) {
        // Builds the query from uid and mobile, for example uid 7 and mobile "m" give
        // "unregister?uid=7&mobile=m", then resolves it through StringUtils.url like logout.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "unregister?uid=" + uid + "&mobile="+mobile;
            VolleyManager.RequestGet(StringUtils.url(url), "unregister",
                    new VolleyInterface(this.mActivity) {

                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt returns 0 for a missing errcode, so only a present
                                // non-zero value stops here. For example
                                // {"errcode":1,"message":"x"} shows x and keeps the session, while
                                // {} proceeds to clear it.
                                if (jsonObject.optInt("errcode") != 0) {
                                    T.showShort(jsonObject.optString("message"));
                                    return;
                                }
                            } catch (JSONException e) {
                                T.showShort("服务器开小差");
                                return;
                            }
                            //清除本地用户信息
                            AppConfig.getInstance().setKeyValue("status", 3);
                            AppConfig.getInstance().setModule("");
                            AppConfig.getInstance().setUid(0);
                            AppConfig.getInstance().setZoneName("");
                            AppConfig.getInstance().removeToken();
                            AppConfig.getInstance().setIndex("");


                            //阿里云
                            ALiYunPushUtils.unbindAccount();

                            Intent intent = new Intent(mActivity,
                                    NewLoginActivity.class);
                            startActivity(intent);

                            RxBus.getDefault().postEvent("rx_bus_home_finish_event");
                            ((MyCenterActivity) mActivity).finishwithAnim();
                            // The confirmation message is issued after the host activity has been
                            // asked to finish.
                            T.showShort("账号已注销!");
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            Log.e("log", error.toString());
                        }
                    });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Expects a JSON array of MySelf and shows only the first element. A null or empty list leaves
     * the views as they are. A body that is not an array shows an error toast and changes nothing.
     */
    private void initData() {
        // The body holds one field, the uid as text; for example uid 42 posts id=42 to the "user"
        // endpoint.
        Map<String, String> map = new ArrayMap<>();
        map.put("id", uid + "");
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestPost(StringUtils.url("user"), "str_obj_user_modify", map,
                    new VolleyInterface(mActivity) {
                        @Override
                        public void onMySuccess(String result) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<MySelf>>() {
                            }.getType();
                            List<MySelf> list;
                            try {
                                list = gson.fromJson(result, type);
                            } catch (JsonSyntaxException e) {
                                T.showShort("服务器开小差了");
                                return;
                            }
                            if (list != null && list.size() != 0) {
                                showData(list.get(0));
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差了");
                        }
                    });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Routes taps by view id. header_left delegates to MyCenterActivity.onBackPressed, and iv_icon
     * starts the permission step of the avatar flow.
     */
    @OnClick({R.id.header_left, R.id.tv_logout, R.id.tv_unregister, R.id.layout_nick, R.id.tv_about_us, R.id.tv_gongyue,
            R.id.iv_icon, R.id.tv_pingfen})
    public void onItemViewClick(View view) {
        switch (view.getId()) {
            case R.id.header_left:
                ((MyCenterActivity) mActivity).onBackPressed();
                break;
            case R.id.iv_icon://上传头像
                checkPermissionPic();
                break;
            // Opens ModifyDetailActivity with type "nick", the shown nickname, and url
            // "feed_my_brief" under request code 8. The placeholder text 暂无昵称 is sent as an empty
            // value so it is not offered as a real nickname.
            case R.id.layout_nick://修改昵称
                Intent intent6 = new Intent(mActivity, ModifyDetailActivity.class);
                intent6.putExtra("type", "nick");
                String nick = tvName.getText().toString();
                if ("暂无昵称".equals(nick)) {
                    intent6.putExtra("value", "");
                } else {
                    intent6.putExtra("value", nick);
                }
                intent6.putExtra("url", "feed_my_brief");
                startActivityForResult(intent6, 8);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.tv_logout:
                Dialog();
                break;
            case R.id.tv_unregister:
                DialogUnregister();
                break;
            case R.id.tv_about_us://关于我们
                startActivity(new Intent(mActivity, AboutActivity.class));
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.tv_gongyue://社区公约
                MainWebViewActivity.navTo(mActivity, StringUtils.urlH5("html/html?h5Id=1789"),
                        "社区公约", 0, false, false, "");
                break;

        }
    }

    /**
     * 选择图片
     */
    public void ChooseImage() {
        // Opens DialogCrop with the fragment's shared mCropParams, the same object that setUri
        // updates and getCropParams returns.
        new DialogCrop(mActivity, mCropParams, 1).show();
    }

    protected void checkPermissionPic() {
        // The explanatory snackbar is shown before the permission request and is dismissed in both
        // listener callbacks.
        SnackBarUtil.show(getActivity(),getActivity().getWindow().getDecorView(),"相机和读写文件权限说明：","使用场景：用于发布-表扬、投诉、报修、报事、出闲置、话家常、帮帮忙、赞好事、爆黑料等");
        // Requests camera, read-storage and write-storage together. onGranted opens the source
        // chooser; onDenied receives the refused permissions and shows a message, and no chooser
        // appears.
        Acp.getInstance(getContext()).request(
                new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        SnackBarUtil.dismiss();
                        showChoosePicDialog();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        SnackBarUtil.dismiss();
                        T.showShort("权限被拒绝,请去\"设置\"里开启权限");
                    }
                });

    }

    public void showChoosePicDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("设置头像");
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        // which is the item index, so "选择本地照片" at index 0 matches CHOOSE_PICTURE and "拍照" at index
        // 1 matches TAKE_PICTURE.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE://选择本地照片
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // Gallery picks return under request code CHOOSE_PICTURE, and
                        // onActivityResult sends the picked URI to startPhotoZoom.
                        startActivityForResult(intent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE://拍照
                        takecamera();
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void takecamera() {
        // Without mounted external storage the method shows a message and returns before launching
        // the camera.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // A fresh, empty file named by getPhotoFileName is created in the external cache
            // directory; a file already at that path is deleted first.
            tempFile = new File(getContext().getExternalCacheDir(), getPhotoFileName());
            try {
                if (tempFile.exists())
                    tempFile.delete();
                tempFile.createNewFile();
            } catch (Exception e) {
                Toast.makeText(getContext(), "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), "没有储存卡", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                //如果在Android7.0以上,使用FileProvider获取Uri
                Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getContext(),
                        "com.quadevio.aijiaxiaomei.fileprovider", tempFile)
                        : Uri.fromFile(tempFile));
        startActivityForResult(intent, TAKE_PICTURE);
    }


    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal, so names read IMG_ followed by the date and time to the
        // second, plus ".jpg". Two shots within one second get the same name, which is why
        // takecamera deletes any existing file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the camera, data is ignored because the
        // image is already in tempFile via EXTRA_OUTPUT.
        switch (requestCode) {
            case TAKE_PICTURE:
                // The URI is rebuilt from tempFile exactly as in takecamera. A cancelled capture
                // is ignored, and so is any other non-OK result in the other cases.
                if (resultCode == Activity.RESULT_OK) {
                    //裁剪
                    startPhotoZoom(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getContext(),
                            "com.quadevio.aijiaxiaomei.fileprovider", tempFile)
                            : Uri.fromFile(tempFile));
                }
                break;
            case CHOOSE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the picked image's content URI in data, and that URI
                    // becomes the crop source.
                    startPhotoZoom(data.getData());
                }
                break;

            case CROP_SMALL_PICTURE:
                // The cropped image is read from cropImageUri, the output location set in
                // startPhotoZoom, not from data, which may be null.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A failure while converting or uploading the cropped file is only
                        // printed, and the avatar stays as it was.
                        onPhotoCropped(cropImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void startPhotoZoom(Uri uri) {
        // Every crop writes to the single fixed crop.jpg in the cache directory, recreated empty
        // each time so no earlier output remains.
        File file = new File(getContext().getExternalCacheDir(), "crop.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cropImageUri must be set here, before the intent is built, because the crop writes to it
        // and onActivityResult reads from it.
        if (Build.VERSION.SDK_INT >= 24) {
            cropImageUri = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.quadevio.aijiaxiaomei.fileprovider", file);
        } else {
            cropImageUri = Uri.fromFile(file);
        }
        Intent intent1 = new Intent("com.android.camera.action.CROP");
        intent1.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            // Lets the crop activity read a source URI that may be this app's FileProvider URI
            // from the camera step.
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 设置裁剪
        intent1.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent1.putExtra("scale", true);
        intent1.putExtra("aspectX", 1);
        intent1.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent1.putExtra("outputX", 200);
        intent1.putExtra("outputY", 200);
        // With return-data false, the cropped 200x200 image (1:1 aspect) is written to
        // cropImageUri as JPEG rather than returned in the result intent.
        intent1.putExtra("return-data", false);
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent1.putExtra("noFaceDetection", true);
        // The output URI belongs to this app's FileProvider from API 24, so every activity that
        // can handle the crop intent gets write and read access to it before launch.
        List<ResolveInfo> resInfoList = getContext().getPackageManager()
                .queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, cropImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // When no activity handles the crop action, nothing starts and no CROP_SMALL_PICTURE
        // result ever arrives.
        if (intent1.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(intent1, CROP_SMALL_PICTURE);
        }
    }

    /**
     * Overrides the Fragment method with a narrower Activity return type. It returns mActivity,
     * which every getContext call in this class therefore uses.
     */
    @Override
    public Activity getContext() {
        return mActivity;
    }


    /**
     * Converts the cropped URI to a File with FileUtils.uriToFileApiQ and previews it at once with
     * iv_reading_index as placeholder. The upload then runs on a ThreadUtil worker, so network I/O
     * stays off the UI thread; the list holds only this one path.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        File file = FileUtils.uriToFileApiQ(uri, getContext());
        GlideUtils.loadImage(file, R.drawable.iv_reading_index, ivIcon);
        final List<String> imageUrlList = new ArrayList<>();
        imageUrlList.add(file.getPath());
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                String url = StringUtils.getUploadImgURL();
                postMethod(imageUrlList, url);
            }
        });
    }

    //上传
    synchronized private void postMethod(final List<String> imgs, String url) {
        FileUploadUtil.uploadFile(url, "img", imgs, MediaType.parse("image/*"),
                new FileUploadUtil.ResponseCallback() {
                    @Override
                    public void response(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            if (StringUtils.isResponseOK(code)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    img = jsonArray.optJSONObject(0).optString("file");
                                    if (imgs.size() == 1) {
                                        handler.sendEmptyMessage(22);
                                    }
                                    handler.sendEmptyMessage(101);
                                } else {
                                    handler.sendEmptyMessage(102);
                                }
                            } else {
                                handler.sendEmptyMessage(102);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(102);
                            L.e("upload", "图片上传失败");
                        }
                    }

                    @Override
                    public void onError() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                });
    }

    /**
     * Left empty, so a crop cancelled through CropHandler changes no state here.
     */
    @Override
    public void onCropCancel() {

    }

    /**
     * Left empty as well; a reported crop failure leaves the avatar and all fields unchanged.
     */
    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public void setUri(Uri imageUri) {
        // Writes into the single CropParams(200) created with the fragment, the same object
        // getCropParams returns and DialogCrop receives.
        mCropParams.uri = imageUri;
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }
}
