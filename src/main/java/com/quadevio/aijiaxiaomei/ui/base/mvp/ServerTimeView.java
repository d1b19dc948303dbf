/*
 * View callback that receives the server's current time from ServerTimePresenter.
 */
package com.quadevio.aijiaxiaomei.ui.base.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;

public interface ServerTimeView extends ILCEView {
	void getServerTime(long serverTime);
}
