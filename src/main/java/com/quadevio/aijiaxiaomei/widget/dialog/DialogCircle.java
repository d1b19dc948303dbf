/*
 * Builds one of three dialogs on the given activity: a list of feed types parsed from AppConfig
 * JSON, a single delete action that opens DialogConfirm, or a single copy or custom action. Each
 * constructor inflates its layout and enables tap-outside cancelling. The type field, 1 for the
 * list and 2 for the others, tells show() how to place and size the window. The list's height cap
 * depends on the entry count recorded during construction.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.view.FeedTypeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogCircle {

    private Dialog dialog;
    private Activity cxt;
    private int type = 1;
    /**
     * Set only by the list constructor, so it stays 0 for the delete and copy dialogs and never
     * triggers the height cap there.
     */
    private int length = 0;

    public DialogCircle(Activity context) {//选择朋友圈类型
        this.cxt = context;

        dialog = new Dialog(cxt, R.style.mask_dialog);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.dialog_circle, null);
        LinearLayout li_item = (LinearLayout) layout.findViewById(R.id.li_item);
        ImageView iv_cha = (ImageView) layout.findViewById(R.id.iv_cha);

        iv_cha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Removes any children defined in the layout file, so the container holds only the
        // FeedTypeViews added below.
        li_item.removeAllViews();

        try {
            // length is taken before the loop. A parse failure leaves the list empty, while a
            // failure partway through keeps the views added so far, even though length counts all
            // entries.
            JSONArray arrTypes = new JSONArray(AppConfig.getInstance().getFeedType());

            length = arrTypes.length();

            for (int i = 0; i < length; i++) {
                // A null entry or a non-object entry makes the cast or the optInt call throw,
                // which ends the loop through the catch below.
                JSONObject jObj = (JSONObject) arrTypes.opt(i);
                int id = jObj.optInt("id");
                String name = jObj.optString("name");
                String descri = jObj.optString("descri");
                String iconlist = jObj.optString("icon");
                String hint = jObj.optString("hint");

                FeedTypeView typeView = new FeedTypeView(context, id, iconlist, name, descri, hint);
                li_item.addView(typeView);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setCanceledOnTouchOutside(true);
    }

    public DialogCircle(Activity context, final int id, final int position) {//删除朋友圈

        this.cxt = context;
        this.type = 2;
        dialog = new Dialog(cxt, R.style.mask_dialog);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.dialog_copy, null);
        TextView delete = (TextView) layout.findViewById(R.id.tv_title);
        delete.setText("删除帖子");
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // The menu is dismissed first, then a new DialogConfirm is shown with the same
                // post id and list position.
                new DialogConfirm(cxt, id, position).show();
            }
        });

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setCanceledOnTouchOutside(true);
    }

    public DialogCircle(Activity context, final String content, final DialogChooseInterface choose) {//复制

        this.cxt = context;
        this.type = 2;
        dialog = new Dialog(cxt, R.style.mask_dialog);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.dialog_copy, null);
        TextView copy = (TextView) layout.findViewById(R.id.tv_title);
        // Without a chooser the view keeps the layout file's text, and a tap copies content
        // instead of calling comfirm.
        if (choose != null) {
            copy.setText(choose.getTitle());
        }

        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (choose != null) {
                    choose.comfirm();
                    hide();
                } else {
                    Utils.CopyText(cxt, content);
                    hide();
                }
            }
        });

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp;
        // Action dialogs are centered, and their width is the AppConfig width minus
        // ITianLuoUtil.dip2px(cxt, 80).
        if (type == 2) {
            dialogWindow.setGravity(Gravity.CENTER);
            lp = dialog.getWindow().getAttributes();
            lp.width = AppConfig.getInstance().getAndroid_Width() - ITianLuoUtil.dip2px(cxt, 80.0F);
        } else {
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp = dialog.getWindow().getAttributes();
            lp.width = AppConfig.getInstance().getAndroid_Width();
            // More than five types caps the height at half the AppConfig height; for example, 7
            // types with a height of 1920 give 960. Five or fewer keep the default height.
            if (length > 5) {
                lp.height = AppConfig.getInstance().getAndroid_Height() / 2;
            }
        }
        dialog.getWindow().setAttributes(lp);
    }

    public void hide() {
        dialog.dismiss();
    }

}
