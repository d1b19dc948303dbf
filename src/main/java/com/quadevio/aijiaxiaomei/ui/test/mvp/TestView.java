/*
 * Marker view for the test screen, adding nothing to ILCEView.
 */
package com.quadevio.aijiaxiaomei.ui.test.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;

public interface TestView extends ILCEView {
}
