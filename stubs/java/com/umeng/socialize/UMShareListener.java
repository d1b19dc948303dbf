// Stand-in for the UMeng share SDK interface com.umeng.socialize.UMShareListener (not served).
// ShareAction.share() reports to it on the main thread: onStart, then onResult, onError or onCancel.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
