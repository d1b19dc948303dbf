// Stand-in for the UMeng share SDK enum com.umeng.socialize.bean.SHARE_MEDIA (not served).
// Only the platforms the app offers; each carries the name shown on the share board.
package com.umeng.socialize.bean;

/**
 * Only four platforms here; the real enum has many more.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    SMS("短信");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    /**
     * 分享面板上显示的名称
     */
    public String getShowWord() {
        return showWord;
    }
}
