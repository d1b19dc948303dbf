/*
 * Confirmation dialog for parcel actions whose title, message and placement depend on an integer
 * type. Confirming dismisses the dialog and sends a GET to the given task URL with the user id
 * appended. On errcode 0 it reports the response through BagInterface and broadcasts bag_list; any
 * other errcode reports failure. TimeComparator is a separate helper for ordering Bag records.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.Bag;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 快件签收/取件等操作的确认框
 */
public class BagDialog {
    private Dialog dialog;
    private Activity cxt;
    /**
     * Types 8 to 11 give a centred dialog with a message and a narrower window; any other value
     * gives only a title and a full-width window at the bottom.
     */
    private int type;
    /**
     * Request URL that must already contain a query string, since the user id is appended with an
     * ampersand.
     */
    private String postTask;

    public BagDialog(final Activity cxt, String postTask, int type,
                     final BagInterface bagInterface) {
        this.cxt = cxt;
        this.type = type;
        this.dialog = new Dialog(cxt, R.style.mask_dialog);
        this.postTask = postTask;
        LinearLayout dialogViewgroup = (LinearLayout) (LayoutInflater.from(cxt)).inflate(
                R.layout.dialog_confirm_bag, null);
        TextView cel = (TextView) dialogViewgroup.findViewById(R.id.win_cannel);
        TextView title = (TextView) dialogViewgroup.findViewById(R.id.win_title);
        TextView content = (TextView) dialogViewgroup.findViewById(R.id.win_content);
        cel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        if(type==8){
            title.setText("签收");
            content.setVisibility(View.VISIBLE);
            content.setText("请务必确认快件已到达您的手里");
        }else if(type==9){
            title.setText("全部签收");
            content.setVisibility(View.VISIBLE);
            content.setText("请务必确认快件已到达您的手里");
        }else if(type==10){
            title.setText("全部取件");
            content.setVisibility(View.VISIBLE);
            content.setText("确认全部取件后，客服会为您取出存放于服务中心的全部快件，请确保您已在服务中心或即将到达。");
        }else if(type==11){
            title.setText("预约快递柜");
            content.setVisibility(View.VISIBLE);
            content.setText(cxt.getString(R.string.cabinet_tip));
        }else if (type==12){
            title.setText("确认家中有人");
        }else {
            title.setText("确认爱家小美代收");
        }
        TextView confirm = (TextView) dialogViewgroup
                .findViewById(R.id.win_sure);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // For example a task of "x?a=1" and uid 42 becomes "x?a=1&uid=42" before
                // StringUtils.url is applied; the dialog is already hidden when the reply arrives.
                VolleyManager.RequestGet(StringUtils.url(BagDialog.this.postTask+"&uid="+AppConfig.getInstance().getUid()),"bag_del",new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject obj=new JSONObject(result);
                            T.showShort(obj.optString("message"));
                            // A missing or non-integer errcode throws here after the message toast
                            // has shown, and a reply that is not JSON throws before it. Either
                            // case is only logged, and neither callback is called.
                            if(obj.getInt("errcode")==0){
                                bagInterface.dealResponse(result);
                                Utils.sendBroadcast(cxt,"bag_list");
                            }else{
                                bagInterface.dealFail();
                            }
                        } catch (Exception e) {
                            L.e("error", e.toString());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });

            }
        });
        Window dialogWindow = dialog.getWindow();
        if(type==8||type==9||type==10||type==11){
            dialogWindow.setGravity(Gravity.CENTER);
        }else {
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        dialog.setContentView(dialogViewgroup, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }

    public void show() {
        dialog.show();
        // Width is set after show: for types 8 to 11 it is the stored screen width minus 100, so
        // 1080 gives 980; other types get full width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if(type==8||type==9||type==10||type==11){
            params.width = AppConfig.getInstance().getAndroid_Width()-100;
        }else {
            params.width = LinearLayout.LayoutParams.FILL_PARENT;
        }
        dialog.getWindow().setAttributes(params);
    }

    public void hide() {
        // Dismissing is skipped once the owning activity is finishing.
        if (dialog != null && !cxt.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static class TimeComparator implements Comparator<Bag> {

        @Override
        public int compare(Bag a, Bag b) {
            // Compares b to a, so Bags sort by update_time in descending order, larger values
            // first.
            return b.update_time.compareTo(a.update_time);
        }
    }

    /**
     * dealResponse receives the raw reply text when errcode is 0; dealFail is called for any other
     * errcode.
     */
    public interface BagInterface {
        public void dealResponse(String mag);
        public void dealFail();
    }
}
