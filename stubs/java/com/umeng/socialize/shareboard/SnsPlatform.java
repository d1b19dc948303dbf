// Stand-in for the UMeng share SDK class com.umeng.socialize.shareboard.SnsPlatform (not served).
// One entry of the share board, handed to ShareBoardlistener.onclick.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public SHARE_MEDIA mPlatform;
    public String mShowWord;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        this.mShowWord = platform.getShowWord();
    }
}
