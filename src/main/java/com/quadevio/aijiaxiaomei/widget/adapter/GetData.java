/*
 * Runs a refresh or load-more callback off the main thread. It then stops the matching
 * XRefreshView indicator no sooner than 500 ms after the work began.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import android.os.AsyncTask;
import android.os.Handler;

import com.andview.refreshview.XRefreshView;

public class GetData extends AsyncTask<Void, Void, Void> {
	private XRefreshView list;
	private boolean upRefresh;
	private GetDataInterface dataInterface;
	private Long start_time;

	public GetData(XRefreshView list, boolean upRefresh,
				   GetDataInterface dataInterface) {
		this.upRefresh = upRefresh;
		this.list = list;
		this.dataInterface = dataInterface;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Read in onPostExecute to measure how long the callback took.
		start_time = System.currentTimeMillis();
		if (upRefresh) {
			dataInterface.refresh();
		} else {
			dataInterface.loadmore();
		}
		return null;
	}

	protected void onPostExecute(Void result) {
		Long end_time = System.currentTimeMillis();
		// Short runs are padded: work taking 200 ms stops the indicator after another 300 ms.
		if (end_time - start_time < 500) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (upRefresh) {
						list.stopRefresh();
					} else {
						list.stopLoadMore();
					}
				}
			}, 500 - (end_time - start_time));

		} else {
			if (upRefresh) {
				list.stopRefresh();
			} else {
				list.stopLoadMore();
			}
		}
	}
}
