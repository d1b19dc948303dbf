/*
 * Shows the screen that follows a successful publish, with a notice panel filled from the server
 * and two buttons. On creation it fetches a tip text. A non-empty tip reveals the panel with that
 * text and an empty one hides it. A failed, non-OK or offline request leaves the panel as the
 * layout defines it. The payment button opens the payment screen and finishes this one, while the
 * main button brings MainActivity forward. Swipe-back is turned off for this screen.
 */
package com.quadevio.aijiaxiaomei.ui.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeActivityNew;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;

import org.json.JSONObject;

public class ReleaseSuccessActivity extends BaseActivity {

    @BindView(R.id.tv_own_notice)
    TextView tvOwnNotice;
    @BindView(R.id.btn_go_payment)
    Button btnGoPayment;
    @BindView(R.id.ll_own_notice)
    LinearLayout llOwnNotice;
    @BindView(R.id.btn_jump_main)
    Button btnJumpMain;
    /**
     * mContext holds the same activity as cxt. The tip request's callback is built with mContext.
     */
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_success);
        ButterKnife.bind(this);
        setSwipeBackEnable(false);
        StatusBarUtils.setStatusBar(this);
        mContext=this;
        cxt=this;
        setLeftBack();
        this.setTitle("发布成功");
        initData();
        intListener();


    }

    private void intListener() {
        btnGoPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去缴费
                Intent intent=new Intent(cxt, PaymentLifeActivityNew.class);
                startActivity(intent);
                // Calling finish removes this screen, so going back from the payment screen does
                // not return here.
                finish();
            }
        });

        btnJumpMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到主页
                Intent intent=new Intent(cxt, MainActivity.class);
                // The reorder flag brings an existing MainActivity forward. This screen is not
                // finished on that path.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Utils.gotoActWithAniZero(cxt, intent);
            }
        });
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url= StringUtils.urlMigrate("askForPayment/getAjOweTip.do?");
            VolleyManager.RequestGet(url, "rease_notice", new VolleyInterface(mContext) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject re = new JSONObject(result);
                        String code = re.optString("code");
                        // A non-OK code leaves the panel's visibility unchanged.
                        if(StringUtils.isResponseOK(code)){
                            String data = re.optString("data");
                           // An empty or absent data field hides the panel. Any other text is
                           // shown in it as is.
                           if(StringUtils.isNotEmpty(data)){
                               llOwnNotice.setVisibility(View.VISIBLE);
                               tvOwnNotice.setText(data);
                           }else{
                               llOwnNotice.setVisibility(View.GONE);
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
        } else {
            T.showShort("请检查网络");
        }
    }



    /**
     * Starts the screen from any Context without extras, because the screen fetches its tip
     * itself.
     */
    public static void navTo(Context cxt) {
        Intent intent = new Intent(cxt, ReleaseSuccessActivity.class);
        cxt.startActivity(intent);
    }

}
