// Backend stand-in: the resident's messages (notice/*), the zone's announcements and topics
// (consumerHome/notification.do, notification_detail), comments and the like/comment counts of articles
// (biz/commentList.do, biz/comment.do, biz/likeCommentCount.do), sharing an article, the consultation with
// the property (consulting/*, the post office's workbench/callChat, the chat service's status; the live side
// is ChatSocket), and the web pages of this server the app opens ("/h5/notice", "/h5/subject", "/h5/page",
// "/h5/activity", "/h5/ad", "/html/html", "/pacthtml").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MessageApi {

    /** the messages screen's tabs: 1 notices, 2 posts and ads, 3 private letters */
    private static final String[] TABS = {"通知", "帖子", "私信"};
    /** the page of the community rules, which the old settings screen opens as "/pacthtml" */
    private static final int COMMUNITY_RULES = 1789;

    private MessageApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // ---- messages ------------------------------------------------------------------------------------

        b.newApi("notice/tab.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                boolean[] unread = {false, false, false};
                for (Store.Message m : s.messages) {
                    unread[0] |= m.userId == r.id && !m.read;
                }
                for (Store.PostNotice n : s.postNotices) {
                    unread[1] |= n.userId == r.id && !n.read;
                }
                for (JsonObject c : conversations(s, call, r)) {
                    unread[2] |= c.get("noReadCount").getAsInt() > 0;
                }
                for (int i = 0; i < TABS.length; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i + 1);
                    o.addProperty("name", TABS[i]);
                    o.addProperty("hasNoRead", unread[i]);
                    out.add(o);
                }
            }
            return out;
        });

        // the groups the resident has notices in, the newest first, each with its newest notice and unread count
        b.newApi("notice/groupList.do", call -> {
            Store.Resident r = call.requireUser();
            List<Object[]> groups = new ArrayList<>();
            synchronized (s) {
                for (Store.MessageGroup g : s.messageGroups) {
                    Store.Message newest = null;
                    int unread = 0;
                    for (Store.Message m : s.messages) {
                        if (m.userId == r.id && g.type.equals(m.group)) {
                            newest = newest == null || later(m, newest) ? m : newest;
                            unread += m.read ? 0 : 1;
                        }
                    }
                    if (newest == null) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("type", g.type);
                    o.addProperty("title", g.title);
                    o.addProperty("icon", call.imageUrl(g.icon));
                    o.addProperty("time", newest.time);
                    o.addProperty("content", newest.content);
                    o.addProperty("cornMark", unread);
                    groups.add(new Object[] {newest, o});
                }
            }
            groups.sort((x, y) -> x == y ? 0 : later((Store.Message) x[0], (Store.Message) y[0]) ? -1 : 1);
            JsonArray out = new JsonArray();
            for (Object[] g : groups) {
                out.add((JsonObject) g[1]);
            }
            return out;
        });

        // the group's notices are read now: 1 when some were unread (the app then lists the groups again), else 0
        b.newApi("notice/clearGroup.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                group(s, call.param("type"));
                int cleared = 0;
                for (Store.Message m : s.messages) {
                    if (m.userId == r.id && call.param("type").equals(m.group) && !m.read) {
                        m.read = true;
                        cleared++;
                    }
                }
                return cleared > 0 ? 1 : 0;
            }
        });

        // one group's notices, the newest first: List<MessageEntity>
        b.newApi("notice/listByGroup.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                Store.MessageGroup g = group(s, call.param("type"));
                List<Store.Message> mine = new ArrayList<>();
                for (Store.Message m : s.messages) {
                    if (m.userId == r.id && g.type.equals(m.group)) {
                        mine.add(m);
                    }
                }
                mine.sort((x, y) -> x == y ? 0 : later(x, y) ? -1 : 1);
                for (Store.Message m : mine) {
                    JsonObject o = new JsonObject();
                    o.addProperty("noticeId", m.id);
                    o.addProperty("icon", call.imageUrl(g.icon));
                    o.addProperty("title", m.title);
                    o.addProperty("time", m.time);
                    o.addProperty("content", m.content);
                    o.addProperty("type", g.type);
                    o.addProperty("bizType", m.bizType == null ? "" : m.bizType);
                    o.addProperty("bizId", m.bizId);
                    o.addProperty("beRead", m.read);
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // tab 2: likes and comments on the resident's posts, notices and ads sent to them, the newest first;
        // what a page lists has reached the resident, so it counts as read from then on. Tab 3: the resident's
        // private conversations with neighbours (Store.chats), the latest first.
        b.newApi("notice/list.do", call -> {
            Store.Resident r = call.requireUser();
            int tab = call.intParam("tabType");
            if (tab != 2 && tab != 3) {
                throw new Backend.ApiError("tabType 须为 2 或 3");
            }
            List<JsonObject> items = new ArrayList<>();
            if (tab == 3) {
                synchronized (s) {
                    return call.page(conversations(s, call, r));
                }
            }
            synchronized (s) {
                List<Store.PostNotice> mine = new ArrayList<>();
                for (Store.PostNotice n : s.postNotices) {
                    if (n.userId == r.id) {
                        mine.add(0, n);
                    }
                }
                for (Store.PostNotice n : mine) {
                    Store.Resident from = s.resident(n.fromId);
                    Store.Zone z = s.zoneOf(r);
                    JsonObject o = new JsonObject();
                    o.addProperty("noticeId", n.id);
                    o.addProperty("avatar", from == null ? "" : call.imageUrl(from.avatar));
                    o.addProperty("name", from != null ? from.nick : z == null ? "物业服务中心" : z.name + "物业服务中心");
                    o.addProperty("noticeType", n.noticeType);
                    o.addProperty("content", n.content);
                    o.addProperty("time", n.time);
                    o.addProperty("image", n.image == null ? "" : call.imageUrl(n.image));
                    o.addProperty("bizType", n.bizType);
                    o.addProperty("bizId", n.bizId);
                    o.addProperty("url", pageUrl(call, n.url));
                    o.addProperty("type", "");
                    o.addProperty("beRead", n.read);
                    items.add(o);
                }
                JsonObject page = call.page(items);
                for (JsonElement e : page.getAsJsonArray("data")) {
                    int id = e.getAsJsonObject().get("noticeId").getAsInt();
                    for (Store.PostNotice n : mine) {
                        n.read |= n.id == id;
                    }
                }
                return page;
            }
        });

        // ---- the zone's announcements and topics -------------------------------------------------------------

        // NOTICE: the zone's announcements; SUBJECT: its topics; the newest first: List<SecondMainEntity>
        b.newApi("consumerHome/notification.do", call -> {
            Store.Resident r = call.requireUser();
            String type = call.param("type");
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                int zoneId = s.zoneIdOf(r);
                if ("NOTICE".equals(type)) {
                    for (Store.Notice n : s.notices) {
                        if (n.zoneId != zoneId) {
                            continue;
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("bizId", n.id);
                        o.addProperty("content", n.title);
                        o.addProperty("notificationType", 1);
                        o.addProperty("notificationUrl", call.base() + "/h5/notice?id=" + n.id);
                        o.addProperty("preview", n.photo == null || n.photo.isEmpty() ? "" : call.imageUrl(n.photo));
                        o.addProperty("remark", day(n.sendTime));
                        o.addProperty("subBizType", "NOTICE");
                        o.addProperty("pv", s.pageViews.getOrDefault("NOTICE:" + n.id, 0));
                        o.addProperty("statusText", n.readBy.contains(r.id) ? "已读" : "未读");
                        items.add(0, o);
                    }
                } else if ("SUBJECT".equals(type)) {
                    for (Store.Subject sj : s.subjects) {
                        if (sj.zoneId != zoneId) {
                            continue;
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("bizId", sj.id);
                        o.addProperty("content", sj.title);
                        o.addProperty("notificationType", 2);
                        o.addProperty("notificationUrl", call.base() + "/h5/subject?id=" + sj.id);
                        o.addProperty("preview", call.imageUrl(sj.pic));
                        o.addProperty("remark", sj.date);
                        o.addProperty("subBizType", "SUBJECT");
                        o.addProperty("pv", s.pageViews.getOrDefault("SUBJECT:" + sj.id, 0));
                        o.addProperty("statusText", "");
                        items.add(0, o);
                    }
                } else {
                    throw new Backend.ApiError("type 须为 NOTICE 或 SUBJECT");
                }
            }
            return call.page(items);
        });

        // a notice of the zone as the app shows it natively: [{title, send_time, content, photo}] or [];
        // reading it marks it read for uid
        b.oldApi("notification_detail", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                Store.Notice n = notice(s, call.intParam("id"));
                Store.Resident r = s.resident(call.intParam("uid"));
                if (n == null || r == null || s.zoneIdOf(r) != n.zoneId) {
                    return out;
                }
                if (!n.readBy.contains(r.id)) {
                    n.readBy.add(r.id);
                }
                JsonObject o = new JsonObject();
                o.addProperty("title", n.title);
                o.addProperty("send_time", String.valueOf(n.sendTime));
                o.addProperty("content", n.content);
                o.addProperty("photo", n.photo == null ? "" : n.photo);
                out.add(o);
            }
            return out;
        });

        // ---- likes, comments and sharing of articles --------------------------------------------------------

        b.newApi("biz/likeCommentCount.do", call -> {
            Store.Resident r = call.requireUser();
            String bizType = call.param("bizType");
            int bizId = call.intParam("bizId");
            JsonObject o = new JsonObject();
            synchronized (s) {
                int comments = 0;
                for (Store.Comment c : s.comments) {
                    comments += c.bizType.equals(bizType) && c.bizId == bizId ? 1 : 0;
                }
                o.addProperty("commentCount", comments);
                o.addProperty("likeCount", s.likeCount(bizType, bizId));
                o.addProperty("hasLike", s.liked(bizType, bizId, r.id));
            }
            return o;
        });

        // the comments, the newest first: List<CommentListEntity> (count = all of them)
        b.newApi("biz/commentList.do", call -> {
            Store.Resident r = call.requireUser();
            String bizType = call.param("bizType");
            int bizId = call.intParam("bizId");
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                for (Store.Comment c : s.comments) {
                    if (!c.bizType.equals(bizType) || c.bizId != bizId) {
                        continue;
                    }
                    Store.Resident author = s.resident(c.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("commentId", c.id);
                    o.addProperty("userId", c.userId);
                    o.addProperty("avatar", author == null ? "" : call.imageUrl(author.avatar));
                    o.addProperty("name", author == null ? "" : author.nick);
                    o.addProperty("houseName", author == null ? "" : s.address(author.houseId));
                    o.addProperty("isOwner", author != null && author.type == 2);
                    o.addProperty("content", c.content);
                    JsonArray images = new JsonArray();
                    for (String img : c.images) {
                        images.add(call.imageUrl(img));
                    }
                    o.add("images", images);
                    o.addProperty("time", c.time);
                    o.addProperty("likeCount", s.likeCount("COMMENT", c.id));
                    o.addProperty("hasLike", s.liked("COMMENT", c.id, r.id));
                    Store.Comment to = comment(s, c.toCommentId);
                    o.addProperty("hasToComment", to != null);
                    if (to != null) {
                        Store.Resident toAuthor = s.resident(to.userId);
                        JsonObject dto = new JsonObject();
                        dto.addProperty("name", toAuthor == null ? "" : toAuthor.nick);
                        dto.addProperty("content", to.content);
                        o.add("toCommentDTO", dto);
                    }
                    items.add(0, o);
                }
            }
            return call.page(items);
        });

        // a comment (or a reply to one) with text and/or images ("images": [{"file": path}, …]); the author of
        // the post or of the comment answered is told in their messages
        b.newApi("biz/comment.do", call -> {
            Store.Resident r = call.requireUser();
            String bizType = call.param("bizType");
            int bizId = call.intParam("bizId");
            String content = call.param("content").trim();
            List<String> images = Affairs.uploadedImages(call.param("images"));
            if (bizType.isEmpty() || bizId <= 0) {
                throw new Backend.ApiError("参数错误");
            }
            if (content.isEmpty() && images.isEmpty()) {
                throw new Backend.ApiError("请输入内容或选择照片");
            }
            if (content.length() > 300) {
                throw new Backend.ApiError("评论不能超过300字");
            }
            synchronized (s) {
                Store.Comment to = null;
                if (call.intParam("toCommentId") > 0) {
                    to = comment(s, call.intParam("toCommentId"));
                    if (to == null || !to.bizType.equals(bizType) || to.bizId != bizId) {
                        throw new Backend.ApiError("回复的评论不存在");
                    }
                }
                Store.Comment c = new Store.Comment();
                c.id = 1;
                for (Store.Comment x : s.comments) {
                    c.id = Math.max(c.id, x.id + 1);
                }
                c.bizType = bizType;
                c.bizId = bizId;
                c.userId = r.id;
                c.toCommentId = to == null ? 0 : to.id;
                c.content = content;
                c.images = images;
                c.time = now("MM-dd HH:mm");
                s.comments.add(c);
                int told = to != null ? to.userId : 0;
                if (to == null && "FEED".equals(bizType)) {
                    for (Store.Feed f : s.feeds) {
                        told = f.id == bizId ? f.userId : told;
                    }
                }
                if (told > 0 && told != r.id) {
                    Store.PostNotice n = new Store.PostNotice();
                    n.id = 1;
                    for (Store.PostNotice x : s.postNotices) {
                        n.id = Math.max(n.id, x.id + 1);
                    }
                    n.userId = told;
                    n.fromId = r.id;
                    n.noticeType = "1";
                    n.content = content.isEmpty() ? "[图片]" : content;
                    n.bizType = bizType;
                    n.bizId = bizId;
                    n.image = images.isEmpty() ? "" : images.get(0);
                    n.time = c.time;
                    s.postNotices.add(n);
                }
                return c.id;
            }
        });

        // what a share of a notice or topic carries: {title, info, picture, h5Url}
        b.newApi("share/infoByBizTypeAndId", call -> {
            call.requireUser();
            int id = call.intParam("bizId");
            JsonObject o = new JsonObject();
            synchronized (s) {
                if (!"NOTIFICATION".equals(call.param("bizType"))) {
                    throw new Backend.ApiError("暂不支持分享");
                }
                Store.Notice n = notice(s, id);
                Store.Subject sj = subject(s, id);
                if (n != null) {
                    o.addProperty("title", n.title);
                    o.addProperty("info", n.content.length() > 40 ? n.content.substring(0, 40) + "…" : n.content);
                    o.addProperty("picture", n.photo == null || n.photo.isEmpty() ? "" : call.imageUrl(n.photo));
                    o.addProperty("h5Url", call.base() + "/h5/notice?id=" + n.id);
                } else if (sj != null) {
                    o.addProperty("title", sj.title);
                    o.addProperty("info", sj.title);
                    o.addProperty("picture", call.imageUrl(sj.pic));
                    o.addProperty("h5Url", call.base() + "/h5/subject?id=" + sj.id);
                } else {
                    throw new Backend.ApiError("内容不存在或已删除");
                }
            }
            return o;
        });

        // ---- consulting the property ------------------------------------------------------------------------

        // the resident's consultation, pages from the newest back, each page oldest first
        b.newApi("consulting/consultingPageData.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.intParam("householdId") != r.id) {
                throw new Backend.ApiError("无权查看该咨询记录");
            }
            List<JsonObject> lines = new ArrayList<>();
            synchronized (s) {
                for (Store.Consult c : s.consults) {
                    if (c.householdId == r.id) {
                        lines.add(0, line(c));
                    }
                }
            }
            JsonObject page = call.page(lines);
            List<JsonElement> data = new ArrayList<>();
            page.getAsJsonArray("data").forEach(data::add);
            Collections.reverse(data);
            JsonArray ordered = new JsonArray();
            data.forEach(ordered::add);
            page.add("data", ordered);
            return page;
        });

        // a new consultation: the desk on duty greets the resident (live too, when their chat is open)
        b.newApi("consulting/firstTalk.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.intParam("householdId") != r.id) {
                throw new Backend.ApiError("参数错误");
            }
            Store.ConsultDesk desk;
            Store.Consult greeting = null;
            synchronized (s) {
                desk = desk(s, s.zoneIdOf(r));
                if (desk == null) {
                    throw new Backend.ApiError("本小区暂未开通在线咨询");
                }
                boolean started = false;
                for (Store.Consult c : s.consults) {
                    started |= c.householdId == r.id;
                }
                if (!started) {
                    greeting = addLine(s, r, desk.nick, 1, desk.greeting);
                }
            }
            if (greeting != null) {
                b.chat().push(r.id, desk, greeting);
            }
            return true;
        });

        // the resident's question: text (type 1) or an uploaded image (type 2, img = its server path) with
        // whatever text was typed too
        b.newApi("consulting/question.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.intParam("householdId") != r.id) {
                throw new Backend.ApiError("参数错误");
            }
            String content = call.param("content").trim();
            String img = call.param("img").trim();
            if (content.isEmpty() && img.isEmpty()) {
                throw new Backend.ApiError("内容不能为空");
            }
            synchronized (s) {
                if (desk(s, s.zoneIdOf(r)) == null) {
                    throw new Backend.ApiError("本小区暂未开通在线咨询");
                }
                int id = 0;
                if (!img.isEmpty()) {
                    id = addLine(s, r, "", 2, img.startsWith("http") ? img : call.imageUrl(img)).id;
                }
                if (!content.isEmpty()) {
                    id = addLine(s, r, "", 1, content).id;
                }
                return id;
            }
        });

        // the post office's workbench is told the resident waits for an answer: the number of their lines since
        // the last answer
        b.newApi("workbench/callChat", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                s.workbenchCalls.add(r.id);
                int waiting = 0;
                for (Store.Consult c : s.consults) {
                    if (c.householdId == r.id) {
                        waiting = c.replyName.isEmpty() ? waiting + 1 : 0;
                    }
                }
                return waiting;
            }
        });

        // the chat service: is the channel's socket open (the app asks before it closes it)
        b.rawApi(b.chatPath + "status", call -> {
            String channel = call.param("channel");
            if (!channel.startsWith("user_")) {
                throw new Backend.ApiError("no such channel");
            }
            JsonObject o = new JsonObject();
            o.addProperty("channel", channel);
            try {
                o.addProperty("online", b.chat().isOpen(Integer.parseInt(channel.substring(5))));
            } catch (NumberFormatException e) {
                throw new Backend.ApiError("no such channel");
            }
            return o;
        });

        // ---- web pages -------------------------------------------------------------------------------------

        // a zone announcement; opening it while logged in marks it read
        b.rawApi("/h5/notice", call -> {
            Store.Resident r = call.user();
            synchronized (s) {
                Store.Notice n = notice(s, call.intParam("id"));
                if (n == null) {
                    throw new Backend.ApiError("页面不存在");
                }
                s.pageViews.merge("NOTICE:" + n.id, 1, Integer::sum);
                if (r != null && !n.readBy.contains(r.id)) {
                    n.readBy.add(r.id);
                }
                String pic = n.photo == null || n.photo.isEmpty() ? ""
                        : "<img src=\"" + call.imageUrl(n.photo) + "\">";
                return html(n.title, "<h1>" + esc(n.title) + "</h1><p class=\"time\">发布时间 " + day(n.sendTime)
                        + "</p>" + pic + "<p>" + esc(n.content) + "</p>", n.title);
            }
        });

        b.rawApi("/h5/subject", call -> {
            synchronized (s) {
                Store.Subject sj = subject(s, call.intParam("id"));
                if (sj == null) {
                    throw new Backend.ApiError("页面不存在");
                }
                s.pageViews.merge("SUBJECT:" + sj.id, 1, Integer::sum);
                return html(sj.title, "<h1>" + esc(sj.title) + "</h1><p class=\"time\">" + sj.date + "</p><img src=\""
                        + call.imageUrl(sj.pic) + "\">", sj.title);
            }
        });

        // a page of the zone's web functions (the home menu links to them); only for the zone's residents
        b.rawApi("/h5/page", call -> page(s, call.user(), call.intParam("id")));
        // the app's own pages, open to all (zone 0): agreement, privacy policy, community rules ("/pacthtml")
        b.rawApi("/html/html", call -> page(s, call.user(), call.intParam("h5Id")));
        b.rawApi("/pacthtml", call -> page(s, call.user(), COMMUNITY_RULES));

        // an activity's page (the home banners and the splash ad link to it; its detail screen shows it)
        b.rawApi("/h5/activity", call -> {
            synchronized (s) {
                Store.Activity a = ActiviApi.findActivity(s, call.intParam("id"));
                if (a == null) {
                    throw new Backend.ApiError("页面不存在");
                }
                return html(a.title, "<h1>" + esc(a.title) + "</h1><img src=\"" + call.imageUrl(a.pic) + "\"><p>"
                        + esc(a.subtitle) + "</p><p>已有" + a.registered + "人报名</p><p>" + esc(a.joinRule) + "</p>",
                        a.title);
            }
        });

        // an ad's page (the home page's ad block and the ads after paying or on a parcel link to it)
        b.rawApi("/h5/ad", call -> {
            int id = call.intParam("id");
            synchronized (s) {
                for (PayApi.Ad ad : s.ads) {
                    if (ad.id == id) {
                        return html(ad.title, "<h1>" + esc(ad.title) + "</h1><img src=\"" + call.imageUrl(ad.img)
                                + "\">", ad.title);
                    }
                }
            }
            throw new Backend.ApiError("页面不存在");
        });
    }

    private static String page(Store s, Store.Resident r, int id) throws Backend.ApiError {
        synchronized (s) {
            Store.Page p = null;
            for (Store.Page x : s.pages) {
                p = x.id == id ? x : p;
            }
            if (p == null) {
                throw new Backend.ApiError("页面不存在");
            }
            if (p.zoneId != 0 && (r == null || s.zoneIdOf(r) != p.zoneId)) {
                return html(p.title, "<p>请登录后查看</p>", null);
            }
            s.pageViews.merge("PAGE:" + p.id, 1, Integer::sum);
            return html(p.title, "<h1>" + esc(p.title) + "</h1>" + p.body, p.title);
        }
    }

    /**
     * Lets the property's staff on duty answer the resident (what they type on the workbench): the line is kept
     * with the consultation and sent to the resident's chat when it is open. Returns the line.
     */
    public static Store.Consult staffReply(Backend b, int residentId, int type, String content) {
        Store s = b.store();
        Store.ConsultDesk desk;
        Store.Consult line;
        synchronized (s) {
            Store.Resident r = s.resident(residentId);
            desk = desk(s, s.zoneIdOf(r));
            line = addLine(s, r, desk.nick, type, content);
        }
        b.chat().push(residentId, desk, line);
        return line;
    }

    static Store.ConsultDesk desk(Store s, int zoneId) {
        synchronized (s) {
            for (Store.ConsultDesk d : s.consultDesks) {
                if (d.zoneId == zoneId) {
                    return d;
                }
            }
            return null;
        }
    }

    private static Store.Consult addLine(Store s, Store.Resident r, String replyName, int type, String content) {
        Store.Consult c = new Store.Consult();
        c.id = 1;
        for (Store.Consult x : s.consults) {
            c.id = Math.max(c.id, x.id + 1);
        }
        c.householdId = r.id;
        c.zoneId = s.zoneIdOf(r);
        c.replyName = replyName;
        c.type = type;
        c.content = content;
        c.createAt = System.currentTimeMillis() / 1000;
        s.consults.add(c);
        return c;
    }

    private static JsonObject line(Store.Consult c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("replyName", c.replyName);
        o.addProperty("type", c.type);
        o.addProperty("content", c.content);
        o.addProperty("createAt", String.valueOf(c.createAt));
        return o;
    }

    /**
     * The resident's conversations, the latest first, each with its last message; noReadCount is what the
     * neighbour wrote since the resident last wrote to them.
     */
    private static List<JsonObject> conversations(Store s, Backend.Call call, Store.Resident r) {
        List<NeibApi.Chat> mine = new ArrayList<>();
        for (NeibApi.Chat c : s.chats) {
            if (c.fromId == r.id || c.toId == r.id) {
                mine.add(c);
            }
        }
        mine.sort((x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : Integer.compare(y.id, x.id));
        List<JsonObject> out = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (NeibApi.Chat c : mine) {
            int other = c.fromId == r.id ? c.toId : c.fromId;
            if (seen.contains(other)) {
                continue;
            }
            seen.add(other);
            int unanswered = 0;
            for (NeibApi.Chat x : mine) {
                if (x.fromId == r.id && x.toId == other) {
                    break;
                }
                unanswered += x.fromId == other ? 1 : 0;
            }
            Store.Resident o = s.resident(other);
            JsonObject e = new JsonObject();
            e.addProperty("uid", other);
            e.addProperty("fromId", r.id);
            e.addProperty("toId", other);
            e.addProperty("name", o == null ? "" : o.nick);
            e.addProperty("avatar", o == null ? "" : call.imageUrl(o.avatar));
            e.addProperty("content", c.type == 2 ? "[图片]" : c.msg);
            e.addProperty("time", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(c.time * 1000)));
            e.addProperty("noReadCount", unanswered);
            out.add(e);
        }
        return out;
    }

    /** Whether a came after b ("MM-dd HH:mm" times, then ids). */
    private static boolean later(Store.Message a, Store.Message b) {
        int t = a.time.compareTo(b.time);
        return t != 0 ? t > 0 : a.id > b.id;
    }

    private static Store.MessageGroup group(Store s, String type) throws Backend.ApiError {
        for (Store.MessageGroup g : s.messageGroups) {
            if (g.type.equals(type)) {
                return g;
            }
        }
        throw new Backend.ApiError("没有这类消息");
    }

    private static Store.Notice notice(Store s, int id) {
        for (Store.Notice n : s.notices) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    private static Store.Subject subject(Store s, int id) {
        for (Store.Subject sj : s.subjects) {
            if (sj.id == id) {
                return sj;
            }
        }
        return null;
    }

    private static Store.Comment comment(Store s, int id) {
        for (Store.Comment c : s.comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }


    /**
     * A page of this server: its title, body, and (share != null) the script that puts a share button with that
     * title in the app's header through the app's script bridge.
     */
    private static String html(String title, String body, String share) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>\n<body>\n")
                .append(body).append('\n');
        if (share != null) {
            JsonObject o = new JsonObject();
            o.addProperty("type", "分享");
            o.addProperty("title", share);
            o.addProperty("shutdown", "有");
            sb.append("<script>\nif (window.android) { android.callBackNative('righthandletype', '")
                    .append(Backend.GSON.toJson(o).replace("\\", "\\\\").replace("'", "\\'"))
                    .append("'); }\n</script>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A page address of this server ("/h5/…") made absolute; other addresses as they are. */
    private static String pageUrl(Backend.Call call, String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url.startsWith("/") ? call.base() + url : url;
    }

    private static String day(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(epochSeconds * 1000));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
