/*
 * Shows the signed-in user's house record: city, zone, house address, relation to the house and
 * verification status, first read from AppConfig. Status 2 only displays the stored values and
 * hides the action button. Any other status shows the same values. Status 0 also wires the button
 * to re-registration and posts the user id to refresh the record from the server. When the
 * refreshed status is neither 1 nor 2, a second request loads the rejection reason. All setup
 * happens in onCreate, and the network callbacks write into the view fields that onCreate found.
 */
package com.quadevio.aijiaxiaomei.ui.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoCropActivity;
import com.quadevio.aijiaxiaomei.ui.register.RegMsgSecondActivityNew;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseInfoActivity extends BasePhotoCropActivity {

    private TextView tv_city, tv_area, tv_house, tv_owner, tv_c_status;

    private LinearLayout ll_failure_reason;

    private TextView tv_failure_reason;

    private Button button;

    /**
     * Verification status: 1 means in progress, 2 means verified, and any other value means
     * rejected. It starts from AppConfig and is overwritten by the refresh response.
     */
    private int getStatus;

    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_info);
        StatusBarUtils.setStatusBar(this);
        cxt = this;
        setTitle("房屋管理");
        getStatus = AppConfig.getInstance().getStatus();
        AppController.getInstance();
        // Sent as the id parameter of the refresh request below.
        uid = AppController.uid;
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_house = (TextView) findViewById(R.id.tv_house);
        tv_owner = (TextView) findViewById(R.id.tv_owner);
        tv_c_status = (TextView) findViewById(R.id.tv_c_status);
        ll_failure_reason = (LinearLayout) findViewById(R.id.ll_failure_reason);
        tv_failure_reason = (TextView) findViewById(R.id.tv_failure_reason);
        button = (Button) findViewById(R.id.button);
        ((TextView) findViewById(R.id.header_left)).setText("");
        // The back header shows no text and closes this screen with the exit animation.
        findViewById(R.id.header_left).setOnClickListener(view -> finishwithAnim());
        // A verified record only displays values: no button and no refresh request.
        if (getStatus == 2) {
            button.setVisibility(View.GONE);
            tv_city.setText(AppConfig.getInstance().getCity());

            String zone_name = AppConfig.getInstance().getKeyValue("zone_name");
            tv_area.setText(zone_name);
            String address = AppConfig.getInstance().getAddress();
            // Removes the zone name from the address so the house line shows only the rest. For
            // example, "Zone A 3-101" with zone "Zone A" becomes " 3-101"; every occurrence of the
            // zone name is removed.
            tv_house.setText(address.replace(zone_name, ""));

            // Relation code: 1 shows tenant, 2 shows property owner, and any other value shows
            // family member.
            if (AppConfig.getInstance().getKeyInt("type") == 1) {
                tv_owner.setText("租户");
            } else if (AppConfig.getInstance().getKeyInt("type") == 2) {
                tv_owner.setText("产权人");
            } else {
                tv_owner.setText("家属");
            }

            if (getStatus == 1) {
                tv_c_status.setText("认证中");
            } else if (getStatus == 2) {
                tv_c_status.setText("认证成功");
            } else {
                tv_c_status.setText("认证不通过");
                ll_failure_reason.setVisibility(View.VISIBLE);
            }
        } else {
            tv_city.setText(AppConfig.getInstance().getCity());

            String zone_name = AppConfig.getInstance().getKeyValue("zone_name");
            tv_area.setText(zone_name);
            String address = AppConfig.getInstance().getAddress();
            tv_house.setText(address.replace(zone_name, ""));

            if (AppConfig.getInstance().getKeyInt("type") == 1) {
                tv_owner.setText("租户");
            } else if (AppConfig.getInstance().getKeyInt("type") == 2) {
                tv_owner.setText("产权人");
            } else {
                tv_owner.setText("家属");
            }

            if (getStatus == 1) {
                tv_c_status.setText("认证中");
            } else if (getStatus == 2) {
                tv_c_status.setText("认证成功");
            } else {
                tv_c_status.setText("认证不通过");
                ll_failure_reason.setVisibility(View.VISIBLE);
            }

            // Only status 0 offers re-registration and a refresh. A rejected status other than 0
            // shows the failure row without either.
            if (getStatus == 0) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the stored mobile number and password to registration with isFirst
                        // set to 2, then closes this screen.
                        Intent intent = new Intent(cxt, RegMsgSecondActivityNew.class);
                        intent.putExtra("mobile", AppConfig.getInstance().getKeyValue("mobile"));
                        intent.putExtra("pwd", AppConfig.getInstance().getKeyValue("password"));
                        intent.putExtra("isFirst", 2);
                        startActivity(intent);
                        finishwithAnim();
                    }
                });
                //刷新当前认证状态
                Map<String, String> map = new ArrayMap<>();
                map.put("id", "" + uid);
                // Posts the user id and expects a JSON array whose first object holds the house
                // fields. A parse error is caught and printed: fields already set by then keep
                // their new text, and the rest keep the AppConfig values.
                VolleyManager.RequestPost(StringUtils.url("user"), "str_obj_user_modify", map, new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {

                        try {
                            JSONArray array = new JSONArray(result);
                            JSONObject obj = array.getJSONObject(0);
                            tv_city.setText(obj.optString("city"));

                            String zone_name = obj.optString("z_name");
                            tv_area.setText(zone_name);
                            // getString throws when address is absent, which jumps to the catch
                            // and skips the relationship and status updates below.
                            String address = obj.getString("address");
                            // The relationship is shown as the server's text, not mapped from a
                            // code as in the AppConfig path.
                            tv_owner.setText(obj.optString("relationship"));
                            // Overwrites the field so the status branches below use the server's
                            // value.
                            getStatus = obj.getInt("ca_status");
                            if (getStatus == 1) {
                                tv_c_status.setText("认证中");
                                button.setVisibility(View.GONE);
                            } else if (getStatus == 2) {
                                tv_c_status.setText("认证成功");
                                button.setVisibility(View.GONE);
                            } else {
                                // A rejected status shows the button again along with the failure
                                // row, then fetches the reason.
                                button.setVisibility(View.VISIBLE);
                                tv_c_status.setText("认证不通过");
                                ll_failure_reason.setVisibility(View.VISIBLE);

                                //认证不通过的原因，添加当前房屋原因
                                VolleyManager.RequestGetNoToken(StringUtils.urlMigrate("householdV2/notPassAuthenticationReason"), "failure_reason", new VolleyInterface(cxt) {
                                    @Override
                                    public void onMySuccess(String result) {

                                        try {
                                            JSONObject obj = new JSONObject(result);
                                            String code = obj.optString("code");
                                            if (StringUtils.isResponseOK(code)) {
                                                String data = obj.optString("data");
                                                JSONObject result1 = new JSONObject(data);
                                                String reason = result1.optString("reason");
                                                // An empty reason clears the text instead of leaving
                                                // earlier content in place.
                                                if (StringUtils.isNotEmpty(reason)) {
                                                    tv_failure_reason.setText(reason);
                                                } else {
                                                    tv_failure_reason.setText("");
                                                }
                                            } else {
                                                // When the code is not OK, the server's msg is shown
                                                // as a short toast.
                                                T.showShort(obj.optString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        L.e("ajtl", error.getMessage());
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Refresh errors are ignored, so the screen keeps the AppConfig values.
                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
            }
            // Status 1 (in progress) hides the button; status 0 left it visible above.
            if (getStatus == 1) {
                button.setVisibility(View.GONE);
            }
        }
    }
}
