/*
 * Shows a parking map screen with per-type space counts and tappable hot areas. On creation it
 * asks for storage permission, subscribes to a bus event and fetches hot areas for the current
 * type; every resume refetches the counts and the map image URL. The image is cached in one local
 * file, with its source URL saved through SPUtils. If the saved URL matches the server's and the
 * file exists, the cached image is drawn. Otherwise Glide downloads the image, overwrites the
 * file, saves the URL and posts the event, whose subscriber draws it; isLoadMapImg limits drawing
 * to once per refresh.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.park.HotArea;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.SPUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.view.MapView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 车位信息页面
 */
public class ParkInfoMapActivity extends BaseActivity {
    /**
     * Tab containers for the three space types; the selected tab is made unclickable so tapping it
     * again does not refetch.
     */
    private LinearLayout mLiStop, mLiRent, mLiSale;
    private TextView mTvStopNum, mTvRentNum, mTvSaleNum;
    private MapView mMapView;

    /**
     * Sent as the type query parameter by getAreaPoint; holds one of the ParkType constants and
     * starts on public spaces.
     */
    private int mParkType = ParkType.PARK_STOP;

    /**
     * Gate for loadMapImage: true means the next call draws the image. It is set in onCreate and
     * before each download, and cleared after a draw.
     */
    private boolean isLoadMapImg;
    /**
     * Kept so onDestroy can end the bus subscription made in bindEvent.
     */
    private Subscription mDownloadImgSubscription;
    /**
     * Both are requested together, but verifyStoragePermissions checks only the write permission
     * before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * SPUtils key for the URL of the image now stored at MAP_IMG_LOCAL_PATH; getParkingCount
     * compares it with the server URL to decide whether to reuse the file.
     */
    private static final String MAP_IMG_URL = "map_img_url";
    /**
     * One fixed file; every successful download replaces its contents.
     */
    private static final String MAP_IMG_LOCAL_PATH = AppConfig.itianluo_root + "map.png";

    /**
     * The same string is posted by downloadMapImg and listened for in bindEvent, which links the
     * download to the redraw.
     */
    private static final String RXBUS_DOWNLOAD_IMG_SUCCESS_EVENT = "rxbus_download_img_success_event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_info_map);

