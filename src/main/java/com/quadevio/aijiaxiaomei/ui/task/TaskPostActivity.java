/*
 * Posts either a repair report (type 1, the default) or an item-release request (any other type)
 * to a server, with optional photos. onCreate reads the intent extras and picks the endpoint in
 * postTask. It then builds a time picker: a two-level day and half-hour picker (only when big is
 * "100") or a date dialog, both writing the shared dely_time. The header "发布" button validates the
 * input, fills params and, after a confirm dialog, calls postImage2Server. submitData2Server
 * attaches any image list to params, posts it and opens a success or detail screen. When fixType
 * is 1, a server-fetched internal-charge notice with a link to a web page is shown.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quadevio.aijiaxiaomei.ui.release.ReleaseSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughChooseActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughDetailActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.DateUtil;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimpHeiqi;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;
import com.quadevio.aijiaxiaomei.widget.webview.ObservableWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：报事报修
 */
public class TaskPostActivity extends BasePicActivity2 {
    /**
     * btn_complete is shown only while something covers the bottom of the window, normally the
     * soft keyboard; see onResume.
     */
    private Button submit,btn_complete;
    private EditText content;
    /**
     * Rebuilt on each publish click and read later by submitData2Server, so a submission always
     * carries the values from the most recent click.
     */
    private Map<String, String> params;
    private TextView header_right,tv_tip;
    /**
     * True only for repair reports whose big equals "100". It makes a chosen time mandatory and
     * adds delayTime to the request.
     */
    private boolean hasTime = false;
    /**
     * dely_time stays empty until a picker writes it, and the publish handler treats empty as no
     * time chosen. postTask holds the endpoint that onCreate picks from type.
     */
    private String big, small, dely_time = "", postTask;
    private NoScrollGridView mGridView;
    private OptionsPopupWindow pwOptions;
    private int fixType, type;//(fixType=1時表示內部收費) (type=1表示維修申報，否則为物品放行)
    private Activity cxt;
    /**
     * Serves both as the first entry of today's time list and as a marker: choosing it stores this
     * text itself as dely_time instead of a date and time.
     */
    private String time_soon = "尽快维修";//尽快维修

