// State of the backend stand-in, kept in memory and seeded from one data file (stubs/server/seed.json).
// Every answer of the stand-in is computed from this state; writes change it.
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Store {

    // ---- the seed's records ------------------------------------------------------------------------------

    public static class Zone {
        public int id;
        public String name;
        public String city;
    }

    public static class Building {
        public int id;
        public int zoneId;
        public String name;
        public int buildNum;
        /** the 苑 (block) of the zone the building is in, e.g. "东苑"; "" where the zone has none */
        public String block = "";
    }

    public static class House {
        public int id;
        public int buildingId;
        public int doorNum;
        public int houseNum;
    }

    public static class Resident {
        public int id;
        public String mobile;
        public String password;
        public String name;
        public String nick;
        public int sex;
        public int houseId;
        /** certification: 0 refused/none, 1 pending, 2 certified */
        public int status;
        /** 1 tenant, 2 owner */
        public int type;
        public String avatar;
        // AccountApi: the relationship to the owner as registered ("产权人", "家属", "租户"), the owner's name
        // the resident gave, why the certification was refused
        public String relationship;
        public String hoster;
        public String reason;
        // NeibApi: the neighbour-circle profile (job, signature, tag); nickOpt 1 = the nickname prompt was
        // answered; refuseChat = takes no private messages from neighbours
        public String job;
        public String signature;
        public String tag;
        public int nickOpt;
        public boolean refuseChat;
        // MineApi: takes no parcel reminders
        public boolean refuseExpressNotice;
    }

    public static class Bill {
        public int id;
        public int houseId;
        public String item;
        public String period;
        public String amount;
        public boolean paid;
        // what it is for and how it was paid (PayApi): product, payment (0 = none), yuan off by coupons
        public int productId;
        public int paymentId;
        public String discount;
    }

    public static class Parcel {
        public int id;
        public int houseId;
        public String company;
        public String arrived;
        public boolean taken;
        // BagApi: the waybill number, the post room's pickup code, the size, the courier; what the resident
        // asked for (BagApi.WAITING, DELIVERY home delivery booked on deliveryDate in slot slotId, KEPT by
        // the service centre); when it was signed for (epoch seconds)
        public String orderNum = "";
        public String prefixNum = "";
        public String size = "";
        public String courier = "";
        public String courierMobile = "";
        public int state;
        public String deliveryDate = "";
        public int slotId;
        public long signedAt;
    }

    public static class Menu {
        public int id;
        public int zoneId;
        public int module;
        public String name;
        public String icon;
        public String url;
    }

    public static class Banner {
        public int id;
        public int zoneId;
        /** "INDEX" = the top carousel, "HOME" = the advertising block further down */
        public String place;
        public String title;
        public String img;
        public String url;
        public String bizType;
        public int bizId;
    }

    public static class Notice {
        public int id;
        public int zoneId;
        public String title;
        public String content;
        public String tab;
        public String time;
        public List<Integer> readBy = new ArrayList<>();
        /** epoch seconds of publication (the notice's detail shows it) */
        public long sendTime;
        /** server image path of the notice's picture, or "" */
        public String photo;
    }

    public static class Feed {
        public int id;
        public int zoneId;
        public int userId;
        /** "EXPOSURE" (爆料) or "TOPIC" (话题) */
        public String type;
        public String tab;
        public String content;
        public String time;
        /** 邻里圈的发布类型: 0 活动帖 (activityId), 1 评价 (item, workerId), 6 邻里生活, 7 物品分享, 8 邻里互助, 9 邻里活动 */
        public int kind;
        /** server paths of the photos */
        public List<String> images = new ArrayList<>();
        public int activityId;
        public String item;
        public int workerId;
    }

    public static class Subject {
        public int id;
        public int zoneId;
        public String title;
        public String pic;
        public String date;
    }

    public static class Activity {
        public int id;
        public int zoneId;
        public String title;
        public String pic;
        public String price;
        public int registered;
        public boolean banner;
        // the activity's own page (ActiviApi)
        public String subtitle;
        /** "JOIN_GROUP" (团购: 参团报名) or "PAY" (付费: 立即购买) */
        public String type;
        public String typeText;
        public String originalPrice;
        public List<String> labels = new ArrayList<>();
        public List<String> images = new ArrayList<>();
        public String joinRule;
        public String contact;
        /** how many one resident may buy */
        public int eachLimit = 1;
        /** epoch seconds; 0 = without end */
        public long endTime;
    }

    public static class Message {
        public int id;
        public int userId;
        public String title;
        public String content;
        public String time;
        public boolean read;
        /** the MessageGroup it is listed under */
        public String group;
        /** what it is about (REPAIR, COMPLAIN, PRAISE, POST_THING, MA_ORDER, COUPON, CA, EXPRESS) and its id */
        public String bizType;
        public int bizId;
    }

    /** A group of the residents' notifications (the messages screen's first tab): Message.group names it. */
    public static class MessageGroup {
        public String type;
        public String title;
        public String icon;
    }

    /** What happened around a resident's posts, and notices or ads sent to them (the messages screen's 帖子 tab). */
    public static class PostNotice {
        public int id;
        /** who gets it */
        public int userId;
        /** who did it (0: the property) */
        public int fromId;
        /** "0" a like, "1" a comment, "2" a notice or an ad */
        public String noticeType;
        public String content;
        /** FEED, NOTIFICATION, ADVERTISE, EVENT, PROTECT … and its id */
        public String bizType;
        public int bizId;
        /** a page of this server ("/h5/…") for NOTIFICATION and ADVERTISE */
        public String url;
        public String image;
        public String time;
        public boolean read;
    }

    /** A comment on anything the app shows comments for (biz/comment.do), or a reply to another comment. */
    public static class Comment {
        public int id;
        public String bizType;
        public int bizId;
        public int userId;
        /** the comment it answers, 0 for none */
        public int toCommentId;
        public String content;
        /** server image paths */
        public List<String> images = new ArrayList<>();
        public String time;
    }

    /** The property's consulting desk of a zone: the staff member on duty and the greeting a new consultation gets. */
    public static class ConsultDesk {
        public int zoneId;
        public int staffId;
        public String nick;
        public String greeting;
    }

    /** One line of a resident's consultation with the property (consulting/*). */
    public static class Consult {
        public int id;
        public int householdId;
        public int zoneId;
        /** the staff member who wrote it; "" for the resident's own lines */
        public String replyName;
        /** 1 text, 2 image (content is then the image's address) */
        public int type;
        public String content;
        /** epoch seconds */
        public long createAt;
    }

    /** A web page of this server for a zone ("/h5/page?id="): the home menu's web functions open them. */
    public static class Page {
        public int id;
        public int zoneId;
        public String title;
        /** the HTML of the page's body */
        public String body;
    }

    public static class WorkOrder {
        public int id;
        public int userId;
        /** "REPAIR", "COMPLAINT", "PRAISE" or "THING" */
        public String kind;
        public String title;
        public String status;
        public int unreadReplies;
        /** the rest of a repair, complaint, praise or reported event (AffairsApi) */
        public Affairs.Detail detail = new Affairs.Detail();
    }

    public static class Order {
        public int id;
        public int userId;
        public int activityId;
        /** "UNPAID", "PAID", "CANCELLED" */
        public String status;
        // what was ordered (ActiviApi)
        public int buyNum = 1;
        /** total in yuan, "78.00" */
        public String amount;
        public String remark;
        public String payMethod;
        /** "yyyy-MM-dd HH:mm" */
        public String time;
        public boolean evaluated;
        /** times the QR voucher was checked at the activity */
        public int usedCount;
    }

    public static class Coupon {
        public int id;
        public int userId;
        public String name;
        public boolean used;
        // copied from the CouponBase it was claimed from (0 = given without one)
        public int baseId;
        /** yuan off, "10" */
        public String amount;
        public String threshold;
        public String validPeriod;
    }

    /** A coupon offer residents can claim one of (an activity's coupons, a coupon link). */
    public static class CouponBase {
        public int id;
        /** the activity it is offered with; 0 = none */
        public int activityId;
        public String title;
        public String amount;
        public String threshold;
        /** "yyyy-MM-dd" */
        public String validFrom;
        public String validTo;
        /** how many are still to be had */
        public int left;
    }

    /** A resident's review of an activity they joined. */
    public static class Evaluation {
        public int id;
        public int activityId;
        public int orderId;
        public int userId;
        /** 5 好, 3 中, 1 差 */
        public int star;
        public String content;
        /** server image paths */
        public List<String> images = new ArrayList<>();
        public String time;
    }

    public static class Splash {
        public int id;
        public int zoneId;
        public String banner;
        /** epoch seconds; 0 = from now on / without end */
        public long startTime;
        public long endTime;
        public String url;
    }

    public static class Release {
        public String aversion;
        public int versionCode;
        public String file;
        public String desc;
        public int enforce;
        public String androidImg;
        public String iosImg;
    }

    public static class Patch {
        public int id;
        public int ifUpdate;
        public String file;
    }

    public static class Image {
        public int w;
        public int h;
        public String color;
    }

    /** A foreground (type 1) / background (type 2) report of the app. */
    public static class AppReport {
        public int uid;
        public int zoneId;
        public int type;
        public String deviceId;
        public String version;
        public long time;
    }

    public static class Session {
        public final String token;
        public final int userId;

        Session(String token, int userId) {
            this.token = token;
            this.userId = userId;
        }
    }

    // ---- the state ---------------------------------------------------------------------------------------

    public List<Zone> zones = new ArrayList<>();
    public List<Building> buildings = new ArrayList<>();
    public List<House> houses = new ArrayList<>();
    public List<Resident> residents = new ArrayList<>();
    public List<Bill> bills = new ArrayList<>();
    public List<Parcel> parcels = new ArrayList<>();
    public List<Menu> menus = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Feed> feeds = new ArrayList<>();
    public List<Subject> subjects = new ArrayList<>();
    public List<Activity> activities = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<MessageGroup> messageGroups = new ArrayList<>();
    public List<PostNotice> postNotices = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<ConsultDesk> consultDesks = new ArrayList<>();
    public List<Consult> consults = new ArrayList<>();
    public List<Page> pages = new ArrayList<>();
    /** How often each page of this server was opened: "NOTICE:2", "SUBJECT:1", "PAGE:1" → count. */
    public Map<String, Integer> pageViews = new HashMap<>();
    public List<WorkOrder> workOrders = new ArrayList<>();
    /** staff, departments, repair and report types, publish entries, homeland items and tasks (AffairsApi, HomelandApi) */
    public Affairs affairs = new Affairs();
    public List<Order> orders = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<CouponBase> couponBases = new ArrayList<>();
    public List<Evaluation> evaluations = new ArrayList<>();
    /** Likes of anything the app can like (biz/like.do): "BIZTYPE:id" → the residents who like it. */
    public Map<String, List<Integer>> likes = new HashMap<>();
    public List<Splash> splashes = new ArrayList<>();
    public List<Release> releases = new ArrayList<>();
    public List<Patch> patches = new ArrayList<>();
    public Map<String, Image> images = new HashMap<>();
    /** name → where its bytes come from: a path relative to the project directory */
    public Map<String, String> files = new HashMap<>();

    // bills' products, payments, advance money, the old parking fee, ads by place (PayApi)
    public List<PayApi.Product> products = new ArrayList<>();
    public List<PayApi.Payment> payments = new ArrayList<>();
    public List<PayApi.Advance> advances = new ArrayList<>();
    public List<PayApi.Car> cars = new ArrayList<>();
    public List<PayApi.CarFee> carFees = new ArrayList<>();
    public List<PayApi.Ad> ads = new ArrayList<>();

    // parking, doors, devices, passes (ParkApi, DoorApi, ScanApi, PassApi)
    public List<ParkApi.Space> parkingSpaces = new ArrayList<>();
    public List<DoorApi.Door> doors = new ArrayList<>();
    public List<ScanApi.Equipment> equipment = new ArrayList<>();
    public List<ScanApi.OperateLog> equipmentLogs = new ArrayList<>();
    public List<PassApi.Pass> passes = new ArrayList<>();
    public final transient List<DoorApi.Visit> doorVisits = new ArrayList<>();

    // the neighbour circle (NeibApi): its tabs, its banners, the zones' own activities with their sign-ups,
    // private messages between neighbours
    public List<NeibApi.FeedTab> feedTabs = new ArrayList<>();
    public List<Banner> circleBanners = new ArrayList<>();
    public List<NeibApi.ZoneActivity> zoneActivities = new ArrayList<>();
    public List<NeibApi.Signup> signups = new ArrayList<>();
    public List<NeibApi.Chat> chats = new ArrayList<>();

    // votes, the home-delivery slots of parcels, the "mine" menu, help lines, public finances (VoteApi, BagApi,
    // MineApi)
    public List<VoteApi.Vote> votes = new ArrayList<>();
    public List<VoteApi.Msg> voteMsgs = new ArrayList<>();
    public List<BagApi.Slot> expressSlots = new ArrayList<>();
    public List<MineApi.Tab> mineTabs = new ArrayList<>();
    public List<MineApi.HelpLine> helpLines = new ArrayList<>();
    public List<MineApi.Finance> finances = new ArrayList<>();

    // accounts (AccountApi): the property's roll of households, feedback, WeChat unionId → resident id,
    // SMS codes sent (mobile + "/" + template → code) and the codes entered right ("mobile/template")
    public List<AccountApi.Householder> householders = new ArrayList<>();
    public List<AccountApi.Feedback> feedbacks = new ArrayList<>();
    public Map<String, Integer> wechat = new HashMap<>();
    public final transient Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final transient Set<String> smsVerified = ConcurrentHashMap.newKeySet();

    public final transient List<AppReport> appReports = new ArrayList<>();
    public final transient List<Integer> launches = new ArrayList<>();
    /** Residents whose consultation was handed to the property's workbench (workbench/callChat), in order. */
    public final transient List<Integer> workbenchCalls = new ArrayList<>();
    private final transient Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final transient Map<String, byte[]> fileBytes = new ConcurrentHashMap<>();
    /** images the app uploaded (upload/img): server path → bytes */
    private final transient Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final transient Map<String, Integer> downloads = new ConcurrentHashMap<>();

    public static Store load(String seedPath) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            Store s = Backend.GSON.fromJson(r, Store.class);
            return s;
        }
    }

    // ---- look-ups ----------------------------------------------------------------------------------------

    public synchronized Resident resident(int id) {
        for (Resident r : residents) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    public synchronized Resident residentByMobile(String mobile) {
        for (Resident r : residents) {
            if (r.mobile.equals(mobile)) {
                return r;
            }
        }
        return null;
    }

    public synchronized House house(int id) {
        for (House h : houses) {
            if (h.id == id) {
                return h;
            }
        }
        return null;
    }

    public synchronized Building building(int id) {
        for (Building b : buildings) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    public synchronized Zone zone(int id) {
        for (Zone z : zones) {
            if (z.id == id) {
                return z;
            }
        }
        return null;
    }

    /** The zone a resident lives in (through the house and its building), or null. */
    public synchronized Zone zoneOf(Resident r) {
        House h = house(r.houseId);
        Building b = h == null ? null : building(h.buildingId);
        return b == null ? null : zone(b.zoneId);
    }

    public synchronized int zoneIdOf(Resident r) {
        Zone z = zoneOf(r);
        return z == null ? 0 : z.id;
    }

    /**
     * {house_num, block_name, block_id, door_num, build_num} of a house (zeros for none), as the app reads them
     * (HouseInfoVo: block_name + house_num 幢 + build_num 单元 + door_num 室, "东苑1幢2单元301室").
     */
    public synchronized JsonObject houseInfo(int houseId) {
        JsonObject o = new JsonObject();
        House h = house(houseId);
        Building b = h == null ? null : building(h.buildingId);
        o.addProperty("house_num", b == null ? 0 : b.buildNum);
        o.addProperty("block_name", b == null ? "" : b.block);
        o.addProperty("block_id", b == null || b.block.isEmpty() ? 0 : blockId(b));
        o.addProperty("door_num", h == null ? 0 : h.houseNum);
        o.addProperty("build_num", h == null ? 0 : h.doorNum);
        return o;
    }

    /** Number of a building's 苑 within its zone (1, 2 ... in the order the buildings come). */
    public synchronized int blockId(Building b) {
        List<String> seen = new ArrayList<>();
        for (Building x : buildings) {
            if (x.zoneId == b.zoneId && !x.block.isEmpty() && !seen.contains(x.block)) {
                seen.add(x.block);
            }
        }
        return seen.indexOf(b.block) + 1;
    }

    /** "1幢1单元101" */
    public synchronized String address(int houseId) {
        House h = house(houseId);
        Building b = h == null ? null : building(h.buildingId);
        if (h == null || b == null) {
            return "";
        }
        return b.name + h.doorNum + "单元" + h.houseNum;
    }

    public synchronized List<Bill> unpaidBills(int houseId) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills) {
            if (b.houseId == houseId && !b.paid) {
                out.add(b);
            }
        }
        return out;
    }

    // ---- likes (biz/like.do) -----------------------------------------------------------------------------

    /** The resident likes the thing, or takes the like back when it was liked; true when it is liked now. */
    public synchronized boolean toggleLike(String bizType, int bizId, int userId) {
        List<Integer> who = likes.computeIfAbsent(bizType + ":" + bizId, k -> new ArrayList<>());
        if (who.remove(Integer.valueOf(userId))) {
            return false;
        }
        who.add(userId);
        return true;
    }

    public synchronized int likeCount(String bizType, int bizId) {
        List<Integer> who = likes.get(bizType + ":" + bizId);
        return who == null ? 0 : who.size();
    }

    public synchronized boolean liked(String bizType, int bizId, int userId) {
        List<Integer> who = likes.get(bizType + ":" + bizId);
        return who != null && who.contains(userId);
    }

    // ---- sessions ----------------------------------------------------------------------------------------

    /** Checks the stored password; a new session token, or null when mobile or password is wrong. */
    public synchronized String login(String mobile, String password) {
        Resident r = residentByMobile(mobile);
        if (r == null || !r.password.equals(password)) {
            return null;
        }
        return newSession(r.id);
    }

    /** A new token for the user (0 = a visitor who is not logged in). */
    public String newSession(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(token, userId));
        return token;
    }

    public void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The resident whose session the token is, when it is also the user the request names. */
    public synchronized Resident residentByToken(String token, int userId) {
        Session s = session(token);
        if (s == null || s.userId <= 0 || s.userId != userId) {
            return null;
        }
        return resident(s.userId);
    }

    // ---- images and files --------------------------------------------------------------------------------

    /** A PNG of the image the seed describes (size and colour), or null when there is no such image. */
    public byte[] image(String path) {
        byte[] uploaded = uploads.get(path);
        if (uploaded != null) {
            return uploaded;
        }
        Image im;
        synchronized (this) {
            im = images.get(path);
        }
        if (im == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(im.w, im.h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.decode(im.color);
        g.setColor(c);
        g.fillRect(0, 0, im.w, im.h);
        g.setColor(c.brighter());
        g.fillRect(im.w / 8, im.h / 3, im.w * 3 / 4, im.h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /** The bytes of a file the server hands out, or null. */
    public byte[] file(String name) {
        byte[] b = fileBytes.get(name);
        if (b != null) {
            return b;
        }
        String from;
        synchronized (this) {
            from = files.get(name);
        }
        if (from == null) {
            return null;
        }
        try {
            return Files.readAllBytes(Paths.get(from));
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps an image the app uploaded under its server path (served like the seed's images). */
    public void putUpload(String path, byte[] bytes) {
        uploads.put(path, bytes);
    }

    /** Puts a file on the server under name (e.g. a new release's package). */
    public void putFile(String name, byte[] bytes) {
        fileBytes.put(name, bytes);
    }

    void countDownload(String path) {
        downloads.merge(path, 1, Integer::sum);
    }

    /** How often the image or file (e.g. "welcome/summer-fair.png", "aj-v2.0.apk") was downloaded. */
    public int downloads(String path) {
        return downloads.getOrDefault(path, 0);
    }
}
