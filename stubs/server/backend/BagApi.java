// Backend stand-in: the parcels of the resident's house at the post room (the Store's parcels, which the
// home page and the pickup scan also read). New API (envelope): the waiting parcels, a parcel's detail, the
// days and time slots of home delivery, the operations on one or many parcels (sign for, book home delivery,
// cancel it). Old API (raw JSON): the signed-for history, and the older "deliver now" / "keep it at the
// service centre" answers of the countdown screen.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class BagApi {

    /** What the resident asked for a waiting parcel (Store.Parcel.state). */
    public static final int WAITING = 0;
    public static final int DELIVERY = 1;
    public static final int KEPT = 2;

    /** Operations of v3/express/operator.do (the app's button ids). */
    private static final int CANCEL = 0;
    private static final int SIGN = 1;
    private static final int DELIVER = 2;

    /** Days ahead home delivery can be booked for, from tomorrow. */
    private static final int DELIVERY_DAYS = 3;

    /** A time slot of home delivery, e.g. "09:00-12:00". */
    public static class Slot {
        public int id;
        public String time;
    }

    private BagApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // the house's parcels not yet signed for, newest first: Page<BagEntity>
        b.newApi("v2/express/myExpress.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                for (int i = s.parcels.size() - 1; i >= 0; i--) {
                    Store.Parcel p = s.parcels.get(i);
                    if (p.houseId != r.houseId || p.taken) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("expressId", p.id);
                    o.addProperty("prefixNum", p.prefixNum);
                    o.addProperty("expressNum", p.company + " " + p.orderNum);
                    o.addProperty("arriveTime", p.arrived);
                    o.addProperty("status", p.state);
                    o.addProperty("statusStr", statusText(s, p));
                    o.add("buttons", buttons(p));
                    all.add(o);
                }
            }
            return call.page(all);
        });

        // one parcel of the house (waiting or signed for): BagDetailEntity
        b.newApi("v2/express/detail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Parcel p = parcel(s, r, call.intParam("expressId"));
                Store.Resident owner = owner(s, p.houseId, r);
                JsonObject o = new JsonObject();
                o.addProperty("expressId", p.id);
                o.addProperty("status", p.taken ? 3 : p.state);
                o.addProperty("statusStr", statusText(s, p));
                o.addProperty("arriveTime", p.arrived);
                o.addProperty("expressCompany", p.company);
                o.addProperty("expressNum", p.orderNum);
                o.addProperty("expressSize", p.size);
                o.addProperty("expressUser", p.courier);
                o.addProperty("expressMobile", p.courierMobile);
                o.addProperty("houseCode", s.address(p.houseId));
                o.addProperty("ownerName", owner.name);
                o.addProperty("ownerMobile", owner.mobile);
                o.add("buttons", buttons(p));
                return o;
            }
        });

        // the days home delivery can be booked for, each with the slots: List<BagTimeEntity>
        b.newApi("v2/express/chooseDate.do", call -> {
            call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (String day : deliveryDays()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("date", day);
                    JsonArray times = new JsonArray();
                    for (Slot sl : s.expressSlots) {
                        JsonObject t = new JsonObject();
                        t.addProperty("configId", sl.id);
                        t.addProperty("time", sl.time);
                        times.add(t);
                    }
                    d.add("times", times);
                    out.add(d);
                }
            }
            return out;
        });

        // sign for, book home delivery (date + slot) or cancel it, for one or many parcels ("ids": 3,4);
        // data 1 when done, msg says what was done
        b.newApi("v3/express/operator.do", call -> {
            Store.Resident r = call.requireUser();
            int type = call.intParam("type");
            if (call.param("type").isEmpty() || type < CANCEL || type > DELIVER) {
                throw new Backend.ApiError("操作类型不正确");
            }
            synchronized (s) {
                List<Store.Parcel> ps = new ArrayList<>();
                for (String id : call.param("ids").split(",")) {
                    try {
                        ps.add(parcel(s, r, Integer.parseInt(id.trim())));
                    } catch (NumberFormatException e) {
                        throw new Backend.ApiError("请选择快递");
                    }
                }
                for (Store.Parcel p : ps) {
                    if (p.taken) {
                        throw new Backend.ApiError("快递" + p.orderNum + "已签收");
                    }
                    if (type == CANCEL && p.state != DELIVERY) {
                        throw new Backend.ApiError("快递" + p.orderNum + "未预约送货上门");
                    }
                }
                Slot slot = null;
                if (type == DELIVER) {
                    for (Slot sl : s.expressSlots) {
                        if (sl.id == call.intParam("configId")) {
                            slot = sl;
                        }
                    }
                    if (slot == null || !deliveryDays().contains(call.param("date"))) {
                        throw new Backend.ApiError("请选择送货时间");
                    }
                }
                long now = System.currentTimeMillis() / 1000;
                for (Store.Parcel p : ps) {
                    if (type == SIGN) {
                        p.taken = true;
                        p.signedAt = now;
                    } else if (type == DELIVER) {
                        p.state = DELIVERY;
                        p.deliveryDate = call.param("date");
                        p.slotId = slot.id;
                    } else {
                        p.state = WAITING;
                        p.deliveryDate = "";
                        p.slotId = 0;
                    }
                }
                String msg;
                if (type == SIGN) {
                    msg = ps.size() == 1 ? "签收成功" : "已签收" + ps.size() + "件快递";
                } else if (type == DELIVER) {
                    msg = "已预约" + call.param("date") + " " + slot.time + "送货上门";
                } else {
                    msg = "已取消送货上门";
                }
                // the app shows msg: the envelope is written here with it
                JsonObject env = new JsonObject();
                env.addProperty("code", Backend.OK);
                env.addProperty("msg", msg);
                env.addProperty("data", 1);
                return new Backend.Raw(env);
            }
        });

        // my signed-for parcels, the last signed first, num at a time after the parcel "id" (the last one
        // the app has): [{id, prefix_num, company_name, order_num, signed_at}], [] when there are no more
        b.oldApi("express_my_sign", call -> {
            Store.Resident r = call.requireUser();
            int num = call.intParam("num") > 0 ? call.intParam("num") : 15;
            List<Store.Parcel> signed = new ArrayList<>();
            synchronized (s) {
                long now = System.currentTimeMillis() / 1000;
                for (Store.Parcel p : s.parcels) {
                    if (p.houseId == r.houseId && p.taken) {
                        if (p.signedAt == 0) {
                            // handed over at the post room by the pickup scan, which keeps no time: now on
                            p.signedAt = now;
                        }
                        signed.add(p);
                    }
                }
                signed.sort((x, y) -> x.signedAt != y.signedAt ? Long.compare(y.signedAt, x.signedAt)
                        : Integer.compare(y.id, x.id));
                int from = 0;
                if (call.intParam("id") > 0) {
                    for (int i = 0; i < signed.size(); i++) {
                        if (signed.get(i).id == call.intParam("id")) {
                            from = i + 1;
                        }
                    }
                }
                JsonArray out = new JsonArray();
                for (int i = from; i < Math.min(signed.size(), from + num); i++) {
                    Store.Parcel p = signed.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", p.id);
                    o.addProperty("prefix_num", p.prefixNum);
                    o.addProperty("company_name", p.company);
                    o.addProperty("order_num", p.orderNum);
                    o.addProperty("signed_at", p.signedAt);
                    out.add(o);
                }
                return out;
            }
        });

        // the countdown screen's answers: the courier brings the parcels now / the service centre keeps them
        b.oldApi("express_at_home", call -> keep(s, call, DELIVERY, "快递员将尽快送件上门，请保持家中有人"));
        b.oldApi("express_save_service", call -> keep(s, call, KEPT, "快递已交由服务中心代收"));
    }

    private static Object keep(Store s, Backend.Call call, int state, String message) throws Backend.ApiError {
        Store.Resident r = call.requireUser();
        synchronized (s) {
            List<Store.Parcel> ps = new ArrayList<>();
            for (String id : call.param("ids").split(",")) {
                try {
                    Store.Parcel p = parcel(s, r, Integer.parseInt(id.trim()));
                    if (p.taken) {
                        throw new Backend.ApiError("快递" + p.orderNum + "已签收");
                    }
                    ps.add(p);
                } catch (NumberFormatException e) {
                    throw new Backend.ApiError("请选择快递");
                }
            }
            for (Store.Parcel p : ps) {
                p.state = state;
                p.deliveryDate = "";
                p.slotId = 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("message", message);
        return o;
    }

    /** A parcel of the resident's house. */
    private static Store.Parcel parcel(Store s, Store.Resident r, int id) throws Backend.ApiError {
        for (Store.Parcel p : s.parcels) {
            if (p.id == id && p.houseId == r.houseId) {
                return p;
            }
        }
        throw new Backend.ApiError("快递不存在");
    }

    /** The owner of the house the parcel went to (the resident asking, when the house has no owner listed). */
    private static Store.Resident owner(Store s, int houseId, Store.Resident r) {
        for (Store.Resident x : s.residents) {
            if (x.houseId == houseId && x.type == 2) {
                return x;
            }
        }
        return r;
    }

    private static String statusText(Store s, Store.Parcel p) {
        if (p.taken) {
            return "已签收";
        }
        if (p.state == DELIVERY) {
            for (Slot sl : s.expressSlots) {
                if (sl.id == p.slotId) {
                    return "已预约" + p.deliveryDate + " " + sl.time + "送货上门";
                }
            }
            return "快递员送件上门中";
        }
        return p.state == KEPT ? "服务中心代收" : "待取件";
    }

    /** The buttons a parcel offers now: 0 取消送货, 1 签收, 2 送货上门. */
    private static JsonArray buttons(Store.Parcel p) {
        JsonArray a = new JsonArray();
        if (p.taken) {
            return a;
        }
        if (p.state == DELIVERY) {
            a.add(button(CANCEL, "取消送货"));
        } else {
            a.add(button(DELIVER, "送货上门"));
        }
        a.add(button(SIGN, "签收"));
        return a;
    }

    private static JsonObject button(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("buttonName", name);
        return o;
    }

    /** "yyyy-MM-dd" of the days home delivery can be booked for. */
    private static List<String> deliveryDays() {
        List<String> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (int i = 0; i < DELIVERY_DAYS; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            out.add(f.format(new Date(c.getTimeInMillis())));
        }
        return out;
    }
}
