/*
 * Marks one short message as read by sending a GET request with the message id and user id,
 * ignoring both the reply and any error.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;

public class NoteUtil {
    /**
     * 将指定短消息已读
     * @param _context
     * @param id
     * @param uid
     */
    public static void setNoteReaded(final Context _context, int id, int uid) {
        // The id and uid are appended unencoded to the query that StringUtils.url turns into the
        // full address.
        String url = StringUtils.url("notification_detail?id=" + id + "&uid=" + uid);
        VolleyManager.RequestGet(url, "readed", new VolleyInterface(_context, true) {
            @Override
            public void onMySuccess(String _result) {

            }

            @Override
            public void onMyError(VolleyError _err) {

            }
        });
    }
}
