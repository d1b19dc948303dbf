/*
 * Public-field model for one comment entry. A nested type holds the content and name of the
 * comment being replied to.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

import java.util.List;

public class CommentListEntity {
  public String avatar;
  public Integer commentId;
  public String content;
  public boolean hasLike;
  public Boolean hasToComment;
  public String houseName;
  public List<String> images;
  public boolean isOwner;
  public Integer likeCount;
  public String name;
  public String time;
  public ToCommentDTO toCommentDTO;
  public Integer userId;

  public static class ToCommentDTO {
    public String content;
    public String name;
  }
}
