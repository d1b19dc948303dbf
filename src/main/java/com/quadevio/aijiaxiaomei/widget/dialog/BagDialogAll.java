/*
 * Builds a confirmation dialog whose confirm button posts the given params to a task URL and
 * reports the outcome through BagInterface. The constructor inflates the layout, wires the cancel
 * and confirm buttons, and sets the window gravity from the type code. show() then sizes the
 * window and hide() dismisses it. A response whose data field equals 1 goes to dealResponse and is
 * followed by a "bag_list" broadcast. Any other data value, or a Volley error, goes to dealFail.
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
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public class BagDialogAll {

    private Dialog dialog;
    private Activity cxt;
    /**
     * Layout code read in both the constructor and show(): 8, 9, 10 and 11 give a centered,
     * narrowed window, and every other value gives a bottom-anchored, full-width one.
     */
    private int type;
    /**
     * Kept raw here and passed through StringUtils.urlMigrate only when the request is actually
     * sent.
     */
    private String postTask;

    /**
     * params and bagInterface are captured by the confirm listener. The Map sent is therefore the
     * same instance the caller holds, including any changes made before the tap.
     */
    public BagDialogAll(final Activity cxt, String urlPostTask, int typeDialog, final Map<String, String> params, final BagInterface bagInterface) {
        this.cxt = cxt;
        this.type = typeDialog;
        dialog = new Dialog(cxt, R.style.mask_dialog);

        this.postTask = urlPostTask;

        LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm_bag, null);

        TextView cannel = (TextView) layout.findViewById(R.id.win_cannel);
        TextView title = (TextView) layout.findViewById(R.id.win_title);
        TextView content = (TextView) layout.findViewById(R.id.win_content);

        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        title.setText("全部签收");
        content.setVisibility(View.VISIBLE);
        content.setText("请务必确认快件已到达您的手里");

        TextView sure = (TextView) layout.findViewById(R.id.win_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so it shows no result itself;
                // the caller learns the outcome only through bagInterface.
                hide();

                VolleyManager.RequestPost(StringUtils.urlMigrate(postTask),
                        "bag_del", params, new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // optInt yields 0 when "data" is missing or not numeric, so such
                            // responses fall to dealFail; only the exact value 1 counts as
                            // success.
                            if (json.optInt("data") == 1) {
                                bagInterface.dealResponse(result);

                                // The broadcast goes out only after dealResponse has returned.
                                Utils.sendBroadcast(cxt, "bag_list");
                            } else {
                                bagInterface.dealFail();
                            }
                        } catch (Exception e) {
                            L.e("error", e.toString());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        bagInterface.dealFail();
                    }
                });

            }
        });

        Window window = dialog.getWindow();
        // Must stay in step with the same type check in show(), which gives these centered types
        // their narrower width.
        if (type == 8 || type == 9 || type == 10 || type == 11) {
            window.setGravity(Gravity.CENTER);
        } else {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }

    public void show() {
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        if (type == 8 || type == 9 || type == 10 || type == 11) {
            // The width is the AppConfig width minus 100; for example, 1080 becomes 980.
            lp.width = AppConfig.getInstance().getAndroid_Width() - 100;
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialog.getWindow().setAttributes(lp);
    }

    public void hide() {
        // dismiss is skipped once the activity is finishing. dialog is assigned in the
        // constructor, so only the finishing check matters after construction.
        if (dialog != null && !cxt.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Orders bags by update_time descending, newest first, because b is compared to a.
     * update_time must be non-null on every bag.
     */
    public static class TimeComparator implements Comparator<Bag> {
        @Override
        public int compare(Bag a, Bag b) {

            return b.update_time.compareTo(a.update_time);
        }

    }

    /**
     * dealResponse receives the raw response text only on data == 1. dealFail carries no detail
     * and is used both for other data values and for network errors.
     */
    public interface BagInterface {

        void dealResponse(String res);

        void dealFail();
    }
}
