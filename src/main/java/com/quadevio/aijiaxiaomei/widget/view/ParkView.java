/*
 * Renders one parking record as an inflated row showing the slot number, the plate number and the
 * remaining days, plus a renew button. The constructor copies the Park into fields and fills the
 * views. The click listener later reads those same fields to open PaymentPark_Xu with the record
 * and an iszu flag.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.park.Park;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentPark_Xu;

public class ParkView extends LinearLayout {
    private Context cxt;
    private Park park;
    /**
     * Set to true only when the record has no slot number; sent to the payment screen as the iszu
     * extra.
     */
    private boolean iszu = false;

    public ParkView(Context context, Park p) {
        super(context);
        Init(context, p);
    }

    private void Init(Context context, Park p) {
        cxt = context;
        park = p;
        LayoutInflater mInflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_park, this);

        TextView tv_num = (TextView) findViewById(R.id.tv_num);
        TextView tv_carnum = (TextView) findViewById(R.id.tv_carnum);
        TextView tv_days = (TextView) findViewById(R.id.tv_days);
        TextView tv_isPast = (TextView) findViewById(R.id.tv_isPast);

        LinearLayout li_days = (LinearLayout) findViewById(R.id.li_days);
        LinearLayout li_num = (LinearLayout) findViewById(R.id.li_num);

        LinearLayout btn_xu = (LinearLayout) findViewById(R.id.btn_xufei);
        // click already holds its listener at this point even though it is declared below, because
        // field initializers run before the constructor body calls Init.
        btn_xu.setOnClickListener(click);

        String numStr = p.getNum();
        if (numStr == null) {
            li_num.setVisibility(View.GONE);
            iszu = true;
        } else {
            tv_num.setText(numStr);
        }
        tv_carnum.setText(p.getCar_num());

        // Negative days hide the count and show the expired label; 0 to 29 turn the count red; 30
        // or more keep the layout colour. For example, -3 hides the row, 12 shows a red 12 and 45
        // shows a plain 45. The text is set in every case, even when its row is hidden.
        int days = p.getDays();
        if (days < 0) {
            li_days.setVisibility(View.GONE);
            tv_isPast.setVisibility(View.VISIBLE);
        } else if (days < 30) {
            tv_days.setTextColor(getResources().getColor(R.color.red));
        }
        tv_days.setText(days+"");
    }

    View.OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_xufei:
                    Intent intent = new Intent(cxt, PaymentPark_Xu.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("park", park);
                    intent.putExtra("iszu",iszu);
                    intent.putExtras(bundle);
                    cxt.startActivity(intent);
                    break;
            }
        }
    };
}
