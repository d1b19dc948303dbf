/*
 * Shows the result screen for the vote whose id comes from the "vid" intent extra. onCreate calls
 * init once. init fetches vote_msg_list and installs a new noteAdapter. That adapter's single row
 * inflates a header and sends a second request, user_vote_detail, which fills the title and one
 * VoteView per option. A pull-down starts GetDataTask, which runs init again from a worker thread.
 * The header view, its option container and lastRefreshTime live in fields shared by the activity,
 * the adapter and the callbacks.
 */
package com.quadevio.aijiaxiaomei.ui.vote;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.view.VoteView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one vote's title and per-option percentages. The list holds a single row whose view is
 * built once per load and then filled by a second request.
 */
public class VoteDiscussActivity extends BaseProgressActivity {
	private ListView list;
	private int vid;
	private noteAdapter _note;
	private XRefreshView mRefreshView;
	private View li_first;
	private LinearLayout li_votelist;
	/**
	 * Static, so it outlives this activity: a newly opened screen restores the previous screen's
	 * last pull time.
	 */
	public static long lastRefreshTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_vote_discuss);
		cxt = this;
		setTitle("投票结果");
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		// Falls back to 1 when the extra is missing; the same id is used in both request URLs.
		vid = getIntent().getIntExtra("vid", 1);
		list = (ListView) findViewById(R.id.pts_list);
		mRefreshView = (XRefreshView)findViewById(R.id.x_refresh_view);
		// The first load comes from this call, since setAutoRefresh(false) means the refresh
		// listener does not trigger it.
		init();
		mRefreshView.setPullRefreshEnable(true);
		mRefreshView.setPullLoadEnable(false);
		mRefreshView.restoreLastRefreshTime(lastRefreshTime);
		mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
		mRefreshView.setMoveFootWhenDisablePullLoadMore(false);
		mRefreshView.setAutoRefresh(false);
		mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				new GetDataTask().execute();
				// Read right after the task is queued, not after the reload finishes.
				lastRefreshTime = mRefreshView.getLastRefreshTime();
			}
		});
	}
	private void init() {
		if (!AppController.getInstance().isNetworkConnected()) {
			// init can also run on GetDataTask's worker thread, so the toast is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort("网络不给力");
				}
			});
		} else {
			VolleyManager.RequestGet(
					StringUtils.url("vote_msg_list?vid=" + vid), "voteDiscuss",
					new VolleyInterface(cxt) {

						@Override
						public void onMySuccess(String result) {
							try {
								JSONArray jArr = new JSONArray(result);
								// Clearing the cached header before swapping adapters makes the
								// new adapter's getView inflate a fresh header and request the
								// detail again; without it the old header, with its options
								// already added, would be returned.
								li_first = null;
								// The array is only checked for null in getCount, so any parsed
								// array, even an empty one, yields one row.
								_note = new noteAdapter(cxt, jArr);
								list.setAdapter(_note);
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
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("投票结果", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("投票结果", this);
    }
	public final class ViewHolder {
		public CircleImageView iv_img;
		public TextView tv_name, tv_time, tv_content;
	}
	/**
	 * Adapter with at most one row, whose view is the cached header li_first rather than a
	 * recycled convertView.
	 */
	private class noteAdapter extends BaseAdapter {
		private JSONArray data = null;
		private LayoutInflater mInflater;

		public noteAdapter(Context cxt, JSONArray data) {
			this.mInflater = LayoutInflater.from(cxt);
			this.data = data;
		}

		@Override
		public int getCount() {
			if (data == null)
				return 0;
			else
				return 1;
		}

		@Override
		public Object getItem(int position) {
			// The single row has no backing item, so getItem gives null and getItemId gives 0 for
			// any position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header is inflated and its request sent only while li_first is null. Later
			// getView calls reuse the same rows, so options are not added twice; each load
			// clears li_first so a new adapter builds and fetches a fresh header.
			if(li_first==null){
				li_first = mInflater.inflate(
						R.layout.item_vote_discuss_first, null);
				final TextView txt_title = (TextView) li_first.findViewById(R.id.txt_title);
				li_votelist = (LinearLayout) li_first.findViewById(R.id.li_votelist);
				VolleyManager.RequestGet(StringUtils.url("user_vote_detail?id=" + vid + "&uid=" + AppConfig.getInstance().getUid()),
						"voteDiscuss", new VolleyInterface(cxt) {
							
							@Override
							public void onMySuccess(String result) {
								try {
									JSONObject object=new JSONObject(result);
									txt_title.setText(object.getString("title")+"投票结果");
									// When the server sends an empty object instead of an array,
									// no options are added; getJSONArray would throw on "{}" and
									// route to setFailed.
									if (!object.optString("items").equals("{}")) {
										JSONArray datas = object.getJSONArray("items");
										// First pass sums "num" over all options so the second
										// pass can turn each count into a share of the total.
										int count_num=0;
										for(int j=0;j<datas.length();j++){
											JSONObject lo1 = (JSONObject) datas.get(j);
											int numinner = lo1.optInt("num");
											count_num+=numinner;
										}
										for(int i=0;i<datas.length();i++){
											JSONObject lo = (JSONObject) datas.get(i);
											String title = lo.optString("title");
											int num = lo.optInt("num");
											// no votes yet: show every option at 0%
											int percent = count_num == 0 ? 0 : num*100/count_num;
											li_votelist.addView(new VoteView(cxt,title,percent));
										}
									}
									dismiss();
								} catch (Exception e) {
									setFailed();
								}
							}

							@Override
							public void onMyError(VolleyError error) {
								// A failed detail request leaves the header with its placeholder
								// title and no options.
								setFailed();
							}
						});
			}
			return li_first;
		}
	}

	/**
	 * Pull-to-refresh worker that waits briefly and then reloads through init.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// An interrupted sleep is ignored and the reload still runs.
				Thread.sleep(500);
			} catch (InterruptedException e) {}
				init();
				return null;
			}

		@Override
		protected void onPostExecute(Void result) {
			// Runs once init has queued its request, so the spinner stops before the new data
			// arrives.
			mRefreshView.stopRefresh();
		}
	}

}
