/*
 * Both activity resume and pause hooks have empty bodies, so calling them does nothing.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;

/**
 * 友盟统计
 */

public class UMengUtils {
    public static void setUMengActNameResume(String name,Context context){
    }


    public static void setUMengActNamePause(String name,Context context){
    }

}
