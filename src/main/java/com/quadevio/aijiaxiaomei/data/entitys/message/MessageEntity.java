/*
 * Holds one message-list entry that carries both notice fields and chat fields in one type. Boxed
 * Integer and Boolean fields stay null when a value is absent.
 */
package com.quadevio.aijiaxiaomei.data.entitys.message;

public class MessageEntity {

    public Integer noticeId;
    public String icon;
    public String title;
    public String time;
    public String content;
    public String type;
    public Integer bizId;
    public String bizType;
    public String image;
    public String url;

//    fromId
//    toId 都是用户id
//    content  聊天内容
//    avatar 头像
//    uid 聊天id
//    name 聊天名字

    public String avatar;
    public String name;
    public Integer fromId;
    public Integer toId;
    public Integer uid;

    public Integer noReadCount;

    public String noticeType;

    /**
     * Boxed, so it can be null, and unboxing it to boolean would then throw.
     */
    public Boolean beRead;

}
