/*
 * Shows one indefinite snackbar restyled as a transparent, flat banner pinned just under the
 * status bar, holding a custom title-and-tip layout. The latest snackbar is kept in a static field
 * so dismiss can close it, so show must run before dismiss.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.quadevio.aijiaxiaomei.R;

import java.lang.reflect.Field;

public class SnackBarUtil {
    private static Snackbar snackbar;
    /**
     * The top of the window's visible frame equals the status bar height while the bar is shown; a
     * value of zero or less sends the lookup to the dimension resource found by reflection.
     */
    public static int getStatusBarHeight(Activity activity){
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if(statusBarHeight > 0){
            return statusBarHeight;
        }else{
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                return activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                L.e(e.toString());
            }
            // Returned only when the reflective lookup throws; the value is a raw pixel count with
            // no density scaling.
            return 38;
        }
    }

    public static void show(Activity activity, View view, String title, String content){
        try {
            snackbar = Snackbar.make(view,"",Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setElevation(0f);
            snackbar.getView().setBackgroundColor(0);
            snackbar.getView().setPadding(0,10,0,0);
            Snackbar.SnackbarLayout snack = (Snackbar.SnackbarLayout)snackbar.getView();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // The top margin pushes the banner below the status bar instead of behind it.
            layoutParams.topMargin = getStatusBarHeight(activity);
            snack.setLayoutParams(layoutParams);
            View snakebarCustomView = LayoutInflater.from(activity).inflate(R.layout.snack_bar_layout,null);
            ((TextView)snakebarCustomView.findViewById(R.id.snacl_bar_title)).setText(title);
            ((TextView)snakebarCustomView.findViewById(R.id.snacl_bar_tip)).setText(content);
            snack.addView(snakebarCustomView);
            snackbar.show();
        } catch (Exception e) {
        }
    }

    public static void dismiss(){
        snackbar.dismiss();
    }
}
