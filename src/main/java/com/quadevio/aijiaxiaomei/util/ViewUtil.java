/*
 * Sizes image views for a row and reads the screen width in pixels; getScreenWidth supplies the
 * screenWidth argument that createImageView divides up.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewUtil {
    public static ImageView createImageView(Context baseActivity,int screenWidth,int imageNum) {
    	ImageView iv = new ImageView(baseActivity);
		// Example: screenWidth 1080 and imageNum 3 give 360 - 12 = 348 px wide and (int)(348 *
		// 1.4) = 487 px high; imageNum must be non-zero.
		int width = screenWidth / imageNum - imageNum * 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = width;
		params.height = (int) (width * 1.4);
		iv.setLayoutParams(params);
		// The 8 px right padding is taken from inside the computed width.
		iv.setPadding(0, 0, 8, 0);
        return iv;
    }
    
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
