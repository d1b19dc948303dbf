package com.quadevio.aijiaxiaomei.widget.banner.lmbanner;

import android.content.Context;
import android.view.View;

/**
 * T is the per-page data type that is handed to getView.
 */
public interface LBaseAdapter<T> {
	/**
	 * create view by your self.
	 * @param position  position
	 * @param model     data
	 * @return          return a view
	 */
	public View getView(LMBanners banner, Context context, int position, T model);
}
