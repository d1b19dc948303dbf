/*
 * Runs the second registration step, or a re-certification of a stored address when
 * AppConfig.getStatus() returns 0, in which the user picks a city, a zone, a house and their
 * relation to the owner, then submits. getCity fills the city spinner, and picking a city calls
 * getZone, which fills the zone spinner and the parallel zid array. Picking a zone calls getHouse,
 * which goes through HouseListPresenter back to getHouseInfos, which builds the nested lists for
 * the house picker. A picker choice resolves house_id through saveHouseID and then queries
 * user_confirm_query, whose answer sets regtype. Shared fields such as house_id, zid_select,
 * usertype, regtype, hasCity and hasZone feed isButtonEnable and the submit handler, which sends
 * either a GET to init_castatus_block or a POST to user_register_block.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.ArrayMap;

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
import com.quadevio.aijiaxiaomei.ui.main.ClauseActivity;
import com.quadevio.aijiaxiaomei.ui.register.mvp.HouseInfoView;
import com.quadevio.aijiaxiaomei.ui.register.mvp.HouseListPresenter;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.NumListComparator;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.quadevio.aijiaxiaomei.widget.view.NetInterface;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 注册第2步
 */

public class RegMsgSecondActivity extends BaseActivity implements HouseInfoView {

    /**
     * Created in onCreate with this activity as its HouseInfoView, so results come back through
     * getHouseInfos or showError; it is released in onDestroy.
     */
    private HouseListPresenter mSecondPresenter;

    private Spinner sp_city;
    private Spinner sp_zone;
    private Spinner sp_house;
    private TextView tv_house, tv_left_mobile;
    private EditText etx_enter, et_name;
    private Spinner sp_yezhu;
    private Button submit;

    /**
     * Both spinner arrays keep a placeholder at index 0, so a length of 1 means the real list has
     * not been loaded yet; the touch listeners use that to decide whether to fetch.
     */
    private String[] str_city = {"城市"};
    private String[] str_zone = {"小区"};
    /**
     * Parallel to str_zone: zid[i] is the id of the zone shown at spinner position i, and zid[0]
     * is 0 for the placeholder. It stays null until getZone succeeds, which getHouse checks.
     */
    private int[] zid;
    /**
     * Id of the chosen zone, 0 while none is picked; it is sent as zone_id in both the confirm
     * query and the submit.
     */
    private int zid_select = 0;
    /**
     * Index 0 is the prompt; the relation listener maps index 1 to usertype 2 and indexes 2 and 3
     * to usertype 1.
     */
    private String str_yezhu[] = {"与业主关系", "业主本人", "家属", "租户"};
    /**
     * The picker lists are indexed in parallel: optionList2.get(a) holds the children of
     * optionList1.get(a), optionList3.get(a).get(b) holds the children of
     * optionList2.get(a).get(b), and so on. The three-level layout uses lists 1 to 3 and the
     * four-level layout uses all four.
     */
    private ArrayList<String> optionList1 = new ArrayList<String>();//存放幢dc或苑
    private ArrayList<ArrayList<String>> optionList2 = new ArrayList<ArrayList<String>>();//存放单元
    private ArrayList<ArrayList<ArrayList<String>>> optionList3 = new ArrayList<ArrayList<ArrayList<String>>>();//存放多级 幢dc单元室
    private ArrayList<ArrayList<ArrayList<ArrayList<String>>>> optionList4 = new ArrayList<ArrayList<ArrayList<ArrayList<String>>>>();//存放多级 苑幢dc单元室

    private OptionsPopupWindow pwOptions;
    /**
     * True until house data has loaded; while true, a tap on tv_house fetches again, and showError
     * sets it back to true.
     */
    private boolean getHouseFail = true;
    /**
     * Records whether the submit button currently shows the enabled drawable; isButtonEnable uses
     * it to choose between its enabling check and its disabling check.
     */
    private boolean canSub = false;
    private boolean hasCity = false;
    private boolean hasZone = false;
    /**
     * 0 means no relation chosen, 2 the owner, 1 another relation; the value is sent as "type" and
     * decides whether "relationship" is added.
     */
    private int usertype = 0;
    /**
     * 0 means no house resolved; the picker handler and the submit handler both require a value of
     * at least 1, except where the status-0 fallback applies.
     */
    private int house_id = 0;
    /**
     * Set from the "type" field of user_confirm_query; 1 shows line_enter and requires at least
     * four digits in etx_enter before the button looks enabled.
     */
    private int regtype = 0;
    private String yuan, zhuang, danyuan, shi;
    /**
     * Blocks from the latest house response; saveHouseID searches it, so it must be set by
     * getHouseInfos before any picker choice.
     */
    List<HouseBlockVO> yuanList;
    private View line_enter ;

