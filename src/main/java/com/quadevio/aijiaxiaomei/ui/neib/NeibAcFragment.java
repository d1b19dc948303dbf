/*
 * Shows a paged list of neighbourhood activity items in a RecyclerView wrapped by an XRefreshView.
 * On start it first renders the last cached server response, then requests page 1 and, on success,
 * caches and renders that response through parseJsonData. Pull-down refresh reloads page 1 and the
 * tab data and posts a banner refresh event; pull-up load appends the next page while the server
 * reports one. Scroll position and RxBus events decide whether the refresh view may intercept
 * touches, and the bus subscriptions are released in onDestroy.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeiActEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeiActFragmentAdapter;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NeibAcFragment extends BaseListFragment {

	private NeiActFragmentAdapter	mAdapter;

	private ArrayList<NeiActEntity>	lists;

	private XRefreshView			mXRefreshView;			//刷新控件

	private RecyclerView			mListView;

	/**
	 * Static, so the last refresh time outlives this fragment instance and is restored into each
	 * new refresh view.
	 */
	public static long				lastRefreshTime;

	/**
	 * Page number of the last loaded page. Load-more increments it before requesting, rolls it
	 * back on failure, and on success overwrites it with the server's pageNum.
	 */
	private int						mCurrentNum;

	/**
	 * Load-more requests a page only when this is 1; it starts at 0, so nothing loads until a
	 * response has been parsed.
	 */
	private int						hasNextPage	= 0;

	/**
	 * Holds every RxBus subscription made here so onDestroy can unsubscribe each one.
	 */
	private List<Subscription>	subsEvent	= new ArrayList<>();

	private LinearLayout			li_empty;

	private TextView				tv_empty_title;

	public static NeibAcFragment newInstance() {
		NeibAcFragment fragment = new NeibAcFragment();
		return fragment;
	}

	private View view;

	public NeibAcFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because onActivityCreated looks up all child views from this root.
		view = inflater.inflate(R.layout.task_listview_sunlight, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cxt = getActivity();
		mListView = view.findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(cxt);
		mListView.setLayoutManager(layoutManager);
		mXRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
		li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
		tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);

		// Cached raw response from the last successful page-1 load, rendered before the network
		// request so the list can show at once; a parse failure is only printed.
		String localData = AppConfig.getInstance().getKeyValue("neib_act_fragment_data");
		if (StringUtils.isNotEmpty(localData)) {
			try {
				JSONObject localJsonObject = new JSONObject(localData);
				parseJsonData(localJsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		initData();
		initListView();

		// "open" event: lets the refresh view intercept touches again.
		subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_open")
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

					@Override
					public void call(Object object) {
						mXRefreshView.disallowInterceptTouchEvent(false);
					}
				}));
		// "close" event: interception stays allowed only when the list is scrolled to its bottom,
		// so a pull-up load can still start there.
		subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_close")
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

					@Override
					public void call(Object object) {
						if (isSlideToBottom(mListView)) {
							mXRefreshView.disallowInterceptTouchEvent(false);
						} else {
							mXRefreshView.disallowInterceptTouchEvent(true);
						}
					}
				}));

		subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_disable")
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

					@Override
					public void call(Object object) {
						if (mXRefreshView != null) {
							mXRefreshView.disallowInterceptTouchEvent(true);
						}
					}
				}));

	}

	/**
	 * Requests page 1 with 20 items. An OK code stores the raw result under the cache key before
	 * rendering it; any other code shows the server's msg. When offline, the toast is posted to
	 * the UI thread.
	 */
	private void initData() {
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/activity.do?pageNum=1&pageSize=20"), "neib_act",
					new VolleyInterface(cxt) {
						@Override
						public void onMySuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
									AppConfig.getInstance().setKeyValue("neib_act_fragment_data", result);
									parseJsonData(jsonObject);
								} else {
									T.showShort(jsonObject.optString("msg"));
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
		} else {
			cxt.runOnUiThread(new Runnable() {
				public void run() {
					T.showShort("网络不给力");
				}
			});
		}
	}

	/**
	 * Expects an object whose "data" object holds a "data" array plus hasNextPage and pageNum. It
	 * replaces lists wholesale, so a page-1 reload drops pages appended earlier.
	 */
	private void parseJsonData(JSONObject jsonObject) {
		JSONObject personalData = jsonObject.optJSONObject("data");
		JSONArray array = personalData.optJSONArray("data");
		lists = new Gson().fromJson(array.toString(), new TypeToken<List<NeiActEntity>>() {
		}.getType());
		hasNextPage = personalData.optInt("hasNextPage");
		mCurrentNum = personalData.optInt("pageNum");
		// An empty array shows the empty view with its title and hides the refresh view.
		if (lists != null && lists.size() <= 0) {
			li_empty.setVisibility(View.VISIBLE);
			mXRefreshView.setVisibility(View.GONE);
			tv_empty_title.setText("没有相关专题");
			return;
		} else {
			li_empty.setVisibility(View.GONE);
			mXRefreshView.setVisibility(View.VISIBLE);
		}
		// After the block above, only a null list reaches this return, with the refresh view left
		// visible.
		if (lists == null || lists.size() == 0) {
			return;
		}
		// The adapter is created once and reused across refreshes, and it receives the new list
		// each time.
		if (mAdapter == null) {
			mAdapter = new NeiActFragmentAdapter(cxt);
		}

		mListView.setAdapter(mAdapter);
		mAdapter.setData(lists);
	}

	/**
	 * Joins each tab's name with "," and its types with "/". For example, tabs A and B with types
	 * 1 and 2 give "A,B," and "1/2/". Both are stored, and rx_bus_refresh_tab is posted, only when
	 * the tab string differs from the stored one.
	 */
	private void initTagAndTab() {
		
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/tabs.do?"), "tab_tag",
					new VolleyInterface(cxt) {
						@Override
						public void onMySuccess(String result) {
							if (StringUtils.isEmpty(result)) {
								return;
							}

							try {
								JSONObject jsonObject = new JSONObject(result);
								if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
									JSONArray array = jsonObject.optJSONArray("data");
									String tab = "";
									String type = "";
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = (JSONObject) array.opt(i);
										tab = tab + object.optString("name") + ",";
										type = type + object.optString("types") + "/";
									}

									if (!AppConfig.getInstance().getTab().equals(tab)) {
										AppConfig.getInstance().setTab(tab);
										AppConfig.getInstance().setTag(type);
										RxBus.getDefault().postEvent("rx_bus_refresh_tab");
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
		} else {
			cxt.runOnUiThread(new Runnable() {
				public void run() {
					T.showShort("网络不给力");
				};
			});
		}
	}

	private void initListView() {
		// Callbacks run by GetData: refresh reloads page 1 and the tabs and asks the banner to
		// refresh; loadmore fetches the next page.
		GetDataInterface getdata = new GetDataInterface() {

			@Override
			public void refresh() {
				initData();
				initTagAndTab();
				RxBus.getDefault().postEvent("rx_bus_refresh_circle_banner");
			}

			@Override
			public void loadmore() {

				if (AppController.getInstance().isNetworkConnected()) {
					if (hasNextPage == 1) {
						// Example: with page 1 loaded and hasNextPage 1, this requests pageNum=2.
						// An error or a non-OK code moves it back to 1.
						mCurrentNum++;

						VolleyManager.RequestGet(
								StringUtils.urlMigrate("v2/feeds/activity.do?pageNum=" + mCurrentNum
										+ "&pageSize=20"),
								"zone_announcement", new VolleyInterface(cxt) {
									@Override
									public void onMySuccess(String result) {
										try {
											JSONObject jsonObject = new JSONObject(result);
											if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
												JSONObject personalData = jsonObject.optJSONObject("data");
												JSONArray array = personalData.optJSONArray("data");
												ArrayList<NeiActEntity> temptList = new Gson().fromJson(
														array.toString(), new TypeToken<List<NeiActEntity>>() {
														}.getType());
												hasNextPage = personalData.optInt("hasNextPage");
												mCurrentNum = personalData.optInt("pageNum");
												if (temptList != null && temptList.size() > 0) {
													// Appends to the list built by an earlier
													// parseJsonData and passes the whole list to the
													// same adapter again.
													lists.addAll(temptList);
													mAdapter.setData(lists);
												}
											} else {
												mCurrentNum--;
												T.showShort(jsonObject.optString("msg"));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onMyError(VolleyError error) {
										mCurrentNum--;
										T.showShort("服务器开小差");
									}
								});
					}
				} else {
					cxt.runOnUiThread(new Runnable() {
						public void run() {
							T.showShort("网络不给力");
						};
					});
				}

			}
		};

		mXRefreshView.setPullRefreshEnable(true);
		mXRefreshView.setPullLoadEnable(true);
		// Restores the static timestamp so the header can show the last refresh time.
		mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
		mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);

		// 自动刷新
		mXRefreshView.setAutoRefresh(false);

		mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// 第二个参数的意思是：true说明是下拉刷新的，false是上拉加载～
				new GetData(mXRefreshView, true, getdata).execute();
				lastRefreshTime = mXRefreshView.getLastRefreshTime();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				new GetData(mXRefreshView, false, getdata).execute();
			}
		});

		// Applies the same rule as the "close" event on every scroll: interception is allowed at
		// the bottom and blocked elsewhere.
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (isSlideToBottom(recyclerView)) {
					mXRefreshView.disallowInterceptTouchEvent(false);
				} else {
					mXRefreshView.disallowInterceptTouchEvent(true);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unsubscribes each bus listener so no event can reach this fragment's views after it is
		// destroyed.
		for (Subscription sub : subsEvent) {
			sub.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * The list is at its bottom when the visible extent plus the scroll offset reaches the total
	 * range. For example, a range of 2000, an extent of 800 and an offset of 1200 give true. A
	 * null view gives false.
	 */
	public static boolean isSlideToBottom(RecyclerView recyclerView) {
		if (recyclerView == null)
			return false;
		if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
				.computeVerticalScrollRange())
			return true;
		return false;
	}

}
