/*
 * Holds one neighborhood-circle post for the detail view: author, text, images, like and comment
 * counts, the likers, a referred item and an announcement. Its nested types are separate from the
 * same-named ones in NeibListEntity, so objects of one can't be assigned to fields of the other.
 */
package com.quadevio.aijiaxiaomei.data.entitys.neibcircle;

import java.util.List;

public class NeibDetailNewEntity {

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
    public String houseName;

    /**
     * Each liker carries only an avatar and a userId.
     */
    public List<FeedLikeOwnerDTO> likeOwners;
    public FeedReferDTO referDTO;
    public AnnouncementSimpleDTO announcement;
    public int userId;


    /**
     * The nested classes are non-static, so building one directly needs an enclosing
     * NeibDetailNewEntity instance.
     */
    public class FeedLikeOwnerDTO {
        public String avatar;
        public int userId;
    }

    public class FeedReferDTO {
        public String icon;
        public String detailType;
        public String title;
        public String desc;
        public String bizType;
        public int bizId;
    }

    /**
     * id is a boxed Integer, so it can be null when absent, unlike the int ids elsewhere.
     */
    public class AnnouncementSimpleDTO {
        public Integer id;
        public String photo;
        public String sendTime;
        public String url;

    }
}
