/*
 * Screen for filing either a complaint or a praise against one department or a set of people, with
 * optional reason text, address, time and images. On creation it asks the presenter for the zone's
 * departments, and those come back through getDepartments as a grid of selectable tags. Picking a
 * department and picking people each clear the other's choice, and the isPerson, personIds and
 * departID fields record which target is active. clickSubmit validates that state, builds the
 * request map in params and, after confirmation, starts the inherited image upload.
 * submitData2Server then posts that same map, so it depends on clickSubmit having run first.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.DepartmentVO;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.appraisal.mvp.AcceptedPersenter;
import com.quadevio.aijiaxiaomei.ui.appraisal.mvp.CompView;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.selected.SelectedPersonActivity;
import com.quadevio.aijiaxiaomei.util.DateUtil;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptedComplaintActivity extends BasePicActivity2 implements CompView{

    /**
     * Request code for the SelectedPersonActivity round trip; onActivityResult only acts on
     * results carrying this code.
     */
    public static final int REQUEST_CODE = 9999;
    /**
     * Extra key for the currently selected person ids, passed to the selection screen so it can
     * show them as preselected.
     */
    public static final String IDS = "ids";
    private static final String TYPE = "type";

    TextView mAccetpedPerson;
    TextView mSelectedNames;
    TextView mTime;
    EditText mAddress;
    EditText mContent;
    GridLayout mGridLayout;
    private NoScrollGridView mGridView;
    private Button mCompleteButton;

    private Activity cxt;
    private TextView header_right;
    /**
     * Request body built by clickSubmit and completed with the image JSON in submitData2Server; it
     * stays null until a submit has passed validation.
     */
    private Map<String, String> params;
    private AcceptedPersenter mAcceptedPersenter;
    private Button submit;

    /**
     * True once people were chosen via the selection screen; it decides both which validation
     * clickSubmit applies and whether objectType is PERSON or DEPARTMENT.
     */
    boolean Select = false;
    private boolean isPerson = false;
    private String personIds = "";
    /**
     * Selected department's categoryId, with -1 meaning no department is selected.
     */
    private int departID = -1;
    private String postUrl = StringUtils.urlMigrate("appraisal/postAppraisal.do");
    private OptionsPopupWindow pwOptionsTime;
    private int type;    // 2 投诉，其他 表扬

    /**
     * Entry point; the type is carried as an extra and read in onCreate, where a missing extra
     * falls back to 2 (complaint).
     */
    public static void navTo(Context context, int type) {
        Intent intent = new Intent(context, AcceptedComplaintActivity.class);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs before setContentView, and mGridView is then bound to the inherited
        // mImgAdapter, which holds the picked images.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accepted_complaint);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        mGridLayout = (GridLayout) findViewById(R.id.flow_depart_layout);
        mAccetpedPerson = (TextView) findViewById(R.id.tv_accepted_obj);
        mSelectedNames = (TextView) findViewById(R.id.tv_names_sections);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAddress = (EditText) findViewById(R.id.tv_address);
        mContent = (EditText) findViewById(R.id.et_content);

        mGridView = (NoScrollGridView)findViewById(R.id.gv_imgs);
        mGridView.setAdapter(mImgAdapter);
        mCompleteButton = (Button)findViewById(R.id.btn_complete);
        submit = (Button) findViewById(R.id.submit);
        header_right = (TextView) findViewById(R.id.header_right);
        header_right.setText("发布");
        header_right.setVisibility(View.VISIBLE);

        // Every label and toast on this screen switches on type == 2, so this must be read before
        // the titles are set.
        type = getIntent().getIntExtra(TYPE, 2);

        setTitle(type == 2 ? "发布投诉" : "发布表扬");
        mAccetpedPerson.setText(type == 2 ? "投诉个人" : "表扬个人");

        setLeftBack();
        // The header "发布" action logs a type-specific analytics event and then runs the same
        // validation and submit path as clickSubmit.
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    MobclickAgent.onEvent(cxt, "func_fix_complain_click");
                } else {
                    MobclickAgent.onEvent(cxt, "func_fix_appraise_click");
                }
                clickSubmit(v);
            }
        });
        mAcceptedPersenter = new AcceptedPersenter(this, this);
        // Departments are only requested when online; offline the tag grid stays empty and only a
        // toast explains why.
        if (AppController.getInstance().isNetworkConnected()) {
            mAcceptedPersenter.getDepartments(AppConfig.getInstance().getKeyInt("zone_id"));
        } else {
            T.showShort("网络不给力");
        }
        AppManager.getAppManager().addActivity(cxt);
        initViews();
    }

    private void initViews() {
        // "现在" is a sentinel, not a time: clickSubmit replaces it with the current time when
        // building happenTime.
        mTime.setText("现在");
        initTimeWheel();
        setSubmitStyle();
        // Only afterTextChanged reacts, re-running setSubmitStyle after each edit of the reason
        // text.
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitStyle();
            }
        });
        // The "完成" button only dismisses the soft keyboard; its visibility is toggled by the
        // layout listener registered in onResume.
        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(cxt,view);
            }
        });
    }

    /**
     * Builds a two-level picker: the first column holds "今天" plus 29 following dates, and the
     * second holds half-hour slots for the chosen day.
     */
    private void initTimeWheel() {
        pwOptionsTime = new OptionsPopupWindow(this);
        ArrayList<String> options1Items = new ArrayList<>();
        ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
        options1Items.add("今天");
        for (int i = 1; i < 30; i++) {
            options1Items.add(DateUtil.getBeforeOrAfterDate(i).toString());
        }
        ArrayList<String> hour1 = new ArrayList<>();
        int nowHour = DateUtil.getNowHour();
        int nowMin = DateUtil.getNowMin();
        // Today's list stops at the current half hour and then gets "现在" appended, so it always
        // ends with the "now" entry selected by default below.
        hour1 = getPeriodHour(hour1, nowHour, nowMin);
        hour1.add("现在");
        ArrayList<String> hour2 = new ArrayList<>();
        // Passing 23:59 makes getPeriodHour yield the full day, 00:00 through 23:30, which is 48
        // slots. Every later day shares this single list instance.
        hour2 = getPeriodHour(hour2, 23, 59);
        for (int i = 0; i < options1Items.size(); i++) {
            if (i == 0) {
                options2Items.add(hour1);
            } else {
                options2Items.add(hour2);
            }
        }
        pwOptionsTime.setPicker(options1Items, options2Items, true);
        // 默认选中今天的"现在"
        pwOptionsTime.setSelectOptions(0, hour1.size() - 1);
        // 监听确定选择按钮
        pwOptionsTime.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i, int i1, int i2, int i3) {
                try {
                    if (options1Items.size() == 0) {
                        return;
                    }
                    // For today the date pattern ends with a space so that "date + time" reads
                    // like "yyyy-MM-dd HH:mm". Other days use DateUtil's date string for offset i.
                    String date = options1Items.get(i).equals("今天") ? DateUtil.getNowDate("yyyy-MM-dd ") : DateUtil.getBeforeOrAfterDate(true, i).toString();
                    String time = options2Items.get(i).get(i1);
                    // Choosing "现在" keeps the sentinel text rather than a concrete time, which
                    // leaves the conversion to clickSubmit.
                    if (("现在").equals(time)) {
                        mTime.setText("现在");
                    } else {
                        mTime.setText(date + time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(cxt,v);
                pwOptionsTime.showAtLocation(mTime, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Fills hours with half-hour labels up to the current slot and returns the same list object.
     * The loop adds two labels per hour index and flips temp between "00" and "30" as it goes.
     */
    private ArrayList<String> getPeriodHour(ArrayList<String> hours, int nowHour, int nowMin) {
        ArrayList<String> nh = hours;
        String temp = "30";
        int hour1 = nowHour;
        // A minute in the second half of the hour rounds the end up and starts from ":00". For
        // 09:40, hour1 becomes 10 and the labels run 00:00, 00:30 … 09:00, 09:30. For 09:10, they
        // start at "00:30" and run 00:30, 01:00 … 08:30, 09:00.
        if (nowMin >= 30 && nowMin < 60) {
            hour1 = hour1 + 1;
            temp = "00";
        }
        for (int i = 0; i < hour1; i++) {
            // Hour indices below 10 are zero-padded. When the second label rolls over to next =
            // 10, the padding test yields "10:00".
            if (i < 10) {
                String tem1 = "0" + i + ":" + temp;
                nh.add(tem1);
                int next;
                if ("00".equals(temp)) {
                    next = i;
                    temp = "30";
                } else {
                    next = i + 1;
                    temp = "00";
                }
                if (!tem1.equals("24:00")) {
                    String s = (next < 10 ? "0" : "") + next + ":" + temp;
                    nh.add(s);
                    if ("00".equals(temp)) {
                        temp = "30";
                    } else {
                        temp = "00";
                    }
                }
            } else {
                String tem1 = i + ":" + temp;
                nh.add(tem1);
                int next;
                if ("00".equals(temp)) {
                    next = i;
                    temp = "30";
                } else {
                    next = i + 1;
                    temp = "00";
                }
                if (!tem1.equals("24:00")) {
                    String s = next + ":" + temp;
                    nh.add(s);
                    if ("00".equals(temp)) {
                        temp = "30";
                    } else {
                        temp = "00";
                    }
                }
            }

        }
        return nh;
    }

    /**
     * Opens the person picker with the current ids, a filter name, and the selected department id
     * (or "-1"). The result arrives in onActivityResult under REQUEST_CODE.
     */
    public void clickSelectedPerson(View view) {
        Intent intent = new Intent(cxt, SelectedPersonActivity.class);
        intent.putExtra(IDS,personIds);
        intent.putExtra("filter","attrCanBeComplaintPraise");
        intent.putExtra("departID",String.valueOf(departID));
        startActivityForResult(intent,REQUEST_CODE);
        cxt.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * v is the clicked view; when it comes from the header listener it is header_right, which the
     * request callbacks in submitData2Server make clickable again.
     */
    public void clickSubmit(final View v) {
        // The target is checked according to the active mode: in person mode at least one id is
        // required, and otherwise a department must be selected.
        if (isPerson) {
            if (StringUtils.isEmpty(personIds)) {
                T.showShort(type == 2 ? "请选择投诉个人" : "请选择表扬个人");
                return;
            }
        } else {
            if (departID == -1) {
                T.showShort(type == 2 ? "请选择投诉部门" : "请选择表扬部门");
                return;
            }
        }
        String contentStr = mContent.getText().toString().trim();
        int imgType1Count = getImgSize(mImageType);
        // Requires a reason or at least one image of the first image type, so blank text with no
        // pictures is rejected.
        if (TextUtils.isEmpty(contentStr) && imgType1Count <= 0) {
            T.showShort(type == 2 ? "请填写投诉原因或者上传图片" : "请填写表扬原因或者上传图片");
            return;
        }
        params = new ArrayMap<>();
        params.put("zoneId", String.valueOf(AppConfig.getInstance().getKeyInt("zone_id")));
        params.put("executorId", String.valueOf(AppController.uid));
        params.put("operateType", String.valueOf(type));
        // Both zoneCategoryIdStr and userIdStr are always sent. The server is told which one
        // matters through objectType.
        params.put("objectType", isPerson ? "PERSON" : "DEPARTMENT");
        params.put("zoneCategoryIdStr", String.valueOf(departID));                   //被投诉的部门
        params.put("userIdStr", personIds);                             //人员Id
        String timeStr = mTime.getText().toString().trim();
        if (("现在").equals(timeStr)) {
            // The sentinel is turned into the current minute in the same "yyyy-MM-dd HH:mm" shape
            // the picker produces, so a single DateUtil.getTimeStamp call handles both cases.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timeStr = sdf.format(System.currentTimeMillis());
        }
        params.put("happenTime", DateUtil.getTimeStamp(timeStr));                //投诉的时间
        String adress = mAddress.getText().toString().trim();                  //投诉的地点
        // An address longer than 60 characters is cut to its first 59 characters, so a
        // 75-character entry is sent as 59.
        adress = adress.length() > 60 ? adress.substring(0, 59) : adress;
        params.put("happenAddress", adress);
        params.put("content", contentStr);                               //投诉的内容

        DialogHelper.showDialog(AcceptedComplaintActivity.this, type == 2 ? "提交投诉" : "提交表扬", "取消",
                "确定", new DialogHelper.DialogButtonListener() {
                    @Override
                    public void clickConfirm(Dialog dialog) {
                        // If some local images were queued for compression and compression has not
                        // succeeded, the upload is blocked and the view stays clickable so the
                        // user can retry. Otherwise the view is disabled to prevent a double
                        // submit while the upload runs.
                        if (getLocalDensityImgSize() != 0 && !getDensitySuccess(mImageType)) { //压缩未完成
                            showError("图片压缩未完成");
                            v.setClickable(true);
                        } else {
                            v.setClickable(false);
                            postImage2Server();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void clickCancel(Dialog dialog) {
                        v.setClickable(true);
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    private void setSubmitStyle() {
        int contentSize = mContent.getText().toString().trim().length();
        if (-1 == departID && StringUtils.isNotEmpty(personIds)) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or data-less result leaves the previous selection untouched. A valid one
        // switches the screen to person mode.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            isPerson = true;
            personIds = data.getStringExtra("ids");
            String names = data.getStringExtra("names");
            // Shows the placeholder "请选择" when the picker returns no names.
            mSelectedNames.setText(TextUtils.isEmpty(names) ? "请选择" : names);
            setSubmitStyle();
        }
    }

    @Override
    protected void submitData2Server(int type, List<ServerImgVo> list) {
        if (list != null && list.size() > 0) {
            String tmp = GsonUtils.toJson(list);
            params.put("images", tmp);
            delUploadFile();
        }
        // The request tag is "add_device". header_right is re-enabled on both the success and
        // error paths so the user can try again after a failure.
        VolleyManager.RequestPost(postUrl, "add_device", params, new VolleyInterface(this) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the screen sends the follow-up notification, opens the success
                    // screen and finishes itself. Otherwise the server's msg is shown and the
                    // screen stays open.
                    if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                        notityTo();
                        T.showShort(AcceptedComplaintActivity.this.type == 2 ? "投诉成功" : "表扬成功");
                        ReleaseSuccessActivity.navTo(cxt);
                        finish();
                    } else {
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
     * Follow-up GET sent after a successful post. Its failure only shows a toast and does not undo
     * the submission that already succeeded.
     */
    private void notityTo() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlPostOffice("workbench/callPublish?");
            VolleyManager.RequestGet(url, "shou_zhi", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {

                            jsonObject.optJSONObject("data");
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
    protected void postImgNoNetWork() {

    }

    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int position, boolean isAdd, View iv) {
                initClickImgListener(position, isAdd, iv, 1, mImgAdapter);
            }
        };
    }

    @Override
    public void getDepartments(List<DepartmentVO> list) {
        if (list != null && list.size() > 0) {
            mGridLayout.removeAllViews();
            for (final DepartmentVO depart : list) {
                final TextView tv = createDepartTV(depart.categoryName);
                mGridLayout.addView(tv);
                // A tap first resets every tag's look and departID, then toggles this department's
                // own flag. Selecting a department also clears the person choice and its names.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDepartSeledted();
                        depart.isSelected = !depart.isSelected;
                        tv.setBackgroundResource(depart.isSelected ? R.drawable.shape_blue_reac_bg : R.drawable.shape_white_stock_blue_reac_bg);
                        tv.setTextColor(depart.isSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black_3));
                        mSelectedNames.setText("");
                        if (depart.isSelected) {
                            departID = depart.categoryId;
                        } else {
                            departID = -1;
                        }
                        personIds = "";
                        isPerson = false;
                        setSubmitStyle();
                    }
                });
            }
        }
    }

    /**
     * Each tag is a quarter of the screen width minus its 10-pixel left and right margins. On a
     * 1080-pixel-wide screen that gives 270 − 20 = 250 pixels, so four tags fit per row.
     */
    private TextView createDepartTV(String txt) {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setText(txt);
        tv.setTextColor(getResources().getColor(R.color.black_3));
        tv.setBackgroundResource(R.drawable.shape_white_stock_blue_reac_bg);
        int width = getResources().getDisplayMetrics().widthPixels / 4;
        GridLayout.LayoutParams rl = new GridLayout.LayoutParams();
        rl.width = width - 20;
        rl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rl.setMargins(10, 12, 10, 12);
        tv.setLayoutParams(rl);
        tv.setPadding(5, 12, 5, 12);
        tv.setText(txt);
        return tv;
    }

    private void clearDepartSeledted() {
        // Every child is cast to TextView, which relies on the grid holding only the tags added by
        // getDepartments.
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            TextView v = (TextView) mGridLayout.getChildAt(i);
            v.setBackgroundResource(R.drawable.shape_white_stock_blue_reac_bg);
            v.setTextColor(getResources().getColor(R.color.black_3));
        }
        departID = -1;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy so a late department response is
        // handled by the presenter rather than reaching this finishing activity.
        mAcceptedPersenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showError(String message) {
        L.e("error",message);
        T.showShort(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume(type == 2 ? "发布投诉" : "发布表扬",this);
        // Detects the soft keyboard from the layout: when the visible frame's bottom is at or
        // below the layout bottom, the keyboard is taken as hidden and "完成" is hidden. A first
        // layout (bottom or oldBottom of 0) keeps it visible.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 判断窗口可见区域大小
                Rect r = new Rect();
                AcceptedComplaintActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // 可见区域底部不高于布局底部时隐藏完成按钮，否则显示
                int heightDifference = bottom - r.bottom;
                boolean isKeyboardHidden = heightDifference <= 0;
                if(bottom != 0 && oldBottom != 0 && isKeyboardHidden) {
                    mCompleteButton.setVisibility(View.GONE);
                }else {
                    mCompleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics page with the same type-dependent name used in onResume, so the two
        // calls pair up.
        UMengUtils.setUMengActNamePause(type == 2 ? "发布投诉" : "发布表扬",this);
    }
}
