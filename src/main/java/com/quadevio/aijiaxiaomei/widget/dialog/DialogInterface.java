/*
 * Two callbacks: comfirm receives a JSONObject item, and cancle takes no arguments.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import org.json.JSONObject;

public interface DialogInterface {

    void comfirm(JSONObject item);

    void cancle();
}
