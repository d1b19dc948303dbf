/*
 * Returns one query parameter from a URL and caches the parsed map of the last URL, so repeated
 * lookups on that URL skip parsing.
 */
package com.quadevio.aijiaxiaomei.util;

import java.util.HashMap;
import java.util.Map;

/**
 * URL解析工具类
 * @Description:（新的URL参数会导致重新解析）
 */
public class UrlParseUtil {

    private static Map<String, String> paramMap = new HashMap<String, String>();
    private static String oldUrl = "";

    public static synchronized String getParam(String _url, String _key) {
        if (!oldUrl.equals(_url)) {
            paramMap.clear();
            if (StringUtils.isNotEmpty(_url)) {
                // A URL without '?' gives index -1, so the whole string is parsed as the query.
                String u = _url.substring(_url.indexOf('?') + 1);
                String[] tmp = u.split("&");
                for (String s : tmp) {
                    String[] x = s.split("=");
                    // A pair without '=' maps to an empty string: "a&b=2" gives a="" and b="2";
                    // values are not decoded.
                    paramMap.put(x[0], x.length > 1 ? x[1] : "");
                }
            }
            oldUrl = _url == null ? "" : _url;
        }
        return paramMap.get(_key);
    }
}
