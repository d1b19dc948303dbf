/*
 * Lets a user publish a post made of text and picked images, in a mode set by the intent's "type"
 * extra. 0 posts under the activity id "aid", 1 writes an appraisal of a service category and
 * optionally a named worker, and any other value posts a general feed entry using the intent's
 * hint. For appraisals, onCreate loads the zone's workers once and sorts them into per-category
 * lists; the category chips and the yes/no person toggle then rebind a horizontal gallery from
 * those lists and record the chosen worker in eid. The header's publish text first makes sure a
 * nickname exists, through the nick dialog and postDetail. It then calls release, which validates
 * input, builds the params field and picks postTask, and after confirmation starts the base-class
 * image upload. release must run before submitData2Server, because params is only assigned in
 * release and submitData2Server writes into it.
 */
package com.quadevio.aijiaxiaomei.ui.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.Worker;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.ui.image.BrowseUtil;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GalleryAdapter;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimpHeiqi;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Publish screen built on BasePicActivity2, which supplies mImgAdapter, mImageType and the image
 * upload and compression helpers used here.
 */
public class PublishedActivity extends BasePicActivity2 {
    private NoScrollGridView gv_imgs;
    /**
     * Activity id from the intent, sent as "aid" only in mode 0.
     */
    private int aid;
    private Activity cxt;
    private EditText content;
    /**
     * Publish mode from the intent's "type" extra, defaulting to 0; it decides the hint, the
     * endpoint and which fields go into params.
     */
    private int type;
    private Button mSubmit;
    private Button mCompleteButton;
    private TextView header_right;
    private String titlestr;
    /**
     * Name of the selected appraisal category; it stays empty until a chip is tapped, and release
     * refuses an appraisal while it is empty.
     */
    private String item="";
    private TextView tv_wu, tv_you;
    private LinearLayout line_people;
    private GalleryAdapter galleryadapter;
    private TextView clean_service, security_service, elevator_service, public_service, green_service, people_service, neib_service, other_service;
    /**
     * Id of the worker picked in the gallery; 0 means none, and reBind resets it to 0 whenever a
     * category is rebound.
     */
    private int eid = 0;
    /**
     * Endpoint used by submitData2Server; release replaces it with the activity endpoint for mode
     * 0 or the appraisal endpoint for mode 1, so only other modes keep this default.
     */
    private String postTask = StringUtils.url("feed_post");
    private GridView gallery;
    /**
     * Gallery position of the selected worker, or -1 when none is selected; a second tap on the
     * same position opens the avatar instead of selecting.
     */
    private int currentItem = -1;      //当前选中的位置
    /**
     * Request fields built fresh by release on each attempt and read later by submitData2Server,
     * which may also add "images".
     */
    private Map<String, String> params;
    /**
     * True once any category chip has been chosen; revertItem relies on it so it never reads the
     * first character of an empty item.
     */
    private boolean set = false;
    private NickSettingDialog nickDialog;

