/*
 * Collects a user's city, residential zone, house and relationship to the owner, then either
 * registers a new account or resubmits certification for an existing one. City and zone lists come
 * from Volley GET requests. The house tree comes through HouseListPresenter, which calls back
 * getHouseInfos. One OptionsPopupWindow is shared by the city, zone and relationship pickers, and
 * mChooseType tells its listener which one was shown. A second popup is a multi-level house picker
 * whose chosen strings saveHouseID maps back to a house_id stored in AppConfig. Choosing a higher
 * level clears the lower ones, and submit checks every level before sending.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.house.House;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseBlockVO;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseBuild;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseCode;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.register.mvp.HouseInfoView;
import com.quadevio.aijiaxiaomei.ui.register.mvp.HouseListPresenter;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.NumListComparator;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.quadevio.aijiaxiaomei.widget.view.NetInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements HouseInfoView so the presenter can deliver the house tree to getHouseInfos and report
 * failures to showError.
 */
public class RegMsgSecondActivityNew extends BaseActivity implements HouseInfoView {

	private String mobile;         //注册的手机账号

	@BindView(R.id.ll_city)
	LinearLayout llCity;
	@BindView(R.id.ll_zone)
	LinearLayout llZone;
	@BindView(R.id.ll_house)
	LinearLayout llHouse;
	@BindView(R.id.ll_relationship)
	LinearLayout llRelationship;
	@BindView(R.id.btn_next)
	Button btnNext;
	@BindView(R.id.etx_reg_name)
	EditText etxRegName;
	@BindView(R.id.tv_certify_city)
	TextView tvCertifyCity;

	@BindView(R.id.tv_certify_zone)
	TextView tvCertifyZone;

	@BindView(R.id.tv_certify_house)
	TextView tvCertifyHouse;

	@BindView(R.id.tv_certify_relationship)
	TextView tvCertifyRelationship;

	private HouseListPresenter mSecondPresenter;
	private String pwd_string;
	private int isFirst;  //isFirst   1  注册认证    2  重新认证
	/**
	 * Set from HouseInfosVO.getHasBlock(); when true, the house picker has three levels built from
	 * the first block only, otherwise four levels across all blocks.
	 */
	private boolean has_not_yuan;
	private String yuan;
	private String zhuang;
	private String danyuan;
	private String shi;

	/**
	 * Stays true until a house tree has loaded. showError sets it back to true so the next tap on
	 * the house row fetches again instead of showing stale lists.
	 */
	private boolean getHouseFail = true;

	private OptionsPopupWindow pwOptions;

	/**
	 * Parallel nested lists for the house picker: index i in one level selects the i-th sublist in
	 * the next level. In three-level mode optionList4 stays empty.
	 */
	private ArrayList<String> optionList1 = new ArrayList<String>();
	//二级选项的list
	private ArrayList<ArrayList<String>> optionList2 = new ArrayList<ArrayList<String>>();
	//三级选项的list
	private ArrayList<ArrayList<ArrayList<String>>> optionList3 = new ArrayList<>();

