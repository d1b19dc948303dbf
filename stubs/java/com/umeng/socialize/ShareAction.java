// Stand-in for the UMeng share SDK class com.umeng.socialize.ShareAction (not served).
// open() shows a plain share board (a list dialog of the display list) and hands the tapped
// platform to the ShareBoardlistener. share() records what it was handed (getLastShare) and then
// reports to the UMShareListener on the main thread:
//   SMS: opens the SMS composer (ACTION_SENDTO smsto:) with the text, then onStart + onResult;
//   WEIXIN, WEIXIN_CIRCLE, QQ: there is no platform client to hand the share to, so onStart +
//   onError(platform, "没有安装应用") (what a phone without that app answers).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private static volatile ShareAction lastShare;

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 打开分享面板
     */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        // The real SDK shows its own share-board panel; this stub shows a plain list dialog of the
        // platform names.
        board = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA media = displayList[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(media), media);
                        }
                    }
                })
                .show();
    }

    /**
     * 关闭分享面板
     */
    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
        board = null;
    }

    /**
     * 分享到 setPlatform 指定的平台
     */
    public void share() {
        lastShare = this;
        final SHARE_MEDIA media = platform;
        Log.d(TAG, "share to " + media + ": " + getTitle() + " " + getLink());
        if (media == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(media);
                }
                Throwable error;
                if (media == SHARE_MEDIA.SMS) {
                    error = sendSms();
                } else {
                    // Unlike the real SDK, which hands the share to the platform's app, every
                    // platform but SMS fails here with this error, even when that app is
                    // installed.
                    error = new Throwable("没有安装应用");
                }
                if (callback != null) {
                    if (error == null) {
                        callback.onResult(media);
                    } else {
                        callback.onError(media, error);
                    }
                }
            }
        });
    }

    private Throwable sendSms() {
        String body = text;
        if (body == null && web != null) {
            body = (web.getTitle() == null ? "" : web.getTitle() + " ") + web.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        try {
            activity.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            return e;
        }
    }

    // ---- reading what was shared (for tests) ----

    /**
     * 最近一次 share() 的内容，没有分享过时为 null
     */
    public static ShareAction getLastShare() {
        // getLastShare exists only in this stub, so tests can read what the latest share() was
        // given.
        return lastShare;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return web == null ? null : web.getTitle();
    }

    public String getDescription() {
        return web == null ? null : web.getDescription();
    }

    public String getLink() {
        return web == null ? null : web.getUrl();
    }

    public UMWeb getWeb() {
        return web;
    }

    /**
     * 分享的图片：withMedia(UMImage) 的图片，否则网页卡片的缩略图
     */
    public UMImage getImage() {
        if (image != null) {
            return image;
        }
        return web == null ? null : web.getThumb();
    }
}
