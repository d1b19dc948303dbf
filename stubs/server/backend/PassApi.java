// Backend stand-in: access passes (accessManage/*, new API, envelope). A resident creates a visitor pass
// (valid on the visit day) or applies for a goods-out pass (with photos; the service centre confirms it,
// then it is valid three days from its day), lists her passes by kind (paged) and reads one with its code.
// Passes are Store.passes (seed "passes").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PassApi {

    public static final int GUEST = 0;
    public static final int THING = 1;

    /** state: 0 waiting for the service centre, 1 valid, 2 used, 3 expired, 4 refused */
    public static final int WAITING = 0;
    public static final int VALID = 1;
    public static final int USED = 2;
    public static final int EXPIRED = 3;
    public static final int REFUSED = 4;

    /** One pass. day is "yyyy/MM/dd": the visit day, or the first day goods may leave. */
    public static class Pass {
        public int id;
        public int userId;
        public int kind;
        public String code;
        public String day;
        public int state;
        public String reason = "";
        // visitor pass
        public String leader = "";
        public int num;
        public boolean car;
        // goods-out pass
        public String content = "";
        /** server paths of the photos */
        public List<String> images = new ArrayList<>();
    }

    /** Days a goods-out pass is valid, its own day included. */
    private static final int THING_DAYS = 3;
    private static final DateTimeFormatter SLASHES = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private PassApi() {
    }

    static void register(Backend b) {
        Store s = b.store();
        Random random = new Random();

        // a visitor pass: leader (how to call the visitor), num, hasCar (1/0), time (yyyy/MM/dd)
        b.newApi("accessManage/guest/create.do", call -> {
            Store.Resident r = call.requireUser();
            String leader = call.param("leader").trim();
            if (leader.isEmpty()) {
                throw new Backend.ApiError("请输入访客称呼");
            }
            int num = call.intParam("num");
            if (num < 1) {
                throw new Backend.ApiError("访客人数至少1人");
            }
            LocalDate day = day(call.param("time"));
            if (day.isBefore(LocalDate.now())) {
                throw new Backend.ApiError("来访日期不能早于今天");
            }
            Pass p = new Pass();
            p.userId = r.id;
            p.kind = GUEST;
            p.day = day.format(SLASHES);
            p.state = VALID;
            p.leader = leader;
            p.num = num;
            p.car = "1".equals(call.param("hasCar"));
            return created(s, random, p);
        });

        // a goods-out pass: content and/or images ([{"file": path}]), time (yyyy/MM/dd)
        b.newApi("accessManage/thing/create.do", call -> {
            Store.Resident r = call.requireUser();
            String content = call.param("content").trim();
            List<String> images = Affairs.uploadedImages(call.param("images"));
            if (content.isEmpty() && images.isEmpty()) {
                throw new Backend.ApiError("请输入内容或选择照片");
            }
            LocalDate day = day(call.param("time"));
            if (day.isBefore(LocalDate.now())) {
                throw new Backend.ApiError("放行日期不能早于今天");
            }
            Pass p = new Pass();
            p.userId = r.id;
            p.kind = THING;
            p.day = day.format(SLASHES);
            p.state = WAITING;
            p.content = content;
            p.images = images;
            return created(s, random, p);
        });

        // my passes of one kind, newest first: {pageNum, hasNextPage, count, data: [{id, code, content, time}]}
        b.newApi("accessManage/household/access.do", call -> {
            Store.Resident r = call.requireUser();
            int kind = call.intParam("type");
            List<JsonObject> items = new ArrayList<>();
            synchronized (s) {
                for (int i = s.passes.size() - 1; i >= 0; i--) {
                    Pass p = s.passes.get(i);
                    if (p.userId != r.id || p.kind != kind) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", p.id);
                    o.addProperty("code", p.code);
                    o.addProperty("content", p.kind == GUEST ? "访客 " + p.leader + " " + p.num + "人" + (p.car ? " 有车辆" : "")
                            : p.content);
                    o.addProperty("time", p.day);
                    o.addProperty("state", state(p));
                    items.add(o);
                }
            }
            return call.page(items);
        });

        // one of my passes with its code
        b.newApi("accessManage/uniqueAccessDetail.do", call -> {
            Store.Resident r = call.requireUser();
            int id = call.intParam("id");
            synchronized (s) {
                Pass p = null;
                for (Pass x : s.passes) {
                    if (x.id == id && x.userId == r.id && x.kind == call.intParam("type")) {
                        p = x;
                    }
                }
                if (p == null) {
                    throw new Backend.ApiError("通行证不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("type", p.kind);
                o.addProperty("code", p.code);
                o.addProperty("accessTime", p.day);
                o.addProperty("state", state(p));
                o.addProperty("reason", p.reason);
                if (p.kind == GUEST) {
                    o.addProperty("leader", p.leader);
                    o.addProperty("num", p.num);
                    o.addProperty("car", p.car ? 1 : 0);
                    o.add("houseInfo", s.houseInfo(r.houseId));
                } else {
                    o.addProperty("content", p.content);
                    JsonArray images = new JsonArray();
                    for (String path : p.images) {
                        images.add(call.imageUrl(path));
                    }
                    o.add("images", images);
                }
                return o;
            }
        });
    }

    /** Stores the pass with a new id and a code no other pass has: {id, code, type}. */
    private static JsonObject created(Store s, Random random, Pass p) {
        JsonObject o = new JsonObject();
        synchronized (s) {
            int id = 0;
            for (Pass x : s.passes) {
                id = Math.max(id, x.id);
            }
            p.id = id + 1;
            do {
                p.code = String.format("%06d", random.nextInt(1_000_000));
            } while (byCode(s, p.code) != null);
            s.passes.add(p);
            o.addProperty("id", p.id);
            o.addProperty("code", p.code);
            o.addProperty("type", p.kind);
        }
        return o;
    }

    private static Pass byCode(Store s, String code) {
        for (Pass x : s.passes) {
            if (code.equals(x.code)) {
                return x;
            }
        }
        return null;
    }

    /** The state now: a pass not used or refused expires after its valid days. */
    static int state(Pass p) {
        if (p.state == USED || p.state == REFUSED) {
            return p.state;
        }
        LocalDate last = LocalDate.parse(p.day, SLASHES).plusDays(p.kind == GUEST ? 0 : THING_DAYS - 1);
        return last.isBefore(LocalDate.now()) ? EXPIRED : p.state;
    }

    private static LocalDate day(String text) throws Backend.ApiError {
        try {
            return LocalDate.parse(text.trim(), SLASHES);
        } catch (DateTimeParseException e) {
            throw new Backend.ApiError("请选择日期");
        }
    }

}
