/*
 * Loads the list of report types from the server and shows them in a ListView through
 * ReportAdapter. Tapping a row opens ReleaseReportActivity with that type's value and text. A
 * RxBus subscription on "rx_bus_finish_report_activity" finishes this screen when a report is
 * published, and onDestroy unsubscribes it.
 */
package com.quadevio.aijiaxiaomei.ui.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.report.ReportTypeEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.report.adapter.ReportAdapter;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ReportActivity extends BaseActivity {


  @BindView(R.id.pts_list)
  ListView mListView;
  /**
   * Null until the request succeeds; item clicks index into it by position.
   */
  private ArrayList<ReportTypeEntity> typeList;
  private ReportAdapter mAdapter;
  private Subscription mFinishSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report);
    ButterKnife.bind(this);
    StatusBarUtils.setStatusBar(this);
    // cxt is inherited from BaseActivity and must be set before initData, whose request callback
    // uses it.
    cxt = this;
    setSwipeBackEnable(false);
    initTitle();
    initData();
    // The event string matches the one ReleaseReportActivity posts after a successful publish.
    mFinishSubscription = RxBus.getDefault().registOnUiThread("rx_bus_finish_report_activity")
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
      @Override  public void call(Object event) {
        finish();
      }
    });
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        ReportTypeEntity entity = typeList.get(position);
        Intent intent = new Intent(cxt, ReleaseReportActivity.class);
        // These extra keys must match the ones ReleaseReportActivity reads in onCreate.
        intent.putExtra("type", entity.getValue());
        intent.putExtra("title", entity.getText());
        cxt.startActivity(intent);
        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
  }


  private void initTitle(){
    setLeftBack();
    setTitle("报事");
  }


  private void initData() {
    // When offline, no request is made and the list stays empty.
    if (AppController.getInstance().isNetworkConnected()) {
      String url = StringUtils.urlMigrate("postThing/contentType.do?");
      VolleyManager.RequestGet(url, "report_list", new VolleyInterface(cxt) {
        @Override public void onMySuccess(String result) {
          try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            if (StringUtils.isResponseOK(code)) {
              JSONArray jsonArray = jsonObject.optJSONArray("data");
              Type type = new TypeToken<List<ReportTypeEntity>>() {
              }.getType();
              Gson gson = new Gson();
              // The cast holds because Gson builds an ArrayList when the target type is a List.
              typeList =
                  (ArrayList<ReportTypeEntity>) gson.fromJson(jsonArray.toString(), type);
              // An empty or null result leaves the adapter unset, so the list shows nothing.
              if (typeList != null && typeList.size() > 0) {
                // The adapter is created and attached only once; later loads just replace its
                // data.
                if (mAdapter == null) {
                  mAdapter = new ReportAdapter(cxt);
                  mListView.setAdapter(mAdapter);
                }
                mAdapter.setData(typeList);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override public void onMyError(VolleyError error) {
          T.showShort("服务器开小差");
        }
      });
    } else {
      T.showShort("网络不给力");
    }
  }

  @Override protected void onResume() {
    super.onResume();
    UMengUtils.setUMengActNameResume("发布报事_类型", this);
  }

  @Override protected void onPause() {
    super.onPause();
    UMengUtils.setUMengActNamePause("发布报事_类型", this);
  }

  @Override protected void onDestroy() {
    // Unsubscribing stops a later publish event from calling finish on a destroyed activity.
    if (mFinishSubscription != null) {
      mFinishSubscription.unsubscribe();
    }
    super.onDestroy();
  }
}
