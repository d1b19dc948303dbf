/*
 * Gives a wheel its item text by index, the item count and a maximum length.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview;

/**
 * Options/Date Picker Adapter Interface
 */
public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
