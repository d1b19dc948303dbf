/*
 * Data work that GetData runs on a background thread for refresh or load-more.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

public interface GetDataInterface {
	public void refresh();

	public void loadmore();

}
