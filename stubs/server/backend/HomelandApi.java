// Backend stand-in: the homeland ("守护家园") of a zone (protect/*, new API, envelope): discussions with votes,
// subjects and residents' disclosures, their comments and replies, the property's tasks they lead to, and
// what a share of one carries (the nickname they are published under is set with NeibApi's feed_my_brief).
// State: Store.affairs (homeland, tasks, staff).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class HomelandApi {

    private static final String[] TYPE_NAMES = {"", "议事", "专题", "爆料"};

    private HomelandApi() {
    }

    static void register(Backend b) {
        Store s = b.store();
        Affairs a = s.affairs;

        // the zone's items of a type (0 = all), pinned first, then newest first
        b.newApi("protect/list.do", call -> {
            Store.Resident r = call.requireUser();
            int type = call.intParam("type");
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                List<Affairs.HomelandItem> items = new ArrayList<>();
                for (Affairs.HomelandItem i : a.homeland) {
                    if (i.zoneId == s.zoneIdOf(r) && (type == 0 || i.type == type)) {
                        items.add(i);
                    }
                }
                items.sort((x, y) -> x.stick != y.stick ? (x.stick ? -1 : 1) : Integer.compare(y.id, x.id));
                for (Affairs.HomelandItem i : items) {
                    all.add(item(s, call, i));
                }
            }
            return call.page(all);
        });

        // a resident discloses a problem (title optional, text required, photos)
        b.newApi("protect/publish.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.param("content").trim().isEmpty()) {
                throw new Backend.ApiError("请输入内容");
            }
            synchronized (s) {
                Affairs.HomelandItem i = new Affairs.HomelandItem();
                int id = 0;
                for (Affairs.HomelandItem x : a.homeland) {
                    id = Math.max(id, x.id);
                }
                i.id = id + 1;
                i.zoneId = s.zoneIdOf(r);
                i.type = 3;
                i.userId = r.id;
                i.title = call.param("title").trim();
                i.content = call.param("content").trim();
                i.status = "";
                i.date = Affairs.now();
                i.images = Affairs.uploadedImages(call.param("imgs"));
                a.homeland.add(i);
                return i.id;
            }
        });

        // one item with its vote; isBrowse=Y counts a view
        b.newApi("protect/detail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Affairs.HomelandItem i = visible(s, r, call.intParam("id"));
                if ("Y".equals(call.param("isBrowse"))) {
                    i.browseCount++;
                }
                JsonObject o = item(s, call, i);
                if (i.vote != null) {
                    o.add("protectVoteDTO", vote(i.vote, r));
                }
                return o;
            }
        });

        // the replies to an item, oldest first
        b.newApi("protect/commentList.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                Affairs.HomelandItem i = visible(s, r, call.intParam("id"));
                for (Affairs.HomelandComment c : i.comments) {
                    all.add(comment(s, call, i, c));
                }
            }
            return call.page(all);
        });

        // a reply to an item, or to one of its replies (commentId), with photos
        b.newApi("protect/commentV2.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.param("content").trim().isEmpty()) {
                throw new Backend.ApiError("请输入回复的内容");
            }
            synchronized (s) {
                Affairs.HomelandItem i = visible(s, r, call.intParam("itemId"));
                int to = call.intParam("commentId");
                if (to != 0 && find(i, to) == null) {
                    throw new Backend.ApiError("回复的评论不存在");
                }
                int id = 0;
                for (Affairs.HomelandItem x : a.homeland) {
                    for (Affairs.HomelandComment c : x.comments) {
                        id = Math.max(id, c.commentId);
                    }
                }
                Affairs.HomelandComment c = new Affairs.HomelandComment();
                c.commentId = id + 1;
                c.userId = r.id;
                c.toCommentId = to;
                c.content = call.param("content").trim();
                c.date = Affairs.now();
                c.images = Affairs.uploadedImages(call.param("imgs"));
                i.comments.add(c);
                return c.commentId;
            }
        });

        // a vote in a discussion: one option (SINGLE) or several (MULTIPLE), once, while it is open
        b.newApi("protect/vote.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Affairs.Vote v = null;
                for (Affairs.HomelandItem i : a.homeland) {
                    if (i.vote != null && i.vote.voteId == call.intParam("voteId") && i.zoneId == s.zoneIdOf(r)) {
                        v = i.vote;
                    }
                }
                if (v == null) {
                    throw new Backend.ApiError("投票不存在");
                }
                if (v.ended) {
                    throw new Backend.ApiError("投票已结束");
                }
                if (voted(v, r)) {
                    throw new Backend.ApiError("你已投票");
                }
                List<Affairs.VoteOption> chosen = new ArrayList<>();
                for (String id : call.param("optionIds").split(",")) {
                    for (Affairs.VoteOption o : v.options) {
                        if (id.trim().equals(String.valueOf(o.optionId)) && !chosen.contains(o)) {
                            chosen.add(o);
                        }
                    }
                }
                if (chosen.isEmpty()) {
                    throw new Backend.ApiError("请选择投票选项");
                }
                if (!"MULTIPLE".equals(v.type) && chosen.size() > 1) {
                    throw new Backend.ApiError("只能选择一项");
                }
                for (Affairs.VoteOption o : chosen) {
                    o.voters.add(r.id);
                }
                return 1;
            }
        });

        // a task of the property (what a discussion led to)
        b.newApi("task/taskDetail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Affairs.Task t = a.task(call.intParam("taskId"));
                if (t == null || t.zoneId != s.zoneIdOf(r)) {
                    throw new Backend.ApiError("任务不存在");
                }
                Affairs.Staff st = a.staff(t.staffId);
                JsonObject o = new JsonObject();
                o.addProperty("taskUserAvatar", st == null ? "" : call.imageUrl(st.avatar));
                o.addProperty("taskUserTitle", st == null ? "" : st.name + "（" + st.job + "）");
                o.addProperty("taskStatusName", t.status);
                o.addProperty("taskCreatedTime", t.created);
                o.addProperty("taskOverdueTime", t.overdue);
                o.addProperty("finishCondition", t.finishCondition);
                o.addProperty("taskContent", t.content);
                o.addProperty("isEmergent", t.emergent ? 1 : 0);
                o.add("taskImages", Affairs.imageUrls(call, t.images));
                JsonArray msgs = new JsonArray();
                for (int i = t.steps.size() - 1; i >= 0; i--) {
                    Affairs.Step step = t.steps.get(i);
                    JsonObject m = new JsonObject();
                    m.addProperty("msg", step.msg);
                    m.addProperty("createdTime", step.time);
                    m.add("images", Affairs.imageUrls(call, step.images));
                    msgs.add(m);
                }
                o.add("taskMsg", msgs);
                return o;
            }
        });

        // what a share of an item carries: {title, iconUrl, content}
        b.newApi("protect/shareInfo.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Affairs.HomelandItem i = visible(s, r, call.intParam("itemId"));
                JsonObject o = new JsonObject();
                o.addProperty("title", i.title == null || i.title.isEmpty() ? TYPE_NAMES[i.type] : i.title);
                o.addProperty("iconUrl", i.images.isEmpty() ? "" : call.imageUrl(i.images.get(0)));
                o.addProperty("content", i.content.length() > 50 ? i.content.substring(0, 50) : i.content);
                return o;
            }
        });
    }

    /** An item of the resident's own zone. */
    private static Affairs.HomelandItem visible(Store s, Store.Resident r, int id) throws Backend.ApiError {
        Affairs.HomelandItem i = s.affairs.item(id);
        if (i == null || i.zoneId != s.zoneIdOf(r)) {
            throw new Backend.ApiError("内容不存在");
        }
        return i;
    }

    private static Affairs.HomelandComment find(Affairs.HomelandItem i, int commentId) {
        for (Affairs.HomelandComment c : i.comments) {
            if (c.commentId == commentId) {
                return c;
            }
        }
        return null;
    }

    private static String nick(Store s, int userId) {
        Store.Resident r = userId == 0 ? null : s.resident(userId);
        return r == null ? "物业服务中心" : r.nick;
    }

    private static String avatar(Store s, Backend.Call call, int userId) {
        Store.Resident r = userId == 0 ? null : s.resident(userId);
        return r == null ? "" : call.imageUrl(r.avatar);
    }

    private static JsonObject item(Store s, Backend.Call call, Affairs.HomelandItem i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("type", i.type);
        o.addProperty("nick", nick(s, i.userId));
        o.addProperty("avatar", avatar(s, call, i.userId));
        o.addProperty("isStick", i.stick ? "置顶" : "");
        o.addProperty("status", i.status == null ? "" : i.status);
        o.addProperty("publishDate", i.date);
        o.addProperty("title", i.title == null ? "" : i.title);
        o.addProperty("content", i.content);
        o.addProperty("browseCount", i.browseCount);
        o.addProperty("commentCount", i.comments.size());
        o.addProperty("fromItem", i.fromItem == null ? "" : i.fromItem);
        o.addProperty("hotCount", i.hot);
        o.add("imgs", Affairs.imageUrls(call, i.images));
        return o;
    }

    private static boolean voted(Affairs.Vote v, Store.Resident r) {
        for (Affairs.VoteOption o : v.options) {
            if (o.voters.contains(r.id)) {
                return true;
            }
        }
        return false;
    }

    /** The vote as the resident sees it: open ("投票"), already voted, or ended; counts and shares in %. */
    private static JsonObject vote(Affairs.Vote v, Store.Resident r) {
        int total = 0;
        for (Affairs.VoteOption o : v.options) {
            total += o.voters.size();
        }
        JsonObject dto = new JsonObject();
        dto.addProperty("voteId", v.voteId);
        dto.addProperty("title", v.title);
        dto.addProperty("type", v.type);
        dto.addProperty("status", v.ended ? "投票已结束" : voted(v, r) ? "你已投票" : "投票");
        JsonArray options = new JsonArray();
        for (Affairs.VoteOption o : v.options) {
            JsonObject x = new JsonObject();
            x.addProperty("optionId", o.optionId);
            x.addProperty("title", o.title);
            x.addProperty("voteCount", String.valueOf(o.voters.size()));
            x.addProperty("voteRate", total == 0 ? "0" : String.format(Locale.ROOT, "%.1f", o.voters.size() * 100.0 / total));
            options.add(x);
        }
        dto.add("options", options);
        return dto;
    }

    private static JsonObject comment(Store s, Backend.Call call, Affairs.HomelandItem i, Affairs.HomelandComment c) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.commentId);
        o.addProperty("nick", nick(s, c.userId));
        o.addProperty("avatar", avatar(s, call, c.userId));
        o.addProperty("isStick", c.stick ? "置顶" : "");
        Affairs.HomelandComment to = c.toCommentId == 0 ? null : find(i, c.toCommentId);
        o.addProperty("content", to == null ? c.content : "回复" + nick(s, to.userId) + ":" + c.content);
        o.addProperty("date", c.date);
        o.add("imgs", Affairs.imageUrls(call, c.images));
        o.addProperty("taskType", c.taskType == null ? "" : c.taskType);
        o.addProperty("taskId", c.taskId);
        o.addProperty("taskName", c.taskName == null ? "" : c.taskName);
        o.addProperty("itemId", c.itemId);
        o.addProperty("itemName", c.itemName == null ? "" : c.itemName);
        return o;
    }
}
