/*
 * Volley string request that decodes the body itself. parseNetworkResponse gunzips the raw bytes
 * when the response declares gzip, then decodes them with the header charset or UTF-8, and returns
 * the text with cache headers parsed from the same response.
 */
package com.quadevio.aijiaxiaomei.data.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 字符串请求: 请求头里声明接受 gzip 后, 连接不再自动解压, 所以在这里按 Content-Encoding 解压.
 * 未声明字符集时按 UTF-8 解码.
 */
public class GZipRequest extends StringRequest {

    public GZipRequest(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            String encoding = response.headers.get("Content-Encoding");
            // Lower-casing first makes the check also accept a value such as "GZIP".
            if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                data = gunzip(data);
            }
            // A charset name Java does not know makes new String throw
            // UnsupportedEncodingException, which is an IOException, so it becomes a ParseError
            // just like a bad gzip stream.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            return Response.success(new String(data, charset), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads in 4 KB chunks until the end of the stream; a corrupt stream throws from read and
        // reaches the ParseError branch.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
