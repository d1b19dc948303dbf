/*
 * Shows the signed-in user's profile and, while it is unverified, lets the user edit it and submit
 * it for verification. onCreate branches on the status extra. Status 2 fills read-only fields from
 * AppConfig and returns. Status 0 wires up editing and loads the zone list and the user record
 * from the server, and status 1 locks the spinners. Picking a zone calls getHouse, whose presenter
 * result arrives in getHouseInfos and fills the nested option lists for the house picker;
 * saveHouseID turns a pick into a house id, which is then posted. A cropped avatar is uploaded off
 * the main thread, and handler message 101 posts the new image path.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.house.House;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseBlockVO;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseBuild;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseCode;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoCropActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.ui.register.mvp.HouseInfoView;
import com.quadevio.aijiaxiaomei.ui.register.mvp.HouseListPresenter;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.NumListComparator;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.quadevio.aijiaxiaomei.widget.view.NetInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInfoActivity extends BasePhotoCropActivity implements HouseInfoView {
    /**
     * Spinner position 0 stands for sex value 1 and position 1 for value 2: stored sex 1 selects
     * position 0, and the listener posts position + 1.
     */
    private static final String[] sex = {"男", "女"};
    /**
     * Position 0 corresponds to user type 2 and position 1 to type 1, the type that also shows the
     * owner-name and relationship row.
     */
    private static final String[] yezhu = {"业主", "非业主"};
    private CircleImageView avtar;
    private LinearLayout li_house;
    private LinearLayout line_guanxi;
    private Spinner sp_yezhu, sp_sex, sp_zone;
    private TextView name, mobile, guanxi, name_yezhu;
    private TextView tv_notice, tv_house;
    private Button button;
    private OptionsPopupWindow pwOptions;
    /**
     * house_id stays empty until a house is picked, and is emptied again when posting it fails;
     * the submit button refuses to send while it is empty.
     */
    private String installationId, house_id, yuan, zhuang, danyuan, shi;
    /**
     * zid and zone are parallel arrays filled by getZone. Each is one slot longer than the server
     * list because slot 0 is a placeholder with id 0, so a zone spinner position indexes both
     * directly.
     */
    private int[] zid;
    private String[] zone;
    /**
     * select keeps the last non-placeholder zone position; it supplies the zone id and name sent
     * with the chosen house.
     */
    private int select, usertype;
    /**
     * Endpoint name shared by postType and postInfo.
     */
    private String modfiy_user = "modfiy_user_block";
    /**
     * One CropParams instance is handed to DialogCrop, returned by getCropParams and updated by
     * setUri, so the crop dialog and the callbacks share the same uri.
     */
    private CropParams mCropParams = new CropParams(200);
    private View li_zone;
    /**
     * Nested option lists for the house picker, rebuilt by getHouseInfos: optionList2.get(i) holds
     * the children of optionList1.get(i), and so on one level down each time. Only the first three
     * are filled when has_not_yuan is true.
     */
    private ArrayList<String> optionList1 = new ArrayList<>();
    private ArrayList<ArrayList<String>> optionList2 = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> optionList3 = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<ArrayList<String>>>> optionList4 = new ArrayList<>();
    /**
     * True until house data has loaded; showError sets it back so the next tap on the house row
     * fetches again instead of opening an empty picker.
     */
    private boolean getHouseFail = true;
    private HouseListPresenter mSecondPresenter;
    /**
     * Copied from HouseInfosVO.getHasBlock; when true the picker has three levels built from the
     * first block only, otherwise four levels starting with the block names.
     */
    private boolean has_not_yuan;
    private int getStatus;//0未认证    1认证中   2已通过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installationId = AppConfig.getInstance().getInstallationId();
        setContentView(R.layout.activity_uinfo);
        StatusBarUtils.setStatusBar(this);
        // The presenter reports back through this activity's HouseInfoView methods, getHouseInfos
        // on success and showError on failure.
        mSecondPresenter = new HouseListPresenter(this, this);

        // cxt, uid, handler and img are inherited fields; they are set here before the requests
        // and callbacks below use them.
        cxt = this;
        setTitle("个人资料");
        Intent intent = getIntent();
        // uid and status both default to 0 when the extras are missing, so a bare launch takes the
        // editable path.
        uid = intent.getIntExtra("uid", 0);
        getStatus = intent.getIntExtra("status", 0);
        // The handler finishes the avatar change: message 101 sends img to the updateUserImg
        // endpoint, and message 102 restores the avatar view and reports failure.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:// 头像上传成功，提交新头像地址
                        VolleyManager.RequestGet(StringUtils.urlMigrate("home/updateUserImg")
                                + "?img=" + img, "update_head_img", new VolleyInterface(cxt, true) {
                            @Override
                            public void onMySuccess(String result) {
                                dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    // Only an accepted code rewrites img through urlNewImg and
                                    // saves it, so a rejected update leaves the stored head url
                                    // unchanged.
                                    if (StringUtils.isResponseOK(code)) {
                                        T.showShort("修改头像成功");
                                        img = StringUtils.urlNewImg(img);
                                        AppConfig.getInstance().saveHeadUrl(img);
                                        GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                    } else {
                                        T.showShort(jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    // An unparsable reply reloads img into the view, replacing the
                                    // local preview set in onPhotoCropped, and reports failure.
                                    GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                    T.showShort("修改头像失败");
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                                T.showShort("修改头像失败");
                                dismiss();
                            }
                        });
                        break;
                    case 102:// 头像上传失败
                        GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                        T.showShort("修改头像失败");
                        dismiss();
                        break;
                }
            }
        });

        avtar = findViewById(R.id.user_avtar);
        LinearLayout ll_name = findViewById(R.id.ll_name);
        LinearLayout ll_phone = findViewById(R.id.ll_phone);
        LinearLayout ll_sex = findViewById(R.id.ll_sex);
        LinearLayout ll_area = findViewById(R.id.ll_area);
        LinearLayout ll_owner = findViewById(R.id.ll_owner);
        LinearLayout ll_home = findViewById(R.id.ll_home);
        line_guanxi = findViewById(R.id.line_guanxi);
        li_house = findViewById(R.id.li_house);
        name = findViewById(R.id.ext_name);
        name_yezhu = findViewById(R.id.ext_name_yezhu);
        guanxi = findViewById(R.id.ext_guanxi);
        mobile = findViewById(R.id.ext_mobile);
        tv_notice = findViewById(R.id.tv_notice);
        tv_house = findViewById(R.id.tv_house);
        button = findViewById(R.id.button);
        li_zone = findViewById(R.id.li_zone);

        ll_area.setClickable(true);
        ll_name.setClickable(true);
        ll_phone.setClickable(true);
        ll_owner.setClickable(true);
        ll_home.setClickable(true);
        ll_sex.setClickable(true);
        findViewById(R.id.li_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseImage();
            }
        });
        // Shows the cached head image first; for status 0 the user-record request below may
        // replace it with the server's avatar.
        img = AppConfig.getInstance().getHeadImg_url();
        GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);

        sp_sex = findViewById(R.id.sp_sex);
        ArrayAdapter<String> adapter_sex = new ArrayAdapter<>(this,
                R.layout.spinnerlayout, sex);
        adapter_sex.setDropDownViewResource(R.layout.sp_dropdown);
        sp_yezhu = findViewById(R.id.sp_yezhu);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinnerlayout, yezhu);
        adapter.setDropDownViewResource(R.layout.sp_dropdown);
        sp_zone = findViewById(R.id.sp_zone);

        sp_sex.setAdapter(adapter_sex);
        sp_sex.setVisibility(View.VISIBLE);
        sp_yezhu.setAdapter(adapter);
        sp_yezhu.setVisibility(View.VISIBLE);

        findViewById(R.id.header_left).setOnClickListener(v -> finishwithAnim());

        // Verified users get a read-only screen. Each spinner's touch listener returns true,
        // consuming every touch so the spinner never opens, the submit button is hidden, and all
        // values come from AppConfig without any request. The return also skips the status 1 block
        // at the end of onCreate.
        if (getStatus == 2) {
            button.setVisibility(View.GONE);
            sp_yezhu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            sp_sex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            sp_zone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // Stored sex 1 selects position 0; any other value, including an unset one, selects
            // position 1.
            if (AppConfig.getInstance().getSex() == 1)
                sp_sex.setSelection(0, true);
            else
                sp_sex.setSelection(1, true);

            // Type 2 selects position 0 and any other type selects position 1.
            if (AppConfig.getInstance().getKeyInt("type") == 2)
                sp_yezhu.setSelection(0, true);
            else
                sp_yezhu.setSelection(1, true);

            name.setText(AppConfig.getInstance().getName());
            mobile.setText(AppConfig.getInstance().getKeyValue("mobile"));

            String z_name = AppConfig.getInstance().getKeyValue("zone_name");
            // The zone spinner gets a single-entry adapter holding only the stored zone name, so
            // no other zone can be picked here.
            ArrayAdapter<String> zoneadapter = new ArrayAdapter<>(cxt, R.layout.spinnerlayout, new String[]{z_name});
            sp_zone.setAdapter(zoneadapter);

            String address = AppConfig.getInstance().getAddress();
            // Removes the zone name from the stored address so only the house part shows. For an
            // address built as zone name + "1幢2单元301室", the view shows "1幢2单元301室". Every
            // occurrence of the name is removed, not only a leading one.
            tv_house.setText(address.replace(z_name, ""));

            if (AppConfig.getInstance().getKeyInt("type") == 1) {
                line_guanxi.setVisibility(View.VISIBLE);
                name_yezhu.setText(AppConfig.getInstance().getKeyValue("name_yezhu"));
                guanxi.setText(AppConfig.getInstance().getKeyValue("guanxi"));
            }
            return;
        }
        // Any status other than 2 starts from the same cached values; for status 0 the user-record
        // response later overwrites them.
        name.setText(AppConfig.getInstance().getName());
        mobile.setText(AppConfig.getInstance().getKeyValue("mobile"));

        String z_name = AppConfig.getInstance().getKeyValue("zone_name");
        ArrayAdapter<String> zoneadapter = new ArrayAdapter<>(cxt, R.layout.spinnerlayout, new String[]{z_name});
        sp_zone.setAdapter(zoneadapter);

        String address = AppConfig.getInstance().getAddress();
        tv_house.setText(address.replace(z_name, ""));

        if (AppConfig.getInstance().getSex() == 1)
            sp_sex.setSelection(0, true);
        else
            sp_sex.setSelection(1, true);
        if (AppConfig.getInstance().getKeyInt("type") == 2)
            sp_yezhu.setSelection(0, true);
        else
            sp_yezhu.setSelection(1, true);
        // Type 1 shows the owner-name and relationship row with their cached values.
        if (AppConfig.getInstance().getKeyInt("type") == 1) {
            line_guanxi.setVisibility(View.VISIBLE);
            name_yezhu.setText(AppConfig.getInstance().getKeyValue("name_yezhu"));
            guanxi.setText(AppConfig.getInstance().getKeyValue("guanxi"));
        }

        // Only an unverified user gets edit listeners, the house picker, the zone list, the submit
        // action and a fresh user record. The status checked here is the intent's, since the
        // server's ca_status only arrives later.
        if (getStatus == 0) {
            findViewById(R.id.li_name).setOnClickListener(modifyclick);
            findViewById(R.id.li_name_yezhu).setOnClickListener(modifyclick);
            findViewById(R.id.li_guanxi).setOnClickListener(modifyclick);

            pwOptions = new OptionsPopupWindow(cxt);//弹出窗

            // Runs when the user confirms a picker choice; the four indices address the nested
            // option lists, and options4 is not read in the three-level layout.
            pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3, int options4) {
                    try {
                        // Ignores a confirmation made before any house data has been loaded.
                        if (optionList1 == null || optionList1.size() == 0)
                            return;

                        // In the three-level layout the picks are building, unit and room, so
                        // saveHouseID receives them in its first three parameters with an empty
                        // fourth.
                        if (has_not_yuan) {
                            zhuang = optionList1.get(options1);
                            danyuan = optionList2.get(options1).get(option2);
                            shi = optionList3.get(options1).get(option2).get(options3);
                            saveHouseID(zhuang, danyuan, shi, "", has_not_yuan);
                            String address1 = zhuang + "幢" + danyuan + "单元" + shi + "室";
                            tv_house.setText(address1);
                            // Pads a one-character unit to two characters, so "3" becomes "03";
                            // this runs after the lookup and the displayed text, so neither sees
                            // the padded form.
                            int d = danyuan.length();
                            if (d == 1)
                                danyuan = "0" + danyuan;
                        } else {
                            yuan = optionList1.get(options1);
                            zhuang = optionList2.get(options1).get(option2);
                            danyuan = optionList3.get(options1).get(option2).get(options3);
                            shi = optionList4.get(options1).get(option2).get(options3).get(options4);
                            saveHouseID(yuan, zhuang, danyuan, shi, has_not_yuan);

                            String address2 = yuan + "苑" + zhuang + "幢" + danyuan + "单元" + shi + "室";
                            tv_house.setText(address2);
                        }
                        // Reads back what saveHouseID stored; a lookup that found nothing stores
                        // -1, which arrives here as "-1".
                        house_id = String.valueOf(AppConfig.getInstance().getHouseId());

                        // Success only confirms the choice; failure clears house_id so submit is
                        // blocked until a house is posted again.
                        NetInterface netInterface = new NetInterface() {
                            @Override
                            public void success() {
                                T.showShort("房号选择成功");
                            }

                            @Override
                            public void fail() {
                                house_id = "";
                            }
                        };
                        // Posts the house with the zone from the last zone selection. select is
                        // nonzero here because the picker only gets data after getHouse ran with a
                        // nonzero position. The address sent is the zone name followed by the
                        // house text just set.
                        Map<String, String> param2 = new ArrayMap<>();
                        param2.put("house_id", String.valueOf(AppConfig.getInstance().getHouseId()));
                        param2.put("zone_id", "" + zid[select]);
                        param2.put("uid", "" + uid);
                        param2.put("address", zone[select] + tv_house.getText().toString());
                        // t is false, so postInfo adds no success message of its own; the callback
                        // above shows one.
                        postInfo(param2, false,netInterface);
                    } catch (Exception e) {
                        L.e(e.toString());
                    }
                }
            });

            // The first tap, or the first tap after showError, fetches house data and opens the
            // picker from the callback; later taps reopen the picker with the lists already built.
            li_house.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getHouseFail){
                        getHouse(select, new NetInterface() {
                            @Override
                            public void success() {
                                getHouseFail = false;
                                pwOptions.showAtLocation(li_house, Gravity.BOTTOM, 0, 0);
                            }
                            @Override
                            public void fail() {

                            }
                        });
                    } else {
                        pwOptions.showAtLocation(li_house, Gravity.BOTTOM, 0, 0);
                    }

                }
            });

            // The spinner listener set inside getZone is what drives house fetching from here on.
            getZone();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submission needs a non-empty name and a chosen house; the checks stop at the
                    // first failure with a prompt.
                    if (name.getText().toString().equals("")) {
                        T.showShort("请填写真实姓名~");
                        return;
                    }
                    if (StringUtils.isEmpty(house_id)) {
                        T.showShort("请选择小区和房号~");
                        return;
                    }

                    // The reply body is not read. Any successful response marks the user as
                    // pending by setting AppConfig status to 1, which onResume checks, and
                    // disables the button.
                    VolleyManager.RequestGet(StringUtils.url("init_castatus_block?uid=" + uid), "cast", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            T.showShort("提交成功，请耐心等待");
                            button.setText("认证中");
                            tv_notice.setText("已提交认证，预计1日内认证完成哦~");
                            button.setClickable(false);
                            AppConfig.getInstance().setKeyValue("status", 1);
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                        }
                    });
                }
            });

            // Fetches this user's record by uid; the reply is a JSON array and only its first
            // object is used.
            Map<String, String> param = new ArrayMap<>();
            param.put("id", "" + uid);
            VolleyManager.RequestPost(StringUtils.url("user"), "str_obj_user_modify", param, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONArray ja = new JSONArray(result);
                        JSONObject obj = ja.getJSONObject(0);
                        String avtarStr = obj.optString("avtar");
                        // An empty avtar keeps the cached image.
                        if (StringUtils.isNotEmpty(avtarStr)) {
                            img = StringUtils.urlNewImg(avtarStr);
                            GlideUtils.loadImage(img, R.drawable.iv_head_default, avtar);
                            AppConfig.getInstance().saveHeadUrl(img);
                        }
                        L.d("head=" + img);
                        String name_user = obj.getString("name");
                        // The server's placeholder name is shown as empty, so the notice below
                        // asks the user to complete the profile.
                        if (name_user.equals("未知")) {
                            name.setText("");
                        } else
                            name.setText(name_user);
                        String tel = obj.get("mobile").toString();
                        mobile.setText(tel);
                        // Taps on the mobile number go to modifyclick, which only reports that it
                        // cannot be changed.
                        mobile.setOnClickListener(modifyclick);

                        // Sex 2 selects position 1 and sex 1 selects position 0; any other value
                        // is posted to the server as 1 without a message.
                        int sex1 = Integer.parseInt(obj.get("sex").toString());
                        if (sex1 == 2) {
                            sp_sex.setSelection(1, true);
                        } else if (sex1 == 1) {
                            sp_sex.setSelection(0, true);
                        } else {
                            Map<String, String> param2 = new ArrayMap<>();
                            param2.put("uid", String.valueOf(uid));
                            param2.put("sex", String.valueOf(1));
                            postInfo(param2, false, null);
                        }
                        // Attached after the initial selection; each later choice posts position +
                        // 1 with a success message, so choosing the second entry posts sex 2.
                        sp_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                Map<String, String> param2 = new ArrayMap<>();
                                param2.put("uid", String.valueOf(uid));
                                param2.put("sex", String.valueOf(position + 1));
                                postInfo(param2, true,null);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Type 2 selects position 0 and type 1 selects position 1; any other type
                        // is posted as 1 silently. isShowMore gets the type value, which shows the
                        // relationship row for type 1 just as position 1 does in the listener
                        // below.
                        int type = Integer.parseInt(obj.get("type").toString());
                        if (type == 2)
                            sp_yezhu.setSelection(0, true);
                        else if (type == 1)
                            sp_yezhu.setSelection(1, true);
                        else
                            postType(1, false);
                        isShowMore(type);

                        // Position 0 posts type 2 and hides the row; position 1 posts type 1 and
                        // shows it.
                        sp_yezhu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                usertype = 2;
                                if (position == 0) {
                                    isShowMore(position);
                                    usertype = 2;
                                } else {
                                    isShowMore(position);
                                    usertype = 1;
                                }
                                postType(usertype, true);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // "0" from the server means unset, so the cached text is kept.
                        String name_user1 = obj.optString("hoster");
                        if (!name_user1.equals("0"))
                            name_yezhu.setText(name_user1);
                        String name_user2 = obj.optString("relationship");
                        if (!name_user2.equals("0"))
                            guanxi.setText(name_user2);
                        String zone_name = obj.optString("z_name");
                        // Only a real zone name, not empty and not the text "null", updates the
                        // zone and the house. The zone list comes from a separate request; if it
                        // has not arrived yet, zone is null and no zone is selected. The loop
                        // starts at 1 to skip the placeholder, and if names repeat the last match
                        // wins.
                        if (!zone_name.equals("") && !zone_name.equals("null")) {
                            String address = obj.getString("address");
                            if (getStatus == 0 && zone != null)
                                for (int j = 1; j < zone.length; j++) {
                                    if (zone[j].equals(zone_name)) {
                                        sp_zone.setSelection(j);
                                    }
                                }
                            tv_house.setText(address.replace(zone_name, ""));
                        }

                        // Overwrites the status field with the server's value, so modifyclick and
                        // onResume follow the server from now on; the status 1 block below has
                        // already run with the intent value.
                        getStatus = obj.getInt("ca_status");
                        if (getStatus == 0) {
                            if (name.getText().toString().equals(""))
                                tv_notice.setText("请完善个人资料，用于提交认证");
                            else
                                tv_notice.setText("请点击提交认证");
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

        // Pending users keep the cached values but cannot open any spinner, and the button is
        // disabled.
        if (getStatus == 1) {
            button.setText("认证中");
            button.setClickable(false);
            tv_notice.setText("已提交认证，预计1日内认证完成哦~");
            sp_yezhu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            sp_sex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            sp_zone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

    }

    /**
     * Turns the picked labels into a house id by walking yuanList level by level. Each map key or
     * door_num is compared with the next label, and the walk stops at the first match on each
     * level. With hasBlock only the first block is searched and shi is ignored; otherwise the
     * block is found by name first. If any level has no match, -1 is stored. Four-level example:
     * labels "2", "5", "1", "301" pick the block named 2, key 5 of its map, key 1 of that house's
     * builds, then the HouseCode whose door_num is 301.
     */
    private void saveHouseID(String yuan, String zhuang, String danyuan, String shi, boolean hasBlock) {
        int  houseId = -1;
        if (hasBlock) {
            for (Map.Entry<String, House> black : yuanList.get(0).getBlackData().entrySet()) {
                if (yuan.equals(black.getKey())){
                    for (Map.Entry<String, HouseBuild> houseBuild : black.getValue().getHouseBuilds().entrySet()){
                       if (zhuang.equals(houseBuild.getKey())){
                           for (HouseCode houseCode : houseBuild.getValue().build_data){
                               if (danyuan.equals(houseCode.door_num)){
                                   houseId = houseCode.house_id;
                                   break;
                               }
                           }
                           // Stops after the first matching key even when no door number matched,
                           // which leaves -1.
                           break;
                       }
                    }
                    break;
                }
            }

        } else {
            for (HouseBlockVO houseBlockVO : yuanList){
                if (yuan.equals(houseBlockVO.getBlockName())){
                    for (Map.Entry<String, House> houseEntry : houseBlockVO.getBlackData().entrySet()){
                        if (zhuang.equals(houseEntry.getKey())){
                            for (Map.Entry<String, HouseBuild> houseBuild : houseEntry.getValue().getHouseBuilds().entrySet()){
                               if (danyuan.equals(houseBuild.getKey())){
                                   for (HouseCode houseCode : houseBuild.getValue().build_data){
                                       if (shi.equals(houseCode.door_num)){
                                           houseId = houseCode.house_id;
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
        AppConfig.getInstance().saveHouseId(houseId);

    }

    /**
     * Set by getHouseInfos and read by saveHouseID; null until the first house fetch succeeds.
     */
    List<HouseBlockVO> yuanList;

    /**
     * Loads the zone list into zid and zone, fills the zone spinner and attaches the listener that
     * fetches houses. A failed request turns the zone row into a retry control that calls getZone
     * again.
     */
    private void getZone() {
        VolleyManager.RequestGet(StringUtils.url("zone_query"), "zone", new VolleyInterface(cxt) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // An empty list is reported and leaves zid and zone as they were, so getHouse
                    // keeps returning early if they were never set.
                    if (result.equals("[]")){
                        T.showShort("无法获取小区信息");
                        return;
                    }
                    JSONArray ja = new JSONArray(result);
                    int len = ja.length();
                    // A two-zone reply gives zid {0, id1, id2} and zone {placeholder, name1,
                    // name2}.
                    zid = new int[len + 1];
                    zone = new String[len + 1];
                    zid[0] = 0;
                    zone[0] = "请选择";

                    for (int i = 0; i < len; i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        zid[i + 1] = obj.optInt("zone_id");
                        zone[i + 1] = obj.optString("name");
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(cxt,
                            R.layout.spinnerlayout, zone);
                    adapter.setDropDownViewResource(R.layout.sp_dropdown);
                    sp_zone.setAdapter(adapter);
                    sp_zone.setVisibility(View.VISIBLE);

                    sp_zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                            // With no stored address, any zone change, including a change back to
                            // the placeholder, clears the house text and id, so a house from
                            // another zone cannot be submitted.
                            if (AppConfig.getInstance().getAddress().equals("")) {
                                tv_house.setText("");
                                house_id = "";
                            }
                            // The placeholder triggers no fetch and leaves select unchanged.
                            if(i == 0) return;
                            select = i;
                            // No callback is passed: getHouseInfos opens the picker itself when
                            // the data arrives.
                            getHouse(select, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // On success the spinner takes taps and the row stops taking them, so a retry
                    // listener left by an earlier failure no longer fires.
                    sp_zone.setClickable(true);
                    li_zone.setClickable(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                sp_zone.setClickable(false);
                li_zone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getZone();
                    }
                });
            }
        });
    }

    /**
     * Shows the relationship row only for 1, whether given a type value or a spinner position,
     * since type 1 sits at position 1.
     */
    private void isShowMore(int pos) {
        if (pos == 1)
            line_guanxi.setVisibility(View.VISIBLE);
        else
            line_guanxi.setVisibility(View.GONE);
    }

    /**
     * Does nothing until zones are loaded and prompts when the placeholder is chosen. Otherwise it
     * asks the presenter for the zone's houses, whose result arrives in getHouseInfos or
     * showError. netInterface may be null.
     */
    private void getHouse(int pos, NetInterface netInterface) {
        if (zid == null)
            return;
        if (pos == 0) {
            T.showShort("请先选择小区");
            return;
        }
        mSecondPresenter.getHouseInfos(zid[pos], netInterface);
    }

    /**
     * Shared click handler for the editable rows. Pending users get a message and verified users
     * get nothing. Otherwise each row opens ModifyDetailActivity with a type key and the current
     * text, using request codes 1, 4 and 3, which onActivityResult maps back to the same fields.
     */
    View.OnClickListener modifyclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getStatus == 1) {
                T.showShort("认证中，请耐心等待~");
                return;
            }
            if (getStatus == 2)
                return;
            switch (v.getId()) {
                case R.id.ext_mobile:
                    T.showShort("手机号无法修改");
                    break;
                case R.id.li_name:
                    Intent intent2 = new Intent(cxt, ModifyDetailActivity.class);
                    intent2.putExtra("type", "name");
                    intent2.putExtra("value", name.getText().toString());
                    startActivityForResult(intent2, 1);
                    break;
                case R.id.li_guanxi:
                    Intent intent3 = new Intent(cxt, ModifyDetailActivity.class);
                    intent3.putExtra("type", "re");
                    intent3.putExtra("value", guanxi.getText().toString());
                    startActivityForResult(intent3, 4);
                    break;
                case R.id.li_name_yezhu:
                    Intent intent4 = new Intent(cxt, ModifyDetailActivity.class);
                    intent4.putExtra("type", "hoster");
                    intent4.putExtra("value", name_yezhu.getText().toString());
                    startActivityForResult(intent4, 3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the user type for the uid held in AppConfig. Only on success is the type stored
     * locally, where the status 2 and status 1 rendering read it. t controls only the success
     * message; failures always report.
     */
    private void postType(int type, boolean t) {
        Map<String, String> param1 = new ArrayMap<>();
        param1.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
        param1.put("type", "" + type);
        VolleyManager.RequestPost(
                StringUtils.url(modfiy_user),
                "str_obj_modify_user", param1, new VolleyInterface(cxt, true) {

                    @Override
                    public void onMySuccess(String result) {
                        if (t)
                            T.showShort("修改成功!");
                        AppConfig.getInstance().setKeyValue("type", type);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        T.showShort("修改失败!");
                    }
                });
    }

    /**
     * Posts any field map to the same endpoint; netInterface, when given, hears success or
     * failure, and t controls only the success message.
     */
    private void postInfo(Map<String, String> param, boolean t, NetInterface netInterface) {
        VolleyManager.RequestPost(
                StringUtils.url(modfiy_user),
                "modfiy", param, new VolleyInterface(cxt, true) {
                    @Override
                    public void onMySuccess(String result) {
                        if (t)
                            T.showShort("修改成功!");
                        if (netInterface != null)
                            netInterface.success();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        if (netInterface != null)
                            netInterface.fail();
                        T.showShort("修改失败!");
                    }
                });
    }

    /**
     * Copies the edited value back into AppConfig and the view for request codes 1, 3 and 4, and
     * passes any other code to the base class. resultCode is not checked; a null data makes
     * getExtras throw inside the try, and the catch absorbs it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 1:
                    Bundle b = data.getExtras();
                    String res = b.getString("value");
                    AppConfig.getInstance().setKeyValue("name", res);
                    name.setText(res);
                    break;
                case 3:
                    Bundle b3 = data.getExtras();
                    String res3 = b3.getString("value");
                    AppConfig.getInstance().setKeyValue("name_yezhu", res3);
                    name_yezhu.setText(res3);

                    break;
                case 4:
                    Bundle b4 = data.getExtras();
                    String res4 = b4.getString("value");
                    AppConfig.getInstance().setKeyValue("guanxi", res4);
                    guanxi.setText(res4);

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public void setUri(Uri uri) {
        // Keeps the uri in the shared CropParams instance that getCropParams returns.
        mCropParams.uri = uri;
    }

    /**
     * Converts the cropped uri to a file, previews it at once, then hands its path to the
     * inherited postMethod on a background thread so the upload does not block the main thread.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        File file = FileUtils.uriToFileApiQ(uri, this);
        GlideUtils.loadImage(file, R.drawable.iv_reading_index, avtar);
        final List<String> files = new ArrayList<>();
        String path = file.getPath();
        files.add(path);
        dismiss();
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                postMethod(files, StringUtils.getUploadImgURL());
            }
        });
    }

    /**
     * Opens the crop dialog with the shared CropParams.
     */
    public void ChooseImage() {
        DialogCrop dialogCrop = new DialogCrop(cxt, mCropParams, 1);
        dialogCrop.show();
    }

    /**
     * Returns early once AppConfig's status is 1, as set by a successful submit; otherwise a
     * pending status field with a filled name gets the waiting notice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("个人资料", this);
        if (AppConfig.getInstance().getStatus() == 1)
            return;
        if (getStatus == 1) {
            if (!name.getText().toString().equals(""))
                tv_notice.setText("请耐心等待认证");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("个人资料", this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Presenter callback that rebuilds every option list from scratch and configures the picker.
     * In the three-level case the building keys of the first block are sorted with
     * NumListComparator, while units and door numbers follow map iteration order. In the
     * four-level case blocks keep list order and the houses within each block are sorted. It then
     * opens the picker, marks the data as loaded and notifies netInterface.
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
            Map<String, House> blackData = houseInfosVO.getHouseBlockVOs().get(0).getBlackData();
            for (Map.Entry<String, House> black : blackData.entrySet()) {
                optionList1.add(black.getKey());
            }
            // Sorting happens before the nested lists are built, so optionList2 and optionList3
            // stay aligned with the sorted order.
            Collections.sort(optionList1, new NumListComparator());
            for (String yuan : optionList1) {
                ArrayList<String> houseBuildsKeys = new ArrayList<>();
                ArrayList<ArrayList<String>> dancengKeys = new ArrayList<>();
                for (Map.Entry<String, HouseBuild> houseBuilds : blackData.get(yuan).getHouseBuilds().entrySet()) {
                    houseBuildsKeys.add(houseBuilds.getKey());
                    dancengKeys.add(houseBuilds.getValue().getDoorNum());
                }
                optionList2.add(houseBuildsKeys);
                optionList3.add(dancengKeys);
            }
            pwOptions.setPicker(optionList1, optionList2, optionList3, true);
            pwOptions.setLabels("幢", "单元", "室");
            pwOptions.setSelectOptions(0, 0, 0);
        } else {

            for (HouseBlockVO houseBlockVO : houseInfosVO.getHouseBlockVOs()) {
                optionList1.add(houseBlockVO.getBlockName());
                Map<String, House> blackData = houseBlockVO.getBlackData();
                ArrayList<String> houseBuildsKeys = new ArrayList<>();
                ArrayList<ArrayList<String>> dancengKeys = new ArrayList<>();
                ArrayList<ArrayList<ArrayList<String>>> shiKeys = new ArrayList<>();
                for (Map.Entry<String, House> black : blackData.entrySet()) {
                    houseBuildsKeys.add(black.getKey());
                }
                Collections.sort(houseBuildsKeys, new NumListComparator());

                for (String yuan : houseBuildsKeys) {
                    ArrayList<String> shi = new ArrayList<>();
                    ArrayList<ArrayList<String>> shithi = new ArrayList<>();

                    for (Map.Entry<String, HouseBuild> houseBuilds : blackData.get(yuan).getHouseBuilds().entrySet()) {
                        shi.add(houseBuilds.getKey());
                        shithi.add(houseBuilds.getValue().getDoorNum());
                    }
                    dancengKeys.add(shi);
                    shiKeys.add(shithi);
                }
                optionList2.add(houseBuildsKeys);
                optionList3.add(dancengKeys);
                optionList4.add(shiKeys);
            }
            pwOptions.setPicker(optionList1, optionList2, optionList3, optionList4, true);
            pwOptions.setLabels("苑", "幢", "单元", "室");
            pwOptions.setSelectOptions(0, 0, 0, 0);
        }

        // Opens the picker here as well, so fetches started by the zone spinner, which pass no
        // callback, still show it.
        pwOptions.showAtLocation(tv_house, Gravity.BOTTOM, 0, 0);
        getHouseFail = false;
        if (netInterface != null)
            netInterface.success();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity is torn down.
        mSecondPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showError(String msg) {
        // Clears the house choice and marks the data as not loaded, so the next tap on the house
        // row fetches again.
        getHouseFail = true;
        tv_house.setText("");
        house_id = "";
        T.showShort(msg);
        T.showShort("无法获取房号信息");
    }
}
