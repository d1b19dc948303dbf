/*
 * Callback that receives a convert view and returns a view.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import android.view.View;

public interface ConvertViewInterface {
    abstract View itemView(final View convertView);
}
