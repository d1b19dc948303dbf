/*
 * Shows the list of people signed up for one activity, whose id arrives as the "aid" intent extra,
 * in a pull-to-refresh list. init() posts that id to the sign-up list endpoint, keeps the returned
 * JSON array in data, wraps it in an adapter and sets item clicks to open NeibMsgActivity for the
 * tapped user. Pulling down runs init() again and rebuilds the whole list. Pulling up posts the id
 * of the last loaded entry and a page size, and appends the returned entries to the array and
 * adapter made by the last successful init(). Empty replies switch to an empty-state view instead
 * of the list.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeibActSeeActivity extends BaseProgressActivity {
	private ListView list;
	private XRefreshView mRefreshView;
	private int uid;
	private JSONArray data;
	private CommonAdapter madapter;
	/**
	 * Endpoint key that StringUtils.url turns into the request address; both the first load and
	 * load-more use it.
	 */
	private String url = "feed_activity_signup_list_block";
	private int aid;
	/**
	 * Static, so the last refresh time outlives this activity instance and is restored into the
	 * refresh view the next time the screen opens.
	 */
	public static long lastRefreshTime;
	/**
	 * Paging cursor: the "id" field of the last entry loaded so far, sent as "id" so the next page
	 * continues after it.
	 */
	private int lastId = 0;
	private int nowSize = 0;
	/**
	 * Page size sent as "num" on each load-more request.
	 */
	private final int getCount = 10;
	private boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_see);
		cxt = this;
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		setTitle("报名列表");
		list = (ListView) findViewById(R.id.pts_list);
		mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);

		// Defaults to 0 when the intent carries no "aid" extra.
		aid = getIntent().getIntExtra("aid", 0);
		uid = AppController.uid;
		init();
		GetDataInterface getdata = new GetDataInterface() {

			@Override
			public void refresh() {
				init();
			}

			@Override
			public void loadmore() {
				if (AppController.getInstance().isNetworkConnected()) {
					Map<String, String> map = new ArrayMap<>();
					map.put("uid", uid + "");
					map.put("aid", aid + "");
					map.put("zone_id", AppController.zid + "");
					map.put("id", lastId + "");
					map.put("num", getCount + "");
					VolleyManager.RequestPost(StringUtils.url(url), "str_note_list", map, new VolleyInterface(cxt) {
						@Override
						public void onMySuccess(String result) {
							try {
								// An empty array reply ends paging; the list is left as it is and
								// the progress view is dismissed.
								if (result.equals("[]")) {
									T.showShort("没有更多公告");
									noMore = true;
									dismiss();
									return;
								}
								JSONArray array = new JSONArray(result);
								int length = array.length();
								// Keeps the running count in step with data; for example, 10
								// loaded entries plus a 4-entry page gives 14.
								nowSize = nowSize + length;
								// Moves the cursor to the new page's last entry; if that entry has
								// id 57, the next request sends id=57.
								lastId = ((JSONObject) array.get(length - 1)).optInt("id");
								for (int i = 0; i < length; i++) {
									JSONObject obj = (JSONObject) array.get(i);
									// Appends into the same array the adapter was built over, so
									// notifyDataSetChanged on the next line shows the new rows.
									data.put(obj);
								}
								madapter.notifyDataSetChanged();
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
					// The toast is posted to the UI thread, so it is safe even when loadmore is
					// not called on it.
					runOnUiThread(new Runnable() {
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
			public void onRefresh(boolean isPullDown) {
				// The boolean tells GetData whether to run refresh() (true) or loadmore() (false)
				// on getdata.
				new GetData(mRefreshView, true, getdata).execute();
				lastRefreshTime = mRefreshView.getLastRefreshTime();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				new GetData(mRefreshView, false, getdata).execute();
			}
		});

	}

	/** 获取报名列表 ***/
	private void init() {
		if (AppController.getInstance().isNetworkConnected()) {
			Map<String, String> map = new ArrayMap<>();
			map.put("aid", aid + "");
			VolleyManager.RequestPost(StringUtils.url(url), "str_note_list", map, new VolleyInterface(cxt) {
				@Override
				public void onMySuccess(String result) {
					try {
						// Either an empty array or an empty object counts as no sign-ups, and the
						// list is replaced by the empty-state view.
						if (result.equals("[]") || result.equals("{}")) {
							findViewById(R.id.li_empty).setVisibility(View.VISIBLE);
							mRefreshView.setVisibility(View.GONE);
							((TextView) findViewById(R.id.tv_empty_title)).setText("还没有人报名");
							dismiss();
							return;
						}
						// Undoes a previous empty state, so a refresh that now returns entries
						// shows the list again.
						findViewById(R.id.li_empty).setVisibility(View.GONE);
						mRefreshView.setVisibility(View.VISIBLE);
						data = new JSONArray(result);
						nowSize = data.length();
						// Seeds the paging cursor from the last entry of the first page; nowSize -
						// 1 is that entry's index.
						lastId = data.getJSONObject(nowSize - 1).optInt("id");
						// A fresh adapter is built on each successful load, replacing whatever a
						// previous refresh or load-more had shown.
						madapter = new CommonAdapter(cxt, data, R.layout.item_neib_act_see) {

							@Override
							public void convert(ViewCommonHolder holder, JSONObject jsonObject) {
								try {
									String avtar = jsonObject.optString("avtar");
									HqImageView iv_head = (HqImageView) holder.getView(R.id.iv_head);
									if (!StringUtils.isEmpty(avtar))
										iv_head.setImageResource(avtar, jsonObject.optInt("identity"));
									else
										iv_head.setImageResource("drawable://2131165553", jsonObject.optInt("identity"));
									((TextView) holder.getView(R.id.tv_name)).setText(jsonObject.optString("nick"));
									// Builds the display address from the nested house_info object
									// and formats it with ITianLuoUtil.getAddress.
									String address = new HouseInfoVo(jsonObject.optJSONObject("house_info")).getAddressZhuang();
									holder.setText(R.id.tv_address, ITianLuoUtil.getAddress(address));
									String signupAt = jsonObject.optString("signup_at");
									// Rows with no signup_at do not set the date text.
									if (!StringUtils.isEmpty(signupAt))
										holder.setText(R.id.tv_date, StringUtils.getPlanTimeDetail(signupAt));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						list.setAdapter(madapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									// The row position indexes the same data array given to the
									// adapter, including entries appended by load-more.
									JSONObject obj = data.getJSONObject(position);
									Intent intent = new Intent(cxt, NeibMsgActivity.class);
									intent.putExtra("uid", obj.optInt("uid"));
									cxt.startActivity(intent);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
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
				public void run() {
					T.showShort("网络不给力");
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen under the same name to UMeng on resume, and the matching pause call
		// follows in onPause.
		UMengUtils.setUMengActNameResume("报名列表", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("报名列表", this);
	}

}