	private ArrayList<ArrayList<ArrayList<ArrayList<String>>>> optionList4 = new ArrayList<>();
	private int house_id = 0;
	/**
	 * Kept from the last house response so saveHouseID can walk the same data the picker lists
	 * were built from.
	 */
	List<HouseBlockVO> yuanList;
	private int zid_select = 0;// 0表示没选择
	/**
	 * Same length and order as OptionZoneList, so a picker index selects both the zone name and
	 * its id.
	 */
	private int[] zid;// 当前城市的小区id
	private int usertype = 0;             //1 租户  2 产权人  3 家属

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_msg_second_new);
		// Views must be bound before anything below touches them, including the prefill for
		// re-certification.
		ButterKnife.bind(this);
		cxt = this;
		setTitle("认证小区");
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		RippleUtil.init(btnNext);
		initEvent();
		mSecondPresenter = new HouseListPresenter(this,this);

		final Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		pwd_string = intent.getStringExtra("pwd");
		isFirst = intent.getIntExtra("isFirst", 1);

		// Both popups are created before any click handler can run, since every handler and server
		// callback uses them.
		initOptionsPopw2();
		initOptionsPopw();
		if (isFirst == 2) {         //再次认证   从Config中读取已有信息
			btnNext.setText("提交认证");
			if (StringUtils.isNotEmpty(AppConfig.getInstance().getName())) {
				etxRegName.setText(AppConfig.getInstance().getName());
			}

			String city = AppConfig.getInstance().getCity();
			tvCertifyCity.setText(city);

			String zone = AppConfig.getInstance().getKeyValue("zone_name");
			tvCertifyZone.setText(zone);

			String address = AppConfig.getInstance().getAddress();
			// Strips the zone name from the saved address, since submit stores the address as zone
			// text plus house text; for example zone "A" and address "A3幢2单元101室" give
			// "3幢2单元101室".
			tvCertifyHouse.setText(address.replace(zone, ""));

			// Saved type 1 shows 租户 and 2 shows 产权人; every other value, including an unset 0,
			// shows 家属.
			if (AppConfig.getInstance().getKeyInt("type") == 1) {
				tvCertifyRelationship.setText("租户");
			} else if (AppConfig.getInstance().getKeyInt("type") == 2) {
				tvCertifyRelationship.setText("产权人");
			} else {
				tvCertifyRelationship.setText("家属");
			}

			// Restoring the saved ids lets submit pass its checks without the user picking again.
			// getHouseFail stays true, so opening the house picker still fetches the tree.
			this.zid_select = AppConfig.getInstance().getKeyInt("zone_id");
			this.house_id = AppConfig.getInstance().getHouseId();
			this.usertype = AppConfig.getInstance().getKeyInt("type");
		}
	}

	private void initOptionsPopw2() {
		pwOptionsCityOrPerson = new OptionsPopupWindow(cxt);
		// 设置回调监听
		pwOptionsCityOrPerson.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, int options4) {
				// mChooseType is set right before the shared popup is shown, so it decides which
				// list options1 indexes into.
				if (mChooseType == ChooseType.CITY) {
					if (OptionCityList != null && OptionCityList.size() > 0) {
						// A new city invalidates the zone, house and relationship, so their labels
						// and ids are reset before the zone list is fetched. usertype keeps its
						// old value, but the emptied relationship label is caught by the text
						// check in submit.
						tvCertifyCity.setText(OptionCityList.get(options1));
						tvCertifyZone.setText("");
						tvCertifyHouse.setText("");
						tvCertifyRelationship.setText("");
						zid_select = 0;
						house_id = 0;
						getZone(OptionCityList.get(options1));
					}
				}
				if (mChooseType == ChooseType.ZONE) {
					if (OptionZoneList.size() > 0) {
						tvCertifyZone.setText(OptionZoneList.get(options1));
						tvCertifyHouse.setText("");
						tvCertifyRelationship.setText("");
						house_id = 0;
						// Relies on zid matching OptionZoneList index for index, which getZone
						// builds together.
						zid_select = zid[options1];
						getHouse(zid_select, null);
					}
				}
				if (mChooseType == ChooseType.OWNER) {
					if (OptionOwnerList != null && OptionOwnerList.size() > 0) {
						tvCertifyRelationship.setText(OptionOwnerList.get(options1));
						// The index follows the order showOwner fills OptionOwnerList: 0 产权人 maps
						// to type 2, 1 家属 to 3 and 2 租户 to 1.
						switch (options1) {
							case 0:
								usertype = 2;
								break;
							case 1:
								usertype = 3;
								break;
							case 2:
								usertype = 1;
								break;
						}
					}
				}
			}
		});
	}

	private void initEvent() {
		//登录成功后关闭当前页面
		RxBus.getDefault().registOnUiThread("rx_bus_login_success")
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object event) {
						finish();
					}
				});
	}

	private void initOptionsPopw() {
		pwOptions = new OptionsPopupWindow(cxt);
		// 设置回调监听
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, int options4) {
				// Exceptions raised here, such as an index past the end of a sublist, are printed,
				// and the selection is then dropped without changing the labels.
				try {
					if (optionList1 == null || optionList1.size() == 0) {
						return;
					}
					// In three-level mode the picker levels are building, unit and door, so they
					// are passed to saveHouseID one position earlier than in the four-level
					// branch.
					if (has_not_yuan) {
						zhuang = optionList1.get(options1);
						danyuan = optionList2.get(options1).get(option2);
						shi = optionList3.get(options1).get(option2).get(options3);
						saveHouseID(zhuang, danyuan, shi, "", has_not_yuan);
						String str_address = zhuang + "幢" + danyuan + "单元" + shi + "室";
						tvCertifyHouse.setText(str_address);
						tvCertifyRelationship.setText("");

						// The padding runs after the lookup and the label were built, so neither
						// of them sees it; "2" becomes "02" only in this field.
						if (danyuan.length() == 1) {
							danyuan = "0" + danyuan;
						}
					} else {
						yuan = optionList1.get(options1);
						zhuang = optionList2.get(options1).get(option2);
						danyuan = optionList3.get(options1).get(option2).get(options3);
						shi = optionList4.get(options1).get(option2).get(options3).get(options4);
						saveHouseID(yuan, zhuang, danyuan, shi, has_not_yuan);
						String str_address = yuan + "苑" + zhuang + "幢" + danyuan + "单元" + shi + "室";
						tvCertifyHouse.setText(str_address);
						tvCertifyRelationship.setText("");
					}
					// Read back from AppConfig, where saveHouseID just wrote it. If no door number
					// matched, house_id keeps its earlier value, which is then saved unchanged.
					house_id = AppConfig.getInstance().getHouseId();
					if (house_id < 1) {
						T.showShort("请选择房号");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * 保存HouseId
	 *
	 * @param yuan       第一级搜索项
	 * @param zhuang     第二级搜索项
	 * @param danyuan    第三级搜索项
	 * @param shi        第四级搜索项
	 * @param hasNotyuan 为true时没有苑这一级，只用前三级
	 */
	private void saveHouseID(String yuan, String zhuang, String danyuan, String shi, boolean hasNotyuan) {
		// The three-level lists come from the first block only, so the search covers that block's
		// map alone. Here yuan is the building key, zhuang the unit key and danyuan the door
		// number.
		if (hasNotyuan) {
			Map<String, House> houseMap = yuanList.get(0).getBlackData();
			Set<Map.Entry<String, House>> entrySet = houseMap.entrySet();
			loop:
			for (Map.Entry<String, House> entry : entrySet) {
				if (yuan.equals(entry.getKey())) {
					Map<String, HouseBuild> danyuanMap = entry.getValue().getHouseBuilds();
					Set<Map.Entry<String, HouseBuild>> entrySet2 = danyuanMap.entrySet();
					for (Map.Entry<String, HouseBuild> entry2 : entrySet2) {
						if (zhuang.equals(entry2.getKey())) {
							for (HouseCode shiData : entry2.getValue().build_data) {
								if (danyuan.equals(shiData.door_num)) {
									house_id = shiData.house_id;
									// The label exits all loops at the first door number that
									// matches.
									break loop;
								}
							}
						}
					}
				}
			}
		} else {
			// Walks block, then building, then unit, then door number, in the same order as the
			// four picker levels.
			loop:
			for (HouseBlockVO houseBlockVO : yuanList) {
				if (yuan.equals(houseBlockVO.getBlockName())) {
					Map<String, House> houseMap = houseBlockVO.getBlackData();
					Set<Map.Entry<String, House>> entrySet = houseMap.entrySet();
					for (Map.Entry<String, House> entry : entrySet) {
						if (zhuang.equals(entry.getKey())) {
							Map<String, HouseBuild> danyuanMap = entry.getValue().getHouseBuilds();
							Set<Map.Entry<String, HouseBuild>> entrySet2 = danyuanMap.entrySet();
							for (Map.Entry<String, HouseBuild> entry2 : entrySet2) {
								if (danyuan.equals(entry2.getKey())) {
									for (HouseCode shiData : entry2.getValue().build_data) {
										if (shi.equals(shiData.door_num)) {
											house_id = shiData.house_id;
											break loop;
										}
									}
								}
							}
						}
					}
					// 只查找第一个名称匹配的苑
					break loop;
				}
			}
		}
		// Saved in every case, so a lookup with no match stores whatever house_id already held.
		AppConfig.getInstance().saveHouseId(house_id);
	}

	/**
	 * 获取房号
	 */
	@OnClick(R.id.ll_house)
	public void getHouseInfo(View v) {
		Utils.hideKeyBoard(cxt, v);
		// Fetches only when no tree has loaded or the last load failed; otherwise the cached
		// picker is shown again.
		if (getHouseFail) {
			getHouse(zid_select, new NetInterface() {
				@Override
				public void success() {
					getHouseFail = false;
					pwOptions.showAtLocation(llHouse, Gravity.BOTTOM, 0, 0);
				}

				@Override
				public void fail() {

				}
			});
		} else {
			pwOptions.showAtLocation(llHouse, Gravity.BOTTOM, 0, 0);
		}
	}

	private void getHouse(int id, NetInterface netInterface) {
		// A zone id of 0 or less means no zone is chosen. The request is then skipped and the
		// callback is never called.
		if (id <= 0) {
			T.showShort("请先选择小区~");
			return;
		}
		mSecondPresenter.getHouseInfos(id,netInterface);
	}

	@Override
	public void getHouseInfos(HouseInfosVO houseInfosVO, NetInterface netInterface) {
		has_not_yuan = houseInfosVO.getHasBlock();

		// All four levels are emptied first, so lists from a previously chosen zone cannot mix
		// with the new one.
		optionList1.clear();
		optionList2.clear();
		optionList3.clear();
		optionList4.clear();
		yuanList = houseInfosVO.getHouseBlockVOs();
		if (houseInfosVO.getHasBlock()) {
			Map<String, House> houseMap = houseInfosVO.getHouseBlockVOs().get(0).getBlackData();
			Set<Map.Entry<String, House>> entrySet = houseMap.entrySet();
			//幢的key list
			for (Map.Entry<String, House> entry : entrySet) {
				optionList1.add(entry.getKey());
			}
			// Building keys are sorted with NumListComparator. Unit keys in this branch keep the
			// map's iteration order.
			Collections.sort(optionList1,new NumListComparator());
			for (String parent : optionList1) {
				ArrayList<String> list2 = new ArrayList<>();
				ArrayList<ArrayList<String>> list3 = new ArrayList<ArrayList<String>>();
				Map<String, HouseBuild> danyuanMap = houseMap.get(parent).getHouseBuilds();
				Set<Map.Entry<String, HouseBuild>> entrySet2 = danyuanMap.entrySet();
				for (Map.Entry<String, HouseBuild> entry2 : entrySet2) {
					list2.add(entry2.getKey());
					list3.add(entry2.getValue().getDoorNum());
				}
				optionList2.add(list2);
				optionList3.add(list3);
			}
			// The trailing true is passed in both branches; the three labels match the three
			// levels built here.
			pwOptions.setPicker(optionList1, optionList2, optionList3, true);
			pwOptions.setLabels("幢", "单元", "室");
			pwOptions.setSelectOptions(0, 0, 0);
		} else {
			// Blocks keep the response order. Each block contributes one building list, one list
			// of unit lists and one list of door lists to levels two, three and four.
			for (HouseBlockVO houseBlockVO : houseInfosVO.getHouseBlockVOs()) {
				optionList1.add(houseBlockVO.getBlockName());
				Map<String, House> houseMap = houseBlockVO.getBlackData();
				ArrayList<String> list1 = new ArrayList<>();
				ArrayList<ArrayList<String>> list2 = new ArrayList<>();
				ArrayList<ArrayList<ArrayList<String>>> list3 = new ArrayList<>();
				for (Map.Entry<String, House> entry : houseMap.entrySet()) {
					list1.add(entry.getKey());
				}

				Collections.sort(list1, new NumListComparator());
				for (String parent : list1) {
					ArrayList<String> second = new ArrayList<>();
					ArrayList<ArrayList<String>> third = new ArrayList<>();
					Map<String, HouseBuild> danyuanMap = houseMap.get(parent).getHouseBuilds();
					for (Map.Entry<String, HouseBuild> entry2 : danyuanMap.entrySet()) {
						second.add(entry2.getKey());
					}
					// Natural String order, so "10" sorts before "2". Door lists are then added in
					// the same order, which keeps third aligned with second.
					Collections.sort(second);
					for (String s : second) {
						third.add(danyuanMap.get(s).getDoorNum());
					}
					list2.add(second);
					list3.add(third);
				}
				optionList2.add(list1);
				optionList3.add(list2);
				optionList4.add(list3);
			}
			pwOptions.setPicker(optionList1, optionList2, optionList3, optionList4, true);
			pwOptions.setLabels("苑", "幢", "单元", "室");
			pwOptions.setSelectOptions(0, 0, 0, 0);
		}
		// The picker opens here after every load. getHouseFail is cleared so later taps reuse
		// these lists.
		pwOptions.showAtLocation(llHouse, Gravity.BOTTOM, 0, 0);
		getHouseFail = false;
		if (null != netInterface) {
			netInterface.success();
		}
	}

	/**
	 * 获取省市
	 */
	@OnClick(R.id.ll_city)
	public void getCityList(View v) {
		Utils.hideKeyBoard(cxt, v);
		mChooseType = ChooseType.CITY;
		// The city list is fetched once and then reused. The picker is set again each time because
		// the popup is shared with the zone and relationship lists.
		if (OptionCityList.size() > 0) {
			pwOptionsCityOrPerson.setPicker(OptionCityList);
			pwOptionsCityOrPerson.setSelectOptions(0);
			pwOptionsCityOrPerson.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else {  // 否则连接网络 获取城市
			getCity();
		}
	}

	/**
	 * Shared by the city, zone and relationship pickers; its listener reads mChooseType to tell
	 * them apart.
	 */
	private OptionsPopupWindow pwOptionsCityOrPerson;

	private ArrayList<String> OptionCityList = new ArrayList<>();
	private ArrayList<String> OptionZoneList = new ArrayList<>();
	private ArrayList<String> OptionOwnerList = new ArrayList<>();
	public enum ChooseType {CITY, ZONE, OWNER}
	private ChooseType mChooseType;

	private void getCity() {
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.url("city_list"), "city",
					new VolleyInterface(cxt) {
						@Override
						public void onMySuccess(String result) {
							try {
								// A response of exactly "[]" is treated as no cities. Any other
								// text is parsed as an array of objects with a "city" field.
								if (result.equals("[]")) {
									T.showShort("无法获取城市信息");
								} else {
									OptionCityList.clear();
									JSONArray array = new JSONArray(result);
									int len = array.length();
									for (int i = 0; i < len; i++) {
										JSONObject object = array.optJSONObject(i);
										String city = object.optString("city");
										OptionCityList.add(city);
									}
									// The popup is filled and opened only after a successful
									// parse, so a parse error leaves it untouched.
									pwOptionsCityOrPerson.setPicker(OptionCityList);
									pwOptionsCityOrPerson.setSelectOptions(0);
									pwOptionsCityOrPerson.showAtLocation(llCity, Gravity.BOTTOM, 0, 0);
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
			runOnUiThread(new Runnable() {
				public void run() {
					T.showShort("网络不给力");
				}
			});
		}

	}

	/**
	 * 获取小区
	 */
	@OnClick(R.id.ll_zone)
	public void getZoneList(View view) {
		Utils.hideKeyBoard(cxt, view);
		// A zone list needs a city, taken from the label text rather than a stored id.
		if (tvCertifyCity.getText().toString().trim().isEmpty()) {
			T.showShort("请先选择城市~");
			return;
		} else {
			this.mChooseType = ChooseType.ZONE;
			// A cached zone list is reused. A new city refreshes it through getZone from the city
			// listener instead.
			if (OptionZoneList.size() > 0) {
				pwOptionsCityOrPerson.setPicker(OptionZoneList);
				pwOptionsCityOrPerson.setSelectOptions(0);
				pwOptionsCityOrPerson.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			} else {  // 否则连接网络 获取小区
				getZone(tvCertifyCity.getText().toString().trim());
			}
		}
	}

	private void getZone(String city) {
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.url("zone_list?city=" + city), "zone",
					new VolleyInterface(cxt) {
						@Override
						public void onMySuccess(String result) {
							try {
								if (result.equals("[]")) {
									T.showShort("无法获取小区信息");
								} else {
									OptionZoneList.clear();
									JSONArray array = new JSONArray(result);
									int len = array.length();
									// The id array is rebuilt at the response's length. A missing
									// "id" becomes 0, which getHouse later rejects.
									zid = new int[len];
									for (int i = 0; i < len; i++) {
										JSONObject object = array.getJSONObject(i);
										zid[i] = object.optInt("id");
										String zone = object.optString("name");
										OptionZoneList.add(zone);
									}
									// getZone is also called after a city pick, while mChooseType
									// is still CITY. Switching it here makes the next selection in
									// this popup count as a zone.
									mChooseType = ChooseType.ZONE;
									pwOptionsCityOrPerson.setPicker(OptionZoneList);
									pwOptionsCityOrPerson.setSelectOptions(0);
									pwOptionsCityOrPerson.showAtLocation(llZone, Gravity.BOTTOM, 0, 0);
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
			runOnUiThread(new Runnable() {
				public void run() {
					T.showShort("网络不给力");
				}
			});
		}
	}

	/**
	 * 关联关系
	 */
	@OnClick(R.id.ll_relationship)
	public void showOwner(View view) {
		Utils.hideKeyBoard(cxt, view);
		// Relationship can only be chosen after a house resolved to a positive id.
		if (house_id <= 0) {
			T.showShort("请先选择房号~");
		} else {
			// Filled once; this order is the one the popup listener maps to user types.
			if (OptionOwnerList.size() <= 0) {// 则默认传入数据
				OptionOwnerList.add("产权人");
				OptionOwnerList.add("家属");
				OptionOwnerList.add("租户");
			}
			this.mChooseType = ChooseType.OWNER;
			pwOptionsCityOrPerson.setPicker(OptionOwnerList);
			pwOptionsCityOrPerson.setSelectOptions(0);
			pwOptionsCityOrPerson.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 保存注册信息
	 */
	@OnClick(R.id.btn_next)
	public void submit(View v) {
		// Counts the tap for analytics even when validation later fails.
		MobclickAgent.onEvent(cxt, "sign_up_click");
		if (AppController.getInstance().isNetworkConnected()) {
			final String name = etxRegName.getText().toString().trim();
			String city = tvCertifyCity.getText().toString().trim();//省市
			if (StringUtils.isEmpty(name)) {
				T.showShort("请输入真实姓名~");
				return;
			}

			if (StringUtils.isEmpty(city)) {
				T.showShort("请选择城市~");
				return;
			}
			// Each check stops at the first missing field, in on-screen order, with its own
			// prompt.
			if (zid_select < 1) {
				T.showShort("请选择小区~");
				return;
			}
			if (house_id < 1) {
				T.showShort("请选择房号~");
				return;
			}
			if (usertype == 0) {
				T.showShort("请选择与业主关系~");
				return;
			}

			// Checked in addition to usertype, because picking a new city or zone clears this
			// label but not usertype.
			final String finalGuanxi = tvCertifyRelationship.getText().toString().trim();
			if (StringUtils.isEmpty(finalGuanxi)) {
				T.showShort("请选择与业主关系~");
				return;
			}
			// This map is sent only by the registration POST; the re-certification branch passes
			// its values in the query string instead.
			Map<String, String> map = new ArrayMap<>();
			map.put("name", StringUtils.isEmpty(name) ? "" : name);
			map.put("nick","");
			map.put("pwd", pwd_string);
			map.put("sex", "");
			map.put("mobile", mobile);
			map.put("type",""+usertype);
			map.put("relationship", finalGuanxi);
			map.put("zone_id", zid_select + "");
			map.put("house_id", String.valueOf(house_id));
			map.put("device_id", "");
			map.put("device_type", "1");
			map.put("version", AppController.p_version);

			// isFirst 2 resubmits certification for the logged-in uid through a GET request; any
			// other value registers a new account through a POST request.
			if (isFirst == 2) {
				String url = StringUtils.url("init_castatus_block"+"?uid="+AppConfig.getInstance().getUid()+"&zone_id="+zid_select+"&house_id="+String.valueOf(house_id)+"&type="+usertype+"&name="+(!StringUtils.isEmpty(name)?name:"")+"&rship="+finalGuanxi);
				if (zid_select == 0) {
					zid_select = AppConfig.getInstance().getKeyInt("zone_id");
				}
				if (house_id == 0) {
					house_id = AppConfig.getInstance().getHouseId();
				}
				VolleyManager.RequestGet(url,"cast", new VolleyInterface(cxt) {
					@Override
					public void onMySuccess(String result) {

						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id",AppConfig.getInstance().getUid());
							jsonObject.put("zone_id",zid_select);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						T.showShort("提交成功，请耐心等待");
						// On success the form values are written to AppConfig, which is what
						// onCreate reads when the screen is opened again for re-certification.
						AppConfig.getInstance().setKeyValue("status", 1);
						AppConfig.getInstance().setKeyValue("name", StringUtils.isEmpty(name)?"":name);
						AppConfig.getInstance().setKeyValue("city", tvCertifyCity.getText().toString().trim());
						AppConfig.getInstance().setKeyValue("zone_id", zid_select);
						AppConfig.getInstance().setKeyValue("zone_name", tvCertifyZone.getText().toString().trim());
						AppConfig.getInstance().setKeyValue("house_id", house_id);
						// Stored as zone text plus house text, the form onCreate strips the zone
						// name back out of.
						AppConfig.getInstance().setKeyValue("address", tvCertifyZone.getText().toString().trim()+tvCertifyHouse.getText().toString().trim());
						AppConfig.getInstance().setKeyValue("type", usertype);
						AppConfig.getInstance().setKeyValue("guanxi", finalGuanxi);
						// Type 3 and flag 2 select the re-certification branch of matchTab.
						matchTab(name,3,2);

					}
					@Override
					public void onMyError(VolleyError error) {
						T.showShort("服务器开小差");
					}
				});
			} else {
				VolleyManager.RequestPost(StringUtils.url("user_register_block"), "reg",
						map,new VolleyInterface(cxt) {
							@Override
							public void onMySuccess(String result) {
								try {
									// A response of "[]" is treated as the number already being
									// registered; otherwise the token and ca_status are read from
									// a JSON object.
									if (result.equals("[]")) {
										T.showShort("注册失败，号码已存在");
									} else {
										JSONObject jsonObject = new JSONObject(result);
										String tokenValue = jsonObject.optString("token");
										AppConfig.getInstance().setKeyValue("house_id",house_id);
										AppConfig.getInstance().saveToken(tokenValue);
										int type = jsonObject.optInt("ca_status");
										//判断address和住户信息是否匹配
										matchTab(name,type,1);
									}
								} catch (Exception e) {
									L.e(e.toString());
									L.e("注册失败:"+result);
								}
							}
							@Override
							public void onMyError(VolleyError error) {
								T.showShort("服务器开小差");
								Log.e("error", error.toString());
							}
						});
			}

		} else {
			T.showShort("网络不给力");
		}
	}

	private void matchTab(String name,final int type,final int flagState) {
		if (AppController.getInstance().isNetworkConnected()) {
			// Checks the house record by mobile and name; the result decides which type
			// RegSuccessActivity receives.
			String url = StringUtils.urlMigrate("check/houseInfoV2.do?mobile=" + mobile + "&name=" + name);
			VolleyManager.RequestGet(url,"check",new VolleyInterface(cxt) {
						@Override
						public void onMySuccess(String result) {

							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only a code accepted by isResponseOK continues; otherwise the
								// server's msg is shown and the screen stays open.
								if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
									int data = jsonObject.optInt("data");

									// After registration the success screen always opens, with
									// type 3 when data is 1 and the given type otherwise.
									if(flagState == 1){
										//注册成功之后的流程
										Intent it = new Intent(cxt, RegSuccessActivity.class);
										if (data == 1) {
											it.putExtra("type", 3);
										} else {
											it.putExtra("type", type);
										}
										it.putExtra("mobile", mobile);
										it.putExtra("pwd", pwd_string);
										startActivity(it);
										finish();
									}else {
										// After re-certification the success screen opens only
										// when data is 1, and this screen closes either way.
										if (data == 1) {
											Intent it = new Intent(cxt, RegSuccessActivity.class);
											it.putExtra("type", 3);
											it.putExtra("mobile", mobile);
											it.putExtra("pwd", pwd_string);
											startActivity(it);
										}
										finish();

									}
								} else {
									T.showShort(jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							T.showShort("服务器开小差");
						}
					});
		} else {
			T.showShort("网络不给力");
		}
	}

	/**
	 * The screen shows no loading state, so these HouseInfoView callbacks do nothing.
	 */
	@Override
	public void hideLoading() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showError(String msg) {
		// A failed load clears the house choice and marks the tree as unloaded, so the next tap
		// fetches again and submit cannot use a stale id.
		getHouseFail = true;
		tvCertifyHouse.setText("");
		house_id = 0;
		T.showShort(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the pause call below so page tracking covers exactly the time this screen is
		// visible.
		UMengUtils.setUMengActNameResume("认证小区",this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("认证小区",this);
	}

	@Override
	protected void onDestroy() {
		// The presenter is released before the activity finishes tearing down.
		mSecondPresenter.onDestroy();
		super.onDestroy();

	}

}
