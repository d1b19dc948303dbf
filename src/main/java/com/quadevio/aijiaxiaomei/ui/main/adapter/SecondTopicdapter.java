/*
 * Adds nothing to SecondAnnounceAdapter, so topic rows use the same layout, binding and data
 * handling.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.app.Activity;

/**
 * 小区专题列表: 与小区公告同一个接口 (type=SUBJECT), 同样的条目, 所以沿用 SecondAnnounceAdapter
 */
public class SecondTopicdapter extends SecondAnnounceAdapter {

    public SecondTopicdapter(Activity cxt) {
        super(cxt);
    }
}
