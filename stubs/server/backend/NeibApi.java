// Backend stand-in: the neighbour circle ("邻里圈"). Posts by category tab (v2/feeds/*, Store.feeds, each with
// its kind), the circle's banners, the guard-homeland tab (the homeland items of Store.affairs), the zone's
// own activities with their sign-ups (v2/feeds/activity.do, feed_activity_*, activity/signUp.do), posting
// (feed_post, feed_activity_post_bbs, appraisal_post, workers), a resident's neighbour profile
// (feed_my_brief, feed_nick_opt, v2/feeds/household.do, v2/feeds/my.do), deleting one's post, private
// messages between neighbours (customerChat/securityStatus.do, notice/chatList.do, notice/addChat.do), and
// the pages of a zone activity and of a shared post. Likes and comments are the shared ones
// (biz/like.do: Store.likes "FEED:id"; biz/comment.do: Store.comments bizType "FEED").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NeibApi {

    /** A tab of the circle: its name and the post kinds it lists ("6,7"); the three special tabs list none. */
    public static class FeedTab {
        public String name;
        public String types;
    }

    /** An activity the property holds in a zone ("小区活动"); residents sign up with the form of its fields. */
    public static class ZoneActivity {
        public int id;
        public int zoneId;
        public String title;
        public String image;
        /** epoch seconds */
        public long start;
        public long finish;
        public String address;
        /** the fee, 0 = free */
        public double charge;
        public String content;
        public List<Field> fields = new ArrayList<>();
    }

    /** A field of a sign-up form: type 1 a text, 2 a photo. */
    public static class Field {
        public String title;
        public int type;
    }

    /** A resident's sign-up for a zone activity: the form's values joined with "^^". */
    public static class Signup {
        public int id;
        public int activityId;
        public int userId;
        public String info;
        /** epoch seconds */
        public long time;
        public boolean paid;
    }

    /** A private message between two neighbours: type 1 text, 2 a photo (msg = its server path). */
    public static class Chat {
        public int id;
        public int fromId;
        public int toId;
        public int type;
        public String msg;
        /** epoch seconds */
        public long time;
    }

    static final String FEED = "FEED";
    /** nick / job / sig / tag of feed_my_brief */
    private static final int MAX_NICK = 12;

    private NeibApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // ---- the circle's tabs, posts and banners --------------------------------------------------------

        b.newApi("v2/feeds/tabs.do", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (FeedTab t : s.feedTabs) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", t.name);
                    o.addProperty("types", t.types);
                    out.add(o);
                }
            }
            return out;
        });

        // the zone's posts of the tab's kinds, the newest first: List<NeibListEntity>; the first tab (全部) has the
        // zone's announcements among them by their day
        b.newApi("v2/feeds/list.do", call -> {
            Store.Resident r = call.user();
            List<Integer> kinds = kinds(call.param("types"));
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                int zoneId = r == null ? call.intParam("zoneId") : s.zoneIdOf(r);
                boolean firstTab = !s.feedTabs.isEmpty() && s.feedTabs.get(0).types.equals(call.param("types"));
                List<Store.Notice> notices = new ArrayList<>();
                for (Store.Notice n : s.notices) {
                    if (firstTab && n.zoneId == zoneId) {
                        notices.add(0, n);
                    }
                }
                for (int i = s.feeds.size() - 1; i >= 0; i--) {
                    Store.Feed f = s.feeds.get(i);
                    if (f.zoneId == zoneId && (kinds.isEmpty() || kinds.contains(f.kind))) {
                        while (!notices.isEmpty() && notices.get(0).time.compareTo(f.time) > 0) {
                            items.add(announcement(call, notices.remove(0)));
                        }
                        items.add(feed(s, call, f, r));
                    }
                }
                for (Store.Notice n : notices) {
                    items.add(announcement(call, n));
                }
            }
            return call.page(items);
        });

        // the banners over the circle: List<CircleBanner>; a zone activity's banner opens its page (type 2)
        b.newApi("banner/v2", call -> {
            Store.Resident r = call.user();
            JsonArray out = new JsonArray();
            synchronized (s) {
                int zoneId = r == null ? call.intParam("zoneId") : s.zoneIdOf(r);
                for (Store.Banner bn : s.circleBanners) {
                    if (bn.zoneId != zoneId) {
                        continue;
                    }
                    boolean act = "ZONE_ACTIVITY".equals(bn.bizType);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", bn.id);
                    o.addProperty("image", call.imageUrl(bn.img));
                    o.addProperty("title", bn.title);
                    o.addProperty("url", act ? activityUrl(call, bn.bizId) : page(call, bn.url));
                    o.addProperty("type", act ? 2 : 1);
                    o.addProperty("aid", act ? bn.bizId : 0);
                    o.addProperty("bizId", bn.bizId);
                    o.addProperty("bizType", bn.bizType);
                    o.addProperty("referId", 0);
                    out.add(o);
                }
            }
            return out;
        });

        // the guard-homeland tab: the zone's homeland items, those on top first, then the newest
        b.newApi("v2/feeds/protect.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                int zoneId = s.zoneIdOf(r);
                List<Affairs.HomelandItem> list = new ArrayList<>();
                for (Affairs.HomelandItem h : s.affairs.homeland) {
                    if (h.zoneId == zoneId) {
                        list.add(h);
                    }
                }
                list.sort((x, y) -> x.stick != y.stick ? (x.stick ? -1 : 1) : Integer.compare(y.id, x.id));
                for (Affairs.HomelandItem h : list) {
                    Store.Resident author = s.resident(h.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", h.id);
                    o.addProperty("type", h.type);
                    o.addProperty("nick", author == null ? "物业服务中心" : author.nick);
                    o.addProperty("avatar", author == null ? "" : call.imageUrl(author.avatar));
                    o.addProperty("isStick", h.stick ? "置顶" : "");
                    o.addProperty("status", h.status == null ? "" : h.status);
                    o.addProperty("publishDate", h.date);
                    o.addProperty("title", h.title);
                    o.addProperty("content", h.content);
                    o.addProperty("browseCount", h.browseCount);
                    o.addProperty("commentCount", h.comments.size());
                    o.addProperty("fromItem", h.fromItem == null ? "" : h.fromItem);
                    o.addProperty("hotCount", h.hot);
                    JsonArray imgs = new JsonArray();
                    for (String p : h.images) {
                        imgs.add(call.imageUrl(p));
                    }
                    o.add("imgs", imgs);
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // the zone's own activities, the newest first: List<NeiActEntity>
        b.newApi("v2/feeds/activity.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                int zoneId = s.zoneIdOf(r);
                for (int i = s.zoneActivities.size() - 1; i >= 0; i--) {
                    ZoneActivity a = s.zoneActivities.get(i);
                    if (a.zoneId != zoneId) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("activityId", a.id);
                    o.addProperty("title", a.title);
                    o.addProperty("image", call.imageUrl(a.image));
                    o.addProperty("date", day(a.start) + "-" + day(a.finish));
                    o.addProperty("status", ended(a) ? "已结束" : "报名中");
                    o.addProperty("url", activityUrl(call, a.id));
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // ---- one post ------------------------------------------------------------------------------------

        // NeibDetailNewEntity: the post with who likes it
        b.newApi("v2/feeds/detail.do", call -> {
            Store.Resident r = call.user();
            synchronized (s) {
                Store.Feed f = feed(s, call.intParam("feedId"));
                JsonObject o = feed(s, call, f, r);
                JsonArray owners = new JsonArray();
                List<Integer> who = s.likes.get(FEED + ":" + f.id);
                for (int uid : who == null ? new ArrayList<Integer>() : who) {
                    Store.Resident x = s.resident(uid);
                    JsonObject l = new JsonObject();
                    l.addProperty("userId", uid);
                    l.addProperty("avatar", x == null ? "" : call.imageUrl(x.avatar));
                    owners.add(l);
                }
                o.add("likeOwners", owners);
                return o;
            }
        });

        // only the author deletes a post; its comments and likes go with it
        b.newApi("v2/feeds/del.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Feed f = feed(s, call.intParam("feedId"));
                if (f.userId != r.id) {
                    throw new Backend.ApiError("只能删除自己的帖子");
                }
                s.feeds.remove(f);
                s.comments.removeIf(c -> FEED.equals(c.bizType) && c.bizId == f.id);
                s.likes.remove(FEED + ":" + f.id);
                return 1;
            }
        });

        // ---- posting -------------------------------------------------------------------------------------

        // a post of one of the neighbour kinds (the publish hub's entries): {insert_id}
        b.oldApi("feed_post", call -> {
            Store.Resident r = poster(s, call);
            int kind = call.intParam("type");
            if (kind < 6) {
                throw new Backend.ApiError("发布类型错误");
            }
            return inserted(post(s, call, r, kind));
        });

        // a post in a zone activity
        b.oldApi("feed_activity_post_bbs", call -> {
            Store.Resident r = poster(s, call);
            synchronized (s) {
                ZoneActivity a = activity(s, call.intParam("aid"));
                Store.Feed f = post(s, call, r, 0);
                f.activityId = a.id;
                return inserted(f);
            }
        });

        // an appraisal of the property's service (a category, and a member of staff or none)
        b.oldApi("appraisal_post", call -> {
            Store.Resident r = poster(s, call);
            if (call.param("item").isEmpty()) {
                throw new Backend.ApiError("请选择评价项目");
            }
            synchronized (s) {
                int eid = call.intParam("eid");
                if (eid > 0 && s.affairs.staff(eid) == null) {
                    throw new Backend.ApiError("该工作人员不存在");
                }
                Store.Feed f = post(s, call, r, 1);
                f.item = call.param("item");
                f.workerId = eid;
                return inserted(f);
            }
        });

        // the zone's staff by service: [{id, name, avtar, type}] with type 1 绿化, 2 清洁, 3 工程, 4 保安, 5 电梯,
        // 6 服务中心, 7 其他 (from the department's name)
        b.oldApi("workers", call -> {
            int zoneId = call.intParam("zone_id");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Affairs.Staff x : s.affairs.staff) {
                    if (x.zoneId != zoneId) {
                        continue;
                    }
                    Affairs.Department d = s.affairs.department(x.categoryId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", x.id);
                    o.addProperty("name", x.name);
                    o.addProperty("avtar", x.avatar == null ? "" : x.avatar);
                    o.addProperty("type", service(d == null ? "" : d.name));
                    out.add(o);
                }
            }
            return out;
        });

        // ---- the neighbour profile ----------------------------------------------------------------------

        // nick (unique among the residents), job, sig, tag: {"status":0} when the nick is taken, else 1
        b.oldApi("feed_my_brief", call -> {
            Store.Resident r = self(call);
            String nick = call.params.get("nick");
            JsonObject o = new JsonObject();
            synchronized (s) {
                if (nick != null) {
                    nick = nick.trim();
                    if (nick.isEmpty() || nick.length() > MAX_NICK) {
                        throw new Backend.ApiError("昵称须为1到" + MAX_NICK + "个字");
                    }
                    for (Store.Resident x : s.residents) {
                        if (x.id != r.id && nick.equals(x.nick)) {
                            o.addProperty("status", 0);
                            return o;
                        }
                    }
                    r.nick = nick;
                }
                if (call.params.containsKey("job")) {
                    r.job = call.param("job");
                }
                if (call.params.containsKey("sig")) {
                    r.signature = call.param("sig");
                }
                if (call.params.containsKey("tag")) {
                    r.tag = call.param("tag");
                }
                r.nickOpt = 1;
            }
            o.addProperty("status", 1);
            return o;
        });

        // the resident closed the nickname prompt: it is not shown again
        b.oldApi("feed_nick_opt", call -> {
            Store.Resident r = self(call);
            synchronized (s) {
                r.nickOpt = 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("affected_rows", 1);
            return o;
        });

        // a neighbour's page: who, where, and how many posts, commented posts and activities
        b.newApi("v2/feeds/household.do", call -> {
            call.requireUser();
            JsonObject o = new JsonObject();
            synchronized (s) {
                Store.Resident x = neighbour(s, call.intParam("householdId"));
                JsonObject user = new JsonObject();
                user.addProperty("id", x.id);
                user.addProperty("nick", x.nick);
                user.addProperty("avatar", call.imageUrl(x.avatar));
                user.addProperty("job", x.job == null ? "" : x.job);
                user.addProperty("signature", x.signature == null ? "" : x.signature);
                o.add("user", user);
                o.add("houseInfo", s.houseInfo(x.houseId));
                o.addProperty("feedCount", mine(s, x.id, 1).size());
                o.addProperty("commentedFeedCount", mine(s, x.id, 2).size());
                int acts = 0;
                for (Signup g : s.signups) {
                    acts += g.userId == x.id ? 1 : 0;
                }
                o.addProperty("activityCount", acts);
            }
            return o;
        });

        // a neighbour's posts (types 1), the posts they commented on (types 2) or the posts of the activities they
        // signed up for (types 3), the newest first
        b.newApi("v2/feeds/my.do", call -> {
            Store.Resident r = call.requireUser();
            int which = call.intParam("types");
            if (which < 1 || which > 3) {
                throw new Backend.ApiError("types 须为 1、2 或 3");
            }
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                Store.Resident x = neighbour(s, call.intParam("ownerId"));
                for (Store.Feed f : mine(s, x.id, which)) {
                    items.add(feed(s, call, f, r));
                }
            }
            return call.page(items);
        });

        // ---- private messages --------------------------------------------------------------------------

        // 1 when the neighbour takes no private messages, else 0
        b.newApi("customerChat/securityStatus.do", call -> {
            call.requireUser();
            synchronized (s) {
                return neighbour(s, call.intParam("uid")).refuseChat ? 1 : 0;
            }
        });

        // the messages between the two, the newest first: List<ChatWithNeibEntity>
        b.newApi("notice/chatList.do", call -> {
            Store.Resident r = call.requireUser();
            int a = call.intParam("toId");
            int c = call.intParam("fromId");
            if (a != r.id && c != r.id) {
                throw new Backend.ApiError("无权查看该聊天记录");
            }
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                for (int i = s.chats.size() - 1; i >= 0; i--) {
                    Chat m = s.chats.get(i);
                    if (!(m.fromId == a && m.toId == c) && !(m.fromId == c && m.toId == a)) {
                        continue;
                    }
                    Store.Resident from = s.resident(m.fromId);
                    JsonObject o = new JsonObject();
                    o.addProperty("msg", m.type == 2 ? call.imageUrl(m.msg) : m.msg);
                    o.addProperty("isSelf", m.fromId == r.id);
                    o.addProperty("type", String.valueOf(m.type));
                    o.addProperty("fromAvatar", from == null ? "" : call.imageUrl(from.avatar));
                    o.addProperty("time", String.valueOf(m.time));
                    items.add(o);
                }
            }
            return call.page(items);
        });

        b.newApi("notice/addChat.do", call -> {
            Store.Resident r = call.requireUser();
            int type = call.intParam("type");
            String msg = call.param("msg").trim();
            if (type != 1 && type != 2) {
                throw new Backend.ApiError("消息类型错误");
            }
            if (msg.isEmpty()) {
                throw new Backend.ApiError("内容不能为空");
            }
            synchronized (s) {
                Store.Resident to = neighbour(s, call.intParam("toId"));
                if (to.id == r.id) {
                    throw new Backend.ApiError("不能给自己发私信");
                }
                if (to.refuseChat) {
                    throw new Backend.ApiError("对方已设置不接收交流信息");
                }
                Chat m = new Chat();
                for (Chat x : s.chats) {
                    m.id = Math.max(m.id, x.id);
                }
                m.id++;
                m.fromId = r.id;
                m.toId = to.id;
                m.type = type;
                m.msg = type == 2 ? imagePath(call, msg) : msg;
                m.time = System.currentTimeMillis() / 1000;
                s.chats.add(m);
                return m.id;
            }
        });

        // ---- zone activities ----------------------------------------------------------------------------

        // the sign-up form: {title, start_time, finish_time, address, charge, more_fields_new}, [] for none
        b.oldApi("feed_activity_element", call -> {
            synchronized (s) {
                ZoneActivity a = null;
                for (ZoneActivity x : s.zoneActivities) {
                    a = x.id == call.intParam("aid") ? x : a;
                }
                if (a == null) {
                    return new JsonArray();
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id);
                o.addProperty("title", a.title);
                o.addProperty("start_time", String.valueOf(a.start));
                o.addProperty("finish_time", String.valueOf(a.finish));
                o.addProperty("address", a.address == null ? "" : a.address);
                o.addProperty("charge", a.charge);
                o.addProperty("type", a.charge > 0 ? 2 : 1);
                JsonArray fields = new JsonArray();
                for (Field fd : a.fields) {
                    JsonObject f = new JsonObject();
                    f.addProperty("title", fd.title);
                    f.addProperty("type", fd.type);
                    fields.add(f);
                }
                o.add("more_fields_new", fields);
                return o;
            }
        });

        // a free activity's sign-up (a paid one is signed up for with its payment)
        b.newApi("activity/signUp.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.intParam("ownerId") != r.id) {
                throw new Backend.ApiError("参数错误");
            }
            synchronized (s) {
                ZoneActivity a = activity(s, call.intParam("activityId"));
                if (ended(a)) {
                    throw new Backend.ApiError("活动已结束");
                }
                if (a.charge > 0) {
                    throw new Backend.ApiError("该活动需缴费报名");
                }
                String info = call.param("info");
                if (info.split("\\^\\^", -1).length < a.fields.size() || (info.isEmpty() && !a.fields.isEmpty())) {
                    throw new Backend.ApiError("请填写完整的报名信息");
                }
                for (Signup g : s.signups) {
                    if (g.activityId == a.id && g.userId == r.id) {
                        throw new Backend.ApiError("您已报名该活动");
                    }
                }
                Signup g = new Signup();
                for (Signup x : s.signups) {
                    g.id = Math.max(g.id, x.id);
                }
                g.id++;
                g.activityId = a.id;
                g.userId = r.id;
                g.info = info;
                g.time = System.currentTimeMillis() / 1000;
                g.paid = true;
                s.signups.add(g);
            }
            return "报名成功";
        });

        // who signed up, the newest first: aid gives the first page; id (the last one shown) and num the next
        b.oldApi("feed_activity_signup_list_block", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                int aid = call.intParam("aid");
                int after = call.intParam("id");
                int num = call.intParam("num") > 0 ? call.intParam("num") : 10;
                if (aid == 0) {
                    for (Signup g : s.signups) {
                        aid = g.id == after ? g.activityId : aid;
                    }
                }
                for (int i = s.signups.size() - 1; i >= 0 && out.size() < num; i--) {
                    Signup g = s.signups.get(i);
                    if (g.activityId != aid || (after > 0 && g.id >= after)) {
                        continue;
                    }
                    Store.Resident x = s.resident(g.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("uid", g.userId);
                    o.addProperty("nick", x == null ? "" : x.nick);
                    o.addProperty("avtar", x == null ? "" : call.imageUrl(x.avatar));
                    o.addProperty("identity", 0);
                    o.add("house_info", s.houseInfo(x == null ? 0 : x.houseId));
                    o.addProperty("signup_at", String.valueOf(g.time));
                    out.add(o);
                }
            }
            return out;
        });

        // what a share of a post carries (the other kinds of share go on to the routes registered before)
        Backend.Route shareBefore = b.newRoute("share/infoByBizTypeAndId");
        b.newApi("share/infoByBizTypeAndId", call -> {
            if (!FEED.equals(call.param("bizType"))) {
                if (shareBefore == null) {
                    throw new Backend.ApiError("暂不支持分享");
                }
                return shareBefore.handle(call);
            }
            call.requireUser();
            return shareInfo(s, call, call.intParam("bizId"));
        });

        // ---- pages ---------------------------------------------------------------------------------------

        // a zone activity's page in the app: it tells the app (window.android) how many places are left and
        // opens the list of who signed up
        b.rawApi("/h5/neibActivity", call -> {
            synchronized (s) {
                ZoneActivity a = null;
                for (ZoneActivity x : s.zoneActivities) {
                    a = x.id == call.intParam("id") ? x : a;
                }
                if (a == null) {
                    throw new Backend.ApiError("活动不存在");
                }
                int count = 0;
                for (Signup g : s.signups) {
                    count += g.activityId == a.id ? 1 : 0;
                }
                return "<html><head><meta charset=\"utf-8\"><title>" + esc(a.title) + "</title></head><body>"
                        + "<img src=\"" + call.imageUrl(a.image) + "\" width=\"100%\"><h3>" + esc(a.title) + "</h3>"
                        + "<p>" + day(a.start) + "-" + day(a.finish) + " " + esc(a.address) + "</p>"
                        + "<p>" + esc(a.content) + "</p>"
                        + "<p><a href=\"javascript:android.goFollowerList('" + a.id + "')\">已有" + count + "人报名</a></p>"
                        + "<script>window.android && android.goNum('" + (ended(a) ? 0 : 1) + "');</script>"
                        + "</body></html>";
            }
        });

        // a shared post, as a page for those who open the link
        b.rawApi("/h5/feed", call -> {
            synchronized (s) {
                Store.Feed f = feed(s, call.intParam("id"));
                Store.Resident author = s.resident(f.userId);
                StringBuilder imgs = new StringBuilder();
                for (String p : f.images) {
                    imgs.append("<img src=\"").append(call.imageUrl(p)).append("\" width=\"30%\">");
                }
                return "<html><head><meta charset=\"utf-8\"><title>邻里圈</title></head><body><h4>"
                        + esc(author == null ? "" : author.nick) + "</h4><p>" + esc(f.content) + "</p>" + imgs
                        + "</body></html>";
            }
        });
    }

    /** What a share of a post carries: {title, info, picture, h5Url}. */
    private static JsonObject shareInfo(Store s, Backend.Call call, int feedId) throws Backend.ApiError {
        synchronized (s) {
            Store.Feed f = feed(s, feedId);
            Store.Resident author = s.resident(f.userId);
            Store.Zone z = author == null ? null : s.zoneOf(author);
            JsonObject o = new JsonObject();
            o.addProperty("title", (z == null ? "" : z.name) + "邻里圈 · " + (author == null ? "" : author.nick));
            o.addProperty("info", f.content.length() > 40 ? f.content.substring(0, 40) + "…" : f.content);
            o.addProperty("picture", call.imageUrl(f.images.isEmpty() ? (author == null ? "" : author.avatar) : f.images.get(0)));
            o.addProperty("h5Url", call.base() + "/h5/feed?id=" + f.id);
            return o;
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** NeibListEntity (the detail adds likeOwners): an appraisal's text starts with its four-character label. */
    private static JsonObject feed(Store s, Backend.Call call, Store.Feed f, Store.Resident viewer) {
        Store.Resident author = s.resident(f.userId);
        JsonObject o = new JsonObject();
        o.addProperty("feedId", f.id);
        o.addProperty("userId", f.userId);
        o.addProperty("avatar", author == null ? "" : call.imageUrl(author.avatar));
        o.addProperty("name", author == null ? "" : author.nick);
        o.addProperty("houseName", author == null ? "" : s.address(author.houseId));
        o.addProperty("time", f.time);
        if (f.kind == 1) {
            o.addProperty("type", 2);
            o.addProperty("content", "【评价】" + (f.item == null ? "" : f.item + "：") + f.content);
        } else {
            o.addProperty("type", 0);
            o.addProperty("content", f.content);
        }
        JsonArray images = new JsonArray();
        for (String p : f.images) {
            images.add(call.imageUrl(p));
        }
        o.add("images", images);
        int comments = 0;
        for (Store.Comment c : s.comments) {
            comments += FEED.equals(c.bizType) && c.bizId == f.id ? 1 : 0;
        }
        o.addProperty("commentCount", comments);
        o.addProperty("likeCount", s.likeCount(FEED, f.id));
        o.addProperty("hasLike", viewer != null && s.liked(FEED, f.id, viewer.id));
        o.addProperty("hasRefer", false);
        return o;
    }

    /** NeibListEntity of an announcement: its url "" opens it natively by its id. */
    private static JsonObject announcement(Backend.Call call, Store.Notice n) {
        JsonObject a = new JsonObject();
        a.addProperty("id", n.id);
        a.addProperty("photo", call.imageUrl(n.photo));
        a.addProperty("sendTime", n.time);
        a.addProperty("url", "");
        JsonObject o = new JsonObject();
        o.addProperty("name", "小区公告");
        o.addProperty("content", n.title);
        o.addProperty("time", n.time);
        o.add("announcement", a);
        return o;
    }

    private static Store.Feed feed(Store s, int id) throws Backend.ApiError {
        for (Store.Feed f : s.feeds) {
            if (f.id == id) {
                return f;
            }
        }
        throw new Backend.ApiError("帖子不存在或已删除");
    }

    /** The posts of a resident (which 1), or the posts they commented on (which 2), the newest first. */
    private static List<Store.Feed> mine(Store s, int userId, int which) {
        List<Store.Feed> out = new ArrayList<>();
        for (int i = s.feeds.size() - 1; i >= 0; i--) {
            Store.Feed f = s.feeds.get(i);
            boolean match = f.userId == userId;
            if (which == 2) {
                match = false;
                for (Store.Comment c : s.comments) {
                    match |= FEED.equals(c.bizType) && c.bizId == f.id && c.userId == userId;
                }
            }
            if (which == 3) {
                match = false;
                for (Signup g : s.signups) {
                    match |= f.kind == 0 && g.activityId == f.activityId && g.userId == userId;
                }
            }
            if (match) {
                out.add(f);
            }
        }
        return out;
    }

    /** The logged-in resident posting as uid, with the nickname the circle shows. */
    private static Store.Resident poster(Store s, Backend.Call call) throws Backend.ApiError {
        Store.Resident r = self(call);
        synchronized (s) {
            if (r.nick == null || r.nick.isEmpty()) {
                throw new Backend.ApiError("请先设置昵称");
            }
        }
        return r;
    }

    /** The logged-in resident, who must be the uid the request names. */
    private static Store.Resident self(Backend.Call call) throws Backend.ApiError {
        Store.Resident r = call.requireUser();
        if (call.intParam("uid") != r.id) {
            throw new Backend.ApiError("参数错误");
        }
        return r;
    }

    private static Store.Feed post(Store s, Backend.Call call, Store.Resident r, int kind) throws Backend.ApiError {
        String content = call.param("content").trim();
        List<String> images = Affairs.uploadedImages(call.param("images"));
        if (content.isEmpty() && images.isEmpty()) {
            throw new Backend.ApiError("请输入内容或选择图片");
        }
        synchronized (s) {
            Store.Feed f = new Store.Feed();
            for (Store.Feed x : s.feeds) {
                f.id = Math.max(f.id, x.id);
            }
            f.id++;
            f.zoneId = s.zoneIdOf(r);
            f.userId = r.id;
            f.type = "TOPIC";
            f.tab = "";
            f.kind = kind;
            f.content = content;
            f.images = images;
            f.time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
            s.feeds.add(f);
            return f;
        }
    }

    private static JsonObject inserted(Store.Feed f) {
        JsonObject o = new JsonObject();
        o.addProperty("insert_id", f.id);
        return o;
    }

    static ZoneActivity activity(Store s, int id) throws Backend.ApiError {
        for (ZoneActivity a : s.zoneActivities) {
            if (a.id == id) {
                return a;
            }
        }
        throw new Backend.ApiError("活动不存在");
    }

    private static boolean ended(ZoneActivity a) {
        return a.finish > 0 && a.finish < System.currentTimeMillis() / 1000;
    }

    private static Store.Resident neighbour(Store s, int id) throws Backend.ApiError {
        Store.Resident x = s.resident(id);
        if (x == null) {
            throw new Backend.ApiError("该用户不存在");
        }
        return x;
    }

    /** A photo's server path: the app sends the path the upload gave, or its address on this server. */
    private static String imagePath(Backend.Call call, String msg) {
        String prefix = call.imageUrl("x");
        prefix = prefix.substring(0, prefix.length() - 1);
        return msg.startsWith(prefix) ? msg.substring(prefix.length()) : msg;
    }

    /** The kinds of a tab ("6,7,8"); empty = all. */
    private static List<Integer> kinds(String types) {
        List<Integer> out = new ArrayList<>();
        for (String t : types.split(",")) {
            try {
                out.add(Integer.parseInt(t.trim()));
            } catch (NumberFormatException e) {
                // not a kind
            }
        }
        return out;
    }

    /** The service a department gives, by its name, as the appraisal form numbers them. */
    private static int service(String department) {
        String[][] names = {{"绿化"}, {"保洁", "清洁"}, {"工程", "维修"}, {"保安", "安保", "秩序"}, {"电梯"}, {"客服", "服务中心"}};
        for (int i = 0; i < names.length; i++) {
            for (String n : names[i]) {
                if (department.contains(n)) {
                    return i + 1;
                }
            }
        }
        return 7;
    }

    private static String activityUrl(Backend.Call call, int id) {
        return call.base() + "/h5/neibActivity?id=" + id;
    }

    private static String page(Backend.Call call, String url) {
        return url == null || url.isEmpty() ? "" : url.startsWith("/") ? call.base() + url : url;
    }

    private static String day(long epochSeconds) {
        return new SimpleDateFormat("MM/dd", Locale.CHINA).format(new Date(epochSeconds * 1000));
    }

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