    /**
     * Any NullPointerException during setup is caught and closes the screen, for example a repair
     * report started without a big extra. initListener and the fixType check sit outside the try
     * and still run afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_task_post);
            cxt = this;
            StatusBarUtils.setStatusBar(this);
            String url = null;
            Intent it = getIntent();
            // Missing extras default to a repair report (type 1) and no internal charge (fixType
            // 0).
            type = it.getIntExtra("type", 1);
            fixType = it.getIntExtra("fixType", 0);
            submit = (Button) findViewById(R.id.submit);
            btn_complete = (Button) findViewById(R.id.btn_complete);//完成键盤上的提交按鈕
            content = (EditText) findViewById(R.id.content);
            mGridView = (NoScrollGridView) findViewById(R.id.gv_imgs);
            // The photo grid uses mImgAdapter, the same adapter that getType1ItemClickListener
            // passes to initClickImgListener.
            mGridView.setAdapter(mImgAdapter);

            header_right = (TextView) findViewById(R.id.header_right);
            header_right.setText("发布");
            header_right.setVisibility(View.VISIBLE);

            // Repair reports take the title, the category codes big and small, and an optional
            // guide page url from the intent.
            if (type == 1) {
                setTitle(it.getStringExtra("title"));
                big = it.getStringExtra("big");
                small = it.getStringExtra("small");
                url = it.getStringExtra("url");
                // Endpoint paths are resolved through StringUtils.urlMigrate in both branches,
                // each with its own path.
                postTask = StringUtils.urlMigrate("repair/household/publishRepair.do");
            } else {
                setTitle("物品放行申请");
                content.setHint("请填写放行物品名称及数量，或拍摄清晰的照片");
                TextView tv_time = findViewById(R.id.tv_time);
                TextView tv_tip = findViewById(R.id.tv_tip);
                tv_time.setText("放行时间:");
                // Font colors are the integer values of the color resources. This tip view is a
                // local lookup, separate from the tv_tip field that initNoticeTip writes to.
                tv_tip.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.btn_yellow) + ">提示：</font><font color=" + getResources().getColor(R.color.gray_9) + ">物品放行证只在3天内有效，逾期请重新生成！</font"));
                tv_tip.setVisibility(View.VISIBLE);

                postTask = StringUtils.urlMigrate("accessManage/thing/create.do");
            }


            // Init only registers the publish click handler. It reads type, hasTime, dely_time,
            // big and small at click time, so assigning them after this call still takes effect.
            Init();

            findViewById(R.id.header_left).setOnClickListener(v -> goBack());

            LinearLayout li_time = (LinearLayout) findViewById(R.id.li_time);
            TextView txt_select_time = (TextView) findViewById(R.id.txt_select_time);

            if (type == 1) {
                if (!StringUtils.isEmpty(url)) {
                    ObservableWebView wv_progress = (ObservableWebView) findViewById(R.id.webview);
                    wv_progress.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (!url.contains("itianluo://")) {
                                view.loadUrl(url);
                            }

                            return true;
                        }
                    });
                    WebSettings settings = wv_progress.getSettings();
                    settings.setJavaScriptEnabled(true);
                    // When online, the normal cache rules apply. When offline, cached copies are
                    // used even if stale, with the network as fallback.
                    if (AppController.getInstance().isNetworkConnected()) {
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    } else {
                        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }
                    wv_progress.loadUrl(url);
                }

                // big must be non-null here; a null value throws and is caught at the end of the
                // try, which finishes the activity.
                if (big.equals("100")) {//預約維修
                    hasTime = true;
                    li_time.setVisibility(View.VISIBLE);
                    pwOptions = new OptionsPopupWindow(cxt);
                    //選項選擇器
                    int nowHour = DateUtil.getNowHour();
                    int nowMin = DateUtil.getNowMin();
                    ArrayList<String> options2Items_01 = new ArrayList<>();
                    ArrayList<String> options1Items = new ArrayList<>();
                    // Day column: "今天" followed by the dates from DateUtil.getPeriodDate(1)
                    // through getPeriodDate(14), 15 rows in all.
                    options1Items.add("今天");
                    for (int i = 1; i < 15; i++) {
                        options1Items.add(DateUtil.getPeriodDate(i).toString());
                    }

                    options2Items_01.add(time_soon);
                    // Today's slots start at the next half hour. Before 8 o'clock, the call with
                    // 7:59 starts the list at 08:00. At 9:10 the list starts at 09:30, and at 9:40
                    // it starts at 10:00. From 17:00 on, only the time_soon entry remains.
                    if (nowHour < 8) {
                        options2Items_01 = getPeriodHour(options2Items_01, 7, 59);
                    } else {
                        options2Items_01 = getPeriodHour(options2Items_01, nowHour, nowMin);
                    }
                    ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
                    ArrayList<String> options2Items_02 = new ArrayList<>();
                    // Later days offer the full 08:00 to 17:00 range in half-hour steps, without
                    // time_soon. Every row after today shares this one list instance.
                    options2Items_02 = getPeriodHour(options2Items_02, 7, 59);

                    for (int i = 0; i < options1Items.size(); i++) {
                        if (i == 0) {
                            options2Items.add(options2Items_01);
                        } else {
                            options2Items.add(options2Items_02);
                        }
                    }

                    //二级联动效果
                    pwOptions.setPicker(options1Items, options2Items, true);
                    //设置默认选中项
                    pwOptions.setSelectOptions(0, 0);
                    //监听确定选择按钮
                    pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                        // Builds dely_time from the picked day row and time column. For today it
                        // uses the current date formatted with a trailing space, so choosing 10:30
                        // gives the date, a space and 10:30. Other days use
                        // DateUtil.getBeforeOrAfterDate(false, options1) followed directly by the
                        // time. Picking time_soon stores that text alone, whatever day is chosen.
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4) {
                            try {
                                if (options1Items.size() == 0)
                                    return;
                                String tx = options1Items.get(options1);
                                if (tx.equals("今天")) {
                                    tx = DateUtil.getNowDate("yyyy-MM-dd ");
                                } else {
                                    tx = DateUtil.getBeforeOrAfterDate(false, options1).toString();
                                }
                                // options2Items is indexed by the same day row, so option2 refers
                                // to that day's own time list.
                                String tx02 = options2Items.get(options1).get(option2);
                                if (tx02.equals(time_soon)) {
                                    dely_time = time_soon;
                                    txt_select_time.setText(dely_time);
                                } else {
                                    dely_time = tx + tx02;
                                    txt_select_time.setText(dely_time);
                                }
                            } catch (Exception e) {
                                // Errors are only printed; dely_time keeps its previous value
                                // because it is assigned last.
                                e.printStackTrace();
                            }
                        }
                    });
                    li_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at the bottom of the window each time the time row
                            // is tapped.
                            pwOptions.showAtLocation(txt_select_time,
                                    Gravity.BOTTOM, 0, 0);
                        }
                    });
                } else {
                    // Other repair categories get no time picker, and hasTime stays false, so no
                    // time is required.
                    content.setHint("请详细描述内容，师傅接单后会进行服务！");
                }

            } else {

                // Release requests always need a date. calendar starts at today and keeps the last
                // chosen date, so reopening the dialog shows that date.
                li_time.setVisibility(View.VISIBLE);
                final Calendar calendar = Calendar.getInstance();
                final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear arrives zero-based from DatePicker and is stored into the
                        // Calendar unchanged. The displayed and submitted text comes from
                        // ITianLuoUtil.getTimeFromDateSet.
                        dely_time = ITianLuoUtil.getTimeFromDateSet(year, monthOfYear, dayOfMonth);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        txt_select_time.setText(dely_time);
                    }
                };

                li_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(cxt,
                                dateListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            finish();
        }
        // Registered outside the try, so it also runs when setup failed and the screen is
        // finishing.
        initListener();

        // The tv_tip field is assigned only here, and initNoticeTip's response handler writes to
        // it, so this assignment must come before that call.
        if (fixType == 1) {//內修
            tv_tip = (TextView) findViewById(R.id.tv_tip);
            initNoticeTip();
        }
    }

    /**
     * Uses the params built by the publish click handler, so it can only run after that handler. A
     * non-empty image list is JSON-encoded into images, replacing the empty placeholder, and
     * delUploadFile is called. Otherwise images stays empty.
     */
    @Override
    protected void submitData2Server(int image_num, List<ServerImgVo> serverImgs) {
        if (serverImgs != null && serverImgs.size() > 0) {
            String images = GsonUtils.toJson(serverImgs);
            params.put("images", images);
            delUploadFile();
        }
        // The publish button is made clickable again after either outcome, which releases the lock
        // taken in the confirm dialog.
        VolleyManager.RequestPost(postTask, "add_device", params, new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if (StringUtils.isResponseOK(code)) {
                        // On success a separate notification request is sent before leaving; its
                        // result has no effect on the navigation below.
                        notityTo();
                        if (type == 1) {
                            // The chooser screen, if still open, is closed through its static
                            // instance so it does not remain behind the success screen.
                            if (TaskChooseActivity.instance != null) {
                                TaskChooseActivity.instance.finish();
                            }
                            ReleaseSuccessActivity.navTo(TaskPostActivity.this);
                        } else {
                            if (ThroughChooseActivity.instance != null) {
                                ThroughChooseActivity.instance.finish();
                            }
                            // The created record's id and type, read from data, are passed to
                            // ThroughDetailActivity.
                            JSONObject data = jsonObject.optJSONObject("data");
                            Intent it = new Intent(cxt, ThroughDetailActivity.class);
                            it.putExtra("id", data.optInt("id"));
                            it.putExtra("type", data.optInt("type"));
                            cxt.startActivity(it);
                            cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                        T.showShort("发布成功");
                        finish();
                    } else {
                        // On a non-OK code the server's msg is shown and the screen stays open,
                        // with the button enabled, for another try.
                        T.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
                header_right.setClickable(true);
            }

            @Override
            public void onMyError(VolleyError error) {
                header_right.setClickable(true);
                L.e(error.getMessage());
            }
        });
    }

