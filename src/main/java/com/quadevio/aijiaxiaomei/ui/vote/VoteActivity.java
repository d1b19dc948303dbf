/*
 * Lists the votes for a zone and user, and opens either the voting screen or the results screen
 * depending on whether the user has voted. init() fetches the list on every onResume and on each
 * pull-to-refresh; a JSON array response builds a fresh noteAdapter, and the literal "[]" shows
 * the empty view instead. Both the row label and the click target depend on the item's "voted"
 * field, and both targets receive the item's "id" as "vid". Pull-to-refresh runs GetDataTask,
 * which waits 500 ms, calls init(), then stops the refresh header.
 */
package com.quadevio.aijiaxiaomei.ui.vote;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteActivity extends BaseProgressActivity {
    private ListView list;
    private LinearLayout li_empty;
    /**
     * Read from the launching intent's "uid" extra, with 0 when absent, and appended to every list
     * request.
     */
    private int uid;
    private XRefreshView mRefreshView;
    /**
     * Static, so it is shared by all instances; each new activity restores the refresh header's
     * last-refresh time from it.
     */
    public static long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        // cxt is set before any request is built, because the VolleyInterface and the adapter both
        // use it.
        this.cxt = this;
        setTitle("投票");
        this.list = (ListView) findViewById(R.id.pts_list);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) findViewById(R.id.li_empty);
        StatusBarUtils.setStatusBar(this);
        uid = getIntent().getIntExtra("uid", 0);
        setLeftBack();
        // This must run after mRefreshView is looked up, because it configures that view and
        // attaches its listener.
        initXListPview();
    }

    private void init() {
        // When offline, no request is sent and neither dismiss() nor setFailed() is called; only
        // the message is posted.
        if (AppController.getInstance().isNetworkConnected()) {
            // Only the zone part goes through StringUtils.url; for example, zid 3 and uid 7 give
            // url("user_vote_list?zone_id=3") followed by "&uid=7".
            VolleyManager.RequestGet(StringUtils.url("user_vote_list?zone_id=" + AppController.zid) + "&uid=" + uid, "str_note_list", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // This is an exact string match; any other text, including an empty array
                        // with whitespace, goes down the parse branch.
                        if (result.equals("[]")) {
                            li_empty.setVisibility(View.VISIBLE);
                            mRefreshView.setVisibility(View.GONE);
                            TextView tv_title = (TextView) findViewById(R.id.tv_empty_title);
                            tv_title.setText("当前没有投票");
                            dismiss();
                        } else {
                            li_empty.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);
                            final JSONArray data = new JSONArray(result);
                            // A new adapter is built on every load instead of calling setData on
                            // the old one.
                            final noteAdapter na = new noteAdapter(cxt, data);
                            list.setAdapter(na);
                            // The click listener captures this load's data array, so positions
                            // match the rows the new adapter shows.
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                                    try {
                                        JSONObject itemobj = data.getJSONObject(pos);
                                        Intent intent;
                                        // opt("voted") gives JSONObject.NULL for a JSON null,
                                        // whose toString() is "null", so such items open the
                                        // voting screen and all others open the results screen.
                                        if (itemobj.opt("voted").toString().equals("null")) {
                                            intent = new Intent(cxt, VoteDetailActivity.class);
                                        } else {
                                            intent = new Intent(cxt, VoteDiscussActivity.class);
                                        }
                                        intent.putExtra("vid", itemobj.optInt("id"));
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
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
            // The message is posted to the UI thread because init() also runs from GetDataTask's
            // background thread.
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
        UMengUtils.setUMengActNameResume("投票", this);
        // Reloading on every resume refreshes the voted state after the user returns from the
        // detail or discussion screens.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("投票", this);
    }

    /**
     * Row adapter backed directly by a JSONArray; setData swaps the array without notifying the
     * list.
     */
    private class noteAdapter extends BaseAdapter {
        private JSONArray data = null;
        private LayoutInflater mInflater;

        public noteAdapter(Context context, JSONArray da) {
            this.mInflater = LayoutInflater.from(context);
            this.data = da;
        }

        public void setData(JSONArray da) {
            this.data = da;
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows, so the list shows nothing rather than failing.
            if (data == null) {
                return 0;
            } else {
                return data.length();
            }
        }

        @Override
        public Object getItem(int position) {
            // Any error from data.get, such as an index out of range, is turned into a null item.
            try {
                return data.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler therefore uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses its ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_vote, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.tv_vote = (TextView) convertView.findViewById(R.id.tv_vote);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject itemobj;
            try {
                itemobj = (JSONObject) data.get(position);
                String title = itemobj.optString("title");
                holder.title.setText(title);
                // The same "voted" check as the click handler, so the label ("投票" or "查看结果")
                // matches the screen a tap opens.
                if (itemobj.opt("voted").toString().equals("null")) {
                    holder.tv_vote.setText("投票");
                    holder.tv_vote.setTextColor(getResources().getColor(R.color.btn_yellow));
                } else {
                    holder.tv_vote.setText("查看结果");
                    holder.tv_vote.setTextColor(getResources().getColor(R.color.blue_bd));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public final class ViewHolder {
        public TextView title;
        public TextView tv_vote;
    }

    /**
     * 初始化XListPview
     */
    private void initXListPview() {
        //设置是否可以下拉刷新
        mRefreshView.setPullRefreshEnable(true);
        //设置是否可以上拉加载
        mRefreshView.setPullLoadEnable(false);

        //设置上次刷新的时间
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        //设置当不能上拉时，是否能拉动需要刷新的view的head和foot
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setMoveFootWhenDisablePullLoadMore(false);
        //设置是否可以自动刷新
        mRefreshView.setAutoRefresh(false);
        // Only pull-down refresh is enabled above, so this fires for pull-down refreshes.
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetDataTask().execute();
                // The time is read right after the task is started, not when it finishes.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }
        });
    }

    /**
     * Runs init() off the UI thread after a 500 ms pause, then stops the header in onPostExecute
     * on the UI thread once doInBackground returns.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupted sleep is ignored and init() still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            init();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mRefreshView.stopRefresh();
        }
    }

}
