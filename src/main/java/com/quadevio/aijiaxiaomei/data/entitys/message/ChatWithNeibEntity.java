/*
 * Mutable holder for one private message: text or an image address in msg, a type code, the
 * sender's avatar, and whether the current user sent it.
 */
package com.quadevio.aijiaxiaomei.data.entitys.message;

/**
 * @describe: 邻居私信的一条消息 (notice/chatList.do 的列表元素)
 * type: "1" 文字, "3" 图片 (msg 为图片地址); isSelf 为 true 时是自己发的
 */
public class ChatWithNeibEntity {

    private String msg;
    private boolean isSelf;
    /**
     * A string, so it is compared with "1" or "3" as text rather than as a number.
     */
    private String type;
    private String fromAvatar;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The getter is named isIsSelf because the field itself is called isSelf.
     */
    public boolean isIsSelf() {
        return isSelf;
    }

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }
}
