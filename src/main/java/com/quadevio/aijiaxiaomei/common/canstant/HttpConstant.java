package com.quadevio.aijiaxiaomei.common.canstant;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.StringUtils;

/**
 * 网络地址常量
 */
public class HttpConstant {
    /** 议事/专题/爆料分享链接的地址前缀 (不带结尾 "/"), 取自服务器地址设置 */
    public static String host_dis_share = StringUtils.serverUrl(R.string.server_path_share);
}
