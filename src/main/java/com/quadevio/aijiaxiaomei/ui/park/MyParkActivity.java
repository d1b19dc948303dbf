/*
 * Fetches the user's list of parking spaces from parking/myParking.do and shows each one in a
 * vertical RecyclerView as a row with its name and rent time. onCreate finds the list view before
 * starting the request. On success, the response's data array goes to a new MyAdapter, which reads
 * each row directly from the JSONArray at bind time. Tapping a row opens ParkDetailActivity with
 * that row's id, unless the row's type is 1, in which case only a toast appears.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.scroll.RecycleViewDivider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyParkActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_park);
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        cxt = this;
        setTitle("我的车位");

        // initView must run before initData, because a successful response ends in dealData
        // setting an adapter on mRecyclerView.
        initView();
        initData();
    }
    private void initView(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_my_park);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL));
    }

    private void initData() {
        // With no connection, no request is sent and the list stays empty; since onCreate runs on
        // the main thread, runOnUiThread shows the toast immediately.
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        String url = StringUtils.urlMigrate("parking/myParking.do");
        VolleyManager.RequestGet(url,"myPark_list", new VolleyInterface(MyParkActivity.this) {
            @Override
            public void onMySuccess(String result) {
                try{
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Only an OK code fills the list; any other code shows a toast and leaves the
                    // RecyclerView without an adapter, so no rows appear.
                    if(StringUtils.isResponseOK(code)){
                        JSONArray array = object.optJSONArray("data");
                        dealData(array);
                    }else{
                        T.showShort("请检测网络");
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                T.showShort("服务器开小差");
            }
        });
    }

    /**
     * A fresh adapter is built around the array for each response rather than updating an existing
     * one.
     */
    private void dealData(JSONArray array) {
        MyAdapter adapter = new MyAdapter(this,array);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the JSONArray as it came from the server without turning it into model objects, so the
     * array order is the row order and its length is the item count.
     */
    private class MyAdapter extends RecyclerView.Adapter{
        private JSONArray data ;
        private Context cxt;
        public MyAdapter(Context cxt,JSONArray data){
            this.data =data;
            this.cxt = cxt;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(cxt).inflate(R.layout.item_park,parent,false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // optString gives an empty string and optInt gives 0 for a missing key, so a row
            // without parkingName shows blank text and one without id passes parkId 0 onward.
            JSONObject object = (JSONObject)data.opt(position);
            MyViewHolder mHolder = (MyViewHolder)holder;
            String name = object.optString("parkingName");
            final String value = object.optString("rentTime");
            final int parkId =  object.optInt("id");
            final int type = object.optInt("type");
            mHolder.tv_name.setText(name);
            mHolder.tv_value.setText(value);
            // The click listener is set on every bind because holders are recycled; a holder that
            // first showed row 3 and is rebound to row 7 must then open row 7's id.
            mHolder.setData(parkId,position,type);
        }

        @Override
        public int getItemCount() {
            return data.length();
        }
    }
    private class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name,tv_value;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_value = (TextView)itemView.findViewById(R.id.tv_value);
        }
        public void setData(final int parkId, final int position, final int type){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only type 1 stops here; any other value, including 0 from a missing key,
                    // opens the detail screen.
                    if(type == 1){
                        T.showShort("没有下一步拉!!!!!");
                    }else{
                        Intent intent = new Intent(MyParkActivity.this,ParkDetailActivity.class);
                        intent.putExtra("parkId",parkId);
                        startActivity(intent);
                    }

                }
            });

        }
    }
    /**
     * Needs no extras, since the list is loaded from the server.
     */
    public static void navTo(Context context) {
        context.startActivity(new Intent(context, MyParkActivity.class));
    }

    /**
     * Resume and pause report the same page name so that UMeng can pair the two calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("我的车位",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("我的车位",this);
    }
}