        StatusBarUtils.setStatusBar(this);
        // The permission request is asynchronous and its result is not handled here, so setup
        // continues whether or not it is granted.
        verifyStoragePermissions(this);
        setLeftBack();
        cxt = this;
        // Set before any fetch so the first loadMapImage call, from either the cache path or the
        // download event, draws the map.
        isLoadMapImg = true;
        initViews();
        // Subscribes before any request starts, so no download can finish and post its event
        // before a listener exists.
        bindEvent();
        // Hot areas are fetched once here; counts come from onResume, which follows onCreate, so
        // the first display triggers both requests.
        getAreaPoint();
    }

    @Override
    protected void onResume() {
        L.e("map_hot", "onResume");
        // Runs on every resume, so the counts and the image check refresh when returning from the
        // detail screens.
        getParkingCount();
        super.onResume();
        //友盟
        UMengUtils.setUMengActNameResume("车位信息", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        UMengUtils.setUMengActNamePause("车位信息", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        mLiStop = (LinearLayout) findViewById(R.id.li_stop);
        mLiRent = (LinearLayout) findViewById(R.id.li_rent);
        mLiSale = (LinearLayout) findViewById(R.id.li_sale);
        mTvStopNum = (TextView) findViewById(R.id.tv_stop);
        mTvRentNum = (TextView) findViewById(R.id.tv_rent);
        mTvSaleNum = (TextView) findViewById(R.id.tv_sale);
        mMapView = (MapView) findViewById(R.id.mv_map);
        setRight("我的车位", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_func_parking_mycar_click");
                MyParkActivity.navTo(ParkInfoMapActivity.this);
            }
        });

        // A tapped area opens ParkDetailActivity when isSelf is 1, otherwise
        // OtherParkDetailActivity. Both get an int "parkId" parsed from the area id, so an id of
        // "42" is passed as 42.
        mMapView.setOnClickListener(new MapView.OnClickListener() {
            @Override
            public void OnClick(View view, HotArea mHotArea) {
                MobclickAgent.onEvent(cxt, "index_func_parking_map_click");

                int isSelf = mHotArea.getIsSelf();
                int parkId = Integer.parseInt(mHotArea.getAreaId());
                if (isSelf == 1) {
                    Intent intent = new Intent(ParkInfoMapActivity.this, ParkDetailActivity.class);
                    intent.putExtra("parkId", parkId);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(ParkInfoMapActivity.this, OtherParkDetailActivity.class);
                    intent1.putExtra("parkId", parkId);
                    startActivity(intent1);
                }

            }
        });
    }

    private void bindEvent() {
        // Each event calls loadMapImage; because of isLoadMapImg, only the first event after a
        // reset actually draws.
        mDownloadImgSubscription = RxBus.getDefault().registOnUiThread(RXBUS_DOWNLOAD_IMG_SUCCESS_EVENT)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        loadMapImage();
                    }
                });
    }

    /**
     * 获取热点区域
     **/
    private void getAreaPoint() {
        // Requests only when connected; otherwise a short message is shown. A success with an OK
        // code passes the "data" array to the map view; other codes are ignored.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("parking/parkingMap.do?type=" + mParkType),
                    "get_map_area_point", new VolleyInterface(this) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                String code = resultObj.optString("code");
                                if (StringUtils.isResponseOK(code)) {
                                    JSONArray array = resultObj.optJSONArray("data");
                                    mMapView.setHotAreas(array);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            L.e(error.toString());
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
     * 加载本地地图图片（每次需要加载时只加载一次）
     */
    private void loadMapImage() {
        // Checks and clears the flag together, so repeated triggers within one refresh cycle draw
        // the file once.
        if (isLoadMapImg) {
            mMapView.setImageBitmap(MAP_IMG_LOCAL_PATH, (short) 3);
            isLoadMapImg = false;
        }
    }

    /**
     * 获取各类车位数量及地图图片地址
     */
    private void getParkingCount() {
        // Trace: if the saved URL equals zoneParkingImg and the file exists, the cached image
        // loads at once. If the server sends a new URL, the flag is reset and a download starts,
        // and its completion event loads the file.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("parking/parkingCount.do"),
                    "parkingCount", new VolleyInterface(this) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                String code = resultObj.optString("code");
                                if (StringUtils.isResponseOK(code)) {
                                    JSONObject dataJson = resultObj.optJSONObject("data");
                                    // The three counts are shown as the server sent them, without
                                    // conversion to numbers.
                                    mTvStopNum.setText(dataJson.optString("commonCount"));
                                    mTvRentNum.setText(dataJson.optString("canRentCount"));
                                    mTvSaleNum.setText(dataJson.optString("canSellCount"));
                                    String netUrl = dataJson.optString("zoneParkingImg");
                                    String localMapUrl = (String) SPUtils.get(ParkInfoMapActivity.this, MAP_IMG_URL, "");

                                    if (netUrl.equals(localMapUrl) && FileUtils.isFileExist(MAP_IMG_LOCAL_PATH)) {
                                        loadMapImage();
                                    } else {
                                        // Reset because an earlier cached load may have cleared
                                        // the flag; without this the event after the download
                                        // would not draw the new image.
                                        isLoadMapImg = true;
                                        downloadMapImg(netUrl);
                                    }
                                } else {
                                    // When the code is not OK, the server's "msg" text is shown
                                    // instead of the counts.
                                    T.showShort(resultObj.optString("msg"));
                                }
                            } catch (JSONException e) {
                                L.e(e.toString());
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            L.e(error.toString());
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
     * Each of the three tab handlers disables its own tab and enables the others, switches
     * mParkType, refetches hot areas, then highlights its tab in light grey and clears the other
     * two.
     */
    public void clickParkStopView(View v) {
        MobclickAgent.onEvent(cxt, "index_func_parking_publicj_click");
        mLiStop.setClickable(false);
        mLiRent.setClickable(true);
        mLiSale.setClickable(true);
        mParkType = ParkType.PARK_STOP;
        getAreaPoint();

        mLiStop.setBackgroundColor(0xffe0e0e0);
        mLiSale.setBackgroundColor(Color.TRANSPARENT);
        mLiRent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Same pattern as clickParkStopView, for rentable spaces.
     */
    public void clickParkRentView(View v) {
        MobclickAgent.onEvent(cxt, "index_func_parking_hire_click");
        mLiStop.setClickable(true);
        mLiRent.setClickable(false);
        mLiSale.setClickable(true);
        mParkType = ParkType.PARK_RENT;
        getAreaPoint();

        mLiRent.setBackgroundColor(0xffe0e0e0);
        mLiSale.setBackgroundColor(Color.TRANSPARENT);
        mLiStop.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Same pattern as clickParkStopView, for spaces for sale.
     */
    public void clickParkSaleView(View v) {
        MobclickAgent.onEvent(cxt, "index_func_parking_sold_click");
        mLiStop.setClickable(true);
        mLiRent.setClickable(true);
        mLiSale.setClickable(false);
        mParkType = ParkType.PARK_SALE;
        getAreaPoint();

        mLiSale.setBackgroundColor(0xffe0e0e0);
        mLiStop.setBackgroundColor(Color.TRANSPARENT);
        mLiRent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Static so it takes any Activity; it requests the permissions with request code 1 only when
     * write access is not granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
        }
    }

    private void downloadMapImg(final String url) {
        // Glide decodes the URL into a bitmap and re-encodes it to bytes, which arrive in
        // onResourceReady.
        Glide.with(this).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                try {
                    File file = new File(MAP_IMG_LOCAL_PATH);
                    // The old file is removed and recreated before writing. The URL is saved and
                    // the event posted only after the write succeeds. If any step throws, the
                    // exception is printed and no event is posted, so nothing is drawn.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(bytes);
                    fileOutputStream.close();
                    SPUtils.put(ParkInfoMapActivity.this, MAP_IMG_URL, url);
                    RxBus.getDefault().postEvent(RXBUS_DOWNLOAD_IMG_SUCCESS_EVENT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Frees the map bitmap, and ends the subscription so later events no longer reach this
        // activity.
        if (mMapView != null) {
            mMapView.clearBitmap();
        }
        if (mDownloadImgSubscription != null) {
            mDownloadImgSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Values sent to the server as the type parameter: 0 public, 1 for rent, 2 for sale.
     */
    public interface ParkType {
        /**
         * 公共车位
         */
        int PARK_STOP = 0;
        /**
         * 出租车位
         */
        int PARK_RENT = 1;
        /**
         * 出售车位
         */
        int PARK_SALE = 2;
    }
}
