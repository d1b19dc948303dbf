// Stand-in for the UMeng share SDK interface com.umeng.socialize.utils.ShareBoardlistener (not served).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    /**
     * 分享面板上点了某个平台
     */
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
