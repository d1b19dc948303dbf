/*
 * Builds GZipRequest string requests and adds them to the app-wide Volley request queue. The GET
 * methods differ only in the common query string: RequestGet takes the user from AppController and
 * house, zone and token from AppConfig, RequestGetTem takes user, zone, house and token from its
 * arguments, RequestGetNoToken leaves out the token, and RequestNoBaseParam sends the URL
 * unchanged. RequestPost instead sends its parameters as a form body with the shared public
 * parameters merged in. Each request sets the same two headers, carries the caller's tag and uses
 * a 15-second timeout with no retry.
 */
package com.quadevio.aijiaxiaomei.data.http;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.Map;

public class VolleyManager {
    /**
     * Appends the common parameters: app, client, version, outerType, the user id, house and zone
     * ids from AppConfig, the token, and the device's SDK level, release, model and brand. Values
     * are joined as they are, without URL encoding.
     */
    public static void RequestGet(String url,String tag,VolleyInterface volleyInterface){
        String append="app="+"AJ"+"&"+"client="+"Android"+"&"+
                "version="+AppController.p_version+"&"+
                "outerType="+"users"+"&"+
                "userId="+AppController.uid+"&"+
                "houseInfoId="+AppConfig.getInstance().getKeyInt("house_id")+"&"+
                "zoneId="+AppConfig.getInstance().getKeyInt("zone_id")+"&"+
                "token="+AppConfig.getInstance().getToken()+"&"+
                "phoneSystemCode="+ Build.VERSION.SDK_INT+"&"+
                "phoneSystem="+ Build.VERSION.RELEASE+"&"+
                "phoneModel="+ Build.MODEL+"&"+
                "phoneBrand="+ Build.BRAND;
        // Chooses the separator: a URL that already has a query gets &, any other URL gets ?. For
        // example "a/list?page=1" becomes "a/list?page=1&app=AJ&..." and "a/list" becomes
        // "a/list?app=AJ&...".
        String newurl = url.contains("?")?url+"&"+append:url+"?"+append;
        // Overriding getHeaders sends exactly two headers: Charset and Accept-Encoding asking for
        // gzip or deflate.
        GZipRequest gZipRequest = new GZipRequest(Request.Method.GET, newurl, volleyInterface.getListener(), volleyInterface.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String ,String> map=new ArrayMap<String,String>();
                map.put("Charset","UTF-8");
                map.put("Accept-Encoding", "gzip,deflate");
                return map;
            }
        };
        // The tag lets callers cancel every request that shares it, through the queue's cancelAll.
        gZipRequest.setTag(tag);
        // 15000 ms timeout and 0 retries, so a single timeout goes straight to the error listener.
        // With no retries, the backoff multiplier has no effect.
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding to the queue returns at once, and the listeners from volleyInterface run later,
        // when the reply arrives.
        AppController.getInstance().getRequestQueue().add(gZipRequest);
    }

    /**
     * Sends url exactly as given, with none of the common query parameters, but with the same
     * headers, timeout and queue as the other methods.
     */
    public static void RequestNoBaseParam(String url,String tag,VolleyInterface volleyInterface){
        GZipRequest gZipRequest = new GZipRequest(Request.Method.GET, url, volleyInterface.getListener(), volleyInterface.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String ,String> map=new ArrayMap<String,String>();
                map.put("Charset","UTF-8");
                map.put("Accept-Encoding", "gzip,deflate");
                return map;
            }
        };
        gZipRequest.setTag(tag);
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(gZipRequest);
    }

    /**
     * Same as RequestGet, except that the user id, house id, zone id and token come from the
     * arguments instead of AppController and AppConfig.
     */
    public static void RequestGetTem(String url,String tag,int userId,int zoneId,int houseInfoId,String token,VolleyInterface volleyInterface){
        String append="app="+"AJ"+"&"+"client="+"Android"+"&"+
                "version="+AppController.p_version+"&"+
                "outerType="+"users"+"&"+
                "userId="+userId+"&"+
                "houseInfoId="+houseInfoId+"&"+
                "zoneId="+zoneId+"&"+
                "token="+token+"&"+
                "phoneSystemCode="+ Build.VERSION.SDK_INT+"&"+
                "phoneSystem="+ Build.VERSION.RELEASE+"&"+
                "phoneModel="+ Build.MODEL+"&"+
                "phoneBrand="+ Build.BRAND;
        String newurl = url.contains("?")?url+"&"+append:url+"?"+append;
        GZipRequest gZipRequest = new GZipRequest(Request.Method.GET, newurl, volleyInterface.getListener(), volleyInterface.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String ,String> map=new ArrayMap<String,String>();
                map.put("Charset","UTF-8");
                map.put("Accept-Encoding", "gzip,deflate");
                return map;
            }
        };
        gZipRequest.setTag(tag);
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(gZipRequest);
    }

    /**
     * 不带token的GET请求
     * @param url
     * @param tag
     * @param volleyInterface
     */
    public static void RequestGetNoToken(String url,String tag,VolleyInterface volleyInterface){
        // Same common parameters as RequestGet but without the token. The user, house and zone
        // still come from AppController and AppConfig.
        String append="app="+"AJ"+"&"+"client="+"Android"+"&"+
                "version="+AppController.p_version+"&"+
                "outerType="+"users"+"&"+
                "userId="+AppController.uid+"&"+
                "houseInfoId="+AppConfig.getInstance().getKeyInt("house_id")+"&"+
                "zoneId="+AppConfig.getInstance().getKeyInt("zone_id")+"&"+
                "phoneSystemCode="+ Build.VERSION.SDK_INT+"&"+
                "phoneSystem="+ Build.VERSION.RELEASE+"&"+
                "phoneModel="+ Build.MODEL+"&"+
                "phoneBrand="+ Build.BRAND;
        String newurl = url.contains("?")?url+"&"+append:url+"?"+append;
        GZipRequest gZipRequest = new GZipRequest(Request.Method.GET, newurl, volleyInterface.getListener(), volleyInterface.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String ,String> map=new ArrayMap<String,String>();
                map.put("Charset","UTF-8");
                map.put("Accept-Encoding", "gzip,deflate");
                return map;
            }
        };
        gZipRequest.setTag(tag);
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(gZipRequest);
    }

    /**
     * params must be mutable. When Volley asks for the body, getParams copies the public
     * parameters into the caller's own map, overwriting any entry with the same key, and sends
     * that map as the form body.
     */
    public static void RequestPost(String url,String tag,final Map<String,String> params,VolleyInterface volleyInterface) {
        GZipRequest gZipRequest = new GZipRequest(Request.Method.POST, url, volleyInterface.getListener(), volleyInterface.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String ,String> map=new ArrayMap<String,String>();
                map.put("Charset","UTF-8");
                map.put("Accept-Encoding", "gzip,deflate");
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to server
                Map<String, String> map = StringUtils.getRequestPublicParams();
                params.putAll(map);

                return params;
            }
        };
        gZipRequest.setTag(tag);
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(gZipRequest);
    }
}
