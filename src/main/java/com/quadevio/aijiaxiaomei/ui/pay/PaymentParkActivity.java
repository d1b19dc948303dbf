/*
 * Parking-fee screen that lists the household's parking spaces in two sections. Each onResume
 * calls init, which posts the zone id and house id to "cars_location". The JSON array it gets back
 * is split by "type" into purchased spaces (1, parkList) and rented spaces (2, zulist). Each space
 * becomes a Park holding its remaining whole days, or -1 once expired, and is drawn as a ParkView
 * in li_buied or li_yizu. The li_zu entry is shown when nothing is rented. li_zu and line_yizu
 * both open PaymentPark_Zu. The static instance is set in onCreate and cleared in onDestroy.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.park.Park;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.view.ParkView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentParkActivity extends BaseProgressActivity {
    /**
     * li_buied and li_yizu are the containers that receive ParkView rows. line_buied and line_yizu
     * are the surrounding sections. li_zu is the entry shown when there are no rented spaces.
     */
    private LinearLayout li_buied;
    private LinearLayout li_yizu;
    private LinearLayout li_zu;
    private LinearLayout line_yizu;
    private LinearLayout line_buied;
    /**
     * Both lists are rebuilt from scratch on every successful response.
     */
    private List<Park> parkList;
    private List<Park> zulist;

    /**
     * Points at the live activity between onCreate and onDestroy, and is null otherwise.
     */
    public static PaymentParkActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_park);
        cxt = this;
        instance = this;
        setTitle("停车费");
        StatusBarUtils.setStatusBar(this);
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        this.li_zu = (LinearLayout) findViewById(R.id.li_zu);
        this.li_yizu = (LinearLayout) findViewById(R.id.li_yizu);
        this.li_buied = (LinearLayout) findViewById(R.id.li_buied);
        this.line_yizu = (LinearLayout) findViewById(R.id.line_yizu);
        this.line_buied = (LinearLayout) findViewById(R.id.line_buied);
        tv_address.setText(AppConfig.getInstance().getAddress());


        this.li_zu.setOnClickListener(parkclick);
        this.line_yizu.setOnClickListener(parkclick);
        setLeftBack();
        // The progress state is dismissed at once; the data load itself happens in init, called
        // from onResume.
        dismiss();
    }


    View.OnClickListener parkclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.li_zu:
                    Intent intent = new Intent(cxt, PaymentPark_Zu.class);
                    startActivity(intent);
                    break;
                // The rented-spaces section opens the same screen as the li_zu entry.
                case R.id.line_yizu:
                    intent = new Intent(cxt, PaymentPark_Zu.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Called on every onResume, so the lists refresh after returning from PaymentPark_Zu.
     */
    public void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            final Map<String, String> map = new ArrayMap<>();
            map.put("zone_id", AppController.zid + "");
            map.put("house_id", AppConfig.getInstance().getHouseId() + "");

            VolleyManager.RequestPost(StringUtils.url("cars_location"),
                    "str_obj_bills_month", map, new VolleyInterface(
                            cxt) {

                        @Override
                        public void onMySuccess(String result) {
                            try {

                                // Only the exact text "[]" takes this branch. An empty array
                                // written differently goes to the else branch, where no rows are
                                // added, line_buied is hidden and li_zu is shown.
                                if (result.equals("[]")) {
                                    line_buied.setVisibility(View.GONE);
                                    line_yizu.setVisibility(View.GONE);
                                    li_buied.setVisibility(View.GONE);
                                    li_yizu.setVisibility(View.GONE);
                                    li_zu.setVisibility(View.VISIBLE);
                                    dismiss();
                                } else {
                                    JSONArray jay = new JSONArray(result);
                                    parkList = new ArrayList<Park>();
                                    zulist = new ArrayList<Park>();
                                    for (int i = 0; i < jay.length(); i++) {
                                        // A non-object element throws on the cast; the catch below
                                        // turns that into setFailed.
                                        JSONObject jo = (JSONObject) jay.get(i);
                                        int type = jo.optInt("type");
                                        int id = jo.optInt("id");
                                        String location_code = jo
                                                .optString("location_code");
                                        String car_code = jo
                                                .optString("car_code");
                                        // expirce is compared with seconds since the epoch.
                                        // optLong yields 0 when the key is absent, so such a space
                                        // counts as expired.
                                        Long expirce = jo.optLong("expirce");
                                        Long now = System.currentTimeMillis() / 1000;
                                        // Example: expirce - now = 200000 seconds gives getDays =
                                        // 2, since 200000 / 86400 truncates. A type other than 1
                                        // or 2 is skipped.
                                        if (type == 1) {
                                            if (expirce < now) {
                                                parkList.add(new Park(id,
                                                        location_code, car_code, -1, expirce));
                                            } else {
                                                parkList.add(new Park(id,
                                                        location_code, car_code, getDays(expirce - now), expirce));
                                            }
                                        }
                                        if (type == 2) {
                                            if (expirce < now) {
                                                // Rented spaces are stored without a location code;
                                                // only purchased ones keep it.
                                                zulist.add(new Park(id,
                                                        null, car_code, -1, expirce));
                                            } else {
                                                zulist.add(new Park(id,
                                                        null, car_code, getDays(expirce - now), expirce));
                                            }
                                        }
                                    }
                                    // With no purchased spaces the whole section is hidden and
                                    // li_buied is left as it was.
                                    if (parkList.size() == 0) {
                                        line_buied.setVisibility(View.GONE);
                                    } else {
                                        line_buied.setVisibility(View.VISIBLE);
                                        li_buied.setVisibility(View.VISIBLE);
                                        // Old rows are removed first because init runs on every
                                        // resume.
                                        li_buied.removeAllViews();
                                        for (Park p : parkList) {
                                            li_buied.addView(new ParkView(cxt, p));
                                        }
                                    }
                                    if (zulist.size() == 0) {
                                        // With no rentals the li_zu entry is shown, and line_yizu
                                        // keeps its current visibility.
                                        li_yizu.setVisibility(View.GONE);
                                        li_zu.setVisibility(View.VISIBLE);
                                    } else {
                                        line_yizu.setVisibility(View.VISIBLE);
                                        li_yizu.setVisibility(View.VISIBLE);
                                        li_yizu.removeAllViews();
                                        li_zu.setVisibility(View.GONE);
                                        for (Park p : zulist) {
                                            li_yizu.addView(new ParkView(cxt,
                                                    p));
                                        }
                                    }
                                    dismiss();
                                }
                            } catch (Exception e) {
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

    /**
     * Turns a span in seconds into whole days by integer division by 86400, truncating toward
     * zero. A null argument throws on unboxing inside the try, so -1 is returned.
     */
    private int getDays(Long l) {
        int day = -1;
        try {
            day = (int) (l / (3600 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("停车费", this);
        // Loading here instead of in onCreate refreshes the data each time the screen comes back
        // to the front.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("停车费", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive the activity.
        instance = null;
    }




}
