/*
 * Adapts RecyclerViewItemDecoration to a constructor that also takes a Context. Only the
 * orientation reaches the superclass, which does all of the drawing.
 */
package com.quadevio.aijiaxiaomei.widget.scroll;

import android.content.Context;

import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;

/**
 * RecyclerView分割线。orientation 取 LinearLayoutManager.VERTICAL（每项下方一条线）
 * 或 LinearLayoutManager.HORIZONTAL（每项右侧一条线），与 RecyclerViewItemDecoration 的取值一致，绘制交给它。
 */
public class RecycleViewDivider extends RecyclerViewItemDecoration {

    public RecycleViewDivider(Context context, int orientation) {
        super(orientation);
    }
}