    /**
     * Sends a GET to workbench/callPublish, resolved through StringUtils.urlPostOffice. Success
     * data is parsed but not used; only a failure or a missing network is reported, by a toast.
     */
    private void notityTo() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlPostOffice("workbench/callPublish?");
            VolleyInterface vif = new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject data = jsonObject.optJSONObject("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            };
            VolleyManager.RequestGet(url, "shou_zhi", vif);
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * Forwards every photo grid click to initClickImgListener with its position, isNormal, the
     * view, 1 and this screen's mImgAdapter.
     */
    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int position, boolean isNormal, View view) {
                initClickImgListener(position, isNormal, view, 1, mImgAdapter);
            }
        };
    }


    /**
     * 功能描述：内部收费提醒
     */
    private void initNoticeTip() {
        // Fetches the internal-charge standard. The tip is shown only when the response code is OK
        // and data.hasCharge is true; a missing network or a failed request only shows a toast.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("repair/innerChargeStandand.do?");
            VolleyInterface vif = new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data.optBoolean("hasCharge")) {//查看是否有內部收費說明
                                tv_tip.setVisibility(View.VISIBLE);
                                String txt = data.optString("content");
                                final String url_01 = data.optString("url");
                                // The tip is the server content followed by a fixed string
                                // resource. With content of 10 characters, the suffix starts at
                                // index 10, and from there to the end it is colored #56aefa.
                                String newText = txt + getResources().getString(R.string.shibei_weixiu_notice);
                                SpannableString spannableString = new SpannableString(newText);
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#56aefa"));
                                spannableString.setSpan(span, txt.length(), newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // LinkMovementMethod is needed for taps on a ClickableSpan to
                                // reach its onClick.
                                tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {//跳转到网页中去
                                        String url = url_01;
                                        // When StringUtils.needAddParam returns true, the zone id
                                        // and name, user id, house id and token from AppConfig are
                                        // appended as '&'-joined query parameters.
                                        if (StringUtils.needAddParam(url)) {
                                            url = url + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") + "&zoneName=" + AppConfig.getInstance().getZoneName() + "&userId=" + AppConfig.getInstance().getUid() + "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") + "&token=" + AppConfig.getInstance().getToken();
                                        }
                                        MainWebViewActivity.navTo(cxt, url, "收费标准", 0, false, false, "");
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                };
                                // The clickable range starts at txt.length() - 1, one character
                                // before the colored suffix, so the last character of the server
                                // text is tappable too.
                                spannableString.setSpan(clickableSpan, txt.length() - 1, newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_tip.setText(spannableString);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            };
            VolleyManager.RequestGet(url, "innerChargeStandand", vif);
        } else {
            T.showShort("网络不给力");

        }
    }

    //完成鍵盤上的提交按鈕
    private void initListener() {
        // Hides the soft keyboard; the button itself is visible only while the window bottom is
        // covered, see onResume.
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(cxt, v);
            }
        });
    }

    /**
     * Validation differs by type. Repair reports need text and, when hasTime is set, a time.
     * Release requests need text or at least one photo, plus a date.
     */
    public void Init() {

        header_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is logged on every tap, before any validation.
                MobclickAgent.onEvent(cxt, "func_fix_confirm_click");
                try {
                    String txt = content.getText().toString();//修复的內容
                    // Counted before validation because release requests accept photos in place of
                    // text.
                    int imgs_num = getImgSize(mImageType);
                    boolean isNullTxt = StringUtils.isEmpty(txt);
                    boolean isNullTime = StringUtils.isEmpty(dely_time);
                    if (type == 1) {//报事报修
                        if (isNullTxt) {
                            T.showShort("请填写维修内容");
                            return;
                        }
                        if (hasTime) {
                            if (isNullTime) {
                                T.showShort("请选择预约维修时间");
                                return;
                            }
                        }
                        // images starts empty and is replaced in submitData2Server when photos
                        // were uploaded.
                        params = new ArrayMap<>();
                        params.put("userId", String.valueOf(AppConfig.getInstance().getUid()));
                        params.put("zoneId", String.valueOf(AppController.zid));
                        params.put("images", "");
                        params.put("big", big);
                        params.put("small", small);
                        if (hasTime) {
                            params.put("delayTime", dely_time);
                        }
                        params.put("content", txt);
                        DialogHelper.showDialog(TaskPostActivity.this, "确认提交您的报修?", "取消", "确定", new DialogHelper.DialogButtonListener() {
                            @Override
                            public void clickConfirm(Dialog dialog) {
                                // If local photos exist but compression for mImageType has not
                                // finished, the post is refused and the button stays clickable.
                                // Otherwise the button is disabled until the request in
                                // submitData2Server answers.
                                if (getLocalDensityImgSize() != 0 && !getDensitySuccess(mImageType)) {
                                    showError("图片压缩未完成");
                                    header_right.setClickable(true);
                                } else {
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
                        if (isNullTxt && imgs_num == 0) {
                            NoticeView nv = new NoticeView(cxt, "请输入内容或选择照片");
                            nv.show();
                            return;
                        }
                        if (isNullTime) {
                            T.showShort("请选择放行时间");
                            return;
                        }

                        params = new ArrayMap<>();
                        params.put("userId", String.valueOf(AppConfig.getInstance().getUid()));
                        params.put("zoneId", String.valueOf(AppController.zid));
                        // Every '-' in the chosen date is turned into '/' for this endpoint.
                        params.put("time", dely_time.replace("-", "/"));
                        params.put("images", "");
                        // Content is optional for release requests and is left out entirely when
                        // empty.
                        if (!isNullTxt) {
                            params.put("content", txt);
                        }
                        DialogHelper.showDialog(TaskPostActivity.this, "确认提交物品放行申请?", "取消", "确定", new DialogHelper.DialogButtonListener() {
                            @Override
                            public void clickConfirm(Dialog dialog) {
                                // Same compression check and button lock as in the repair branch.
                                if (getLocalDensityImgSize() != 0 && !getDensitySuccess(mImageType)) {
                                    showError("图片压缩未完成");
                                    header_right.setClickable(true);
                                } else {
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

                } catch (Exception e) {
                    // An exception during validation or dialog setup is printed, and the tap is
                    // otherwise ignored.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends half-hour slots to the given list and returns that same list, running from the next
     * half hour after h:m up to 17:00. Each pass adds the slot for hour i and the one after it,
     * then flips minute_01 back. With h=7 and m=59, h becomes 8, giving 08:00, 08:30 through
     * 16:30, 17:00. With h=9 and m=10, the result is 09:30, 10:00 through 17:00.
     */
    private ArrayList<String> getPeriodHour(ArrayList<String> options2Items, int h, int m) {
        String minute_01 = "30";
        // An m from 30 to 59 rounds up to the next full hour; a smaller m starts at the half hour
        // of h.
        if (m >= 30 && m < 60) {
            h = h + 1;
            minute_01 = "00";
        }
        for (int i = h; i <= 17; i++) {
            if (i < 10) {//如果h比10要小，則就要用0來補位
                String date_01 = "0" + i + ":" + minute_01;
                options2Items.add(date_01);
                int nextHour;
                if (minute_01.equals("00")) {
                    nextHour = i;
                    minute_01 = "30";
                } else {
                    nextHour = i + 1;
                    minute_01 = "00";
                }
                if (!date_01.equals("17:00")) {
                    // nextHour can reach 10 after a 09:30 slot, so the zero padding depends on
                    // nextHour rather than on i.
                    date_01 = (nextHour < 10 ? "0" : "") + nextHour + ":" + minute_01;
                    options2Items.add(date_01);
                }
                if (minute_01.equals("00")) {
                    minute_01 = "30";
                } else {
                    minute_01 = "00";
                }
            } else {
                // When the previous pass ended on 17:00 after starting from a half hour, minute_01
                // is "30" here and the list is complete.
                if (i == 17 && minute_01.equals("30")) {
                    return options2Items;
                }
                String date_01 = i + ":" + minute_01;
                options2Items.add(date_01);
                int nextHour;
                if (minute_01.equals("00")) {
                    nextHour = i;
                    minute_01 = "30";
                } else {
                    nextHour = i + 1;
                    minute_01 = "00";
                }
                // 17:00 is the last slot, so no second slot is added after it; the loop then ends
                // because i passes 17.
                if (!date_01.equals("17:00")) {
                    date_01 = nextHour + ":" + minute_01;
                    options2Items.add(date_01);
                }
                if (minute_01.equals("00")) {
                    minute_01 = "30";
                } else {
                    minute_01 = "00";
                }
            }
        }
        return options2Items;
    }

    /**
     * Closes the screen and replaces the BimpHeiqi held by BimHelper with a new instance, so state
     * kept there is not reused later.
     */
    private void goBack() {
        finish();
        BimHelper.getInstance().setBimp(new BimpHeiqi());
    }

    /**
     * Back goes through goBack, so the BimHelper reset happens here too; finish is called inside
     * goBack rather than through super.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is the title extra for repairs and a fixed name for release
        // requests; onPause reports the same name.
        if (type == 1) {
            UMengUtils.setUMengActNameResume(getIntent().getStringExtra("title"), this);
        } else {
            UMengUtils.setUMengActNameResume("物品放行申请", this);
        }

        // Compares the window bottom with the visible display frame. When nothing covers the
        // bottom (difference 0 or less), btn_complete is hidden; otherwise it is shown. On a
        // layout where bottom or oldBottom is 0, it is shown.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if (bottom != 0 && oldBottom != 0 && bottom - r.bottom <= 0) {
                    btn_complete.setVisibility(View.GONE);
                } else {
                    btn_complete.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume, under the same name.
        if (type == 1) {
            UMengUtils.setUMengActNamePause(getIntent().getStringExtra("title"), this);
        } else {
            UMengUtils.setUMengActNamePause("物品放行申请", this);
        }
    }

    /**
     * Empty override: this screen adds no handling of its own when postImgNoNetWork is called.
     */
    @Override
    protected void postImgNoNetWork() {

    }

}