    /**
     * Stay true until the user touches the matching spinner. While true, the item-selected
     * listeners ignore callbacks, so prefilled selections do not reset the house or start new
     * loads.
     */
    private boolean showDefaultCity = true;
    private boolean showDefaultZone = true;
    /**
     * Copied from getHasBlock(); true selects the three-level picker and the three-argument path
     * through saveHouseID.
     */
    private boolean has_not_yuan ;
    /**
     * Taken from the "avtar" extra; when true, the submit adds the stored head image URL to the
     * registration map.
     */
    private boolean hasHead ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_msg_second);
        cxt = this;
        setTitle("认证小区");
        // Closes this screen whenever an event under the key rx_bus_login_success is posted on
        // RxBus.
        RxBus.getDefault().registOnUiThread("rx_bus_login_success")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        finish();
                    }
                });
        mSecondPresenter = new HouseListPresenter(this, this);

        StatusBarUtils.setStatusBar(this);
        Intent intent = getIntent();

        // Extras from the previous step; nick falls back to an empty string and sex to 1. The
        // values are final because the anonymous listeners below capture them.
        hasHead = intent.getBooleanExtra("avtar", false);
        final String mobile = intent.getStringExtra("mobile");
        final String pwd_string = intent.getStringExtra("pwd");
        String nick = intent.getStringExtra("nick");
        if (nick == null) {
            nick = "";
        }
        final String nick_string = nick;
        final int sex = intent.getIntExtra("sex", 1);

        setLeftBack();

        sp_city = findViewById(R.id.sp_city);
        sp_zone = findViewById(R.id.sp_zone);
        sp_yezhu = findViewById(R.id.sp_yezhu);
        etx_enter = findViewById(R.id.etx_enter);
        etx_enter.addTextChangedListener(watcher);
        tv_house = findViewById(R.id.tv_house);
        tv_left_mobile = findViewById(R.id.tv_left_mobile);
        line_enter = findViewById(R.id.line_enter);
        submit = findViewById(R.id.btn_next);
        et_name = findViewById(R.id.etx_reg_name);

        // Prefill for the status-0 path: the stored address minus the zone name becomes the house
        // text. For example, with zone_name "ZoneA" and address "ZoneA 5-1-302", the text is "
        // 5-1-302".
        if (AppConfig.getInstance().getStatus() == 0) {
            submit.setText("提交认证");
            String zone_name = AppConfig.getInstance().getKeyValue("zone_name");
            String address = AppConfig.getInstance().getAddress();
            tv_house.setText(address.replace(zone_name, ""));
            if (StringUtils.isNotEmpty(AppConfig.getInstance().getName())) {
                et_name.setText(AppConfig.getInstance().getName());
            }
        }

        findViewById(R.id.txt_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, ClauseActivity.class);
                startActivity(intent);
            }
        });

        pwOptions = new OptionsPopupWindow(cxt);
        // Receives one index per picker level; the fourth index is read only in the four-level
        // layout.
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4) {
                try {
                    // Guards against a choice made before any house data has filled the lists.
                    if (optionList1 == null || optionList1.size() == 0) {
                        return;
                    }
                    String houseName = "";
                    // Three-level layout: the indexes are building, unit and room, and the blank
                    // fourth argument to saveHouseID is not used on that path.
                    if (has_not_yuan) {
                        zhuang = optionList1.get(options1);
                        danyuan = optionList2.get(options1).get(option2);
                        shi = optionList3.get(options1).get(option2).get(options3);

                        // saveHouseID writes house_id and stores it in AppConfig, where it is read
                        // back below.
                        saveHouseID(zhuang, danyuan, shi, "", has_not_yuan);

                        houseName = zhuang + "幢" + danyuan + "单元" + shi + "室";
                        tv_house.setText(houseName);

                        // The padding runs after both the lookup and the label have used danyuan,
                        // so neither sees it; a unit of "3" becomes "03" only in the field.
                        if (danyuan.length() == 1){
                            danyuan = "0"+danyuan;
                        }


                    } else {
                        yuan = optionList1.get(options1);
                        zhuang = optionList2.get(options1).get(option2);
                        danyuan = optionList3.get(options1).get(option2).get(options3);
                        shi = optionList4.get(options1).get(option2).get(options3).get(options4);

                        saveHouseID(yuan, zhuang, danyuan, shi, has_not_yuan);

                        houseName = yuan + "苑" + zhuang + "幢" + danyuan + "单元" + shi + "室";
                        tv_house.setText(houseName);
                    }

                    // Reads back the id saveHouseID just stored; if no room matched, this is the
                    // value house_id already held.
                    house_id = AppConfig.getInstance().getHouseId();

                    // If no relation has been chosen yet, the spinner is opened to prompt for one.
                    if (sp_yezhu.getSelectedItemPosition() == 0) {
                        sp_yezhu.performClick();
                    }

                    // Without a resolved house the confirm query is skipped.
                    if (house_id < 1) {
                        T.showShort("请选择房号");
                        return;
                    }
                    // Asks the server whether this house has a record to confirm against. Every
                    // branch sets regtype and then calls isButtonEnable, because regtype changes
                    // what the button needs.
                    Map map = new ArrayMap();
                    map.put("mobile", mobile);
                    map.put("house_id", String.valueOf(house_id));
                    map.put("zone_id", ""+zid_select);
                    VolleyManager.RequestPost(StringUtils.url("user_confirm_query"), "query", map, new VolleyInterface(cxt, true) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                // An empty array is checked as text first, because it cannot be
                                // parsed as a JSONObject.
                                if (result.equals("[]")) {
                                    regtype = 0;
                                    isButtonEnable();
                                    line_enter.setVisibility(View.GONE);
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(result);
                                regtype = jsonObject.optInt("type");
                                isButtonEnable();
                                if (regtype == 1) {
                                    line_enter.setVisibility(View.VISIBLE);
                                    // Shows the server's mobile_begin as a fixed prefix; the user
                                    // types the rest, and on submit prefix plus input is sent as
                                    // mobile2.
                                    tv_left_mobile.setText(jsonObject.optString("mobile_begin"));
                                } else {
                                    line_enter.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A body that fails to parse is treated the same as "no record",
                                // with regtype 0 and the digit row hidden.
                                regtype = 0;
                                isButtonEnable();
                                line_enter.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // A network failure also falls back to regtype 0, so the digit row is
                            // hidden.
                            regtype = 0;
                            isButtonEnable();
                            line_enter.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the house data on the first tap, or again after showError has reset the
                // flag; otherwise the picker built earlier is shown.
                if (getHouseFail) {
                    getHouse(zid_select, new NetInterface() {
                        @Override
                        public void success() {
                            getHouseFail = false;
                            pwOptions.showAtLocation(tv_house, Gravity.BOTTOM, 0, 0);
                        }

                        @Override
                        public void fail() {
                        }
                    });
                } else {
                    pwOptions.showAtLocation(tv_house, Gravity.BOTTOM, 0, 0);
                }

            }
        });

        // Starts with only the placeholder, so the first touch triggers a fetch.
        ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(cxt, R.layout.spinnerlayout_center, str_city);
        adapterCity.setDropDownViewResource(R.layout.sp_dropdown);
        sp_city.setAdapter(adapterCity);
        // The first touch clears showDefaultCity. While only the placeholder is loaded, it
        // consumes the touch and fetches cities instead of opening an empty dropdown; returning
        // false lets the spinner open normally.
        sp_city.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                showDefaultCity = false;
                if (str_city.length == 1) {
                    getCity();
                } else {
                    return false;
                }
                return true;
            }
        });
        // Fetches cities at once so the status-0 path can preselect the stored city.
        getCity();

        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only selections made after a touch count, so hasCity is set by the user's choice
                // and not by the prefill.
                if (!showDefaultCity) {
                    if (i == 0) {
                        hasCity = false;
                        isButtonEnable();

                    } else {
                        hasCity = true;
                        isButtonEnable();
                        // A real city triggers the zone fetch, and getZone then opens the zone
                        // dropdown itself.
                        getZone(sp_city.getSelectedItem().toString());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // On the status-0 path the stored zone name sits at position 1; zid stays null, so
        // getHouse falls back to the stored zone_id.
        if (AppConfig.getInstance().getStatus() == 0) {
            str_zone = new String[]{"小区", AppConfig.getInstance().getKeyValue("zone_name")};
        }
        ArrayAdapter<String> adapterZone = new ArrayAdapter<String>(cxt, R.layout.spinnerlayout_center, str_zone);
        adapterZone.setDropDownViewResource(R.layout.sp_dropdown);
        sp_zone.setAdapter(adapterZone);
        if (AppConfig.getInstance().getStatus() == 0) {
            sp_zone.setSelection(1);
        }
        // Requires a city first. On the status-0 path the first touch throws away the prefilled
        // list, so its length of 1 forces a fetch for the chosen city.
        sp_zone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (sp_city.getSelectedItemPosition() == 0) {
                    T.showShort("请先选择城市~");
                    return true;
                }
                if (AppConfig.getInstance().getStatus() == 0) {
                    if (showDefaultZone) {
                        str_zone = new String[]{"小区"};
                    }
                }
                showDefaultZone = false;
                if (str_zone.length == 1) {
                    getZone(sp_city.getSelectedItem().toString());
                } else {
                    return false;
                }
                return true;
            }
        });

        sp_zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A change of zone clears the house text and id, because a house belongs to the
                // zone it was picked in.
                if (!showDefaultZone) {
                    tv_house.setText("");
                    house_id = 0;
                    if (i == 0) {
                        hasZone = false;
                        zid_select = 0;
                        isButtonEnable();
                    } else {
                        hasZone = true;
                        isButtonEnable();
                        // Position i maps to an id only because getZone builds zid and str_zone
                        // together. getHouse is passed a null callback, and getHouseInfos still
                        // shows the picker when data arrives.
                        zid_select = zid[i];
                        getHouse(zid_select, null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(cxt, R.layout.spinnerlayout_center, str_yezhu);
        adapter3.setDropDownViewResource(R.layout.sp_dropdown);
        sp_yezhu.setAdapter(adapter3);
        // Status-0 prefill: a stored type of 1 selects the entry whose text equals the stored
        // relation; any other type selects index 1, the owner.
        if (AppConfig.getInstance().getStatus() == 0) {
            if (AppConfig.getInstance().getKeyInt("type") == 1) {
                String guanxi = AppConfig.getInstance().getKeyValue("guanxi");
                for (int i = 0; i < str_yezhu.length; i++) {
                    if (str_yezhu[i].equals(guanxi)) {
                        sp_yezhu.setSelection(i);
                    }
                }
            } else {
                sp_yezhu.setSelection(1);
            }
        }
        sp_yezhu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Maps position to usertype: 0 stays 0, 1 becomes 2, and 2 or 3 become 1; for
                // example, position 3 gives usertype 1.
                switch (i) {
                    case 0:
                        usertype = i;
                        break;
                    case 1:
                        usertype = 2;
                        // An owner whose house needs the digit check gets focus moved to etx_enter
                        // while fewer than four digits are typed.
                        if (regtype == 1 && etx_enter.getText().length() < 4) {
                            etx_enter.requestFocus();
                        }
                        break;
                    default:
                        usertype = 1;
                }
                isButtonEnable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        RippleUtil.init(submit);
        // Checks its fields again on its own without reading canSub; each failed check shows a
        // toast and returns before any request is built.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String guanxi = "";
                int citySelect = sp_city.getSelectedItemPosition();
                int zoneSelect = sp_zone.getSelectedItemPosition();
                String enter_string = etx_enter.getText().toString();
                String name = et_name.getText().toString().trim();

                if (StringUtils.isEmpty(name)) {
                    T.showShort("请输入真实姓名~");
                    return;
                }
                if (citySelect < 1) {
                    T.showShort("请选择城市~");
                    return;
                }
                if (zoneSelect < 1) {
                    T.showShort("请选择小区~");
                    return;
                }
                // On the status-0 path a missing id is filled from AppConfig instead of being
                // rejected.
                if (house_id < 1) {
                    if (AppConfig.getInstance().getStatus() != 0){
                        T.showShort("请选择房号~");
                        return;
                    }

                    house_id = AppConfig.getInstance().getHouseId();
                }

                // Needs at least two characters of house text, so an empty or one-character label
                // is rejected even when house_id is set.
                int h_len = tv_house.getText().length();
                if (h_len < 2) {
                    T.showShort("请选择房号~");
                    return;
                }
                if (usertype == 0) {
                    T.showShort("请选择业主或非业主~");
                    return;
                }
                // Only usertype 1 sends a relation; since it comes from index 2 or 3 of str_yezhu,
                // it is never empty here.
                if (usertype == 1) {
                    int yezhuSelect = sp_yezhu.getSelectedItemPosition();
                    guanxi = str_yezhu[yezhuSelect];
                    if (StringUtils.isEmpty(guanxi)) {
                        T.showShort("请选择与业主关系~");
                        return;
                    }
                }
                // An empty field passes, but one to three digits are rejected; for example, "12"
                // stops here while "" goes on.
                if (regtype == 1 && enter_string.length() > 0 && enter_string.length() < 4) {
                    T.showShort("请输入业主手机号后4位~");
                    return;
                }

                // Body for the registration POST; it is also built on the status-0 path, though
                // only the registration request sends it.
                final ArrayMap<String, String> map = new ArrayMap();
                map.put("name", StringUtils.isEmpty(name) ? "" : name);
                map.put("nick", StringUtils.isEmpty(nick_string) ? "" : nick_string);
                map.put("pwd", pwd_string);
                if (hasHead){
                    map.put("avtar", AppConfig.getInstance().getHeadImg_url());
                }
                map.put("sex", "" + sex);
                map.put("mobile", mobile);
                // mobile2 is added only when the user typed digits.
                if (regtype == 1 && !enter_string.equals("")) {
                    map.put("mobile2", tv_left_mobile.getText().toString() + enter_string);
                }
                map.put("type", "" + usertype);
                if (usertype == 1) {
                    map.put("relationship", guanxi);
                }
                map.put("zone_id", "" + zid_select);
                map.put("house_id", String.valueOf(house_id));
                map.put("device_id", Utils.getDeviceId(cxt));
                map.put("device_type", "1");
                map.put("version", AppController.p_version);


                // Status-0 path: zone and house fall back to stored values when unset, and the
                // parameters go in the query string. rship is the chosen relation for usertype 1
                // and the owner label otherwise.
                if (AppConfig.getInstance().getStatus() == 0) {
                    if (zid_select == 0) {
                        zid_select = AppConfig.getInstance().getKeyInt("zone_id");
                    }
                    if (house_id == 0) {
                        house_id = AppConfig.getInstance().getHouseId();
                    }

                    final String rship = usertype == 1 ? guanxi : "业主";
                    final String finalGuanxi = guanxi;
                    VolleyManager.RequestGet(StringUtils.url("init_castatus_block?uid=" + AppConfig.getInstance().getUid() +
                                    "&zone_id=" + "" + zid_select + "&house_id=" + String.valueOf(house_id) + "&name=" + (StringUtils.isEmpty(name) ? "" : name) + "&rship=" + rship),
                            "cast", new VolleyInterface(cxt) {
                                @Override
                                public void onMySuccess(String result) {
                                    T.showShort("提交成功，请耐心等待");
                                    // Saves the submitted choices and sets status to 1, so the
                                    // prefill code reads these values the next time the screen
                                    // opens.
                                    AppConfig.getInstance().setKeyValue("status", 1);
                                    AppConfig.getInstance().setKeyValue("name", StringUtils.isEmpty(name) ? "" : name);
                                    AppConfig.getInstance().setKeyValue("city", sp_city.getSelectedItem().toString());
                                    AppConfig.getInstance().setKeyValue("zone_id", zid_select);
                                    AppConfig.getInstance().setKeyValue("zone_name", sp_zone.getSelectedItem().toString());
                                    AppConfig.getInstance().setKeyValue("house_id", house_id);
                                    AppConfig.getInstance().setKeyValue("address", tv_house.getText().toString());
                                    AppConfig.getInstance().setKeyValue("type", usertype);
                                    AppConfig.getInstance().setKeyValue("guanxi", finalGuanxi);
                                    finishwithAnim();
                                }

                                @Override
                                public void onMyError(VolleyError error) {

                                }
                            });


                } else {
                    // Registration path: an empty array body means the number is already
                    // registered; otherwise ca_status is read and passed to RegSuccessActivity
                    // together with mobile and pwd.
                    VolleyManager.RequestPost(StringUtils.url("user_register_block"), "reg", map, new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                if (result.equals("[]")) {
                                    T.showShort("注册失败，号码已存在");
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(result);
                                int type = jsonObject.optInt("ca_status");
                                Intent intent = new Intent(cxt, RegSuccessActivity.class);
                                intent.putExtra("mobile", mobile);
                                intent.putExtra("pwd", pwd_string);
                                intent.putExtra("type", type);
                                // When the digit check applied, the user typed digits and
                                // ca_status is 1, a NoticeView carrying the intent is shown
                                // instead of starting the next screen directly.
                                if (regtype == 1 && type == 1 && !enter_string.equals("")) {
                                    NoticeView noticeView = new NoticeView(cxt, "与预留手机号不匹配，等待人工验证", intent);
                                    noticeView.show();
                                } else {
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                L.e(e.toString());
                                L.e("注册失败:" + result);
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            Log.e("error", error.toString());
                            // Sets the submit button enabled after a failed request.
                            submit.setEnabled(true);
                        }
                    });

                }

            }
        });
    }

    //自动填充房号
    private void saveHouseID(String yuan, String zhuang, String danyuan, String shi, boolean noYuan) {
        // Walks yuanList through block, building, unit and door number, stopping at the first
        // match at each level. If nothing matches, house_id keeps its earlier value, which is
        // still saved at the end. The three-level branch searches only the first block.
        if (noYuan) {//无苑：前三个参数依次为幢、单元、室
            Map<String, House> blackData = yuanList.get(0).getBlackData();
            for (Map.Entry<String, House> houseEntry : blackData.entrySet()) {
                if (yuan.equals(houseEntry.getKey())) {
                    Map<String, HouseBuild> houseBuilds = houseEntry.getValue().getHouseBuilds();
                    for (Map.Entry<String, HouseBuild> buildEntry : houseBuilds.entrySet()) {
                        if (zhuang.equals(buildEntry.getKey())) {
                            List<HouseCode> houseCodes = buildEntry.getValue().build_data;
                            for (HouseCode houseCode : houseCodes) {
                                if (danyuan.equals(houseCode.door_num)) {
                                    house_id = houseCode.house_id;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } else {//有苑
            for (HouseBlockVO houseBlockVO : yuanList) {
                if (yuan.equals(houseBlockVO.getBlockName())) {
                    Map<String, House> blackData = houseBlockVO.getBlackData();
                    for (Map.Entry<String, House> houseEntry : blackData.entrySet()) {
                        if (zhuang.equals(houseEntry.getKey())) {
                            Map<String, HouseBuild> houseBuilds = houseEntry.getValue().getHouseBuilds();
                            for (Map.Entry<String, HouseBuild> buildEntry : houseBuilds.entrySet()) {
                                if (danyuan.equals(buildEntry.getKey())) {
                                    List<HouseCode> houseCodes = buildEntry.getValue().build_data;
                                    for (HouseCode houseCode : houseCodes) {
                                        if (shi.equals(houseCode.door_num)) {
                                            house_id = houseCode.house_id;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Stores the result so the picker handler and the status-0 submit can read it through
        // AppConfig.
        AppConfig.getInstance().saveHouseId(house_id);
    }

    /**
     * Requests the city list and rebuilds the city spinner with the placeholder first.
     */
    private void getCity() {
        VolleyManager.RequestGet(StringUtils.url("city_list"), "city", new VolleyInterface(cxt) {
            @Override
            public void onMySuccess(String result) {
                try {
                    if (result.equals("[]")) {
                        T.showShort("无法获取城市信息");
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    // One extra slot for the placeholder; for example, three cities give an array
                    // of four entries.
                    str_city = new String[len + 1];
                    str_city[0] = "城市";
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        str_city[i + 1] = jsonObject.optString("city");
                    }
                    ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(cxt, R.layout.spinnerlayout_center, str_city);
                    adapterCity.setDropDownViewResource(R.layout.sp_dropdown);
                    sp_city.setAdapter(adapterCity);
                    // On the status-0 path, when the spinner has not been touched, it preselects
                    // the entry equal to the stored city; the selection callback is then ignored
                    // because showDefaultCity is still true.
                    if (AppConfig.getInstance().getStatus() == 0) {
                        if (showDefaultCity) {
                            for (int i = 0; i < str_city.length; i++) {
                                if (AppConfig.getInstance().getCity().equals(str_city[i])) {
                                    sp_city.setSelection(i);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Requests the zones for a city and rebuilds both the zone names and their ids.
     */
    private void getZone(String city) {
        VolleyManager.RequestGet(StringUtils.url("zone_list?city=" + city), "zone", new VolleyInterface(cxt) {
            @Override
            public void onMySuccess(String result) {
                try {
                    if (result.equals("[]")) {
                        T.showShort("无法获取小区信息");
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    // zid and str_zone are rebuilt together; for example, a response of
                    // [{"id":7,"name":"A"}] gives zid {0,7} and str_zone {placeholder, "A"}.
                    zid = new int[len + 1];
                    str_zone = new String[len + 1];
                    zid[0] = 0;
                    str_zone[0] = "小区";
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        zid[i + 1] = jsonObject.optInt("id");
                        str_zone[i + 1] = jsonObject.optString("name");
                    }
                    ArrayAdapter<String> adaptersub = new ArrayAdapter<String>(cxt, R.layout.spinnerlayout_center, str_zone);
                    adaptersub.setDropDownViewResource(R.layout.sp_dropdown);
                    sp_zone.setAdapter(adaptersub);
                    // Clears the default flag before opening the dropdown, so the user's next pick
                    // is handled by the zone listener.
                    showDefaultZone = false;
                    sp_zone.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Goes on to the presenter, which answers through getHouseInfos or showError.
     */
    private void getHouse(int zone_id, NetInterface netInterface) {
        // With no zone list or no chosen zone, the status-0 path uses the stored zone_id;
        // otherwise the request is refused with a toast.
        if (zid == null || zone_id == 0) {
            if (AppConfig.getInstance().getStatus() == 0) {
                zone_id = AppConfig.getInstance().getKeyInt("zone_id");
            } else {
                T.showShort("请先选择小区~");
                return;
            }
        }

        mSecondPresenter.getHouseInfos(zone_id, netInterface);

    }


    /**
     * Recomputes the button state on every change, because the digit check depends on the field
     * length.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isButtonEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Rebuilds all picker lists from scratch for the new zone, then shows the picker, clears
     * getHouseFail and runs the optional callback.
     */
    @Override
    public void getHouseInfos(HouseInfosVO houseInfosVO, NetInterface netInterface) {
        has_not_yuan = houseInfosVO.getHasBlock();
        optionList1.clear();
        optionList2.clear();
        optionList3.clear();
        optionList4.clear();

        yuanList = houseInfosVO.getHouseBlockVOs();
        if (houseInfosVO.getHasBlock()) {
            // Three-level layout: buildings come from the first block only and are sorted with
            // NumListComparator. Units and rooms keep the map's iteration order.
            Map<String, House> blackData = houseInfosVO.getHouseBlockVOs().get(0).getBlackData();
            for (Map.Entry<String, House> houseEntry : blackData.entrySet()) {
                optionList1.add(houseEntry.getKey());
            }

            Collections.sort(optionList1,new NumListComparator());

            for (String key1 : optionList1) {
                ArrayList<String> chileList1 = new ArrayList<>();//存放单元
                //3级
                ArrayList<ArrayList<String>> chileList2 = new ArrayList<ArrayList<String>>();//存放室
                Map<String, HouseBuild> houseBuilds = blackData.get(key1).getHouseBuilds();
                for (Map.Entry<String, HouseBuild> houseBuildEntry : houseBuilds.entrySet()) {
                    chileList1.add(houseBuildEntry.getKey());
                    chileList2.add(houseBuildEntry.getValue().getDoorNum());
                }
                optionList2.add(chileList1);
                optionList3.add(chileList2);
            }
            pwOptions.setPicker(optionList1, optionList2, optionList3, true);
            pwOptions.setLabels("幢", "单元", "室");
            pwOptions.setSelectOptions(0, 0, 0);

        } else {
            // Four-level layout: blocks keep response order and buildings are sorted with
            // NumListComparator. Units use plain String order, so "1", "10", "2" stay in that
            // order.
            for (HouseBlockVO houseBlockVO : houseInfosVO.getHouseBlockVOs()) {
                optionList1.add(houseBlockVO.getBlockName());//存放住宅小区下拉框数据内容
                //2级
                Map<String, House> blackData = houseBlockVO.getBlackData();
                ArrayList<String> chileList1 = new ArrayList<String>();//存放幢dc
                //3级
                ArrayList<ArrayList<String>> chileList2 = new ArrayList<>();//存放单元
                //4级
                ArrayList<ArrayList<ArrayList<String>>> chileList3 = new ArrayList<>();//存放室
                for (Map.Entry<String, House> stringHouseEntry : blackData.entrySet()) {
                    chileList1.add(stringHouseEntry.getKey());
                }

                Collections.sort(chileList1, new NumListComparator());

                for (String key1 : chileList1) {
                    //3级
                    ArrayList<String> chileList = new ArrayList<>();//存放单元
                    //4级
                    ArrayList<ArrayList<String>> chileList2_sub = new ArrayList<>();

                    Map<String, HouseBuild> houseBuilds = blackData.get(key1).getHouseBuilds();
                    for (Map.Entry<String, HouseBuild> houseBuildEntry : houseBuilds.entrySet()) {
                        chileList.add(houseBuildEntry.getKey());
                    }

                    Collections.sort(chileList);

                    for (String key2 : chileList) {
                        //最里层
                        chileList2_sub.add(houseBuilds.get(key2).getDoorNum());
                    }
                    chileList2.add(chileList);
                    chileList3.add(chileList2_sub);
                }
                optionList2.add(chileList1);
                optionList3.add(chileList2);
                optionList4.add(chileList3);
            }
            pwOptions.setPicker(optionList1, optionList2, optionList3, optionList4, true);
            pwOptions.setLabels("苑", "幢", "单元", "室");
            pwOptions.setSelectOptions(0, 0, 0, 0);
        }

        // Shown here as well as in the tv_house success callback, so a zone change opens the
        // picker without a tap.
        pwOptions.showAtLocation(tv_house, Gravity.BOTTOM, 0, 0);
        getHouseFail = false;
        if (netInterface!=null){
            netInterface.success();
        }
    }

    /**
     * The relation counts only for positions above 1, matching usertype 1. The function has two
     * modes: while disabled it checks every requirement and enables only if all pass; while
     * enabled it disables as soon as any one fails.
     */
    private void isButtonEnable() {
        int yezhuSelect = sp_yezhu.getSelectedItemPosition();
        String guanxi = "";
        if (yezhuSelect > 1) {
            guanxi = str_yezhu[yezhuSelect];
        }
        int len = etx_enter.getText().length();

        if (!canSub) {
            // Enabling needs a city and a zone chosen by the user plus a resolved house, so a
            // screen that is only prefilled stays disabled until the user touches the spinners.
            if (hasCity && hasZone && house_id > 0) {
                if (usertype == 1) {
                    if (StringUtils.isEmpty(guanxi)) {
                        submit.setBackgroundResource(R.drawable.login_form_submit_enable);
                        canSub = false;
                        return;
                    }
                }
                if (regtype == 1 && len < 4) {
                    submit.setBackgroundResource(R.drawable.login_form_submit_enable);
                    canSub = false;
                    return;
                }
                submit.setBackgroundResource(R.drawable.login_form_submit);
                canSub = true;
            }
        } else {
            // Same requirements as the enabling branch, tested together; for example, clearing a
            // digit so that three remain disables the button when regtype is 1.
            if (!hasCity || !hasZone || house_id < 1 || (usertype == 1 && guanxi.equals("")) || (regtype == 1 && len < 4)) {
                submit.setBackgroundResource(R.drawable.login_form_submit_enable);
                canSub = false;
                return;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity tears down.
        mSecondPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {
        // Clears the house selection and sets getHouseFail back to true, so the next tap on
        // tv_house fetches again.
        getHouseFail = true;
        tv_house.setText("");
        house_id = 0;
        T.showShort(msg);
    }
}