    /**
     * Workers grouped by the server's type code 1 to 7, filled only in mode 1; list_temp points at
     * whichever list is currently shown in the gallery.
     */
    private List<Worker> list_lvhua, list_qingjie, list_gonggong, list_baoan, list_dianti, list_aijia, list_qita, list_temp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published);
        cxt = this;
        StatusBarUtils.setStatusBar(this);

        Intent intent = getIntent();
        // A missing "type" extra yields 0, which is the activity-post mode.
        type = intent.getIntExtra("type", 0);
        titlestr = intent.getStringExtra("title");
        String stringExtra = intent.getStringExtra("hint");
        aid = intent.getIntExtra("aid", 0);
        content = (EditText) findViewById(R.id.content);
        gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
        // The image grid uses the base class adapter, so picked images and their click handling
        // come from BasePicActivity2.
        gv_imgs.setAdapter(mImgAdapter);
        // Init wires the publish and keyboard buttons before the mode switch, so every mode gets
        // the same header behaviour.
        Init();

        switch (type) {
            case 0: //活动
                break;
            case 1: //评价
                // Appraisal mode ignores the intent's title and hint and uses its own title and
                // prompt.
                titlestr = cxt.getResources().getString(R.string.neib_appr);
                content.setHint("想对帮助你的人说点什么？");
                line_people = (LinearLayout) findViewById(R.id.line_people);
                LinearLayout line_appraisal = (LinearLayout) findViewById(R.id.line_appraisal);
                tv_wu = (TextView) findViewById(R.id.tv_wu);
                tv_you = (TextView) findViewById(R.id.tv_you);
                tv_you.setOnClickListener(appraisalClick);
                tv_wu.setOnClickListener(appraisalClick);
                clean_service = (TextView) findViewById(R.id.clean_service);
                security_service = (TextView) findViewById(R.id.security_service);
                elevator_service = (TextView) findViewById(R.id.elevator_service);
                public_service = (TextView) findViewById(R.id.public_service);
                green_service = (TextView) findViewById(R.id.green_service);
                people_service = (TextView) findViewById(R.id.people_service);
                neib_service = (TextView) findViewById(R.id.neib_service);
                other_service = (TextView) findViewById(R.id.other_service);
                clean_service.setOnClickListener(appraisalClick);
                security_service.setOnClickListener(appraisalClick);
                elevator_service.setOnClickListener(appraisalClick);
                public_service.setOnClickListener(appraisalClick);
                green_service.setOnClickListener(appraisalClick);
                people_service.setOnClickListener(appraisalClick);
                neib_service.setOnClickListener(appraisalClick);
                other_service.setOnClickListener(appraisalClick);
                // The appraisal block with the category chips and the person toggle is revealed
                // only in this mode.
                line_appraisal.setVisibility(View.VISIBLE);

                // The lists are created here, before the request is sent, because the chip
                // handlers read their sizes and would fail on null if a chip were tapped early.
                list_lvhua = new ArrayList<>();
                list_qingjie = new ArrayList<>();
                list_gonggong = new ArrayList<>();
                list_baoan = new ArrayList<>();
                list_dianti = new ArrayList<>();
                list_aijia = new ArrayList<>();
                list_qita = new ArrayList<>();

                // Workers are fetched only when a network is available; otherwise a toast is shown
                // and every list stays empty, so every category hides the person row.
                if (AppController.getInstance().isNetworkConnected()) {
                    String url = StringUtils.url("workers?zone_id=" + AppController.zid);
                    VolleyManager.RequestGet(url, "service",
                            new VolleyInterface(cxt) {
                                @Override
                                public void onMySuccess(String result) {
                                    // An exact "[]" reply means the zone has no workers, and the
                                    // lists stay empty.
                                    if (result.equals("[]"))
                                        return;
                                    try {
                                        JSONArray jsonArray = new JSONArray(result);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                            // The server's type code picks the list; for example
                                            // an entry with type 4 goes to list_baoan and shows
                                            // under the security chip, and codes outside 1 to 7
                                            // are dropped.
                                            int type = jsonObject.optInt("type");

                                            // Each worker keeps its id, which becomes eid when
                                            // picked, and its avatar path, which the gallery opens
                                            // on a second tap.
                                            Worker worker = new Worker(jsonObject.optInt("id"), jsonObject.optString("name"), jsonObject.optString("avtar"));
                                            switch (type) {
                                                case 1:  //绿化
                                                    list_lvhua.add(worker);
                                                    break;
                                                case 2:   //清洁
                                                    list_qingjie.add(worker);
                                                    break;
                                                case 3: //工程
                                                    list_gonggong.add(worker);
                                                    break;
                                                case 4:   //保安
                                                    list_baoan.add(worker);
                                                    break;
                                                case 5:   //电梯
                                                    list_dianti.add(worker);
                                                    break;
                                                case 6:  //服务中心
                                                    list_aijia.add(worker);
                                                    break;
                                                case 7:  //其他
                                                    list_qita.add(worker);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onMyError(VolleyError error) {
                                    T.showShort("服务器开小差");
                                }
                            });
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                break;
            default:
                content.setHint(stringExtra);
                break;
        }
        // In mode 1 this is the resource title set above; in other modes it is the intent's
        // "title" extra.
        setTitle(titlestr);

        // The gallery lives inside this horizontal scroller, which the yes/no toggle shows or
        // hides.
        gallery_scroll = (HorizontalScrollView) findViewById(R.id.galleryScroll);
        gallery = (GridView) findViewById(R.id.gallery);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // First tap on a worker selects it: with position 2 tapped, currentItem becomes 2
                // and eid becomes that worker's id. Tapping position 2 again opens its avatar in
                // the image browser, if the avatar path is not empty.
                if (currentItem == position) {
                    String s = list_temp.get(currentItem).getAvtar();
                    if (!StringUtils.isEmpty(s))
                        BrowseUtil.imageBrower(cxt, StringUtils.urlNewImg(s));
                } else {
                    currentItem = position;
                    galleryadapter.setSelectItem(position);
                    eid = list_temp.get(currentItem).getId();
                }
            }
        });

        findViewById(R.id.header_left).setOnClickListener(v -> goBack());
    }

    private HorizontalScrollView gallery_scroll;

    @Override
    protected void postImgNoNetWork() {

    }

    @Override
    protected void submitData2Server(int imgType, List<ServerImgVo> success_imgs) {
        // With a null or empty upload list the "images" field is left out and only the text fields
        // are posted.
        if (success_imgs != null && success_imgs.size() > 0) {
            //上传图片路径
            String gsonStr = GsonUtils.toJson(success_imgs);
            // The uploaded image descriptors are sent as one JSON array string under "images".
            params.put("images", gsonStr);
            delUploadFile(); //删除本地图片文件
        }
        // Posts params to whichever endpoint release selected.
        VolleyManager.RequestPost(postTask, "add_device", params, new VolleyInterface(cxt) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // If the circle screen is alive it is told to refresh the feed for this mode
                    // and to move, so the new post shows up on return.
                    if (NeibCircleActivity.instance != null) {
                        NeibCircleActivity.instance.setNeedRefresh("" + type);
                        NeibCircleActivity.instance.setNeedMove();
                    }
                    // Only activity posts send the "NeibAct" broadcast.
                    if (type == 0) {
                        Utils.sendBroadcast(cxt, "NeibAct");
                    }

                    T.showShort("发布成功");
                    finish();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                // The publish button is made clickable again whether or not the success handling
                // threw; clickConfirm disabled it before the upload started.
                header_right.setClickable(true);
            }

            @Override
            public void onMyError(VolleyError error) {
                // Re-enabling on error lets the user retry after a failed post.
                header_right.setClickable(true);
                L.e(error.getMessage());
            }
        });
    }

    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int position, boolean isSelect, View convertView) {
                // Clicks on the image grid are passed to the base handler with image type 1 and
                // the grid's own adapter.
                PublishedActivity.this.initClickImgListener(position, isSelect, convertView, 1, mImgAdapter);
            }
        };
    }

    /**
     * Looks up the done button and the header publish text, and gives both their click handlers.
     */
    public void Init() {
        mCompleteButton = (Button) this.findViewById(R.id.btn_complete);
        mSubmit = (Button) this.findViewById(R.id.submit);

        header_right = (TextView) this.findViewById(R.id.header_right);
        // The header's right text serves as the publish button.
        header_right.setText("发布");
        header_right.setVisibility(View.VISIBLE);

        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button only closes the soft keyboard; onResume shows or hides it
                // depending on whether the keyboard is up.
                Utils.hideKeyBoard(cxt, v);
            }
        });

        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nick = AppConfig.getInstance().getKeyValue("nick");
                // An empty saved nickname sends the user through the nick dialog first; release
                // runs only after postDetail saves a nickname on the server.
                if ("".equals(nick)) {
                    nickDialog = new NickSettingDialog(cxt);
                    nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick(String et_nick) {
                            postDetail(et_nick);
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
     * Saves a new nickname on the server and, if it is accepted, stores it locally and continues
     * into release.
     */
    private void postDetail(final String edit_str) {
        // Without a network the dialog stays open and nothing is sent.
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        // An empty nickname is rejected before any request, and the dialog stays open.
        if (edit_str.equals("")) {
            T.showShort("内容不能为空");
            return;
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
        params.put("nick", edit_str);

        String tag_json_obj = "modfiy";
        String url_head = StringUtils.url("feed_my_brief");
        VolleyManager.RequestPost(url_head, tag_json_obj, params,
                new VolleyInterface(cxt, true) {
                    @Override
                    public void onMySuccess(String result) {
                        // An exact {"status":0} reply shows the nick tip string and leaves the
                        // dialog open; any other reply counts as success.
                        if (result.equals("{\"status\":0}")) {
                            T.showShort(getString(R.string.txt_nick_tip));
                        } else {
                            T.showShort("昵称设置成功");
                            nickDialog.dismiss();
                            // The nickname is stored locally and pushed to the message screen, if
                            // it is open, before publishing continues.
                            AppConfig.getInstance().setNick(edit_str);
                            if (NeibMsgActivity.instance != null)
                                NeibMsgActivity.instance.setName(edit_str);
                            // Publishing continues right away, so the user does not have to tap
                            // publish again.
                            release();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        T.showShort("服务器开小差");
                        L.d("err=" + error.getMessage());
                    }
                });
    }

    /**
     * Validates the input, fills params and postTask for the current mode, then asks for
     * confirmation before uploading. Each early return leaves header_right clickable, because it
     * is only disabled after confirmation.
     */
    private void release() {
        String content_text = content.getText().toString();
        int localDensityImgSize = getImgSize(mImageType);

        // Outside appraisal mode a post needs either text or at least one local image; appraisals
        // are checked for length further down instead.
        if (type != 1 && localDensityImgSize == 0 && StringUtils.isEmpty(content_text)) {
            new NoticeView(cxt, "请输入内容或选择图片").show();
            content.setFocusable(true);
            content.requestFocus();
            return;
        }

        //提交文字数据到服务器
        params = new ArrayMap<>();
        params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
        params.put("content", content_text);
        // Mode 0 sends the activity id to the activity-post endpoint. Other modes send the zone
        // and the mode number, and mode 1 overrides the endpoint below.
        if (type == 0) {
            params.put("aid", "" + aid);
            postTask = StringUtils.url("feed_activity_post_bbs");
        } else {
            params.put("zone_id", "" + AppController.zid);
            params.put("type", "" + type);
        }

        if (type == 1) {
            // An appraisal needs a category, and focus moves to the first chip to point the user
            // there.
            if (item.equals("")) {
                new NoticeView(cxt, getString(R.string.notice_no_item)).show();
                clean_service.setFocusable(true);
                clean_service.requestFocus();
                return;
            }
            if (item.equals("")) {
                new NoticeView(cxt, getString(R.string.notice_no_item)).show();
                return;
            }
            // Appraisal text must be at least 5 characters; for example, "good" with 4 characters
            // is rejected.
            if (content_text.length() < 5) {
                T.showShort("内容太简短,请尽量详细一些!");
                content.setFocusable(true);
                content.requestFocus();
                return;
            }
            // When "yes, a person" is chosen, a worker must be tapped in the gallery, because eid
            // is still 0 until then.
            if (hasWorker && eid == 0) {
                T.showShort("请选择具体人员");
                return;
            }
            params.put("device", AppConfig.getInstance().getInstallationId());
            params.put("name", ITianLuoUtil.getNick());
            params.put("item", item);
            // The worker id is sent only while the person toggle is on; otherwise the appraisal
            // goes to the category alone.
            if (hasWorker) {
                params.put("eid", "" + eid);
            }
            params.put("house_id", "" + AppConfig.getInstance().getHouseId());
            postTask = StringUtils.url("appraisal_post");
        } else
            params.put("nick", ITianLuoUtil.getNick());

        // Nothing is sent until the user confirms in this dialog.
        DialogHelper.showDialog(this, "确认发布动态?", "取消", "确定", new DialogHelper.DialogButtonListener() {
            @Override
            public void clickConfirm(Dialog dialog) {
                // If local images exist but the base class reports that compression for this image
                // type has not succeeded, the post is refused and the button stays usable.
                if (getLocalDensityImgSize() != 0 && !getDensitySuccess(mImageType)) {
                    showError("图片压缩未完成");
                    header_right.setClickable(true);
                } else {
                    // The button is disabled before upload so repeated taps cannot start a second
                    // post; submitData2Server's callbacks re-enable it.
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
    }

    // 选择哪个按钮
    private View.OnClickListener appraisalClick = new View.OnClickListener() {
        // A category chip first clears the previously highlighted chip with revertItem, then
        // stores its own name in item and highlights itself. If its worker list is non-empty the
        // person row is shown and the gallery rebound; otherwise the row is hidden and hasWorker
        // cleared so no eid is required.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clean_service:   //保洁
                    revertItem();
                    item = "清洁";
                    set = true;
                    clean_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    clean_service.setTextColor(getResources().getColorStateList(R.color.white));
                    if (list_qingjie.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_qingjie);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                case R.id.security_service:    //安保
                    revertItem();
                    item = "安保";
                    set = true;
                    security_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    security_service.setTextColor(getResources().getColorStateList(R.color.white));
                    if (list_baoan.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_baoan);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                case R.id.elevator_service:     //电梯
                    revertItem();
                    item = "电梯";
                    set = true;
                    elevator_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    elevator_service.setTextColor(getResources().getColorStateList(R.color.white));
                    if (list_dianti.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_dianti);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                case R.id.public_service:    //工程
                    revertItem();
                    item = "工程维修";
                    set = true;
                    public_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    public_service.setTextColor(getResources().getColorStateList(R.color.white));
                    if (list_gonggong.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_gonggong);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                case R.id.green_service:     //绿化
                    revertItem();
                    item = "绿化";
                    set = true;
                    green_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    green_service.setTextColor(getResources().getColorStateList(R.color.white));
                    if (list_lvhua.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_lvhua);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                case R.id.people_service:   //服务中心
                    revertItem();
                    item = "服务中心";
                    set = true;
                    people_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    people_service.setTextColor(getResources().getColorStateList(R.color.white));
                    // This line shows the row before the size check, so an empty list still ends
                    // with the row hidden by the else branch.
                    line_people.setVisibility(View.VISIBLE);
                    if (list_aijia.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_aijia);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                case R.id.neib_service:    //邻里
                    revertItem();
                    item = "邻里";
                    set = true;
                    neib_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    neib_service.setTextColor(getResources().getColorStateList(R.color.white));
                    // The neighbour category never offers a worker list, so the person row is
                    // always hidden.
                    line_people.setVisibility(View.GONE);
                    hasWorker = false;
                    break;
                case R.id.other_service:    //其他
                    revertItem();
                    item = "其他";
                    set = true;
                    other_service.setBackgroundResource(R.drawable.appraisal_item_shap_current);
                    other_service.setTextColor(getResources().getColorStateList(R.color.white));
                    if (list_qita.size() > 0) {
                        line_people.setVisibility(View.VISIBLE);
                        reBind(list_qita);
                    } else {
                        line_people.setVisibility(View.GONE);
                        hasWorker = false;
                    }
                    break;
                // "No" on the person toggle clears hasWorker and hides the gallery, so release
                // neither requires nor sends eid.
                case R.id.tv_wu:
                    tv_wu.setTextColor(getResources().getColor(R.color.white));
                    tv_wu.setBackgroundResource(R.drawable.blue_bd);
                    tv_you.setTextColor(getResources().getColor(R.color.blue_bd));
                    tv_you.setBackgroundResource(R.drawable.white);
                    hasWorker = false;
                    gallery_scroll.setVisibility(View.GONE);
                    break;
                // "Yes" sets hasWorker and shows the gallery; release then refuses to post until a
                // worker is tapped.
                case R.id.tv_you:
                    tv_you.setTextColor(getResources().getColor(R.color.white));
                    tv_you.setBackgroundResource(R.drawable.blue_bd);
                    tv_wu.setTextColor(getResources().getColor(R.color.blue_bd));
                    tv_wu.setBackgroundResource(R.drawable.white);
                    hasWorker = true;
                    gallery_scroll.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * True when the appraisal must name a worker; set by the yes/no toggle and recomputed by
     * reBind.
     */
    private boolean hasWorker = false;

    /**
     * Points the gallery at a category's workers and clears any earlier selection, so a worker
     * picked under another category is never sent.
     */
    private void reBind(List<Worker> list) {
        list_temp = list;
        ViewGroup.LayoutParams params = gallery.getLayoutParams();
        // Each worker gets 80dp and all of them sit in one row, so the scroller can pan across.
        // For example, 3 workers at a density of 2 give 160 px each, for a width of 480 px.
        params.width = ITianLuoUtil.dipToPixels(cxt, 80) * list_temp.size();

        gallery.setLayoutParams(params);
        gallery.setNumColumns(list.size());
        galleryadapter = new GalleryAdapter(cxt, list_temp);
        gallery.setAdapter(galleryadapter);
        currentItem = -1;
        eid = 0;
        // hasWorker is recovered from the toggle's look: it is true only when tv_you currently
        // shows white text, which happens after "yes" was tapped.
        hasWorker = tv_you.getCurrentTextColor() == getResources().getColor(R.color.white);
    }

    /**
     * Restores the normal look of the previously chosen chip, found by the first character of
     * item. For example, item "工程维修" starts with '工' and resets public_service.
     */
    private void revertItem() {
        // Before any chip is chosen item is empty, and charAt(0) would throw, so this returns
        // early.
        if (!set)
            return;
        switch (item.charAt(0)) {
            case '安':
                security_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                security_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '电':
                elevator_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                elevator_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '服':
                people_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                people_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '工':
                public_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                public_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '绿':
                green_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                green_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '其':
                other_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                other_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '清':
                clean_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                clean_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
            case '邻':
                neib_service.setBackgroundResource(R.drawable.appraisal_item_shap);
                neib_service.setTextColor(getResources().getColorStateList(R.color.gray_b3));
                break;
        }
    }

    /**
     * Used by both the header back arrow and the system back key; on leaving, it puts a new
     * BimpHeiqi into the BimHelper instance.
     */
    private void goBack() {
        finish();
        BimHelper.getInstance().setBimp(new BimpHeiqi());
    }

    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume(titlestr, this);
        // Watches layout changes to tell whether the soft keyboard is up. With a decor bottom of
        // 1920 and a visible frame bottom of 1920 the difference is 0, so the done button is
        // hidden. With the keyboard covering up to 1100, the difference is 820, so the button is
        // shown.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDifference = bottom - (r.bottom);
                // On a first layout, when oldBottom is 0, the else branch runs, so the done button
                // starts out visible.
                if (bottom != 0 && oldBottom != 0 && heightDifference <= 0) {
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
        // Pauses the same page name that onResume reported, which is the title resolved in
        // onCreate.
        UMengUtils.setUMengActNamePause(titlestr, this);
    }
}
