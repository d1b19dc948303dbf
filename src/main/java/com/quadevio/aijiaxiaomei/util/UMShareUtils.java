/*
 * Shares a web link with a title, description and thumbnail through a share board offering three
 * platforms. The public overloads only wrap an image URL or a bitmap in a UMImage and hand it to
 * the private method. That method builds the web media once and opens the board. Picking a
 * platform starts a second ShareAction for that platform, with results reported to
 * CustomShareListener.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 友盟分享封装
 */

public class UMShareUtils {

    /**
     * 分享图片网页视频
     * @param context Activity
     * @param url 分享出去的链接
     * @param title 分享出去的标题
     * @param desc 分享出去的内容
     * @param img 分享出去的图片链接
     * */
    public static void share(final Activity context, final String url, final String title,
                             final String desc, final String img){
        UMImage umImage = new UMImage(context, img);
        share(context, url, title, desc, umImage);
    }

    public static void share(final Activity context, final String url, final String title,
                             final String desc, final Bitmap bitmap){
        UMImage umImage = new UMImage(context, bitmap);
        share(context, url, title, desc, umImage);
    }

    private static void share(final Activity context, final String url, final String title,
                              final String desc, final UMImage umImage) {
        L.e("umengsocial", "友盟分享版本: 7.2.1");
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(umImage);  //缩略图
        web.setDescription(desc);//描述

        // This action only displays the board and carries no media of its own.
        ShareAction shareAction = new ShareAction(context)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The callback captures the web object built above, so every pick on the board
                // shares the same link, title and thumbnail.
                new ShareAction(context).withMedia(web).setPlatform(share_media)
                        .setCallback(new CustomShareListener(context)).share();
            }
        });
        shareAction.open();

    }

}
