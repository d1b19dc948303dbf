/*
 * Shows a neighbourhood-activity sign-up form for the activity id passed in the intent, builds it
 * from the server's field list, and submits it. onCreate loads the activity's title, dates,
 * address, charge and extra fields, and adds one RegView per field to li_item. The submit button
 * joins all field values with "^^" and then either opens the payment screen with a PaymentVO
 * (charge above zero) or posts the sign-up directly through productOrder. Photo fields go through
 * the inherited crop callbacks, which, like the handler, act on the RegView at the static index
 * count. A bus event after payment closes the screen.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Fee;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PaymentVO;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.third.alipay.PayResult;
import com.quadevio.aijiaxiaomei.ui.pay.MyAccountActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayHuiJinActivityNew;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoCropActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.view.RegView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 邻里活动-报名
 */
public class NeibActRegActivity extends BasePhotoCropActivity {
    private LinearLayout li_address;
    private LinearLayout li_empty;
    private ScrollView li_touch;
    private LinearLayout li_item;
    private LinearLayout li_money;
    private LinearLayout li_pay;
    private TextView tv_empty_title;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_price;
    private TextView tv_money;
    private LinearLayout ll_pay;
    private Button btn_payment;

    /**
     * One RegView per server field, in server order, so an index here matches the field's
     * position. It stays null when the server sends no fields, and getCropParams checks for that.
     */
    private ArrayList<RegView> arrayList;

    /**
     * Replaced only by setFee; the sign-up flow below never reads it.
     */
    private Fee fee = null;
    /**
     * Activity id from the intent, 0 when the extra is absent. It is sent in the load URL, the
     * sign-up form and the PaymentVO.
     */
    private int id = 0;
    /**
     * Charge read from the server. It picks the submit path: above zero goes to payment, anything
     * else signs up directly. It stays 0 until the load succeeds.
     */
    private double total;
    private Subscription paySuccessSubscription;
    /**
     * Index into arrayList used by the handler and every photo callback to pick the target field.
     * Because it is static, its value is shared by all instances of this screen, and it must be a
     * valid index whenever those run.
     */
    public static int count = 0;

