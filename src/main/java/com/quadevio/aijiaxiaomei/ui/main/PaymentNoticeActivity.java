/*
 * Full-screen payment notice launched through navTo, which passes a picture URL and text as intent
 * extras and fades in. onCreate binds the views, loads the picture with Glide as the container's
 * background, and shows the text in a scrollable TextView. The pay button opens
 * PaymentLifeActivityNew and closes this screen. The dismiss text closes it with the same fade
 * used to open it.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeActivityNew;

public class PaymentNoticeActivity extends Activity {
    /**
     * Both fields are set only from the launch intent's extras and stay null if those extras are
     * absent.
     */
    private String dialogPic;
    private String dialogText;
    @BindView(R.id.tv_owner_notice_first_main)
    TextView tvOwnerNoticeFirstMain;
    @BindView(R.id.btn_go_payment_main)
    Button btnGoPaymentMain;
    @BindView(R.id.tv_dissmiss)
    TextView tvDissmiss;
    @BindView(R.id.rl_own_bac)
    LinearLayout rlOwnBac;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_notice);
        // Must follow setContentView so the @BindView fields resolve against the inflated layout.
        // The fields are package-private so the binding class can assign them.
        ButterKnife.bind(this);
        mContext = this;
        if (getIntent() != null) {
            dialogText = getIntent().getStringExtra("dialogText");
            dialogPic = getIntent().getStringExtra("dialogPic");
        }
        // A custom ViewTarget is used because the target is a LinearLayout: the loaded drawable is
        // set as its background rather than as an image source.
        Glide.with(this).load(dialogPic).into(new ViewTarget<LinearLayout, GlideDrawable>(rlOwnBac) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // getCurrent takes the drawable's current frame for the background.
                this.view.setBackgroundDrawable(resource.getCurrent());
            }
        });
        tvOwnerNoticeFirstMain.setText(dialogText);
        // Lets long notice text scroll inside the TextView itself.
        tvOwnerNoticeFirstMain.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnGoPaymentMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PaymentLifeActivityNew.class);
                startActivity(intent);
                // Finishing after the start removes the notice from the back stack, so back from
                // the payment screen does not return here.
                finish();
            }
        });
        tvDissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The same fade pair that navTo applies on entry.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }
    /**
     * The extra keys here must match the ones read in onCreate, or the screen shows empty text and
     * no picture.
     */
    public static void navTo(Activity activity, String dialogPic, String dialogText) {
        Intent intent = new Intent(activity, PaymentNoticeActivity.class);
        intent.putExtra("dialogPic", dialogPic);
        intent.putExtra("dialogText", dialogText);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
