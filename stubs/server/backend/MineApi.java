// Backend stand-in: the "mine" page and what hangs off it, and the zone's public finances (阳光物业).
//  - consumerHome/myTabMenuV2.do: the resident's summary, shortcuts with counts and the menu (Store.mineTabs);
//  - zone_help (old API): the zone's help lines; security/current.do, security/set.do: the privacy options;
//  - v2/sunshine/balanceOfPublic.do: the zone's public income, expense and balance (Store.finances), and its
//    detailed page /h5/publicFinance; v2/sunshine/sunshineData.do: the zone's work orders of a kind, for all
//    residents to see and like.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class MineApi {

    /** An entry of the "mine" menu (the app opens a screen by its id: 7 … 12). */
    public static class Tab {
        public int id;
        public String name;
        public String icon;
    }

    /** A help line of a zone (物业服务中心, 24小时值班 …). */
    public static class HelpLine {
        public int zoneId;
        public String title;
        public String mobile;
        /** what the line is for, shown before calling */
        public String content;
    }

    /** One public income or expense of a zone (parking, ads, the lift's repair …). */
    public static class Finance {
        public int id;
        public int zoneId;
        /** "INCOME" or "EXPEND" */
        public String kind;
        public String title;
        /** yuan, "1200.00" */
        public String amount;
        /** "yyyy-MM" */
        public String month;
    }

    /** The privacy option types of security/set.do, and their choices' ids. */
    private static final String CHAT = "CHAT";
    private static final String EXPRESS = "EXPRESS";

    private MineApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // ---- mine ------------------------------------------------------------------------------------------

        // MyCenterBean: {name, avatar, zoneName, orders, coupon, express, houseInfo, carInfo, payment, tabs}
        b.newApi("consumerHome/myTabMenuV2.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Zone z = s.zoneOf(r);
                JsonObject o = new JsonObject();
                o.addProperty("name", r.nick == null || r.nick.isEmpty() ? r.name : r.nick);
                o.addProperty("avatar", call.imageUrl(r.avatar));
                o.addProperty("zoneName", z == null ? "" : z.name);
                int orders = 0;
                for (Store.Order x : s.orders) {
                    if (x.userId == r.id && "UNPAID".equals(x.status)) {
                        orders++;
                    }
                }
                int coupons = 0;
                for (Store.Coupon c : s.coupons) {
                    if (c.userId == r.id && !c.used) {
                        coupons++;
                    }
                }
                int parcels = 0;
                for (Store.Parcel p : s.parcels) {
                    if (p.houseId == r.houseId && !p.taken) {
                        parcels++;
                    }
                }
                o.add("orders", entry(call, 0, "我的订单", null, orders));
                o.add("coupon", entry(call, 0, "优惠券", null, coupons));
                o.add("express", entry(call, 0, "我的快递", null, parcels));
                o.add("houseInfo", entry(call, 0, "房屋信息", "mine/house.png", null));
                o.add("carInfo", entry(call, 0, "车辆信息", "mine/car.png", null));
                o.add("payment", entry(call, 0, "缴费记录", "mine/payment.png", null));
                JsonArray tabs = new JsonArray();
                for (Tab t : s.mineTabs) {
                    tabs.add(entry(call, t.id, t.name, t.icon, tabCount(s, r, t.id)));
                }
                o.add("tabs", tabs);
                return o;
            }
        });

        // the zone's help lines: [{title, mobile, content}], [] when it has none
        b.oldApi("zone_help", call -> {
            int zoneId = call.intParam("zone_id");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (HelpLine h : s.helpLines) {
                    if (h.zoneId == zoneId) {
                        JsonObject o = new JsonObject();
                        o.addProperty("title", h.title);
                        o.addProperty("mobile", h.mobile);
                        o.addProperty("content", h.content);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // the privacy options, each with its current choice: List<PrivacyEntity> (private messages first)
        b.newApi("security/current.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                out.add(option("接收邻居私信", !r.refuseChat));
                out.add(option("接收快递提醒", !r.refuseExpressNotice));
            }
            return out;
        });

        // set one: type CHAT / EXPRESS, id 1 receive, 0 refuse; data 1
        b.newApi("security/set.do", call -> {
            Store.Resident r = call.requireUser();
            String id = call.param("id");
            if (!"0".equals(id) && !"1".equals(id)) {
                throw new Backend.ApiError("请选择设置项");
            }
            synchronized (s) {
                if (CHAT.equals(call.param("type"))) {
                    r.refuseChat = "0".equals(id);
                } else if (EXPRESS.equals(call.param("type"))) {
                    r.refuseExpressNotice = "0".equals(id);
                } else {
                    throw new Backend.ApiError("设置类型不正确");
                }
            }
            return 1;
        });

        // ---- the zone's public finances -------------------------------------------------------------------

        // {mmm (title), income, expend, balance, type (1 surplus, 2 deficit), needToShow, url (the detail page)}
        b.newApi("v2/sunshine/balanceOfPublic.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Zone z = s.zoneOf(r);
                BigDecimal in = BigDecimal.ZERO;
                BigDecimal out = BigDecimal.ZERO;
                int n = 0;
                for (Finance f : s.finances) {
                    if (z != null && f.zoneId == z.id) {
                        n++;
                        if ("INCOME".equals(f.kind)) {
                            in = in.add(new BigDecimal(f.amount));
                        } else {
                            out = out.add(new BigDecimal(f.amount));
                        }
                    }
                }
                BigDecimal balance = in.subtract(out);
                JsonObject o = new JsonObject();
                o.addProperty("mmm", (z == null ? "" : z.name) + "公共收益收支");
                o.addProperty("income", money(in));
                o.addProperty("expend", money(out));
                o.addProperty("balance", money(balance.abs()));
                o.addProperty("type", balance.signum() >= 0 ? 1 : 2);
                o.addProperty("needToShow", n > 0);
                o.addProperty("url", n > 0 ? call.base() + "/h5/publicFinance?zone=" + z.id : "");
                return o;
            }
        });

        // the detailed page: each income and expense, month by month; only for the zone's residents (the
        // app appends zoneId, houseId, userId, token, inApp)
        b.rawApi("/h5/publicFinance", call -> {
            Store.Resident r = call.user();
            synchronized (s) {
                if (r == null || s.zoneIdOf(r) != call.intParam("zone")) {
                    return page("收支公开", "<p>请登录后查看</p>");
                }
                Store.Zone z = s.zoneOf(r);
                StringBuilder sb = new StringBuilder("<h1>" + esc(z.name) + "公共收益收支明细</h1>\n<table>\n");
                for (int i = s.finances.size() - 1; i >= 0; i--) {
                    Finance f = s.finances.get(i);
                    if (f.zoneId == z.id) {
                        sb.append("<tr><td>").append(f.month).append("</td><td>").append(esc(f.title)).append("</td><td>")
                                .append("INCOME".equals(f.kind) ? "收入 +" : "支出 -").append(f.amount).append("</td></tr>\n");
                    }
                }
                return page("收支公开", sb.append("</table>").toString());
            }
        });

        // the zone's work orders of a kind (REPAIR, POST_THING, COMPLAIN, PRAISE), newest first: Page<SunLightEntity>
        b.newApi("v2/sunshine/sunshineData.do", call -> {
            Store.Resident r = call.requireUser();
            String kind = AffairsApi.kindOf(call.param("bizType"));
            if (kind == null) {
                throw new Backend.ApiError("bizType 不正确");
            }
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                int zoneId = s.zoneIdOf(r);
                for (int i = s.workOrders.size() - 1; i >= 0; i--) {
                    Store.WorkOrder w = s.workOrders.get(i);
                    Store.Resident owner = s.resident(w.userId);
                    if (kind.equals(w.kind) && owner != null && s.zoneIdOf(owner) == zoneId) {
                        all.add(sunlight(s, call, w, r));
                    }
                }
            }
            return call.page(all);
        });
    }


    /** UsersMenuForMyTabDTO: {id, name, iconUrl, cornerMark} (no cornerMark when count is null). */
    private static JsonObject entry(Backend.Call call, int id, String name, String icon, Integer count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("iconUrl", icon == null ? "" : call.imageUrl(icon));
        if (count != null) {
            o.addProperty("cornerMark", count);
        }
        return o;
    }

    /** The count a menu entry shows: 7 new replies to my complaints and praise, 8 to my reports; 0 for the others. */
    private static int tabCount(Store s, Store.Resident r, int id) {
        int n = 0;
        if (id == 7 || id == 8) {
            for (Store.WorkOrder w : s.workOrders) {
                boolean kind = id == 7 ? "COMPLAINT".equals(w.kind) || "PRAISE".equals(w.kind) : "THING".equals(w.kind);
                if (w.userId == r.id && kind) {
                    n += w.unreadReplies;
                }
            }
        }
        return n;
    }

    /** PrivacyEntity: {text, value (the current choice), buttons [{id, value}]}. */
    private static JsonObject option(String text, boolean receive) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", receive ? "接收" : "不接收");
        JsonArray buttons = new JsonArray();
        for (int id = 1; id >= 0; id--) {
            JsonObject bt = new JsonObject();
            bt.addProperty("id", id);
            bt.addProperty("value", id == 1 ? "接收" : "不接收");
            buttons.add(bt);
        }
        o.add("buttons", buttons);
        return o;
    }

    /** SunLightEntity of a work order, as any resident of the zone sees it. */
    private static JsonObject sunlight(Store s, Backend.Call call, Store.WorkOrder w, Store.Resident r) {
        String biz = AffairsApi.bizType(w.kind);
        Affairs.Step last = null;
        for (Affairs.Step st : w.detail.steps) {
            if (st.userId == 0) {
                last = st;
            }
        }
        int comments = 0;
        for (Store.Comment c : s.comments) {
            if (biz.equals(c.bizType) && c.bizId == w.id) {
                comments++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("bizType", biz);
        o.addProperty("bizId", w.id);
        o.addProperty("content", w.title);
        o.addProperty("prefixContent", w.detail.category == null ? "" : "#" + w.detail.category + "# ");
        JsonArray images = new JsonArray();
        for (String p : w.detail.images) {
            images.add(call.imageUrl(p));
        }
        o.add("images", images);
        o.addProperty("handleTime", last == null ? "" : last.time);
        o.addProperty("lastProgressInfo", last == null ? "" : last.msg);
        o.addProperty("hasEvaluate", w.detail.evaluation != null);
        o.addProperty("rate", w.detail.evaluation == null ? "" : String.valueOf(w.detail.evaluation.star));
        o.addProperty("hasLike", s.liked(biz, w.id, r.id));
        o.addProperty("likeCount", s.likeCount(biz, w.id));
        o.addProperty("commentCount", comments);
        return o;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
