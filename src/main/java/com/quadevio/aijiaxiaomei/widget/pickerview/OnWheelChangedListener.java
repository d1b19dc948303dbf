/*
 * Notified when a wheel's selected index moves from oldValue to newValue.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
