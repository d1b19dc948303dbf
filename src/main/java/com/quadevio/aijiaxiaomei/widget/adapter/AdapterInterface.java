/*
 * Callback that fills a list row's holder from one JSON object.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import org.json.JSONObject;

public interface AdapterInterface {
	public void convert(ViewCommonHolder holder, JSONObject obj, int position);
}