    public View.OnClickListener accountdetailclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This local id is the clicked view's id and shadows the activity-id field.
            int id = v.getId();
            if (id == R.id.header_left) {
                finishwithAnim();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neib_act_reg);
        cxt = this;
        setTitle("活动报名");
        StatusBarUtils.setStatusBar(this);
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Copies the inherited img into the current field only when non-empty, then
                    // clears it so a later message cannot reapply the same path.
                    case 22:
                        if (!StringUtils.isEmpty(img)) {
                            arrayList.get(count).setImgPath(img);
                            img = null;
                        }
                        dismiss();
                        break;
                    case 102:
                        // Puts the current field back to its default image.
                        arrayList.get(count).setImageDefault();
                        dismiss();
                        break;
                    // Marks MyAccountActivity for refresh before closing.
                    case 100:
                        MyAccountActivity.refresh = true;
                        T.showShort("报名成功");
                        finish();
                        break;
                    case 101:
                        // Re-enables the submit button.
                        btn_payment.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        });

        id = getIntent().getIntExtra("id", 0);

        btn_payment = (Button) findViewById(R.id.btn_payment);
        findViewById(R.id.header_left).setOnClickListener(accountdetailclick);
        li_touch = (ScrollView) findViewById(R.id.li_touch);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        li_empty = (LinearLayout) findViewById(R.id.li_empty);
        tv_empty_title = (TextView) findViewById(R.id.tv_empty_title);
        li_item = (LinearLayout) findViewById(R.id.li_item);
        li_address = (LinearLayout) findViewById(R.id.li_address);
        li_money = (LinearLayout) findViewById(R.id.li_money);
        li_pay = (LinearLayout) findViewById(R.id.li_pay);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_money = (TextView) findViewById(R.id.tv_money);

        // Subscribes before the request starts, so a payment result can close this screen however
        // the load ends.
        bindRx();
        btn_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the fields in order: type 1 gives its edit text, every other type gives
                // its image path. The first empty value shows a prompt with that field's tip and
                // returns, so nothing is submitted. Example: the text "Tom" followed by the path
                // "/a/b.jpg" gives "Tom^^/a/b.jpg". With no fields, info stays "".
                String info = "";
                if (arrayList != null && arrayList.size() > 0) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        RegView rv = arrayList.get(i);
                        String content;
                        if (rv.getType() == 1) {
                            content = rv.getEditText();
                        } else {
                            content = rv.getImgpath();
                        }
                        if (StringUtils.isEmpty(content)) {
                            T.showShort("请输入" + rv.getTip());
                            return;
                        } else {
                            if (i == 0) {
                                info = content;
                            } else {
                                info = info + "^^" + content;
                            }
                        }
                    }
                }
                // A paid activity goes to the payment screen with the "activity" type, an empty
                // bill id list, the activity id and the joined info. A free one posts straight
                // away.
                if (total > 0) {
                    PaymentVO vo = new PaymentVO();
                    vo.setTotalMoney(total);
                    vo.setTitle(tv_title.getText().toString().trim());
                    vo.setType("activity");
                    vo.setBillIds("");
                    vo.setActivityId(id);
                    vo.setActivityInfo(info);
                    PayHuiJinActivityNew.navTo(cxt, "active", vo);
                } else {
                    productOrder(info);
                }
            }
        });
        if (AppController.getInstance().isNetworkConnected()) {
            // The query string carries the activity id and the current user id.
            String REG_URL = "feed_activity_element?aid=" + id + "&uid=" + AppController.uid;
            VolleyManager.RequestGet(
                    StringUtils.url(REG_URL),
                    "act_msg",
                    new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String json) {
                            try {
                                // The literal body "[]" means there is no activity. The form and
                                // pay bar are hidden and the empty view is shown instead.
                                if (json.equals("[]")) {
                                    dismiss();
                                    li_touch.setVisibility(View.GONE);
                                    ll_pay.setVisibility(View.GONE);
                                    li_empty.setVisibility(View.VISIBLE);
                                    tv_empty_title.setText("暂无相关活动信息");
                                    return;
                                }
                                JSONObject obj = new JSONObject(json);
                                String title = obj.optString("title");
                                tv_title.setText(title);
                                String start = obj.optString("start_time");
                                // Timestamps are formatted only when present. Equal results, such
                                // as a one-day event or two empty values, show a single value.
                                // Otherwise the text is "start-finish".
                                if (!StringUtils.isEmpty(start))
                                    start = StringUtils.TimeStampToDate(start, "yyyy/MM/dd");
                                String finish = obj.optString("finish_time");
                                if (!StringUtils.isEmpty(finish))
                                    finish = StringUtils.TimeStampToDate(finish, "yyyy/MM/dd");
                                if (start.equals(finish)) {
                                    tv_time.setText(start);
                                } else {
                                    tv_time.setText(start + "-" + finish);
                                }
                                String address = obj.optString("address");
                                if (StringUtils.isEmpty(address)) {
                                    li_address.setVisibility(View.GONE);
                                } else {
                                    tv_address.setText(address);
                                }

                                // A charge of exactly 0 switches to the free layout. Otherwise the
                                // double is shown as concatenated text, so 10 becomes "10.0" in
                                // both price views.
                                total = obj.optDouble("charge");
                                if (total == 0) {
                                    setFree();
                                } else {
                                    tv_price.setText(total + "");
                                    tv_money.setText(total + "");
                                }

                                // Each element supplies a title, a type and its position i to a
                                // new RegView. If the array is absent or empty, the divider is
                                // hidden and arrayList stays null, so submitting sends empty info.
                                JSONArray arrays = obj.optJSONArray("more_fields_new");
                                if (arrays != null && arrays.length() != 0) {
                                    arrayList = new ArrayList<RegView>();
                                    for (int i = 0; i < arrays.length(); i++) {
                                        JSONObject object = (JSONObject) arrays.opt(i);
                                        RegView rv = new RegView(cxt, object.optString("title"), object.optInt("type"), i);
                                        arrayList.add(rv);
                                        li_item.addView(rv);
                                    }
                                } else {
                                    findViewById(R.id.line_more).setVisibility(View.GONE);
                                }
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                setFailed();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            setFailed();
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

    private void bindRx() {
        // Events on this tag reach the UI thread. Only PayResult objects pass the filter, and any
        // one of them closes the screen.
        paySuccessSubscription = RxBus.getDefault().registOnUiThread("pay_huodong_success_finish").filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return PayResult.class.isInstance(o);
            }
        }).cast(PayResult.class).subscribe(new Action1<PayResult>() {
            @Override
            public void call(PayResult payResult) {
                finish();
            }
        });
    }

    /**
     * Posts the activity id and the user id as a form. The info entry is added only when
     * non-empty, so a form with no fields sends no info key.
     */
    public void productOrder(String info) {
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("activityId", String.valueOf(id));
            map.put("ownerId", String.valueOf(AppController.uid));
            if (StringUtils.isNotEmpty(info)) {
                map.put("info", info);
            }
            VolleyManager.RequestPost(
                    StringUtils.urlMigrate("activity/signUp.do"),
                    "sign_up",
                    map,
                    new VolleyInterface(cxt, true) {
                        @Override
                        public void onMySuccess(String json) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                // A code of "111111" counts as success: the data text is shown and
                                // the screen closes. Any other code shows msg and keeps the form
                                // open so it can be resubmitted.
                                if ("111111".equals(obj.optString("code"))) {
                                    T.showShort(obj.optString("data"));
                                    finish();
                                } else {
                                    T.showShort(obj.optString("msg"));
                                }
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                setFailed();
                            }
                        }

                        // Unlike the load request, a failed sign-up only shows a toast and leaves
                        // the form as it is.
                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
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
     * Hides the amount row entirely. The pay row is made INVISIBLE rather than GONE, so it still
     * takes up its space. The button text becomes plain sign-up.
     */
    private void setFree() {
        li_money.setVisibility(View.GONE);
        li_pay.setVisibility(View.INVISIBLE);
        btn_payment.setText("报名");
    }

    /**
     * Builds a new Fee from the arguments, replacing any earlier one.
     */
    private void setFee(String title, String number, String total_id, float total,
                        int newBillId) {
        fee = new Fee();
        fee.setTitle(title);
        fee.setNumber(number);
        fee.setId(total_id);
        fee.setTotal(total);
        fee.setNewBillId(newBillId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("活动报名", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("活动报名", this);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a later payment event from calling finish on this destroyed
        // activity.
        if (paySuccessSubscription != null) {
            paySuccessSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back press uses the same animated finish as the header's left button.
        finishwithAnim();
    }

    //------------------------------- 以下重载照片回调方法 -------------------------------
    @Override
    public CropParams getCropParams() {
        CropParams cropParams;
        if (arrayList != null) {
            cropParams = arrayList.get(count).cropParams;
        } else {
            cropParams = null;
        }
        return cropParams;
    }

    @Override
    public void setUri(Uri uri) {
        // Stores the picked image's uri in the current field's crop settings. This expects
        // arrayList to be loaded and count to be in range.
        arrayList.get(count).cropParams.uri = uri;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Shows the cropped bitmap and records its local file path first, so the field already
        // counts as filled when submitted. The upload then runs on a worker thread to keep the UI
        // responsive. The handler's message 22 can later overwrite that path with img, and message
        // 102 resets the image.
        arrayList.get(count).setImageBitmap(CropHelper.decodeUriAsBitmap(NeibActRegActivity.this, uri));
        final String path = FileUtils.uriToFileApiQ(uri, this).getPath();
        arrayList.get(count).setImgPath(path);
        reShowQuick();
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                postMethod(path, StringUtils.getUploadImgURL());
            }
        });
    }
}
