// Stand-in for the LeanCloud SDK class com.avos.avoscloud.SaveCallback (not served).
package com.avos.avoscloud;

public abstract class SaveCallback {

    /**
     * 保存结束：e 为 null 表示成功
     */
    public abstract void done(AVException e);
}
