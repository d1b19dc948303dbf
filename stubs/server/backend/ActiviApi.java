// Backend stand-in: paid and group-buy activities (marketingActivity/*): the list and one activity with its
// reviews, its coupons, ordering (with sign-up of a new resident by mobile), my activity orders and their
// payment parameters, reviews of an activity I joined. New API, envelope; state in the Store.
// Also served here, for every screen that uses them: biz/like.do (likes of anything, Store.likes) and
// coupon/getOneByOwner.do (claim one coupon of a CouponBase into Store.coupons); of share/infoByBizTypeAndId
// the bizTypes EVENT (an activity) and ORDER (an activity order), the others handed on to the route before.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public final class ActiviApi {

    /** An activity closing within this many seconds shows its countdown. */
    private static final long COUNTDOWN = 3 * 24 * 3600;
    /** the SMS template of ordering by mobile (ActiviOrderPayActivity) */
    static final String SMS_ORDER = "SMS_158036108";
    /** bizType of an activity's own likes and comments */
    static final String BIZ_ACTIVITY = "MARKETING_ACTIVITY";
    static final String BIZ_EVALUATE = "EVALUATE";

    private ActiviApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // the activities of the resident's zone, newest first: Page<ActiviListItemVO>
        b.newApi("marketingActivity/pageList.do", call -> {
            Store.Resident r = call.user();
            int zoneId = r == null ? call.intParam("zoneId") : s.zoneIdOf(r);
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                for (int i = s.activities.size() - 1; i >= 0; i--) {
                    Store.Activity a = s.activities.get(i);
                    if (a.zoneId != zoneId) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("type", a.type);
                    o.addProperty("typeText", a.typeText);
                    o.addProperty("title", a.title);
                    o.addProperty("orderInfo", orderInfo(a));
                    o.addProperty("amount", a.price);
                    o.addProperty("originalPrice", a.originalPrice);
                    o.addProperty("firstImage", call.imageUrl(a.pic));
                    o.add("marketingLabelList", strings(a.labels));
                    addTime(o, a);
                    o.addProperty("eachLimit", a.eachLimit);
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // one activity: ActiviDetailVO
        b.newApi("marketingActivity/detail.do", call -> {
            Store.Resident r = call.user();
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("detailId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id);
                o.addProperty("detailH5Id", a.id);
                o.addProperty("detailH5Url", call.base() + "/h5/activity?id=" + a.id);
                o.addProperty("title", a.title);
                o.addProperty("subtitle", a.subtitle);
                o.addProperty("type", a.type);
                o.addProperty("typeText", a.typeText);
                o.addProperty("bizType", BIZ_ACTIVITY);
                o.addProperty("amount", a.price);
                o.addProperty("originalPrice", a.originalPrice);
                o.addProperty("orderInfo", orderInfo(a));
                o.addProperty("contact", a.contact);
                o.addProperty("joinRule", a.joinRule);
                o.addProperty("eachLimit", a.eachLimit);
                o.add("marketingLabelList", strings(a.labels));
                JsonArray images = new JsonArray();
                for (String img : a.images) {
                    images.add(call.imageUrl(img));
                }
                o.add("mainImageList", images);
                // who took part: the marquee lines and the avatars of the group
                JsonArray active = new JsonArray();
                JsonArray heads = new JsonArray();
                for (Store.Order ord : s.orders) {
                    Store.Resident who = s.resident(ord.userId);
                    if (ord.activityId != a.id || !"PAID".equals(ord.status) || who == null) {
                        continue;
                    }
                    active.add(masked(who.name) + "报名了" + ord.buyNum + "份");
                    if (who.avatar != null && !who.avatar.isEmpty()) {
                        heads.add(call.imageUrl(who.avatar));
                    }
                }
                o.add("activeList", active);
                o.add("orderPersonImageList", heads);
                o.addProperty("orderPersonText", ("JOIN_GROUP".equals(a.type) ? "已有" + a.registered + "人参团" : orderInfo(a)));
                StringBuilder coupons = new StringBuilder();
                for (Store.CouponBase cb : s.couponBases) {
                    if (cb.activityId == a.id) {
                        coupons.append(coupons.length() == 0 ? "" : "，").append(cb.title);
                    }
                }
                o.addProperty("couponText", coupons.toString());
                o.addProperty("commentCount", AffairsApi.comments(s, BIZ_ACTIVITY, a.id));
                o.addProperty("liked", r != null && s.liked(BIZ_ACTIVITY, a.id, r.id));
                o.addProperty("likeCount", s.likeCount(BIZ_ACTIVITY, a.id));
                addTime(o, a);
                return o;
            }
        });

        // the reviews of an activity, newest first: Page<ActDetailEvalItemVO>
        b.newApi("marketingActivity/evaPageList.do", call -> {
            Store.Resident r = call.user();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("detailId"));
                for (int i = s.evaluations.size() - 1; i >= 0; i--) {
                    Store.Evaluation e = s.evaluations.get(i);
                    if (e.activityId != a.id) {
                        continue;
                    }
                    Store.Resident who = s.resident(e.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.id);
                    o.addProperty("name", who == null ? "" : who.nick);
                    o.addProperty("headPortrait", who == null ? "" : call.imageUrl(who.avatar));
                    o.addProperty("privacyHouse", who == null ? "" : privacyHouse(s, who));
                    o.addProperty("content", e.content);
                    o.addProperty("createTime", e.time);
                    JsonObject level = new JsonObject();
                    level.addProperty("text", e.star >= 5 ? "好评 " : e.star >= 3 ? "中评 " : "差评 ");
                    level.addProperty("colorValue", e.star >= 5 ? "#fa5675" : e.star >= 3 ? "#f2994a" : "#828282");
                    o.add("evaLevelText", level);
                    JsonArray images = new JsonArray();
                    for (String img : e.images) {
                        images.add(call.imageUrl(img));
                    }
                    o.add("imageList", images);
                    o.addProperty("likeCount", s.likeCount(BIZ_EVALUATE, e.id));
                    o.addProperty("liked", r != null && s.liked(BIZ_EVALUATE, e.id, r.id));
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // like, or take the like back (any bizType: posts, comments, reviews, activities, work orders …)
        b.newApi("biz/like.do", call -> {
            Store.Resident r = call.requireUser();
            if (call.param("bizType").isEmpty() || call.intParam("bizId") <= 0) {
                throw new Backend.ApiError("参数错误");
            }
            s.toggleLike(call.param("bizType"), call.intParam("bizId"), r.id);
            return 1;
        });

        // sharing an activity (EVENT) or one of my activity orders (ORDER): {title, info, picture, h5Url}
        Backend.Route shareBefore = b.newRoute("share/infoByBizTypeAndId");
        b.newApi("share/infoByBizTypeAndId", call -> {
            String bizType = call.param("bizType");
            if (!"EVENT".equals(bizType) && !"ORDER".equals(bizType)) {
                if (shareBefore == null) {
                    throw new Backend.ApiError("暂不支持分享");
                }
                return shareBefore.handle(call);
            }
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Activity a = "EVENT".equals(bizType) ? activity(s, call.intParam("bizId"))
                        : activity(s, order(s, r, call.intParam("bizId")).activityId);
                JsonObject o = new JsonObject();
                o.addProperty("title", "EVENT".equals(bizType) ? a.title : r.nick + "报名了「" + a.title + "」");
                o.addProperty("info", a.subtitle);
                o.addProperty("picture", call.imageUrl(a.pic));
                o.addProperty("h5Url", call.base() + "/h5/activity?id=" + a.id);
                return o;
            }
        });

        // the coupons offered with an activity, each with where the resident stands: List<CouponEntity>
        b.newApi("marketingActivity/coupon.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("detailId"));
                for (Store.CouponBase cb : s.couponBases) {
                    if (cb.activityId != a.id) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", cb.id);
                    o.addProperty("title", cb.title);
                    o.addProperty("amount", cb.amount);
                    o.addProperty("thresholdText", cb.threshold);
                    o.addProperty("validPeriodText", validPeriod(cb));
                    o.addProperty("status", hasCoupon(s, r, cb) ? "USED" : baseStatus(cb));
                    o.addProperty("imageAfterGet", call.imageUrl("coupon/received.png"));
                    out.add(o);
                }
            }
            return out;
        });

        // claim one coupon of an offer (an activity's coupon list, a coupon link): the message to show
        b.newApi("coupon/getOneByOwner.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.CouponBase cb = PayApi.couponBase(s, call.intParam("baseId"));
                if (cb == null) {
                    throw new Backend.ApiError("优惠券不存在");
                }
                if (hasCoupon(s, r, cb)) {
                    throw new Backend.ApiError("您已领取过该优惠券");
                }
                String status = baseStatus(cb);
                if ("NOT_START".equals(status)) {
                    throw new Backend.ApiError("领取时间未到");
                }
                if ("EXPIRED".equals(status)) {
                    throw new Backend.ApiError(cb.left <= 0 ? "优惠券已领完" : "优惠券已过期");
                }
                cb.left--;
                Store.Coupon c = new Store.Coupon();
                int id = 0;
                for (Store.Coupon x : s.coupons) {
                    id = Math.max(id, x.id);
                }
                c.id = id + 1;
                c.userId = r.id;
                c.name = cb.title;
                c.baseId = cb.id;
                c.amount = cb.amount;
                c.threshold = cb.threshold;
                c.validPeriod = validPeriod(cb);
                s.coupons.add(c);
                return "领取成功";
            }
        });

        // may the resident order the activity (it is open, the limit not reached)?
        b.newApi("marketingActivity/checkCanOrder.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("marketingActivityId"));
                checkOrderable(s, a, r);
            }
            return null;
        });

        // the order form of the resident with this mobile (asked without the common parameters): ActOrderPayInfo
        b.newApi("marketingActivity/goOrderArgument", call -> {
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("detailId"));
                Store.Resident r = s.residentByMobile(call.param("mobile"));
                if (r != null) {
                    checkOrderable(s, a, r);
                }
                return payInfo(s, a, r);
            }
        });

        // the order form before the mobile is known (a link from a web page): ActOrderPayInfo
        b.newApi("marketingActivity/orderPageInfoForH5", call -> {
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("detailId"));
                if (ended(a)) {
                    throw new Backend.ApiError("活动已结束");
                }
                return payInfo(s, a, null);
            }
        });

        // the zones one can sign up in: List<ActZoneItemVO>
        b.newApi("marketingActivity/zoneOfRegister", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Store.Zone z : s.zones) {
                    int residents = 0;
                    for (Store.Resident x : s.residents) {
                        if (s.zoneIdOf(x) == z.id) {
                            residents++;
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", z.id);
                    o.addProperty("name", z.name);
                    o.addProperty("online", String.valueOf(residents));
                    o.addProperty("offline", "0");
                    out.add(o);
                }
            }
            return out;
        });

        // who one is in the house: List<TV> (value = Resident.type)
        b.newApi("marketingActivity/typeOfTypeV2", call -> {
            JsonArray out = new JsonArray();
            out.add(tv("业主", "2"));
            out.add(tv("租户", "1"));
            return out;
        });

        // the houses of a zone by building and door: HouseInfosVO (one block: 幢 → 单元 → 室)
        b.newApi("marketingActivity/houseOfZone", call -> {
            synchronized (s) {
                Store.Zone z = s.zone(call.intParam("zoneId"));
                if (z == null) {
                    throw new Backend.ApiError("小区不存在");
                }
                JsonObject blockData = new JsonObject();
                for (Store.Building bd : s.buildings) {
                    if (bd.zoneId != z.id) {
                        continue;
                    }
                    TreeMap<Integer, JsonArray> doors = new TreeMap<>();
                    for (Store.House h : s.houses) {
                        if (h.buildingId == bd.id) {
                            JsonObject code = new JsonObject();
                            code.addProperty("house_id", h.id);
                            code.addProperty("door_num", String.valueOf(h.houseNum));
                            doors.computeIfAbsent(h.doorNum, k -> new JsonArray()).add(code);
                        }
                    }
                    JsonObject houseData = new JsonObject();
                    for (java.util.Map.Entry<Integer, JsonArray> d : doors.entrySet()) {
                        JsonObject build = new JsonObject();
                        build.addProperty("build_id", d.getKey());
                        build.addProperty("build_name", d.getKey() + "单元");
                        build.add("build_data", d.getValue());
                        houseData.add(String.valueOf(d.getKey()), build);
                    }
                    JsonObject house = new JsonObject();
                    house.addProperty("house_id", bd.id);
                    house.addProperty("house_name", bd.name);
                    house.add("house_data", houseData);
                    blockData.add(String.valueOf(bd.buildNum), house);
                }
                JsonObject block = new JsonObject();
                block.addProperty("block_id", z.id);
                block.addProperty("block_name", z.name);
                block.add("block_data", blockData);
                JsonArray blocks = new JsonArray();
                blocks.add(block);
                JsonObject o = new JsonObject();
                o.addProperty("has_block", 0);
                o.add("block_list", blocks);
                return o;
            }
        });

        // sign up a new resident by mobile (zone, house, name, who in the house), then the order form
        b.newApi("marketingActivity/registerForMaV3", call -> {
            synchronized (s) {
                Store.Activity a = activity(s, call.intParam("detailId"));
                String mobile = call.param("mobile");
                if (!s.smsVerified.contains(mobile + "/" + SMS_ORDER)) {
                    throw new Backend.ApiError("请先验证手机号");
                }
                if (call.param("name").trim().isEmpty()) {
                    throw new Backend.ApiError("请填写姓名");
                }
                Store.House h = s.house(call.intParam("houseInfoId"));
                Store.Building bd = h == null ? null : s.building(h.buildingId);
                if (bd == null || bd.zoneId != call.intParam("zoneId")) {
                    throw new Backend.ApiError("请选择房号");
                }
                Store.Resident r = s.residentByMobile(mobile);
                if (r == null) {
                    r = new Store.Resident();
                    int id = 0;
                    for (Store.Resident x : s.residents) {
                        id = Math.max(id, x.id);
                    }
                    r.id = id + 1;
                    r.mobile = mobile;
                    r.password = "";
                    r.name = call.param("name").trim();
                    r.nick = r.name;
                    r.houseId = h.id;
                    r.status = 1;
                    r.type = call.intParam("type");
                    r.avatar = "";
                    s.residents.add(r);
                }
                checkOrderable(s, a, r);
                return payInfo(s, a, r);
            }
        });

        // my activity orders, newest first: Page<ActOrderVO>
        b.newApi("marketingActivity/orderPageList.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                for (int i = s.orders.size() - 1; i >= 0; i--) {
                    Store.Order ord = s.orders.get(i);
                    Store.Activity a = findActivity(s, ord.activityId);
                    if (ord.userId != r.id || a == null) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("orderId", ord.id);
                    o.addProperty("marketingActivityId", a.id);
                    o.addProperty("title", a.title);
                    o.addProperty("type", a.type);
                    o.addProperty("typeText", a.typeText);
                    o.addProperty("firstImage", call.imageUrl(a.pic));
                    o.addProperty("buyNum", ord.buyNum);
                    o.addProperty("needPayAmount", ord.amount);
                    o.addProperty("payMethod", ord.payMethod);
                    o.addProperty("orderTime", ord.time);
                    o.addProperty("statusText", statusText(ord));
                    o.addProperty("assistInfo", "JOIN_GROUP".equals(a.type) ? "已有" + a.registered + "人参团" : "");
                    o.addProperty("canPayOrder", "UNPAID".equals(ord.status));
                    o.addProperty("canCancelOrder", "UNPAID".equals(ord.status));
                    o.addProperty("canEvaOrder", "PAID".equals(ord.status) && !ord.evaluated);
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // cancel an order not yet paid
        b.newApi("marketingActivity/cancelOrder.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Order ord = order(s, r, call.intParam("maOrderId"));
                if (!"UNPAID".equals(ord.status)) {
                    throw new Backend.ApiError("PAID".equals(ord.status) ? "订单已支付，不能取消" : "订单已取消");
                }
                ord.status = "CANCELLED";
            }
            return null;
        });

        // one of my orders with its QR voucher once paid: ActOrderDetailVO
        b.newApi("marketingActivity/orderDetail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Order ord = order(s, r, call.intParam("maOrderId"));
                Store.Activity a = activity(s, ord.activityId);
                boolean paid = "PAID".equals(ord.status);
                JsonObject o = new JsonObject();
                o.addProperty("orderId", ord.id);
                o.addProperty("marketingActivityId", a.id);
                o.addProperty("title", a.title);
                o.addProperty("subtitle", a.subtitle);
                o.addProperty("type", a.type);
                o.addProperty("typeText", a.typeText);
                o.addProperty("firstImage", call.imageUrl(a.pic));
                o.addProperty("buyNum", ord.buyNum);
                o.addProperty("amount", ord.amount);
                o.addProperty("orderTime", ord.time);
                o.addProperty("remark", ord.remark == null ? "" : ord.remark);
                o.addProperty("payMethod", ord.payMethod);
                o.addProperty("status", ord.status);
                o.addProperty("stressText", paid ? "报名成功，请凭二维码参加活动"
                        : "UNPAID".equals(ord.status) ? "待支付，请尽快完成支付" : "订单已取消");
                o.addProperty("reason", "CANCELLED".equals(ord.status) ? "用户取消" : "");
                o.addProperty("statusImage", "");
                o.addProperty("coupon", "");
                o.addProperty("canCancelOrder", "UNPAID".equals(ord.status));
                o.addProperty("canPayOrder", "UNPAID".equals(ord.status));
                o.addProperty("hasQrCode", paid);
                if (paid) {
                    JsonObject qr = new JsonObject();
                    qr.addProperty("title", a.title);
                    qr.addProperty("top", "凭此二维码参加活动");
                    qr.addProperty("floor", "订单号 MA" + ord.id);
                    qr.addProperty("content", voucher(ord));
                    qr.addProperty("usedCount", String.valueOf(ord.usedCount));
                    qr.addProperty("notUseCount", String.valueOf(ord.buyNum - ord.usedCount));
                    qr.addProperty("hasMultiUse", ord.buyNum > 1);
                    o.add("qrCodeInfo", qr);
                }
                return o;
            }
        });

        // pay an order placed earlier: the Alipay order string, or WeChat's pay request
        b.newApi("pay/marketingActivity/paramOfAppPayForOrder.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Order ord = order(s, r, call.intParam("maOrderId"));
                Store.Activity a = activity(s, ord.activityId);
                if (!"UNPAID".equals(ord.status)) {
                    throw new Backend.ApiError("PAID".equals(ord.status) ? "订单已支付" : "订单已取消");
                }
                if (ended(a)) {
                    throw new Backend.ApiError("活动已结束");
                }
                if (!sameAmount(call.param("payAmount"), ord.amount)) {
                    throw new Backend.ApiError("支付金额有误");
                }
                ord.payMethod = call.param("paymentPlatform");
                return payParam(ord, a);
            }
        });

        // a review of an activity I joined (rating 5/3/1, text, uploaded images)
        b.newApi("marketingActivity/submitMarketingActivityEva.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Order ord = order(s, r, call.intParam("maOrderId"));
                if (!"PAID".equals(ord.status)) {
                    throw new Backend.ApiError("只能评价已参加的活动");
                }
                if (ord.evaluated) {
                    throw new Backend.ApiError("您已评价过该活动");
                }
                int star = call.intParam("star");
                if (star != 1 && star != 3 && star != 5) {
                    throw new Backend.ApiError("请进行评价");
                }
                Store.Evaluation e = new Store.Evaluation();
                int id = 0;
                for (Store.Evaluation x : s.evaluations) {
                    id = Math.max(id, x.id);
                }
                e.id = id + 1;
                e.activityId = ord.activityId;
                e.orderId = ord.id;
                e.userId = r.id;
                e.star = star;
                e.content = call.param("content");
                e.images.addAll(Affairs.uploadedImages(call.param("images")));
                e.time = now();
                s.evaluations.add(e);
                ord.evaluated = true;
            }
            return null;
        });
    }

    // ---- payment --------------------------------------------------------------------------------------

    /** What the app hands to the payment service for an order: Alipay's order string, or WeChat's request. */
    static Object payParam(Store.Order ord, Store.Activity a) {
        if ("WX".equals(ord.payMethod)) {
            JsonObject o = new JsonObject();
            // These are the fields WeChat Pay's app SDK takes for a pay request. Here appid,
            // partnerid and sign are fixed strings and prepayid is built from the order id. WeChat
            // issues the prepay id from its unified-order API and expects sign to be computed over
            // the other fields with the merchant key.
            o.addProperty("appid", "wx-stand-in");
            o.addProperty("partnerid", "stand-in");
            o.addProperty("prepayid", "MA" + ord.id);
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("noncestr", Integer.toHexString(ord.id * 7919));
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", "stand-in");
            return o;
        }
        // Alipay's app SDK takes a signed order string carrying app_id, method, biz_content, sign
        // and more. This one carries only out_trade_no, total_amount and subject, unencoded and
        // unsigned, in the shape alipayPaid parses back.
        return "out_trade_no=MA" + ord.id + "&total_amount=" + ord.amount + "&subject=" + a.title;
    }

    /**
     * The payment service tells the server that the order string it was handed has been paid (a test calls
     * this after letting the Alipay stand-in answer paid): the order is paid and the activity counts it.
     */
    public static boolean alipayPaid(Store s, String orderInfo) {
        // Alipay reports a payment to the merchant server in a signed asynchronous notification.
        // Here the caller passes the order string straight in, and nothing is checked beyond its
        // prefix and the order being UNPAID. Marking the order paid also raises the activity's
        // registered count by buyNum.
        if (orderInfo == null || !orderInfo.startsWith("out_trade_no=MA")) {
            return false;
        }
        int id = Integer.parseInt(orderInfo.substring("out_trade_no=MA".length(), orderInfo.indexOf('&')));
        synchronized (s) {
            for (Store.Order ord : s.orders) {
                if (ord.id == id && "UNPAID".equals(ord.status)) {
                    ord.status = "PAID";
                    Store.Activity a = findActivity(s, ord.activityId);
                    if (a != null) {
                        a.registered += ord.buyNum;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The code of an order's QR voucher. */
    public static String voucher(Store.Order ord) {
        return "MA-ORDER-" + ord.id + "-" + ord.userId;
    }

    // ---- helpers --------------------------------------------------------------------------------------

    static Store.Activity findActivity(Store s, int id) {
        for (Store.Activity a : s.activities) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    static Store.Activity activity(Store s, int id) throws Backend.ApiError {
        Store.Activity a = findActivity(s, id);
        if (a == null) {
            throw new Backend.ApiError("活动不存在");
        }
        return a;
    }

    private static Store.Order order(Store s, Store.Resident r, int id) throws Backend.ApiError {
        for (Store.Order o : s.orders) {
            if (o.id == id && o.userId == r.id) {
                return o;
            }
        }
        throw new Backend.ApiError("订单不存在");
    }

    private static boolean ended(Store.Activity a) {
        return a.endTime > 0 && a.endTime <= System.currentTimeMillis() / 1000;
    }

    /** The activity is open and the resident has not yet bought as many as one may. */
    private static void checkOrderable(Store s, Store.Activity a, Store.Resident r) throws Backend.ApiError {
        if (ended(a)) {
            throw new Backend.ApiError("活动已结束");
        }
        if (bought(s, a, r) >= a.eachLimit) {
            throw new Backend.ApiError("每人限购" + a.eachLimit + "份，您已达到购买上限");
        }
    }

    /** How many the resident holds or is paying for. */
    private static int bought(Store s, Store.Activity a, Store.Resident r) {
        int n = 0;
        for (Store.Order o : s.orders) {
            if (o.userId == r.id && o.activityId == a.id && !"CANCELLED".equals(o.status)) {
                n += o.buyNum;
            }
        }
        return n;
    }

    /** ActOrderPayInfo of the activity for the resident (null: not known yet, registered false). */
    private static JsonObject payInfo(Store s, Store.Activity a, Store.Resident r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        o.addProperty("subtitle", a.subtitle);
        o.addProperty("type", a.type);
        o.addProperty("typeText", a.typeText);
        o.addProperty("amount", a.price);
        o.addProperty("ended", ended(a));
        o.addProperty("registered", r != null);
        if (r != null) {
            o.addProperty("eachLimit", Math.max(0, a.eachLimit - bought(s, a, r)));
            o.addProperty("userId", r.id);
            o.addProperty("zoneId", s.zoneIdOf(r));
            o.addProperty("houseInfoId", r.houseId);
            o.addProperty("contact", r.name + " " + r.mobile + " " + s.address(r.houseId));
            // a session for paying without logging in, once the mobile is proven by its SMS code
            o.addProperty("token", s.smsVerified.contains(r.mobile + "/" + SMS_ORDER) ? s.newSession(r.id) : "");
        } else {
            o.addProperty("eachLimit", a.eachLimit);
        }
        return o;
    }

    private static String orderInfo(Store.Activity a) {
        return "已有" + a.registered + "人报名";
    }

    /** ended, and the countdown of an activity that closes within three days */
    private static void addTime(JsonObject o, Store.Activity a) {
        long left = a.endTime - System.currentTimeMillis() / 1000;
        o.addProperty("ended", ended(a));
        o.addProperty("needShowDistanceOverTime", a.endTime > 0 && left > 0 && left <= COUNTDOWN);
        o.addProperty("distanceOverTime", a.endTime > 0 && left > 0 ? (int) Math.min(left, Integer.MAX_VALUE) : 0);
    }

    private static String statusText(Store.Order o) {
        switch (o.status) {
            case "UNPAID":
                return "待支付";
            case "PAID":
                return o.evaluated ? "已评价" : "已支付";
            default:
                return "已取消";
        }
    }

    private static boolean hasCoupon(Store s, Store.Resident r, Store.CouponBase cb) {
        for (Store.Coupon c : s.coupons) {
            if (c.userId == r.id && c.baseId == cb.id) {
                return true;
            }
        }
        return false;
    }

    /** "NOT_START" before its first day, "EXPIRED" after its last or when none are left, else "". */
    private static String baseStatus(Store.CouponBase cb) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        if (today.compareTo(cb.validFrom) < 0) {
            return "NOT_START";
        }
        if (today.compareTo(cb.validTo) > 0 || cb.left <= 0) {
            return "EXPIRED";
        }
        return "";
    }

    static String validPeriod(Store.CouponBase cb) {
        return cb.validFrom.replace('-', '.') + "-" + cb.validTo.replace('-', '.');
    }

    /** "王明" → "王*" */
    private static String masked(String name) {
        if (name == null || name.isEmpty()) {
            return "**";
        }
        return name.charAt(0) + "*";
    }

    /** "云栖花园1幢" */
    private static String privacyHouse(Store s, Store.Resident r) {
        Store.Zone z = s.zoneOf(r);
        Store.House h = s.house(r.houseId);
        Store.Building bd = h == null ? null : s.building(h.buildingId);
        return (z == null ? "" : z.name) + (bd == null ? "" : bd.name);
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date());
    }

    private static JsonObject tv(String text, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray out = new JsonArray();
        for (String x : list) {
            out.add(x);
        }
        return out;
    }
}
