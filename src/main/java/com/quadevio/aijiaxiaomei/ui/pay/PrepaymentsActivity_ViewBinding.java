/*
 * Binds the four views that PrepaymentsActivity marks with @BindView by looking up each id under a
 * root view, and clears them again on unbind. The one-argument constructor uses the window's decor
 * view as that root, so it must run after the content view is set.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class PrepaymentsActivity_ViewBinding implements Unbinder {
    private PrepaymentsActivity target;

    public PrepaymentsActivity_ViewBinding(PrepaymentsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PrepaymentsActivity_ViewBinding(PrepaymentsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view has a different type; the
        // quoted string names the field in that error.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
        target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
        target.mTvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'mTvEmptyTitle'", TextView.class);
        target.mLiEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'mLiEmpty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PrepaymentsActivity target = this.target;
        // A second unbind call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mXRefreshView = null;
        target.mTvEmptyTitle = null;
        target.mLiEmpty = null;
    }
}
