/*
 * Holds one neighborhood-circle post for the feed list, with the same fields as the detail entity
 * except the likers list. Its nested FeedReferDTO and AnnouncementSimpleDTO are distinct types
 * with copied fields.
 */
package com.quadevio.aijiaxiaomei.data.entitys.neibcircle;

import java.util.List;

public class NeibListEntity {

    public String avatar;
    public int commentCount;
    public String content;
    public int feedId;
    public boolean hasLike;
    public boolean hasRefer;
    public List<String> images;
    public int likeCount;
    public String name;
    public String time;
    public int type;
    public int userId;
    public String houseName;

    public FeedReferDTO referDTO;

    public AnnouncementSimpleDTO announcement;



    /**
     * Non-static inner class, so direct construction needs an enclosing NeibListEntity.
     */
    public class FeedReferDTO {
        public String icon;
        public String detailType;
        public String title;
        public String desc;
        public String bizType;
        public int bizId;

    }

    public class AnnouncementSimpleDTO {
        public Integer id;
        public String photo;
        public String sendTime;
        public String url;

    }

}
