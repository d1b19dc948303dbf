// Backend stand-in: bills, payments, advance money and coupons. New API, envelope; state in the Store.
//  - the bill packs to pay (money/*), a pack's bills, bills by product type, one bill and its e-receipt page
//    (household/electronicBilling.do);
//  - the pay screen's figures (money/coupon/confirmPayInfo*, money/marketingActivity/confirmPayInfoMa.do) and
//    its pay parameters (coupon/pay/paramOfAppPay.do, pay/marketingActivity/paramOfAppPay.do);
//  - the per-house life-fee flow (finance/lifeFee/*, finance/bill/detail.do, finance/lifeFeePay/pullUpPayParam.do)
//    and the payment records (finance/payment/*);
//  - advance money (advanceMoney/advanceList.do), my coupons (coupon/pageList.do, coupon/toGetByOwner), the
//    coupon offered after paying (lifePayCost/lotteryInfo.do);
//  - the old parking fee (old API: cars_location, zone, add_car, cars_pay);
//  - of share/infoByBizTypeAndId the bizType PAY_SUCCESS, and advertising/getAdvertisingNotFromHomeV2.do
//    (Store.ads by location), the requests they do not answer handed on to the route registered before.
// A payment that needs Alipay or WeChat waits (Payment "PENDING") until the payment service tells this
// server it was paid: paid(...) below, which only a test calls (the payment stand-ins answer unpaid).
// What advance money and coupons cover in full is paid at once (the app reads "DOWN").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PayApi {

    /** What bills are for (物业费, 水费 …): the app's "product type" and the life-fee flow's charge rule. */
    public static class Product {
        public int id;
        public String name;
        public String icon;
        /** 1: its bills must be paid oldest first */
        public int mustContinuousPay;
    }

    /** One payment of a resident: bills, a neighbour-activity fee, an activity order, a parking fee. */
    public static class Payment {
        public int id;
        /** the order number handed to the payment service */
        public String tradeNo;
        public int userId;
        public int houseId;
        /** "BILL", "NEIB_ACTIVITY", "MA_ORDER", "CAR" */
        public String kind;
        public List<Integer> billIds = new ArrayList<>();
        /** coupons it uses, and the yuan each takes off */
        public List<Integer> couponIds = new ArrayList<>();
        public List<String> couponAmounts = new ArrayList<>();
        /** advance money it uses */
        public String advance = "0.00";
        /** what the payment service collects */
        public String amount;
        /** "ALI", "WX", "ADVANCE" (advance money and coupons cover it all) */
        public String channel;
        /** "PENDING", "PAID" */
        public String status;
        /** "yyyy-MM-dd HH:mm:ss" of the payment */
        public String time;
        /** neighbour activity fee: the activity and the sign-up form */
        public int activityId;
        public String info;
        /** activity order */
        public int orderId;
        /** parking fee: the car and how many months */
        public int carId;
        public int months;
    }

    /** A house's advance money (预付款) and its log. */
    public static class Advance {
        public int houseId;
        public String balance;
        public List<AdvanceLog> logs = new ArrayList<>();
    }

    public static class AdvanceLog {
        /** "yyyy-MM-dd HH:mm" */
        public String time;
        /** "+100.00", "-50.00" */
        public String amount;
        public String text;
    }

    /** A car of a house on a parking space (old parking fee): type 1 the house's own space, 2 rented. */
    public static class Car {
        public int id;
        public int houseId;
        public int type;
        public String locationCode;
        public String carCode;
        /** epoch seconds its fee is paid to; 0 = added, not paid yet */
        public long expire;
    }

    /** A zone's parking fees in yuan: rent per month / year, management fee of an own space per month / year. */
    public static class CarFee {
        public int zoneId;
        public String carRent;
        public String rentYear;
        public String carsFee;
        public String carsYear;
    }

    /** An advertisement shown at a place of the app ("PAY_SUCCESS", "PAY_FAIL", …). */
    public static class Ad {
        public int id;
        public String location;
        public String title;
        public String img;
        public String url;
    }

    /** bizType of the share after paying */
    static final String SHARE_PAY = "PAY_SUCCESS";
    /** what the pay screen offers: Alipay (the default) and WeChat */
    static final String ALI = "ALI";
    static final String WX = "WX";

    private static final ZoneId CN = ZoneId.of("Asia/Shanghai");
    private static final Pattern MIN_SPEND = Pattern.compile("满(\\d+(?:\\.\\d+)?)");
    private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"?([A-Za-z0-9]+)");

    private PayApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // ---- bills (money/*) ------------------------------------------------------------------------------

        // the house's unpaid bills, a group per product, a pack per period: {productBillPackList: List<LifeFee>}
        b.newApi("money/productBillPackList.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray groups = new JsonArray();
            synchronized (s) {
                for (Product p : s.products) {
                    Map<String, List<Store.Bill>> packs = new LinkedHashMap<>();
                    for (Store.Bill bill : sortedBills(s, r.houseId, p.id, false)) {
                        packs.computeIfAbsent(bill.period, k -> new ArrayList<>()).add(bill);
                    }
                    if (packs.isEmpty()) {
                        continue;
                    }
                    JsonArray list = new JsonArray();
                    for (List<Store.Bill> pack : packs.values()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("billIdStr", ids(pack));
                        o.addProperty("billId", pack.size() == 1 ? pack.get(0).id : 0);
                        o.addProperty("title", periodText(pack.get(0).period));
                        o.addProperty("money", sum(pack));
                        o.addProperty("collectionFlag", overdue(pack.get(0)) ? 1 : 0);
                        list.add(o);
                    }
                    JsonObject g = new JsonObject();
                    g.addProperty("bizId", p.id);
                    g.addProperty("title", p.name);
                    g.addProperty("isBundle", 0);
                    g.addProperty("mustContinuousPayFlag", p.mustContinuousPay);
                    g.add("billPackOfProductList", list);
                    groups.add(g);
                }
            }
            JsonObject o = new JsonObject();
            o.add("productBillPackList", groups);
            return o;
        });

        // the bills of one pack, by product: {title, billConcludeOfPackList: List<DetailBillListVO>}
        b.newApi("money/detailOfProductBillPack.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                List<Store.Bill> bills = houseBills(s, r, call.param("billIdStr"));
                if (bills.isEmpty()) {
                    throw new Backend.ApiError("账单不存在");
                }
                JsonArray groups = new JsonArray();
                for (Product p : s.products) {
                    JsonArray list = new JsonArray();
                    List<Store.Bill> of = new ArrayList<>();
                    for (Store.Bill bill : bills) {
                        if (bill.productId == p.id) {
                            of.add(bill);
                            JsonObject o = new JsonObject();
                            o.addProperty("billId", bill.id);
                            o.addProperty("title", periodText(bill.period) + " " + bill.item);
                            o.addProperty("money", new BigDecimal(bill.amount));
                            o.addProperty("collectionFlag", !bill.paid && overdue(bill) ? 1 : 0);
                            list.add(o);
                        }
                    }
                    if (of.isEmpty()) {
                        continue;
                    }
                    JsonObject g = new JsonObject();
                    g.addProperty("productTypeName", p.name);
                    g.addProperty("totalMoney", sum(of));
                    g.add("billList", list);
                    groups.add(g);
                }
                JsonObject o = new JsonObject();
                o.addProperty("title", product(s, bills.get(0).productId).name + " " + periodText(bills.get(0).period));
                o.add("billConcludeOfPackList", groups);
                return o;
            }
        });

        // all the house's bills by product type, with what is still owed: {ruleUrl, billGroupByProductTypeList}
        b.newApi("money/billGroupByProductType.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray list = new JsonArray();
            synchronized (s) {
                for (Product p : s.products) {
                    List<Store.Bill> all = sortedBills(s, r.houseId, p.id, true);
                    if (all.isEmpty()) {
                        continue;
                    }
                    List<Store.Bill> unpaid = new ArrayList<>();
                    for (Store.Bill bill : all) {
                        if (!bill.paid) {
                            unpaid.add(bill);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", p.id);
                    o.addProperty("title", p.name);
                    o.addProperty("moneyText", unpaid.isEmpty() ? "已缴清" : "待缴" + money(sum(unpaid)) + "元");
                    o.addProperty("allTextColor", unpaid.isEmpty() ? "#333333" : "#F43531");
                    o.addProperty("collectionFlag", unpaid.isEmpty() ? 0 : 1);
                    o.addProperty("paidStatusText", unpaid.isEmpty() ? "已缴清" : "未缴清");
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                int zoneId = s.zoneIdOf(r);
                int rule = 0; // the zone's page of charge rules
                for (Store.Page page : s.pages) {
                    rule = page.zoneId == zoneId && page.title.equals("收费规则") ? page.id : rule;
                }
                o.addProperty("ruleUrl", call.base() + "/h5/page?id=" + rule);
                o.add("billGroupByProductTypeList", list);
                return o;
            }
        });

        // the house's bills of one product type, newest first: Page<AccountEntity>
        b.newApi("money/billListOfProductTypePage.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                List<Store.Bill> all = sortedBills(s, r.houseId, call.intParam("productTypeId"), true);
                for (int i = all.size() - 1; i >= 0; i--) {
                    Store.Bill bill = all.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", bill.id);
                    o.addProperty("title", periodText(bill.period) + " " + bill.item);
                    o.addProperty("moneyText", money(new BigDecimal(bill.amount)) + "元");
                    o.addProperty("allTextColor", bill.paid ? "#333333" : "#F43531");
                    o.addProperty("collectionFlag", !bill.paid && overdue(bill) ? 1 : 0);
                    o.addProperty("paidStatusText", bill.paid ? "已缴" : "未缴");
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // one bill: AccountDetailEntity
        b.newApi("money/billDetail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Bill bill = houseBill(s, r, call.intParam("billId"));
                BigDecimal amount = new BigDecimal(bill.amount);
                BigDecimal discount = discountOf(bill);
                JsonObject o = new JsonObject();
                o.addProperty("billId", bill.id);
                o.addProperty("billStatus", bill.paid ? "PAID" : "UNPAID");
                o.addProperty("realAmount", bill.paid ? amount.subtract(discount) : BigDecimal.ZERO);
                o.addProperty("financialIncome", bill.paid ? BigDecimal.ZERO : amount);
                o.addProperty("needShowElectronicBill", bill.paid ? 1 : 0);
                JsonArray info = new JsonArray();
                JsonArray what = new JsonArray();
                what.add(tv("收费项目", bill.item));
                what.add(tv("账期", periodText(bill.period)));
                what.add(tv("房屋", s.address(bill.houseId)));
                info.add(what);
                JsonArray sums = new JsonArray();
                sums.add(tv("应收金额", money(amount) + "元"));
                sums.add(tv("优惠金额", money(discount) + "元"));
                sums.add(tv("状态", bill.paid ? "已缴" : "未缴"));
                info.add(sums);
                Payment pay = payment(s, bill.paymentId);
                if (pay != null) {
                    JsonArray paid = new JsonArray();
                    paid.add(tv("支付方式", channelName(pay.channel)));
                    paid.add(tv("支付时间", pay.time));
                    paid.add(tv("交易单号", pay.tradeNo));
                    info.add(paid);
                }
                o.add("info", info);
                return o;
            }
        });

        // the e-receipt of a paid bill, a web page
        b.newApi("household/electronicBilling.do", call -> {
            Store.Resident r = call.user();
            synchronized (s) {
                Store.Bill bill = bill(s, call.intParam("billId"));
                Payment pay = bill == null ? null : payment(s, bill.paymentId);
                if (r == null || bill == null || bill.houseId != r.houseId || !bill.paid || pay == null) {
                    return new Backend.Html(receiptPage("电子收据", "<p>没有该账单的电子收据</p>"));
                }
                Store.Zone z = s.zoneOf(r);
                BigDecimal amount = new BigDecimal(bill.amount);
                StringBuilder rows = new StringBuilder("<table>\n");
                String[][] kv = {
                        {"收款单位", (z == null ? "" : z.name) + "物业服务中心"},
                        {"房屋", s.address(bill.houseId)},
                        {"收费项目", bill.item},
                        {"账期", span(bill.period)},
                        {"应收金额", money(amount) + "元"},
                        {"优惠金额", money(discountOf(bill)) + "元"},
                        {"实收金额", money(amount.subtract(discountOf(bill))) + "元"},
                        {"支付方式", channelName(pay.channel)},
                        {"支付时间", pay.time},
                        {"交易单号", pay.tradeNo}};
                for (String[] row : kv) {
                    rows.append("<tr><th>").append(esc(row[0])).append("</th><td>").append(esc(row[1])).append("</td></tr>\n");
                }
                return new Backend.Html(receiptPage("电子收据", rows.append("</table>").toString()));
            }
        });

        // ---- the pay screen -----------------------------------------------------------------------------

        // the figures of paying chosen bills: PayInfoEntity
        b.newApi("money/coupon/confirmPayInfoWithBill.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                List<Store.Bill> bills = unpaid(s, r, call.param("billIdStr"));
                JsonArray items = new JsonArray();
                BigDecimal total = BigDecimal.ZERO;
                for (Product p : s.products) {
                    BigDecimal of = BigDecimal.ZERO;
                    for (Store.Bill bill : bills) {
                        if (bill.productId == p.id) {
                            of = of.add(new BigDecimal(bill.amount));
                        }
                    }
                    if (of.signum() == 0) {
                        continue;
                    }
                    total = total.add(of);
                    items.add(chargeItem(p.name, p.id, of, usableCouponList(s, r, 0, of)));
                }
                Advance adv = advance(s, r.houseId);
                return payInfo(items, total, adv == null ? null : new BigDecimal(adv.balance).min(total));
            }
        });

        // the figures of paying a neighbour activity's fee (no bill): PayInfoEntity
        b.newApi("money/coupon/confirmPayInfoNoBill.do", call -> {
            call.requireUser();
            synchronized (s) {
                NeibApi.ZoneActivity a = NeibApi.activity(s, call.intParam("activityId"));
                BigDecimal amount = fee(a);
                JsonArray items = new JsonArray();
                items.add(chargeItem(a.title, call.intParam("productId"), amount, new ArrayList<>()));
                return payInfo(items, amount, null);
            }
        });

        // the figures of an activity order: PayInfoEntity (the user's coupons of the activity offered)
        b.newApi("money/marketingActivity/confirmPayInfoMa.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Activity a = ActiviApi.activity(s, call.intParam("detailId"));
                BigDecimal total = new BigDecimal(a.price).multiply(BigDecimal.valueOf(buyNum(call)));
                JsonArray items = new JsonArray();
                items.add(chargeItem(a.title, 0, total, usableCouponList(s, r, a.id, total)));
                return payInfo(items, total, null);
            }
        });

        // pay chosen bills (isActivityPay=0) or a neighbour activity's fee (1): the order string, WeChat's request or "DOWN"
        b.newApi("coupon/pay/paramOfAppPay.do", call -> {
            Store.Resident r = call.requireUser();
            String platform = platform(call);
            synchronized (s) {
                Payment pay = newPayment(s, r, platform);
                BigDecimal payable;
                if (call.intParam("isActivityPay") == 1) {
                    pay.kind = "NEIB_ACTIVITY";
                    NeibApi.ZoneActivity a = NeibApi.activity(s, call.intParam("activityId"));
                    for (NeibApi.Signup g : s.signups) {
                        if (g.activityId == a.id && g.userId == r.id) {
                            throw new Backend.ApiError("您已报名该活动");
                        }
                    }
                    pay.activityId = a.id;
                    pay.info = call.param("activityInfo");
                    payable = fee(a);
                    checkAmount(call, payable);
                } else {
                    pay.kind = "BILL";
                    List<Store.Bill> bills = unpaid(s, r, call.param("billIdStr"));
                    for (Store.Bill bill : bills) {
                        pay.billIds.add(bill.id);
                    }
                    payable = figure(s, r, pay, bills, call);
                }
                return start(s, call, pay, payable);
            }
        });

        // order an activity and pay it: the order string, WeChat's request or "DOWN"
        b.newApi("pay/marketingActivity/paramOfAppPay.do", call -> {
            Store.Resident r = call.requireUser();
            String platform = platform(call);
            synchronized (s) {
                Store.Activity a = ActiviApi.activity(s, call.intParam("marketingActivityId"));
                if (a.endTime > 0 && a.endTime < System.currentTimeMillis() / 1000) {
                    throw new Backend.ApiError("活动已结束");
                }
                int buyNum = buyNum(call);
                BigDecimal total = new BigDecimal(a.price).multiply(BigDecimal.valueOf(buyNum));
                Payment pay = newPayment(s, r, platform);
                pay.kind = "MA_ORDER";
                BigDecimal discount = coupons(s, r, pay, call, a.id, total);
                BigDecimal payable = total.subtract(discount).max(BigDecimal.ZERO);
                checkAmount(call, payable);
                Store.Order ord = new Store.Order();
                for (Store.Order x : s.orders) {
                    ord.id = Math.max(ord.id, x.id);
                }
                ord.id++;
                ord.userId = r.id;
                ord.activityId = a.id;
                ord.status = "UNPAID";
                ord.buyNum = buyNum;
                ord.amount = money(payable);
                ord.remark = call.param("remark");
                ord.payMethod = platform;
                ord.time = now().substring(0, 16);
                s.orders.add(ord);
                pay.orderId = ord.id;
                // the coupons are the order's from now on; the order itself waits for its payment (ActiviApi)
                useCoupons(s, pay);
                pay.couponIds.clear();
                pay.couponAmounts.clear();
                if (payable.signum() == 0) {
                    return start(s, call, pay, payable);
                }
                return ActiviApi.payParam(ord, a);
            }
        });

        // ---- the per-house life-fee flow (finance/*) ------------------------------------------------------

        // the house's unpaid bills by charge rule: BillByHouseBean
        b.newApi("finance/lifeFee/v2/billBagByHouse.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                checkHouse(r, call.intParam("houseInfoId"));
                JsonArray fee = new JsonArray();
                BigDecimal owe = BigDecimal.ZERO;
                for (Product p : s.products) {
                    List<Store.Bill> unpaid = sortedBills(s, r.houseId, p.id, false);
                    if (unpaid.isEmpty()) {
                        continue;
                    }
                    owe = owe.add(sum(unpaid));
                    fee.add(feeItem(s, call, p, r.houseId, unpaid, false));
                }
                JsonObject o = new JsonObject();
                o.addProperty("estateName", s.address(r.houseId));
                o.addProperty("totalOwe", money(owe));
                o.add("fee", fee);
                return o;
            }
        });

        // the house's bills of one charge rule, unpaid (billByPayCostRule) or paid (…FullPay): BillByPayCostRuleObject
        Backend.Route byRule = call -> {
            Store.Resident r = call.requireUser();
            boolean paid = call.path.endsWith("FullPay.do");
            synchronized (s) {
                if (call.intParam("estateId") != 0) {
                    checkHouse(r, call.intParam("estateId"));
                }
                Product p = product(s, call.intParam("payCostRuleId"));
                List<Store.Bill> bills = sortedBills(s, r.houseId, p.id, true);
                JsonArray units = new JsonArray();
                for (Store.Bill bill : bills) {
                    if (bill.paid != paid) {
                        continue;
                    }
                    JsonObject u = new JsonObject();
                    u.addProperty("id", bill.id);
                    u.addProperty("title", span(bill.period));
                    u.addProperty("payAmount", money(new BigDecimal(bill.amount)));
                    u.addProperty("isFullPay", bill.paid);
                    u.addProperty("fullPayImg", bill.paid ? call.imageUrl("pay/full-pay.png") : "");
                    units.add(u);
                }
                JsonArray list = new JsonArray();
                if (units.size() > 0) {
                    JsonObject d = new JsonObject();
                    d.addProperty("subjectIcon", call.imageUrl(p.icon));
                    d.addProperty("title", s.address(r.houseId));
                    d.addProperty("estateName", p.name);
                    d.add("toPayUnitList", units);
                    list.add(d);
                }
                JsonObject o = new JsonObject();
                o.addProperty("payCostRuleName", p.name);
                o.addProperty("isCheck", false);
                o.add("feeDetailByPayCostRule", list);
                return o;
            }
        };
        b.newApi("finance/lifeFee/billByPayCostRule.do", byRule);
        b.newApi("finance/lifeFee/billByPayCostRuleFullPay.do", byRule);

        // one bill of the life-fee flow: ChargeBillDetailBean
        b.newApi("finance/bill/detail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.Bill bill = houseBill(s, r, call.intParam("billId"));
                BigDecimal amount = new BigDecimal(bill.amount);
                BigDecimal discount = discountOf(bill);
                JsonObject o = new JsonObject();
                o.addProperty("title", bill.item + " " + span(bill.period));
                o.addProperty("oughtAmount", amount);
                o.addProperty("discountAmount", discount);
                o.addProperty("oweAmount", bill.paid ? BigDecimal.ZERO : amount);
                o.addProperty("realAmount", bill.paid ? amount.subtract(discount) : BigDecimal.ZERO);
                o.addProperty("isPaid", bill.paid);
                JsonArray list = new JsonArray();
                list.add(tv2("房屋", s.address(bill.houseId)));
                list.add(tv2("账期", span(bill.period)));
                Payment pay = payment(s, bill.paymentId);
                if (pay != null) {
                    list.add(tv2("支付方式", channelName(pay.channel)));
                    list.add(tv2("支付时间", pay.time));
                }
                o.add("list", list);
                return o;
            }
        });

        // the charge rules of the house with paid bills: List<EstateFeeBagDTO>
        b.newApi("finance/lifeFee/billBagByHouseFullPay.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                checkHouse(r, call.intParam("houseInfo"));
                JsonArray fee = new JsonArray();
                for (Product p : s.products) {
                    List<Store.Bill> paid = new ArrayList<>();
                    for (Store.Bill bill : sortedBills(s, r.houseId, p.id, true)) {
                        if (bill.paid) {
                            paid.add(bill);
                        }
                    }
                    if (!paid.isEmpty()) {
                        fee.add(feeItem(s, call, p, r.houseId, paid, sortedBills(s, r.houseId, p.id, false).isEmpty()));
                    }
                }
                JsonArray out = new JsonArray();
                JsonObject estate = new JsonObject();
                estate.addProperty("estateId", r.houseId);
                estate.addProperty("estateName", s.address(r.houseId));
                estate.add("fee", fee);
                out.add(estate);
                return out;
            }
        });

        // confirm the chosen bills: ChargePayResultBean, a subject per charge rule
        b.newApi("finance/lifeFee/confirmToPay.do", call -> {
            Store.Resident r = call.requireUser();
            JsonObject param = json(call.param("jsonParam"));
            synchronized (s) {
                checkHouse(r, param.has("houseInfoId") ? param.get("houseInfoId").getAsInt() : 0);
                List<Store.Bill> bills = unpaid(s, r, unitIds(param.getAsJsonArray("toPayUnitList")));
                String address = s.address(r.houseId);
                JsonArray subjects = new JsonArray();
                for (Product p : s.products) {
                    List<Store.Bill> of = new ArrayList<>();
                    for (Store.Bill bill : bills) {
                        if (bill.productId == p.id) {
                            of.add(bill);
                        }
                    }
                    if (of.isEmpty()) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("subjectId", p.id);
                    o.addProperty("subjectName", p.name);
                    o.addProperty("oweAmount", money(sum(of)));
                    o.addProperty("chargeObjectType", "HOUSE_INFO");
                    o.addProperty("chargeObjectValue", String.valueOf(r.houseId));
                    o.addProperty("chargeObjectText", address);
                    o.addProperty("billPayType", "ONLINE");
                    o.add("toPayUnitList", units(of));
                    subjects.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("oweAmount", money(sum(bills)));
                o.addProperty("chargeObjectType", "HOUSE_INFO");
                o.addProperty("chargeObjectValue", String.valueOf(r.houseId));
                o.addProperty("chargeObjectText", address);
                o.add("subjectXObjectList", subjects);
                return o;
            }
        });

        // the ways to pay life fees in the zone: [{code}]
        b.newApi("finance/lifeFee/payMethodOfAj.do", call -> {
            JsonArray out = new JsonArray();
            for (String code : new String[] {ALI, WX}) {
                JsonObject o = new JsonObject();
                o.addProperty("code", code);
                out.add(o);
            }
            return out;
        });

        // pay the confirmed bills: the Alipay order string or WeChat's request
        b.newApi("finance/lifeFeePay/pullUpPayParam.do", call -> {
            Store.Resident r = call.requireUser();
            JsonObject param = json(call.param("jsonParam"));
            String way = param.has("payWay") ? param.get("payWay").getAsString() : "";
            String platform = "ALI_PAY_IN_APP".equals(way) ? ALI : "WX_PAY_IN_APP".equals(way) ? WX : "";
            if (platform.isEmpty()) {
                throw new Backend.ApiError("请选择支付方式");
            }
            synchronized (s) {
                checkHouse(r, param.has("houseInfoId") ? param.get("houseInfoId").getAsInt() : 0);
                StringBuilder ids = new StringBuilder();
                for (JsonElement sub : param.getAsJsonArray("subjectXObjectList")) {
                    ids.append(unitIds(sub.getAsJsonObject().getAsJsonArray("toPayUnitList"))).append(',');
                }
                List<Store.Bill> bills = unpaid(s, r, ids.toString());
                BigDecimal total = sum(bills);
                if (!same(param.has("totalPayAmount") ? param.get("totalPayAmount").getAsString() : "", total)) {
                    throw new Backend.ApiError("支付金额有误，请刷新后重试");
                }
                Payment pay = newPayment(s, r, platform);
                pay.kind = "BILL";
                for (Store.Bill bill : bills) {
                    pay.billIds.add(bill.id);
                }
                return start(s, call, pay, total);
            }
        });

        // the house's payments, newest first, a group per day: PaymentResultBean {hasNextPage, data: List<PaymentDataBean>}
        b.newApi("finance/payment/bList.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                checkHouse(r, call.intParam("chargeObjectValue"));
                List<Payment> paid = new ArrayList<>();
                for (Payment p : s.payments) {
                    if (p.houseId == r.houseId && "BILL".equals(p.kind) && "PAID".equals(p.status)) {
                        paid.add(0, p);
                    }
                }
                paid.sort((x, y) -> y.time.compareTo(x.time));
                int pageNum = Math.max(1, call.intParam("pageNum"));
                int pageSize = call.intParam("pageSize") > 0 ? call.intParam("pageSize") : 20;
                int from = Math.min(paid.size(), (pageNum - 1) * pageSize);
                int to = Math.min(paid.size(), from + pageSize);
                Map<String, List<Payment>> days = new LinkedHashMap<>();
                for (Payment p : paid.subList(from, to)) {
                    days.computeIfAbsent(p.time.substring(0, 10), k -> new ArrayList<>()).add(p);
                }
                JsonArray data = new JsonArray();
                for (Map.Entry<String, List<Payment>> day : days.entrySet()) {
                    BigDecimal total = BigDecimal.ZERO;
                    JsonArray list = new JsonArray();
                    for (Payment p : day.getValue()) {
                        BigDecimal paidAmount = new BigDecimal(p.amount).add(new BigDecimal(p.advance));
                        total = total.add(paidAmount);
                        JsonObject o = new JsonObject();
                        o.addProperty("id", p.id);
                        o.addProperty("title", paymentTitle(s, p));
                        o.addProperty("paymentPaidName", channelName(p.channel));
                        o.addProperty("money", money(paidAmount));
                        o.add("infoIcon", new JsonArray());
                        o.addProperty("payWayNameIcon", call.imageUrl("pay/" + p.channel.toLowerCase(Locale.ROOT) + ".png"));
                        o.addProperty("img", "");
                        list.add(o);
                    }
                    JsonObject d = new JsonObject();
                    d.addProperty("day", day.getKey());
                    d.addProperty("money", money(total));
                    d.add("paymentList", list);
                    data.add(d);
                }
                JsonObject o = new JsonObject();
                o.addProperty("hasNextPage", to < paid.size() ? 1 : 0);
                o.add("data", data);
                return o;
            }
        });

        // one payment: PaymentRecordDetailBean
        b.newApi("finance/payment/bDetail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Payment p = payment(s, call.intParam("id"));
                if (p == null || p.houseId != r.houseId || !"PAID".equals(p.status)) {
                    throw new Backend.ApiError("缴费记录不存在");
                }
                JsonArray subs = new JsonArray();
                for (Product pr : s.products) {
                    JsonArray items = new JsonArray();
                    for (int id : p.billIds) {
                        Store.Bill bill = bill(s, id);
                        if (bill != null && bill.productId == pr.id) {
                            JsonObject it = new JsonObject();
                            it.addProperty("title", span(bill.period));
                            it.addProperty("amount", money(new BigDecimal(bill.amount).subtract(discountOf(bill))));
                            items.add(it);
                        }
                    }
                    if (items.size() > 0) {
                        JsonObject sub = new JsonObject();
                        sub.addProperty("subject", pr.name);
                        sub.addProperty("entity", s.address(p.houseId));
                        sub.add("items", items);
                        subs.add(sub);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("totalAmount", money(new BigDecimal(p.amount).add(new BigDecimal(p.advance))));
                o.addProperty("paymentId", p.id);
                o.addProperty("payTime", p.time);
                o.addProperty("payChannel", channelName(p.channel));
                o.addProperty("invoice", "未开具");
                o.addProperty("receipt", "已开具");
                o.add("subList", subs);
                return o;
            }
        });

        // ---- advance money, coupons --------------------------------------------------------------------

        // the house's advance money and its log, newest first: {advanceMoney, logText, logList: Page<PrePayment>}
        b.newApi("advanceMoney/advanceList.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> logs = new ArrayList<>();
            Advance adv;
            synchronized (s) {
                adv = advance(s, r.houseId);
                if (adv != null) {
                    for (AdvanceLog l : adv.logs) {
                        JsonObject o = new JsonObject();
                        o.addProperty("time", l.time + " " + l.text);
                        o.addProperty("amount", l.amount);
                        logs.add(0, o);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("advanceMoney", adv == null ? "0.00" : adv.balance);
            o.addProperty("logText", "预付款明细");
            o.add("logList", call.page(logs));
            return o;
        });

        // my coupons, newest first: Page<CouponEntity>
        b.newApi("coupon/pageList.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                for (Store.Coupon c : s.coupons) {
                    if (c.userId == r.id) {
                        items.add(0, couponEntity(call, c.id, c.name, c.amount, c.threshold, c.validPeriod, couponStatus(c)));
                    }
                }
            }
            return call.page(items);
        });

        // a coupon offer as a link shows it: [CouponEntity]
        b.newApi("coupon/toGetByOwner", call -> {
            call.requireUser();
            synchronized (s) {
                Store.CouponBase cb = couponBase(s, call.intParam("baseId"));
                if (cb == null) {
                    throw new Backend.ApiError("优惠券不存在");
                }
                JsonArray out = new JsonArray();
                out.add(couponEntity(call, cb.id, cb.title, cb.amount, cb.threshold, ActiviApi.validPeriod(cb), ""));
                return out;
            }
        });

        // after paying: the best of my coupons that the amount reaches (index from 1; 0 = none). Read unwrapped.
        b.newApi("lifePayCost/lotteryInfo.do", call -> {
            Store.Resident r = call.requireUser();
            BigDecimal amount = amountParam(call, "money");
            JsonArray valid = new JsonArray();
            int index = 0;
            BigDecimal best = BigDecimal.ZERO;
            synchronized (s) {
                for (Store.Coupon c : s.coupons) {
                    if (c.userId != r.id || !"".equals(couponStatus(c)) || minSpend(c.threshold).compareTo(amount) > 0) {
                        continue;
                    }
                    BigDecimal off = new BigDecimal(c.amount);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("money", off);
                    valid.add(o);
                    if (off.compareTo(best) > 0) {
                        best = off;
                        index = valid.size();
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", Backend.OK);
            o.addProperty("msg", "成功");
            o.add("valid", valid);
            o.addProperty("index", index);
            return new Backend.Raw(o);
        });

        // ---- after paying: share, ads -------------------------------------------------------------------

        Backend.Route shareBefore = b.newRoute("share/infoByBizTypeAndId");
        b.newApi("share/infoByBizTypeAndId", call -> {
            if (!SHARE_PAY.equals(call.param("bizType"))) {
                if (shareBefore == null) {
                    throw new Backend.ApiError("暂不支持分享");
                }
                return shareBefore.handle(call);
            }
            Store.Resident r = call.requireUser();
            JsonObject o = new JsonObject();
            synchronized (s) {
                Store.Zone z = s.zoneOf(r);
                o.addProperty("title", "我在" + (z == null ? "小区" : z.name) + "完成了一笔线上缴费");
                o.addProperty("info", "足不出户缴物业费、水电费，快来试试吧");
            }
            o.addProperty("picture", call.imageUrl("pay/share.png"));
            o.addProperty("h5Url", call.base() + "/h5/paySuccess?bizId=" + call.intParam("bizId"));
            return o;
        });

        Backend.Route adsBefore = b.newRoute("advertising/getAdvertisingNotFromHomeV2.do");
        b.newApi("advertising/getAdvertisingNotFromHomeV2.do", call -> {
            String location = call.param("location");
            JsonArray list = new JsonArray();
            synchronized (s) {
                for (Ad ad : s.ads) {
                    if (ad.location.equals(location)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", ad.id);
                        o.addProperty("title", ad.title);
                        o.addProperty("banner", call.imageUrl(ad.img));
                        o.addProperty("url", ad.url.startsWith("/") ? call.base() + ad.url : ad.url);
                        list.add(o);
                    }
                }
            }
            if (list.size() == 0 && adsBefore != null && !location.startsWith("PAY_")) {
                return adsBefore.handle(call);
            }
            JsonObject o = new JsonObject();
            o.addProperty("iconContent", "PAY_FAIL".equals(location) ? "支付未完成，如已扣款请勿重复支付，稍后在账单中查看" : "");
            o.add("list", list);
            return o;
        });

        // ---- the old parking fee (old API) ---------------------------------------------------------------

        // the house's cars on parking spaces: [{id, type, location_code, car_code, expirce}] or []
        b.oldApi("cars_location", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Car c : s.cars) {
                    if (c.houseId == call.intParam("house_id") && c.expire > 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", c.id);
                        o.addProperty("type", c.type);
                        o.addProperty("location_code", c.locationCode);
                        o.addProperty("car_code", c.carCode);
                        o.addProperty("expirce", c.expire);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // the zone's parking fees: [{id, car_rent, rent_year, cars_fee, cars_year}] or []
        b.oldApi("zone", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                CarFee f = carFee(s, call.intParam("id"));
                if (f != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", f.zoneId);
                    o.addProperty("car_rent", new BigDecimal(f.carRent));
                    o.addProperty("rent_year", new BigDecimal(f.rentYear));
                    o.addProperty("cars_fee", new BigDecimal(f.carsFee));
                    o.addProperty("cars_year", new BigDecimal(f.carsYear));
                    out.add(o);
                }
            }
            return out;
        });

        // a car to rent a space for: {insert_id}; it counts once its first fee is paid
        b.oldApi("add_car", call -> {
            String car = call.param("car").trim();
            if (car.isEmpty()) {
                throw new Backend.ApiError("请输入车牌号");
            }
            synchronized (s) {
                if (s.house(call.intParam("house_id")) == null || carFee(s, call.intParam("zone_id")) == null) {
                    return new JsonArray();
                }
                Car c = new Car();
                for (Car x : s.cars) {
                    c.id = Math.max(c.id, x.id);
                }
                c.id++;
                c.houseId = call.intParam("house_id");
                c.type = 2;
                c.locationCode = "";
                c.carCode = car;
                s.cars.add(c);
                JsonObject o = new JsonObject();
                o.addProperty("insert_id", c.id);
                return o;
            }
        });

        // a parking fee to pay: {bid (the order number), insert_id}. It pays for the car added last and not yet
        // paid, else it renews the house's car whose fee ends first; the months follow from the money.
        b.oldApi("cars_pay", call -> {
            synchronized (s) {
                int houseId = call.intParam("house_id");
                CarFee f = carFee(s, call.intParam("zone_id"));
                Car car = null;
                for (Car c : s.cars) {
                    if (c.houseId == houseId && (car == null || c.expire == 0 || (car.expire != 0 && c.expire < car.expire))) {
                        car = c;
                    }
                }
                BigDecimal amount;
                try {
                    amount = new BigDecimal(call.param("money"));
                } catch (NumberFormatException e) {
                    amount = BigDecimal.ZERO;
                }
                int months = car == null || f == null ? 0 : months(f, car.type, amount);
                if (months == 0) {
                    return new JsonArray();
                }
                Payment pay = new Payment();
                pay.id = nextPaymentId(s);
                pay.tradeNo = "CAR" + pay.id;
                Store.Resident r = call.user();
                pay.userId = r == null ? 0 : r.id;
                pay.houseId = houseId;
                pay.kind = "CAR";
                pay.carId = car.id;
                pay.months = months;
                pay.amount = money(amount);
                pay.channel = ALI;
                pay.status = "PENDING";
                pay.time = now();
                s.payments.add(pay);
                JsonObject o = new JsonObject();
                o.addProperty("bid", pay.tradeNo);
                o.addProperty("insert_id", pay.id);
                return o;
            }
        });
    }

    // ---- the payment service tells the server ------------------------------------------------------------

    /**
     * The payment service tells this server that the order it was handed has been paid: an Alipay order
     * string (this server's, an activity order's, or the old parking fee's with out_trade_no="…"), or a
     * WeChat prepay id. Only a test calls this, after letting the payment stand-in answer paid.
     */
    public static boolean paid(Backend b, String order) {
        Store s = b.store();
        if (order == null) {
            return false;
        }
        if (order.startsWith("out_trade_no=MA")) {
            return ActiviApi.alipayPaid(s, order);
        }
        // Unlike Alipay and WeChat Pay, whose payment notices come as signed POST requests to the
        // notify address and are checked against that signature before anything is settled, this
        // method takes the order text straight from the caller. It matches only the trade number,
        // with no signature and no amount check.
        Matcher m = TRADE_NO.matcher(order);
        String tradeNo = m.find() ? m.group(1) : order;
        synchronized (s) {
            for (Payment p : s.payments) {
                if (p.tradeNo.equals(tradeNo) && "PENDING".equals(p.status)) {
                    settle(s, p);
                    return true;
                }
            }
        }
        return false;
    }

    /** The payment is made: its bills paid, coupons used, advance money taken, the car's fee extended. */
    private static void settle(Store s, Payment p) {
        p.status = "PAID";
        p.time = now();
        useCoupons(s, p);
        List<Store.Bill> bills = new ArrayList<>();
        for (int id : p.billIds) {
            Store.Bill bill = bill(s, id);
            if (bill != null) {
                bill.paid = true;
                bill.paymentId = p.id;
                bills.add(bill);
            }
        }
        // each coupon's yuan off lands on the bills it was taken from
        for (int i = 0; i < p.couponIds.size(); i++) {
            BigDecimal left = new BigDecimal(p.couponAmounts.get(i));
            for (Store.Bill bill : bills) {
                BigDecimal room = new BigDecimal(bill.amount).subtract(discountOf(bill));
                BigDecimal take = left.min(room);
                if (take.signum() > 0) {
                    bill.discount = money(discountOf(bill).add(take));
                    left = left.subtract(take);
                }
            }
        }
        BigDecimal advance = new BigDecimal(p.advance);
        Advance adv = advance(s, p.houseId);
        if (advance.signum() > 0 && adv != null) {
            adv.balance = money(new BigDecimal(adv.balance).subtract(advance));
            AdvanceLog l = new AdvanceLog();
            l.time = p.time.substring(0, 16);
            l.amount = "-" + money(advance);
            l.text = "抵扣" + paymentTitle(s, p);
            adv.logs.add(l);
        }
        if ("NEIB_ACTIVITY".equals(p.kind)) {
            // a paid zone activity is signed up for with its payment (NeibApi)
            NeibApi.Signup g = new NeibApi.Signup();
            for (NeibApi.Signup x : s.signups) {
                g.id = Math.max(g.id, x.id);
            }
            g.id++;
            g.activityId = p.activityId;
            g.userId = p.userId;
            g.info = p.info;
            g.time = System.currentTimeMillis() / 1000;
            g.paid = true;
            s.signups.add(g);
        }
        if ("MA_ORDER".equals(p.kind)) {
            for (Store.Order ord : s.orders) {
                if (ord.id == p.orderId && "UNPAID".equals(ord.status)) {
                    ord.status = "PAID";
                    Store.Activity a = ActiviApi.findActivity(s, ord.activityId);
                    if (a != null) {
                        a.registered += ord.buyNum;
                    }
                }
            }
        }
        if ("CAR".equals(p.kind)) {
            for (Car c : s.cars) {
                if (c.id == p.carId) {
                    LocalDate from = c.expire * 1000 > System.currentTimeMillis()
                            ? LocalDate.ofEpochDay(c.expire / 86400) : LocalDate.now(CN);
                    c.expire = from.plusMonths(p.months).atStartOfDay(CN).toEpochSecond();
                }
            }
        }
    }

    private static void useCoupons(Store s, Payment p) {
        for (int id : p.couponIds) {
            for (Store.Coupon c : s.coupons) {
                if (c.id == id) {
                    c.used = true;
                }
            }
        }
    }

    // ---- paying -----------------------------------------------------------------------------------------

    private static Payment newPayment(Store s, Store.Resident r, String platform) {
        Payment p = new Payment();
        p.id = nextPaymentId(s);
        p.tradeNo = "PAY" + p.id;
        p.userId = r.id;
        p.houseId = r.houseId;
        p.channel = platform;
        return p;
    }

    private static int nextPaymentId(Store s) {
        int id = 0;
        for (Payment p : s.payments) {
            id = Math.max(id, p.id);
        }
        return id + 1;
    }

    /** What the resident still pays for the bills after the chosen coupons and advance money; checks payAmount. */
    private static BigDecimal figure(Store s, Store.Resident r, Payment pay, List<Store.Bill> bills, Backend.Call call)
            throws Backend.ApiError {
        BigDecimal total = sum(bills);
        BigDecimal discount = BigDecimal.ZERO;
        for (Product p : s.products) {
            BigDecimal of = BigDecimal.ZERO;
            for (Store.Bill bill : bills) {
                if (bill.productId == p.id) {
                    of = of.add(new BigDecimal(bill.amount));
                }
            }
            if (of.signum() > 0) {
                discount = discount.add(coupons(s, r, pay, call, 0, of, p.id));
            }
        }
        BigDecimal advance = BigDecimal.ZERO;
        Advance adv = advance(s, r.houseId);
        if (call.intParam("useAdvanceMoney") == 1 && adv != null) {
            advance = new BigDecimal(adv.balance).min(total);
        }
        BigDecimal payable = total.subtract(discount).subtract(advance);
        checkAmount(call, payable.max(BigDecimal.ZERO));
        if (payable.signum() < 0) {
            advance = advance.add(payable);
            payable = BigDecimal.ZERO;
        }
        pay.advance = money(advance);
        return payable;
    }

    private static BigDecimal coupons(Store s, Store.Resident r, Payment pay, Backend.Call call, int activityId,
                                      BigDecimal of) throws Backend.ApiError {
        return coupons(s, r, pay, call, activityId, of, 0);
    }

    /** The chosen coupons (discountJson) of one charge item (productId; 0 = any): their yuan off, recorded on pay. */
    private static BigDecimal coupons(Store s, Store.Resident r, Payment pay, Backend.Call call, int activityId,
                                      BigDecimal of, int productId) throws Backend.ApiError {
        String raw = call.param("discountJson");
        if (raw.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal off = BigDecimal.ZERO;
        for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            if (productId != 0 && d.has("productId") && d.get("productId").getAsInt() != productId) {
                continue;
            }
            int id = d.get("thingId").getAsInt();
            Store.Coupon c = null;
            for (Store.Coupon x : usableCouponList(s, r, activityId, of)) {
                if (x.id == id) {
                    c = x;
                }
            }
            if (c == null || pay.couponIds.contains(id)) {
                throw new Backend.ApiError("优惠券不可用，请重新选择");
            }
            BigDecimal take = new BigDecimal(c.amount).min(of.subtract(off));
            pay.couponIds.add(c.id);
            pay.couponAmounts.add(money(take));
            off = off.add(take);
        }
        return off;
    }

    private static void checkAmount(Backend.Call call, BigDecimal payable) throws Backend.ApiError {
        if (!same(call.param("payAmount"), payable)) {
            throw new Backend.ApiError("支付金额有误，请刷新后重试");
        }
    }

    /** Pays at once what nothing is left of ("DOWN"), else waits for the payment service: its pay parameters. */
    private static Object start(Store s, Backend.Call call, Payment pay, BigDecimal payable) {
        pay.amount = money(payable);
        if (payable.signum() == 0) {
            pay.channel = "ADVANCE";
            pay.status = "PENDING";
            s.payments.add(pay);
            settle(s, pay);
            return "DOWN";
        }
        pay.status = "PENDING";
        pay.time = now();
        s.payments.add(pay);
        if (WX.equals(pay.channel)) {
            JsonObject o = new JsonObject();
            // In WeChat Pay's in-app payment request, prepayid is issued by WeChat's unified order
            // and sign is computed over the other fields with the merchant key. Here prepayid is
            // this server's own trade number, and appid, partnerid and sign are fixed text, so the
            // WeChat client could not complete a payment with this request.
            o.addProperty("appid", "wx-stand-in");
            o.addProperty("partnerid", "stand-in");
            o.addProperty("prepayid", pay.tradeNo);
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("noncestr", Integer.toHexString(pay.id * 7919));
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", "stand-in");
            return o;
        }
        // Alipay's in-app order string carries app_id, method, charset, timestamp, version and
        // biz_content (which holds out_trade_no and total_amount), and is closed by sign_type and
        // sign. This one is an unsigned key=value string that only paid(...) here reads back.
        return "out_trade_no=" + pay.tradeNo + "&total_amount=" + pay.amount + "&subject=" + paymentTitle(s, pay)
                + "&notify_url=" + call.base() + "/pay/notify";
    }

    private static String platform(Backend.Call call) throws Backend.ApiError {
        String p = call.param("paymentPlatform");
        if (!ALI.equals(p) && !WX.equals(p)) {
            throw new Backend.ApiError("请选择支付方式");
        }
        return p;
    }

    // ---- pieces of answers -------------------------------------------------------------------------------

    private static JsonObject payInfo(JsonArray items, BigDecimal total, BigDecimal advance) {
        JsonObject o = new JsonObject();
        o.addProperty("canPartPay", 0);
        o.add("chargeItemList", items);
        o.addProperty("totalAmount", total);
        // the advance money that may be taken; 0 when there is none to take from (the app takes it off the
        // total as it comes, so it must never be below 0)
        o.addProperty("advanceAmount", advance == null ? BigDecimal.ZERO : advance);
        JsonArray methods = new JsonArray();
        methods.add(method(ALI, "支付宝", "推荐支付宝用户使用", 1));
        methods.add(method(WX, "微信支付", "推荐微信用户使用", 0));
        o.add("onlinePayMethodListOfAj", methods);
        return o;
    }

    private static JsonObject method(String code, String name, String remark, int isDefault) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        o.addProperty("remark", remark);
        o.addProperty("icon", "");
        o.addProperty("appId", "");
        o.addProperty("isDefault", isDefault);
        return o;
    }

    /** PayItemEntity: with coupons, a "none" entry first (the app's picker treats entry 0 as not using one). */
    private static JsonObject chargeItem(String title, int productId, BigDecimal amount, List<Store.Coupon> coupons) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("productId", productId);
        o.addProperty("financialIncome", amount);
        o.addProperty("defaultText", coupons.isEmpty() ? "暂无可用优惠券" : "有" + coupons.size() + "张优惠券可用");
        o.addProperty("mustFocusOnOfDefaultText", coupons.isEmpty() ? 0 : 1);
        if (!coupons.isEmpty()) {
            JsonArray list = new JsonArray();
            list.add(discount("不使用优惠券", 0, productId, "0", "NONE"));
            for (Store.Coupon c : coupons) {
                list.add(discount(c.name, c.id, productId, c.amount, "COUPON"));
            }
            o.add("discountList", list);
        }
        return o;
    }

    private static JsonObject discount(String title, int thingId, int productId, String amount, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("thingId", thingId);
        o.addProperty("productId", productId);
        o.addProperty("amount", amount);
        o.addProperty("type", type);
        o.addProperty("discountType", type);
        return o;
    }

    /** FeeItemDTO of a charge rule of the house: its bills (unpaid or paid) and sums. */
    private static JsonObject feeItem(Store s, Backend.Call call, Product p, int houseId, List<Store.Bill> bills,
                                      boolean fullPay) {
        BigDecimal owe = BigDecimal.ZERO;
        BigDecimal real = BigDecimal.ZERO;
        for (Store.Bill bill : bills) {
            if (bill.paid) {
                real = real.add(new BigDecimal(bill.amount).subtract(discountOf(bill)));
            } else {
                owe = owe.add(new BigDecimal(bill.amount));
            }
        }
        String first = bills.get(0).period;
        String last = bills.get(bills.size() - 1).period;
        JsonObject o = new JsonObject();
        o.addProperty("title", p.name);
        o.addProperty("startDay", firstDay(first));
        o.addProperty("endDay", lastDay(last));
        o.addProperty("daySpan", firstDay(first).replace('-', '.') + "-" + lastDay(last).replace('-', '.'));
        o.addProperty("oweAmount", money(owe));
        o.addProperty("realAmount", money(real));
        o.addProperty("isFullPay", fullPay);
        o.addProperty("icon", call.imageUrl(p.icon));
        o.addProperty("fullPayImg", fullPay ? call.imageUrl("pay/full-pay.png") : "");
        o.addProperty("payCostRuleId", p.id);
        o.addProperty("payCostRuleName", p.name);
        o.addProperty("ruleEstateType", "HOUSE_INFO");
        o.addProperty("ruleEstateId", houseId);
        o.addProperty("ruleEstateName", s.address(houseId));
        o.add("subXe", new JsonArray());
        o.add("toPayUnitList", fullPay || bills.get(0).paid ? new JsonArray() : units(bills));
        return o;
    }

    /** BillInfoDTO of each bill */
    private static JsonArray units(List<Store.Bill> bills) {
        JsonArray out = new JsonArray();
        for (Store.Bill bill : bills) {
            JsonObject u = new JsonObject();
            u.addProperty("id", bill.id);
            u.addProperty("title", bill.item + " " + span(bill.period));
            u.addProperty("payAmount", money(new BigDecimal(bill.amount)));
            u.addProperty("selected", true);
            out.add(u);
        }
        return out;
    }

    private static JsonObject couponEntity(Backend.Call call, int id, String title, String amount, String threshold,
                                           String validPeriod, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("amount", amount);
        o.addProperty("thresholdText", threshold);
        o.addProperty("validPeriodText", validPeriod);
        o.addProperty("status", status);
        o.addProperty("imageAfterGet", call.imageUrl("coupon/received.png"));
        return o;
    }

    private static String receiptPage(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h3>" + esc(title) + "</h3>\n" + body + "\n</body></html>\n";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject tv(String text, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject tv2(String title, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("value", value);
        return o;
    }


    // ---- look-ups --------------------------------------------------------------------------------------

    /** The house's bills of a product, oldest first; paid ones too when withPaid. */
    private static List<Store.Bill> sortedBills(Store s, int houseId, int productId, boolean withPaid) {
        List<Store.Bill> out = new ArrayList<>();
        for (Store.Bill bill : s.bills) {
            if (bill.houseId == houseId && bill.productId == productId && (withPaid || !bill.paid)) {
                out.add(bill);
            }
        }
        out.sort((x, y) -> x.period.compareTo(y.period));
        return out;
    }

    /** The house's bills among the ids ("12,13"); others are left out. */
    private static List<Store.Bill> houseBills(Store s, Store.Resident r, String idStr) {
        List<Store.Bill> out = new ArrayList<>();
        for (String id : idStr.split(",")) {
            try {
                Store.Bill bill = bill(s, Integer.parseInt(id.trim()));
                if (bill != null && bill.houseId == r.houseId && !out.contains(bill)) {
                    out.add(bill);
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return out;
    }

    /** The bills to pay: all of the house, unpaid, and for a product paid oldest first, none skipped. */
    private static List<Store.Bill> unpaid(Store s, Store.Resident r, String idStr) throws Backend.ApiError {
        List<Store.Bill> bills = houseBills(s, r, idStr);
        if (bills.isEmpty()) {
            throw new Backend.ApiError("请选择要支付的账单");
        }
        for (Store.Bill bill : bills) {
            if (bill.paid) {
                throw new Backend.ApiError("账单已缴清，请刷新后重试");
            }
        }
        for (Product p : s.products) {
            if (p.mustContinuousPay != 1) {
                continue;
            }
            boolean gap = false;
            for (Store.Bill bill : sortedBills(s, r.houseId, p.id, false)) {
                if (!bills.contains(bill)) {
                    gap = true;
                } else if (gap) {
                    throw new Backend.ApiError(p.name + "请顺序支付");
                }
            }
        }
        return bills;
    }

    private static Store.Bill houseBill(Store s, Store.Resident r, int id) throws Backend.ApiError {
        Store.Bill bill = bill(s, id);
        if (bill == null || bill.houseId != r.houseId) {
            throw new Backend.ApiError("账单不存在");
        }
        return bill;
    }

    private static Store.Bill bill(Store s, int id) {
        for (Store.Bill bill : s.bills) {
            if (bill.id == id) {
                return bill;
            }
        }
        return null;
    }

    private static Product product(Store s, int id) throws Backend.ApiError {
        for (Product p : s.products) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Backend.ApiError("收费项目不存在");
    }

    private static Payment payment(Store s, int id) {
        for (Payment p : s.payments) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private static Advance advance(Store s, int houseId) {
        for (Advance a : s.advances) {
            if (a.houseId == houseId) {
                return a;
            }
        }
        return null;
    }

    private static CarFee carFee(Store s, int zoneId) {
        for (CarFee f : s.carFees) {
            if (f.zoneId == zoneId) {
                return f;
            }
        }
        return null;
    }

    /** a zone activity's fee */
    private static BigDecimal fee(NeibApi.ZoneActivity a) throws Backend.ApiError {
        BigDecimal v = BigDecimal.valueOf(a.charge).setScale(2, RoundingMode.HALF_UP);
        if (v.signum() <= 0) {
            throw new Backend.ApiError("该活动无需缴费");
        }
        return v;
    }

    static Store.CouponBase couponBase(Store s, int id) {
        for (Store.CouponBase cb : s.couponBases) {
            if (cb.id == id) {
                return cb;
            }
        }
        return null;
    }

    /** The user's coupons usable now for an amount: bill coupons (activityId 0: an offer of no activity) or an activity's. */
    private static List<Store.Coupon> usableCouponList(Store s, Store.Resident r, int activityId, BigDecimal amount) {
        List<Store.Coupon> out = new ArrayList<>();
        for (Store.Coupon c : s.coupons) {
            Store.CouponBase cb = couponBase(s, c.baseId);
            if (c.userId == r.id && cb != null && cb.activityId == activityId && "".equals(couponStatus(c))
                    && minSpend(c.threshold).compareTo(amount) <= 0) {
                out.add(c);
            }
        }
        return out;
    }

    /** "USED", "NOT_START", "EXPIRED" or "" (usable) by its validity "yyyy.MM.dd-yyyy.MM.dd". */
    static String couponStatus(Store.Coupon c) {
        if (c.used) {
            return "USED";
        }
        String today = LocalDate.now(CN).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
        String[] range = c.validPeriod == null ? new String[0] : c.validPeriod.split("-");
        if (range.length == 2 && today.compareTo(range[0].trim()) < 0) {
            return "NOT_START";
        }
        if (range.length == 2 && today.compareTo(range[1].trim()) > 0) {
            return "EXPIRED";
        }
        return "";
    }

    /** "满100元可用" → 100; "无门槛" → 0 */
    private static BigDecimal minSpend(String threshold) {
        Matcher m = MIN_SPEND.matcher(threshold == null ? "" : threshold);
        return m.find() ? new BigDecimal(m.group(1)) : BigDecimal.ZERO;
    }

    /** Months a parking fee pays: a year's fee 12, else whole months of the monthly fee (0: neither). */
    private static int months(CarFee f, int type, BigDecimal amount) {
        BigDecimal month = new BigDecimal(type == 1 ? f.carsFee : f.carRent);
        BigDecimal year = new BigDecimal(type == 1 ? f.carsYear : f.rentYear);
        if (amount.compareTo(year) == 0) {
            return 12;
        }
        BigDecimal[] qr = amount.divideAndRemainder(month);
        return qr[1].signum() == 0 && qr[0].intValue() > 0 && qr[0].intValue() < 12 ? qr[0].intValue() : 0;
    }

    private static void checkHouse(Store.Resident r, int houseId) throws Backend.ApiError {
        if (houseId != r.houseId) {
            throw new Backend.ApiError("无权查看该房屋的账单");
        }
    }

    private static int buyNum(Backend.Call call) throws Backend.ApiError {
        int n = call.intParam("buyNum");
        if (n <= 0) {
            throw new Backend.ApiError("请选择购买数量");
        }
        return n;
    }

    private static BigDecimal amountParam(Backend.Call call, String name) throws Backend.ApiError {
        try {
            BigDecimal v = new BigDecimal(call.param(name).trim());
            if (v.signum() <= 0) {
                throw new Backend.ApiError("金额有误");
            }
            return v;
        } catch (NumberFormatException e) {
            throw new Backend.ApiError("金额有误");
        }
    }

    private static JsonObject json(String raw) throws Backend.ApiError {
        try {
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Backend.ApiError("参数有误");
        }
    }

    /** "12,13" of the ids of BillInfoDTOs */
    private static String unitIds(JsonArray units) {
        StringBuilder sb = new StringBuilder();
        if (units != null) {
            for (JsonElement e : units) {
                sb.append(e.getAsJsonObject().get("id").getAsInt()).append(',');
            }
        }
        return sb.toString();
    }

    private static String ids(List<Store.Bill> bills) {
        StringBuilder sb = new StringBuilder();
        for (Store.Bill bill : bills) {
            sb.append(sb.length() == 0 ? "" : ",").append(bill.id);
        }
        return sb.toString();
    }

    private static BigDecimal sum(List<Store.Bill> bills) {
        BigDecimal t = BigDecimal.ZERO;
        for (Store.Bill bill : bills) {
            t = t.add(new BigDecimal(bill.amount));
        }
        return t.setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal discountOf(Store.Bill bill) {
        return bill.discount == null || bill.discount.isEmpty() ? BigDecimal.ZERO : new BigDecimal(bill.discount);
    }

    /** A bill of a month before this one is overdue (the property urges it: shown red, chosen by default). */
    private static boolean overdue(Store.Bill bill) {
        return bill.period.compareTo(YearMonth.now(CN).toString()) < 0;
    }

    private static String paymentTitle(Store s, Payment p) {
        switch (p.kind) {
            case "BILL": {
                List<String> names = new ArrayList<>();
                for (int id : p.billIds) {
                    Store.Bill bill = bill(s, id);
                    if (bill != null && !names.contains(bill.item)) {
                        names.add(bill.item);
                    }
                }
                return String.join("、", names);
            }
            case "NEIB_ACTIVITY":
                return "活动报名费";
            case "MA_ORDER":
                return "活动订单";
            default:
                return "停车费";
        }
    }

    private static String channelName(String channel) {
        return ALI.equals(channel) ? "支付宝" : WX.equals(channel) ? "微信支付" : "预付款";
    }

    private static boolean same(String a, BigDecimal b) {
        try {
            return new BigDecimal(a.trim()).subtract(b).abs().compareTo(new BigDecimal("0.005")) < 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "2024-05" → "2024年05月" */
    private static String periodText(String period) {
        String[] ym = period.split("-");
        return ym.length == 2 ? ym[0] + "年" + ym[1] + "月" : period;
    }

    private static String firstDay(String period) {
        return YearMonth.parse(period).atDay(1).toString();
    }

    private static String lastDay(String period) {
        return YearMonth.parse(period).atEndOfMonth().toString();
    }

    /** "2024.05.01-2024.05.31" */
    private static String span(String period) {
        return firstDay(period).replace('-', '.') + "-" + lastDay(period).replace('-', '.');
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone(CN));
        return f.format(new Date());
    }
}
