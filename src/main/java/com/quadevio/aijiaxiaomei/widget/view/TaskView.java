/*
 * Shows up to three task entries in one inflated view_task layout, each with an icon, a title and
 * a description taken from a JSONObject. Init looks up the three rows once. setFirst, setSecond
 * and setThird each fill one row and attach a click that opens TaskPostActivity. The click sends
 * that entry's title, code and url, the caller's big value and the type given at construction. The
 * three setters are independent; a row that is never set keeps its layout defaults and has no
 * click handler.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.task.TaskPostActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import org.json.JSONObject;

public class TaskView extends LinearLayout {
    /**
     * Kept as an Activity, not just a Context, because the click handlers call
     * overridePendingTransition.
     */
    private Activity cxt;
    private View li_1, li_2, li_3;
    private ImageView iv1, iv2, iv3;
    private TextView tv_title1, tv_title2, tv_title3;
    private TextView tv_tip1, tv_tip2, tv_tip3;
    /**
     * Fixed at construction and forwarded as the fixType extra by every row.
     */
    private int type;

    public TaskView(Activity context, int t) {
        super(context);
        type = t;
        Init(context);
    }

    private void Init(Activity context) {
        cxt = context;
        LayoutInflater mInflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_task, this);
        li_1 = findViewById(R.id.li_1);
        li_2 = findViewById(R.id.li_2);
        li_3 = findViewById(R.id.li_3);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);

        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);
        tv_tip3 = (TextView) findViewById(R.id.tv_tip3);
    }

    /**
     * Fills the first row. Missing keys come back from optString as empty strings, so the title
     * and description show blank instead of throwing. An empty icon paints the image with the
     * white colour resource; otherwise the icon URL is loaded through GlideUtils together with
     * iv_reading_index.
     */
    public void setFirst(JSONObject o, String big) {
        String icon = o.optString("icon");
        if (StringUtils.isEmpty(icon)) {
            iv1.setImageResource(R.color.white);
        } else {
            GlideUtils.loadImage(icon, R.drawable.iv_reading_index, iv1);
        }
        // These values are captured as final locals, so the click handler sends the values read
        // now. A second call to this setter replaces the listener with one holding the new values.
        final String title = o.optString("title");
        // The JSON code field travels as the small extra, next to the big value from the caller.
        final String small = o.optString("code");
        final String url = o.optString("url");

        tv_title1.setText(title);
        tv_tip1.setText(o.optString("description"));
        li_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, TaskPostActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("big", big);
                intent.putExtra("small", small);
                intent.putExtra("url", url);
                intent.putExtra("fixType", type);
                cxt.startActivity(intent);
                // The slide transition is applied right after startActivity, which is when
                // overridePendingTransition takes effect.
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
    }

    /**
     * Same steps as setFirst, applied to the second row's views.
     */
    public void setSecond(JSONObject o, String big) {
        String icon = o.optString("icon");
        if (StringUtils.isEmpty(icon)) {
            iv2.setImageResource(R.color.white);
        } else {
            GlideUtils.loadImage(icon, R.drawable.iv_reading_index, iv2);
        }
        final String title = o.optString("title");
        final String small = o.optString("code");
        final String url = o.optString("url");

        tv_title2.setText(title);
        tv_tip2.setText(o.optString("description"));
        li_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, TaskPostActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("big", big);
                intent.putExtra("small", small);
                intent.putExtra("url", url);
                intent.putExtra("fixType", type);
                cxt.startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
    }

    /**
     * Same steps as setFirst, applied to the third row's views.
     */
    public void setThird(JSONObject o, String big) {
        String icon = o.optString("icon");
        if (StringUtils.isEmpty(icon)) {
            iv3.setImageResource(R.color.white);
        } else {
            GlideUtils.loadImage(icon, R.drawable.iv_reading_index, iv3);
        }
        final String title = o.optString("title");
        final String small = o.optString("code");
        final String url = o.optString("url");

        tv_title3.setText(title);
        tv_tip3.setText(o.optString("description"));
        li_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, TaskPostActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("big", big);
                intent.putExtra("small", small);
                intent.putExtra("url", url);
                intent.putExtra("fixType", type);
                cxt.startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
    }
}
