/*
 * Shows the phone numbers listed for the current zone, requested by a GET on the zone id held in
 * AppController and bound to the list through a CommonAdapter in init. A successfully parsed
 * response is stored with saveCall before the list is built. If parsing fails or the request
 * errors, the list is rebuilt from the value read back under the "call" key. Tapping a row opens a
 * DialogCall with that entry's content and mobile fields.
 */
package com.quadevio.aijiaxiaomei.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCall;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @Description  常用电话
 */
public class CallActivity extends BaseActivity {
	/**常用电话列表
	 * @Fields list 
	 */
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		cxt = this;
		setTitle("常用电话");
		list = (ListView) findViewById(R.id.pts_list);
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		//创建参数
		String params = "zone_help?zone_id=" + AppController.zid;
		
		// When offline, no request is made and no stored data is read, so the list stays empty and
		// only a toast appears.
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.url(params), "zone", new VolleyInterface(cxt, true) {
				
				@Override
				public void onMySuccess(String result) {
					try {
						// An empty array returns early, so the list stays empty and the stored
						// copy is neither overwritten nor read.
						if(result.equals("[]")){
							return;
						}
						// Parsing comes before saveCall, so a response that is not a valid array
						// is never stored and falls through to the stored copy instead.
						JSONArray data = new JSONArray(result);
						//保存新数据到本地
						AppConfig.getInstance().saveCall(result);
						CallActivity.this.init(data);
					} catch (Exception e) {
						// If the stored value is missing or unparsable too, only the first
						// exception is logged and the list stays empty.
						try{
							//出现异常，尝试读取本地数据
				            JSONArray data = new JSONArray(AppConfig.getInstance().getKeyValue("call"));
				            CallActivity.this.init(data);
						}catch(Exception e2){
	            			L.e("error", e.toString());							
						}
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					try {
						//网络不好，尝试读取本地数据
			            JSONArray data = new JSONArray(AppConfig.getInstance().getKeyValue("call"));
			            CallActivity.this.init(data);
			            // The toast is reached only after the stored data has loaded; if that read
			            // throws, nothing is shown to the user.
			            T.showShort("服务器开小差");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					T.showShort("网络不给力");
				}
			});
		}
	}

	
	/**
	 * 初始化列表
	 * @param data
	 */
    private void init(final JSONArray data){
		// Each row shows only the title and mobile fields; the content field is used only by the
		// dialog opened on a tap.
		CommonAdapter adapter = new CommonAdapter(cxt, data, R.layout.item_call) {
			
			@Override
			public void convert(ViewCommonHolder holder, JSONObject item) {
				holder.setText(R.id.tv_title, item.optString("title"));
				holder.setText(R.id.tv_call, item.optString("mobile"));
			}
		};
		list.setAdapter(adapter);
		
		// The row position is used directly as the index into the same array given to the adapter,
		// so rows and array entries must stay in the same order.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					JSONObject item = data.getJSONObject(position);
					new DialogCall(cxt, item.optString("content"), item.optString("mobile")).show();
				} catch (Exception e) {
					L.e("error", e.toString());
				}
			}
		});
    }
    

	@Override
	public void onBackPressed() {
		// Back uses finishwithAnim instead of the default finish.
		finishwithAnim();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	//umeng用户行为分析
    	UMengUtils.setUMengActNameResume("常用电话", this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	//umeng用户行为分析
    	UMengUtils.setUMengActNamePause("常用电话", this);
    }
}
