/*
 * Shows the signed-parcel history for the current user as a paged list with pull-to-refresh and
 * load-more. init fetches the first page and builds the adapter over the shared data array, and
 * loadmore appends later pages to that same array. Paging uses lastId, the id of the last row
 * received, as the cursor for the next request. Both fetches go through the same POST endpoint,
 * and tapping a row opens the parcel detail screen.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.ConvertViewInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快递
 */
public class BagHistoryActivity extends BaseProgressActivity {

	private ListView list;
	private LinearLayout li_empty;
	/**
	 * Backing array for the adapter. init replaces it with a new array, while loadmore appends
	 * into this same instance, so notifyDataSetChanged is enough to show new rows.
	 */
	private JSONArray data;
	private CommonAdapter madapter;
	/**
	 * Endpoint name, passed through StringUtils.url for both the first page and every later page.
	 */
	private String url = "express_my_sign";
	/**
	 * Paging cursor: the id of the last row received, or 0 if that row has no id.
	 */
	private int lastId = 0;
	private int nowSize = 0;
	/**
	 * Page size, sent as "num" with every request.
	 */
	private final int getCount = 15;
	private XRefreshView mRefreshView;
	/**
	 * Static, so the refresh header's last-refresh time carries over to new instances of this
	 * screen.
	 */
	public static long lastRefreshTime;
	private int uid;
	private boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bag_history);
		cxt = this;
		instance = this;
		setTitle("历史签收");
		//修改状态栏颜色
		StatusBarUtils.setStatusBar(this);
		list = (ListView)findViewById(R.id.pts_list);
		li_empty = (LinearLayout)findViewById(R.id.li_empty);
		mRefreshView = findViewById(R.id.x_refresh_view);
		// The uid is read once here and sent with every request from this screen.
		uid = AppConfig.getInstance().getUid();
		setLeftBack();
		init();
		//自己的接口
		GetDataInterface getdata = new GetDataInterface() {

			@Override
			public void refresh() {
				init();
			}

			@Override
			public void loadmore() {
				if (AppController.getInstance().isNetworkConnected()) {
					Map<String, String> params = new ArrayMap<>();
					params.put("uid", String.valueOf(uid));
					// For example, if the first page of 15 rows ended with id 120, this request
					// sends id=120 and num=15.
					params.put("id", String.valueOf(lastId));
					params.put("num", String.valueOf(getCount));
					VolleyManager.RequestPost(StringUtils.url(url), "feed", params, new VolleyInterface(cxt) {

						@Override
						public void onMySuccess(String result) {
							try {
								// Unlike init, a "{}" reply is not treated as empty here, so it
								// falls to the JSON parse below.
								if (result.equals("[]")) {
									T.showShort("没有更多已签收快递");
									noMore = true;
									dismiss();
								} else {
										JSONArray da = new JSONArray(result);
										// Continuing the example, a page of 7 rows takes nowSize
										// from 15 to 22.
										nowSize += da.length();
										// The cursor is taken from the new page's last row before
										// the rows are appended.
										lastId = ((JSONObject) da.get(da.length() - 1)).optInt("id");
										JSONObject daa;
										for (int i = 0; i < da.length(); i++) {
											daa = (JSONObject) da.get(i);
											data.put(daa);
										}
									madapter.notifyDataSetChanged();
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
					// No request is sent while offline; only a toast is shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort("网络不给力");
						}
					});
				}
			}
		};
		mRefreshView.setPullRefreshEnable(true);
		mRefreshView.setPullLoadEnable(true);
		mRefreshView.restoreLastRefreshTime(lastRefreshTime);
		mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
		mRefreshView.setAutoRefresh(false);
		mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown){
				// Both pull directions hand the shared callbacks to GetData, and the boolean picks
				// refresh (true) or load more (false).
				new GetData(mRefreshView, true, getdata).execute();
				lastRefreshTime = mRefreshView.getLastRefreshTime();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				new GetData(mRefreshView, false, getdata).execute();
			}
		});
	}

	/**
	 * Loads the first page and resets the cursor, the row count and the adapter. It runs once at
	 * startup and again on each pull-to-refresh.
	 */
	public void init() {
		if (AppController.getInstance().isNetworkConnected()) {
			Map<String, String> params = new ArrayMap<>();
			params.put("uid", String.valueOf(uid));
			params.put("num", String.valueOf(getCount));
			VolleyManager.RequestPost(StringUtils.url(url), "bag_his", params, new VolleyInterface(cxt) {

				@Override
				public void onMySuccess(String result) {
					try {
						// An empty reply swaps the list for the empty-state layout, and the
						// non-empty branch swaps them back.
						if (result.equals("[]") || result.equals("{}")) {
							//无数据
							li_empty.setVisibility(View.VISIBLE);
							mRefreshView.setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_empty_title)).setText("还没有已签收快递");
						} else {
							li_empty.setVisibility(View.GONE);
							mRefreshView.setVisibility(View.VISIBLE);
							data = new JSONArray(result);
							//保存id
							nowSize = data.length();
							// An empty array is handled above, so this reads a real last row. Any
							// parse or index failure goes to the catch and setFailed.
							lastId = ((JSONObject) data.get(nowSize - 1)).optInt("id");
							madapter = new CommonAdapter(cxt, data, R.layout.item_express_un, new ConvertViewInterface() {
								@Override
								public View itemView(View convertView) {
									TextView txt_status = (TextView)convertView.findViewById(R.id.txt_status);
									txt_status.setText("已签收");
									convertView.findViewById(R.id.line_btn).setVisibility(View.GONE);
									convertView.findViewById(R.id.line).setVisibility(View.GONE);
									return convertView;
								}
							}) {
								@Override
								public void convert(ViewCommonHolder holder, JSONObject data) {
									try {
										holder.setText(R.id.txt_code, data.optString("prefix_num"));
										holder.setText(R.id.txt_order, data.optString("company_name") + "：" + data.optString("order_num"));
										// Sign time is formatted by StringUtils.getPlanTimeDetail
										// from the raw signed_at value.
										holder.setText(R.id.txt_time, "快递签收时间：" + StringUtils.getPlanTimeDetail(data.optString("signed_at")));
									} catch (Exception e) {
										L.e("error", e.toString());
									}
								}
							};
							list.setAdapter(madapter);
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
									try {
										// Position i indexes the shared array, which also holds
										// rows appended by loadmore.
										JSONObject data = BagHistoryActivity.this.data.optJSONObject(i);
										Intent mIntent = new Intent(cxt, BagDetailActivity.class);
										// 下面Bundle中的数据是要传递的数据
										mIntent.putExtra("expressId", data.getInt("id"));
										// The detail screen gets the row's id, the value 2 under
										// "booleanShowButton", and the status label.
										mIntent.putExtra("booleanShowButton", 2);
										mIntent.putExtra("status", "已签收");
										startActivity(mIntent);
										overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									} catch (Exception e) {
										L.e("error", e.toString());
									}
								}
							});
						}
						dismiss();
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

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause pass the same page name, so the two page-tracking calls match.
		UMengUtils.setUMengActNameResume("历史签收", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("历史签收", this);
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a live instance
	 * exists.
	 */
	public static BagHistoryActivity instance = null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
