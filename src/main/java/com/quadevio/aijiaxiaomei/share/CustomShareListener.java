/*
 * Share callback that shows a short toast on success, failure or cancel. It holds the activity
 * only weakly and checks it before each toast, and onStart does nothing.
 */
package com.quadevio.aijiaxiaomei.share;

import android.app.Activity;

import com.quadevio.aijiaxiaomei.util.T;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * 分享结果提示; 只弱引用发起分享的页面, 页面已关闭时不再提示
 */
public class CustomShareListener implements UMShareListener {

    /**
     * The weak reference lets the activity be collected if sharing outlives it; get() then returns
     * null and no toast is shown.
     */
    private final WeakReference<Activity> mActivity;

    public CustomShareListener(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if (mActivity.get() != null) {
            T.showShort("分享成功");
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        if (mActivity.get() != null) {
            T.showShort("分享失败");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        if (mActivity.get() != null) {
            T.showShort("分享已取消");
        }
    }
}
