/*
 * Lets the user pick staff members and hands the choice back to the calling activity through
 * setResult. When the intent's type is 2, it loads candidates from the server for the repair task
 * id and allows a single pick, returned with result code 10. For any other type, it parses the
 * JSON passed in as "data" and pre-checks people already present in the passed
 * department-to-workers map. The user can then toggle many rows, and the choice is returned with
 * result code 9. Each row's selected state lives as a "check" flag inside its JSON item, which the
 * adapter reads whenever notifyDataSetChanged redraws the list.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.HqMap;
import com.quadevio.aijiaxiaomei.data.entitys.Worker;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.AdapterInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TousuToBiaoyangActivity extends BaseProgressActivity {
	private ListView list;
	private Button btn_sure;
	private CommonAdapter madapter;
	private int type;
	private JSONObject jsonObject;
	private JSONArray data;
	/**
	 * eid, department_id and ename hold the single pick; if confirm is pressed before any tap they
	 * are sent as 0, 0 and null.
	 */
	private int eid = 0;
	private String ename;
	private int department_id;
	/**
	 * Index of the currently checked row in single-pick mode; -1 means nothing is checked yet, so
	 * no earlier row needs clearing.
	 */
	private int select = -1;
	/**
	 * Maps a categoryId to the workers chosen in it; seeded from the intent, edited by taps and
	 * returned on confirm.
	 */
	private Map<Integer, ArrayList<Worker>> map_work;
	private String ids;
	/**
	 * namelist and idlist grow in tap order and are trimmed by value, so the names and ids stay in
	 * step.
	 */
	private ArrayList<String> namelist;
	private ArrayList<String> idlist;
	private String[] getids;
	private String get_data;
	private int id;
	private LinearLayout li_empty;
	private TextView tv_empty_title;

	@Override
	protected void onCreate(Bundle savedStatce) {
		super.onCreate(savedStatce);
		try {
			setContentView(R.layout.activity_listview);
			StatusBarUtils.setStatusBar(this);
			cxt = this;
			Intent intent = getIntent();
			// Repair task id, used only in the type 2 request URL.
			id = intent.getIntExtra("id", 0);
			type = intent.getIntExtra("type", 0);
			// Only type 1 creates the lists and reads "data", yet init's local branch runs for
			// every type except 2 and depends on this setup.
			if (type == 1) {
				this.setTitle("选择表扬人员");
				namelist =  new  ArrayList<String>();
				get_data = intent.getStringExtra("data");
				HqMap map = (HqMap) intent.getExtras().getSerializable("map"); 
				// A missing map is replaced by an empty one so that later get and put calls have a
				// target.
				if(map == null){
					map_work = new HashMap<Integer, ArrayList<Worker>>();
				}else{
					map_work = map.getMap();
				}
				idlist = new ArrayList<String>();
				ids = intent.getStringExtra("ids");
				if(!StringUtils.isEmpty(ids)){
					getids = ids.split(",");
				}
			}else{
				this.setTitle("选择投诉人员");
			}
			setLeftBack();
			list = (ListView) findViewById(R.id.pts_list);
			btn_sure = (Button) findViewById(R.id.btn_sure);
			li_empty = (LinearLayout) findViewById(R.id.li_empty);
			tv_empty_title= (TextView) findViewById(R.id.tv_empty_title);
			init();
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
		};

	}

	private void init() {
		if (type == 2) {
			if (AppController.getInstance().isNetworkConnected()) {
				VolleyManager.RequestGet(StringUtils.urlMigrate("repair/household/appraisal/target.do?repairTaskId="+id),
						"task_appr", new VolleyInterface(cxt) {

							@Override
							public void onMySuccess(String result) {
								// An exact "[]" body shows the empty state; any other body is
								// parsed as an object holding a "data" array.
								if(result.equals("[]")){
									list.setVisibility(View.GONE);
									li_empty.setVisibility(View.VISIBLE);
									tv_empty_title.setText("没有相关人员");
									TousuToBiaoyangActivity.this.dismiss();
									return;
								}
								try {
									jsonObject = new JSONObject(result);
									data = jsonObject.optJSONArray("data");
									// The three-argument convert with the row position does all
									// the binding; the two-argument override on the subclass is
									// left empty.
									madapter = new CommonAdapter(TousuToBiaoyangActivity.this.cxt, data, R.layout.item_worker_arr, new AdapterInterface() {

										@Override
										public void convert(ViewCommonHolder holder, JSONObject item, int pos) {
											String photo = item.optString("avatar");
											ImageView iv = holder.getImageView(R.id.iv_head);
											if (!StringUtils.isEmpty(photo)) {
												GlideUtils.loadImage(photo, R.drawable.iv_reading_index, iv);
											} else {
												iv.setImageResource(R.drawable.iv_head_default);
											}
											holder.setText(R.id.tv_name, item.optString("name"));
											holder.setText(R.id.tv_job, item.optString("job"));
											ImageView iv_check = holder.getImageView(R.id.checkbox);
											if (item.optBoolean("check")) {
												iv_check.setVisibility(View.VISIBLE);
											} else {
												iv_check.setVisibility(View.GONE);
											}
											// Only the first row hides its divider line.
											if (pos == 0) {
												holder.setViewGone(R.id.line);
											} else {
												holder.setViewVisible(R.id.line);
											}
										}
									}) {
										@Override
										public void convert(ViewCommonHolder holder, JSONObject item) {

										}
									};
									list.setAdapter(madapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
											try {
												JSONObject json = (JSONObject) data.opt(position);
												// Example: with row 0 checked, tapping row 2 clears
												// row 0's flag, sets row 2's flag and makes select
												// 2; tapping row 2 again leaves it checked.
												if (select != -1) {
													JSONObject json2 = (JSONObject) data.opt(select);
													json2.put("check", false);
												}
												json.put("check", true);
												select = position;
												madapter.notifyDataSetChanged();
												department_id = json.optInt("categoryId");
												eid = json.optInt("id");
												ename = json.optString("name");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									// Confirm returns whatever the last tap stored, with result
									// code 10.
									btn_sure.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.putExtra("department_id", department_id);
											intent.putExtra("eid", eid);
											intent.putExtra("ename", ename);
											TousuToBiaoyangActivity.this.setResult(10, intent);
											TousuToBiaoyangActivity.this.finish();
										}
									});

									// The progress indicator is hidden only after binding
									// succeeds; a parse exception leaves it showing.
									TousuToBiaoyangActivity.this.dismiss();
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
				// The toast is posted to the UI thread before any request is made.
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.showShort("网络不给力");
					}
				});
			}
		} else {
			// Any "[]" substring counts as empty, so a payload such as {"data":[]} shows the empty
			// state.
			if(get_data.contains("[]")){
				list.setVisibility(View.GONE);
				li_empty.setVisibility(View.VISIBLE);
				tv_empty_title.setText("没有相关人员");
				dismiss();
				return;
			}
			try {
			JSONObject mjsonobject = new JSONObject(get_data);
			data = mjsonobject.optJSONArray("data");
			if (map_work != null) {
				// Example: an item with categoryId 3 and id 12 is checked when map_work.get(3)
				// holds a Worker with id 12; its userName and id are then added to the lists.
				for (int i = 0; i < data.length(); i++) {
					JSONObject makers_obj = (JSONObject) data.opt(i);
					// 部门id
					if (map_work.get(makers_obj.optInt("categoryId")) != null) {
						ArrayList<Worker> listdepart = map_work.get(makers_obj.optInt("categoryId"));
						int id = makers_obj.optInt("id");
						if (listdepart != null && listdepart.size() > 0) {
							for (Worker worker : listdepart) {
								if (worker.getId() == id) {
									makers_obj.put("check", true);
									 namelist.add(makers_obj.optString("userName"));
									 idlist.add(makers_obj.optInt("id") +"");
									// Stopping at the first match means a worker listed twice in a
									// department still adds only one name and one id.
									break;
								}
							}
						}
					}
				}
			}
			madapter = new CommonAdapter(cxt, data, R.layout.item_worker_arr, new AdapterInterface() {

				@Override
				public void convert(ViewCommonHolder holder, JSONObject item, int pos) {
					try {

						String photo = item.optString("avatar");
						ImageView iv = holder.getImageView(R.id.iv_head);
						if (!StringUtils.isEmpty(photo)) {
							GlideUtils.loadImage(photo, R.drawable.iv_reading_index, iv);
						} else {
							iv.setImageResource(R.drawable.iv_head_default);
						}
						holder.setText(R.id.tv_name, item.optString("userName"));
						holder.setText(R.id.tv_job, item.optString("jobTitleName"));
						ImageView iv_check = holder.getImageView(R.id.checkbox);
						if (item.optBoolean("check")) {
							iv_check.setVisibility(View.VISIBLE);
						} else {
							iv_check.setVisibility(View.GONE);
						}
						if (pos == 0) {
							holder.setViewGone(R.id.line);
						} else {
							holder.setViewVisible(R.id.line);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}) {
				@Override
				public void convert(ViewCommonHolder holder, JSONObject item) {

				}
			};
			list.setAdapter(madapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
					try {
						JSONObject json = (JSONObject) data.opt(position);
						String nickname = json.optString("userName");
						int workerid = json.optInt("id");
						int departmentid = json.optInt("categoryId");
						// A tap toggles the row: a checked row is removed from both lists and from
						// its department's worker list, and an unchecked row is added to all
						// three.
						if (json.optBoolean("check")) {
							// 取消选择
							json.put("check", false);
							// remove drops only the first equal entry, and the id is matched as
							// the same decimal string form it was added with.
							namelist.remove(nickname);
							idlist.remove(workerid+"");
							Worker delete_worker = null;
							ArrayList<Worker> mlist = map_work.get(departmentid);
							if(mlist != null){
							for (Worker worker : mlist) {
								if (worker.getId() == workerid) {
									delete_worker = worker;
									break;
								}
							}
							// If no worker had this id, delete_worker stays null and the remove
							// call changes nothing.
							mlist.remove(delete_worker);
							map_work.put(departmentid, mlist);
							}
						} else {
							// 选择
							json.put("check", true);
							namelist.add(nickname);
							idlist.add(workerid+"");
							Worker add_worker = new Worker(workerid, nickname);
							ArrayList<Worker> mlist =  map_work.get(departmentid);
							// The first pick in a department creates its list, and the put below
							// stores it in the map.
							if(mlist == null){
								mlist = new ArrayList<Worker>();
							}
							mlist.add(add_worker);
							map_work.put(departmentid, mlist);
						}
						madapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// On confirm, the map is wrapped in HqMap so it can travel in the bundle.
			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					HqMap map_new = new HqMap(map_work);
					Bundle b = new Bundle();  
					b.putSerializable("map", map_new);
					// Names are joined with a full-width comma and ids with an ASCII comma, which
					// matches the split(",") used when ids come back in through the intent.
					String makersString = StringUtils.ListToString(namelist,"，");
					ids = StringUtils.ListToString(idlist, ",");
					b.putString("ids", ids);
					b.putString("ename", makersString);
					intent.putExtras(b);
					// Result code 9 here and 10 in the single-pick branch tell the two result
					// shapes apart.
					TousuToBiaoyangActivity.this.setResult(9, intent);
					TousuToBiaoyangActivity.this.finish();
				}
			});
			dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause and resume calls report under the same page name so that each visit is paired
		// in the analytics.
		UMengUtils.setUMengActNamePause("选择人员", this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.setUMengActNameResume("选择人员", this);
	}
}
