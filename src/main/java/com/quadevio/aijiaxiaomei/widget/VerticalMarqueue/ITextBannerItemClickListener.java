/*
 * Callback receiving a tapped banner item's text and its position.
 */
package com.quadevio.aijiaxiaomei.widget.VerticalMarqueue;

public interface ITextBannerItemClickListener {
    void onItemClick(String content, int position);
}
