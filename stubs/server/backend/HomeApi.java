// Backend stand-in: the home page (consumerHome/*) and the arrears reminder, computed from the state
// for the logged-in resident (new API, envelope).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class HomeApi {

    private HomeApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        b.newApi("consumerHome/consumerHomeV5.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                return homePage(s, call, r);
            }
        });

        // the arrears reminder: a floating line and (at app start) a full-screen notice while bills are unpaid
        b.newApi("askForPayment/floatingAndDialogTip.do", call -> {
            Store.Resident r = call.user();
            JsonObject o = new JsonObject();
            synchronized (s) {
                List<Store.Bill> unpaid = r == null ? new ArrayList<>() : s.unpaidBills(r.houseId);
                if (unpaid.isEmpty()) {
                    o.addProperty("floatingWindowShow", 0);
                    o.addProperty("dialogShow", 0);
                    return o;
                }
                BigDecimal sum = BigDecimal.ZERO;
                StringBuilder items = new StringBuilder();
                for (Store.Bill bill : unpaid) {
                    sum = sum.add(new BigDecimal(bill.amount));
                    items.append("\n").append(bill.period).append(" ").append(bill.item).append("：").append(bill.amount).append("元");
                }
                String line = "您家有" + unpaid.size() + "笔费用待缴，共" + sum.toPlainString() + "元";
                o.addProperty("floatingWindowShow", 1);
                o.addProperty("floatingWindowText", line);
                o.addProperty("dialogShow", "START".equals(call.param("type")) ? 1 : 0);
                o.addProperty("dialogPic", call.imageUrl("notice/arrears.png"));
                o.addProperty("dialogText", "尊敬的" + r.name + "，" + s.address(r.houseId) + "：" + line + "，请及时缴纳。" + items);
                return o;
            }
        });

        // counts behind the launcher badge: "1" bills to pay, "3" orders to pay, "15" repairs with new replies
        b.newApi("consumerHome/cornerMarkV2.do", call -> {
            Store.Resident r = call.requireUser();
            JsonObject o = new JsonObject();
            synchronized (s) {
                o.addProperty("1", s.unpaidBills(r.houseId).size());
                o.addProperty("3", unpaidOrders(s, r));
                o.addProperty("15", unreadReplies(s, r, "REPAIR"));
            }
            return o;
        });

        // the "mine" menu in groups, each entry with its count
        b.newApi("consumerHome/myTabMenu.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray groups = new JsonArray();
            synchronized (s) {
                JsonArray g1 = new JsonArray();
                g1.add(tab(1, "我的投诉", unreadReplies(s, r, "COMPLAINT"), 1));
                g1.add(tab(2, "我的报事", unreadReplies(s, r, "THING"), 1));
                g1.add(tab(3, "我的快递", waitingParcels(s, r.houseId).size(), 1));
                JsonArray g2 = new JsonArray();
                int coupons = 0;
                for (Store.Coupon c : s.coupons) {
                    if (c.userId == r.id && !c.used) {
                        coupons++;
                    }
                }
                g2.add(tab(11, "预存款", 0, 2));
                g2.add(tab(12, "优惠券", coupons, 2));
                g2.add(tab(13, "活动订单", unpaidOrders(s, r), 2));
                groups.add(g1);
                groups.add(g2);
            }
            return groups;
        });
    }

    private static JsonObject tab(int id, String name, int cornerMark, int groupId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("cornerMark", cornerMark);
        o.addProperty("groupId", groupId);
        return o;
    }

    private static int unpaidOrders(Store s, Store.Resident r) {
        int n = 0;
        for (Store.Order o : s.orders) {
            if (o.userId == r.id && "UNPAID".equals(o.status)) {
                n++;
            }
        }
        return n;
    }

    private static int unreadReplies(Store s, Store.Resident r, String kind) {
        int n = 0;
        for (Store.WorkOrder w : s.workOrders) {
            if (w.userId == r.id && kind.equals(w.kind)) {
                n += w.unreadReplies;
            }
        }
        return n;
    }

    private static List<Store.Parcel> waitingParcels(Store s, int houseId) {
        List<Store.Parcel> out = new ArrayList<>();
        for (Store.Parcel p : s.parcels) {
            if (p.houseId == houseId && !p.taken) {
                out.add(p);
            }
        }
        return out;
    }

    /** MainInfoVO: {homeFunc, expressBlock, homeBlock, activityBlock, zones, caStatus} */
    private static JsonObject homePage(Store s, Backend.Call call, Store.Resident r) {
        Store.Zone zone = s.zoneOf(r);
        int zoneId = zone == null ? 0 : zone.id;
        JsonObject page = new JsonObject();

        // menu, carousel, unread counts
        JsonObject func = new JsonObject();
        int unreadNotices = 0;
        for (Store.Notice n : s.notices) {
            if (n.zoneId == zoneId && !n.readBy.contains(r.id)) {
                unreadNotices++;
            }
        }
        int unreadMessages = 0;
        for (Store.Message m : s.messages) {
            if (m.userId == r.id && !m.read) {
                unreadMessages++;
            }
        }
        List<Store.Parcel> parcels = waitingParcels(s, r.houseId);
        func.addProperty("noticeCount", unreadNotices);
        func.addProperty("urgentMessage", "");
        func.addProperty("noReadCount", unreadMessages);
        JsonArray menu = new JsonArray();
        for (Store.Menu m : s.menus) {
            if (m.zoneId != zoneId) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("zoneId", m.zoneId);
            o.addProperty("module", m.module);
            o.addProperty("name", m.name);
            o.addProperty("icon", call.imageUrl(m.icon));
            o.addProperty("url", pageUrl(call, m.url));
            int mark = 0;
            if (m.module == 3) {
                mark = parcels.size();
            } else if (m.module == 15 || m.module == 24) {
                mark = s.unpaidBills(r.houseId).size();
            }
            o.addProperty("cornerMark", mark);
            menu.add(o);
        }
        func.add("menu", menu);
        JsonArray turns = new JsonArray();
        JsonArray ads = new JsonArray();
        for (Store.Banner bn : s.banners) {
            if (bn.zoneId != zoneId) {
                continue;
            }
            JsonObject o = new JsonObject();
            if ("INDEX".equals(bn.place)) {
                o.addProperty("indexTurnId", bn.id);
                o.addProperty("title", bn.title);
                o.addProperty("img", call.imageUrl(bn.img));
                o.addProperty("url", pageUrl(call, bn.url));
                o.addProperty("type", 1);
                o.addProperty("bizType", bn.bizType);
                o.addProperty("bizId", bn.bizId);
                turns.add(o);
            } else {
                o.addProperty("id", bn.id);
                o.addProperty("title", bn.title);
                o.addProperty("banner", call.imageUrl(bn.img));
                o.addProperty("url", pageUrl(call, bn.url));
                ads.add(o);
            }
        }
        func.add("indexTurn", turns);
        page.add("homeFunc", func);

        // parcels waiting at the post room
        if (!parcels.isEmpty()) {
            Store.Parcel last = parcels.get(parcels.size() - 1);
            JsonObject ex = new JsonObject();
            ex.addProperty("time", last.arrived);
            ex.addProperty("icon", "");
            ex.addProperty("bizId", last.id);
            ex.addProperty("companyCode", last.company);
            ex.addProperty("cornMark", parcels.size());
            page.add("expressBlock", ex);
        }

        JsonArray blocks = new JsonArray();
        if (ads.size() > 0) {
            blocks.add(block("HOME", "", ads));
        }
        // newest notice and newest exposure
        JsonArray noticeBlock = new JsonArray();
        Store.Notice notice = null;
        for (Store.Notice n : s.notices) {
            if (n.zoneId == zoneId) {
                notice = n;
            }
        }
        Store.Feed exposure = null;
        List<Store.Feed> topics = new ArrayList<>();
        for (Store.Feed f : s.feeds) {
            if (f.zoneId != zoneId) {
                continue;
            }
            if ("EXPOSURE".equals(f.type)) {
                exposure = f;
            } else if ("TOPIC".equals(f.type)) {
                topics.add(0, f);
            }
        }
        if (notice != null) {
            JsonObject o = new JsonObject();
            o.addProperty("bizId", notice.id);
            o.addProperty("content", notice.title);
            o.addProperty("tab", notice.tab);
            o.addProperty("bizText", "小区公告");
            o.addProperty("time", notice.time);
            o.addProperty("url", pageUrl(call, "/h5/notice?id=" + notice.id));
            o.addProperty("isTab", 1);
            noticeBlock.add(o);
            if (exposure != null) {
                JsonObject e = new JsonObject();
                e.addProperty("bizId", exposure.id);
                e.addProperty("content", exposure.content);
                e.addProperty("tab", exposure.tab);
                e.addProperty("bizText", "爆料");
                e.addProperty("time", exposure.time);
                e.addProperty("isTab", 1);
                noticeBlock.add(e);
            }
            blocks.add(block("ZONE_NOTICE", "小区公告", noticeBlock));
        }
        if (!topics.isEmpty()) {
            JsonArray t = new JsonArray();
            for (Store.Feed f : topics.subList(0, Math.min(2, topics.size()))) {
                Store.Resident author = s.resident(f.userId);
                JsonObject o = new JsonObject();
                o.addProperty("bizId", f.id);
                o.addProperty("content", f.content);
                o.addProperty("time", f.time);
                o.addProperty("nick", author == null ? "" : author.nick);
                o.addProperty("houseInfo", author == null ? "" : s.address(author.houseId));
                o.addProperty("pic", author == null ? "" : call.imageUrl(author.avatar));
                o.addProperty("subBizType", "SUBJECT_SHARE");
                t.add(o);
            }
            blocks.add(block("ZONE_TOPIC", "话题圈", t));
        }
        Store.Subject subject = null;
        for (Store.Subject sj : s.subjects) {
            if (sj.zoneId == zoneId) {
                subject = sj;
            }
        }
        if (subject != null) {
            JsonArray t = new JsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("bizId", subject.id);
            o.addProperty("content", subject.title);
            o.addProperty("pic", call.imageUrl(subject.pic));
            // "dd MM月" (the page shows day and month apart)
            String[] ymd = subject.date.split("-");
            o.addProperty("time", ymd[2] + " " + ymd[1] + "月");
            o.addProperty("url", pageUrl(call, "/h5/subject?id=" + subject.id));
            t.add(o);
            blocks.add(block("ZONE_SUBJECT", "小区专题", t));
        }
        page.add("homeBlock", blocks);

        // activities
        JsonArray actBanners = new JsonArray();
        JsonArray actList = new JsonArray();
        for (Store.Activity a : s.activities) {
            if (a.zoneId != zoneId) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("bizId", a.id);
            o.addProperty("title", a.title);
            o.addProperty("pic", call.imageUrl(a.pic));
            o.addProperty("price", a.price);
            o.addProperty("buyNum", "已有" + a.registered + "人报名");
            actList.add(o);
            if (a.banner) {
                actBanners.add(o);
            }
        }
        if (actList.size() > 0) {
            JsonObject act = new JsonObject();
            act.add("activityBanners", actBanners);
            act.add("activityList", actList);
            page.add("activityBlock", act);
        }

        JsonArray zones = new JsonArray();
        if (zone != null) {
            zones.add(zone.name);
        }
        page.add("zones", zones);
        page.addProperty("caStatus", r.status);
        return page;
    }

    private static JsonObject block(String code, String title, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("blockCode", code);
        o.addProperty("blockTitle", title);
        o.addProperty("blockShowCount", data.size());
        o.add("allData", data);
        return o;
    }

    /** A page address of this server ("/h5/…") made absolute; other addresses as they are. */
    private static String pageUrl(Backend.Call call, String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url.startsWith("/") ? call.base() + url : url;
    }
}
