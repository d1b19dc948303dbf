// Backend stand-in: accounts. SMS codes, registration, password reset, the SMS ("experience") login and the
// WeChat binding, the household certification (cities, zones, the house tree, the property's roll of
// households), the profile and its changes, avatar, logout, unregistering, feedback. (login_block and
// version are StartApi's.)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class AccountApi {

    /** An entry of the property company's roll: who is registered as living in a house. */
    public static class Householder {
        public int houseId;
        public String name;
        public String mobile;
    }

    /** A resident's feedback on the app. */
    public static class Feedback {
        public int id;
        public int userId;
        public int type;
        public String content;
        public String appVersion;
        public String sysVersion;
        public String deviceType;
        public String time;
    }

    /** The SMS templates of registering / the SMS login, and of resetting a password (binding WeChat). */
    public static final String SMS_REGISTER = "SMS_225995857";
    public static final String SMS_RESET = "SMS_225990835";

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // ---- SMS codes --------------------------------------------------------------------------------

        b.newApi("sms/generateCode", call -> {
            String mobile = call.param("mobile");
            if (!isMobile(mobile)) {
                throw new Backend.ApiError("手机号格式不正确");
            }
            String key = mobile + "/" + call.param("templateCode");
            s.smsCodes.put(key, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)));
            s.smsVerified.remove(key);
            return "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7);
        });

        // 1 when the code is the one last sent to the mobile for the template, else 0
        b.newApi("sms/verifyCode", call -> {
            String key = call.param("mobile") + "/" + call.param("templateCode");
            String code = s.smsCodes.get(key);
            if (code == null || !code.equals(call.param("code"))) {
                return 0;
            }
            s.smsVerified.add(key);
            return 1;
        });

        // ---- registering, resetting the password --------------------------------------------------------

        // how many accounts have the mobile: [{total}]
        b.oldApi("mobile", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("total", s.residentByMobile(call.param("mobile")) == null ? 0 : 1);
            JsonArray out = new JsonArray();
            out.add(o);
            return out;
        });

        b.oldApi("reset_init", call -> affected(resetCodeValid(s, call) ? 1 : 0));

        b.oldApi("reset_pwd", call -> {
            String pwd = call.param("pwd");
            synchronized (s) {
                if (!resetCodeValid(s, call) || pwd.length() < 6) {
                    return affected(0);
                }
                s.residentByMobile(call.param("mobile")).password = pwd;
                s.smsCodes.remove(call.param("mobile") + "/" + SMS_RESET);
                return affected(1);
            }
        });

        // a new account with its household: "[]" when the mobile has one already, else {token, ca_status}
        b.oldApi("user_register_block", call -> {
            String mobile = call.param("mobile");
            synchronized (s) {
                if (s.residentByMobile(mobile) != null) {
                    return new JsonArray();
                }
                if (!isMobile(mobile) || call.param("pwd").length() < 6) {
                    throw new Backend.ApiError("手机号或密码不正确");
                }
                Store.House h = houseInZone(s, call.intParam("house_id"), call.intParam("zone_id"));
                Store.Resident r = new Store.Resident();
                r.id = nextResidentId(s);
                r.mobile = mobile;
                r.password = call.param("pwd");
                r.name = call.param("name");
                r.nick = call.param("nick");
                r.sex = call.intParam("sex");
                r.houseId = h.id;
                r.type = call.intParam("type");
                r.relationship = call.param("relationship").isEmpty() ? null : call.param("relationship");
                r.avatar = "";
                // the older form has the owner's mobile confirmed: the household is certified at once
                String mobile2 = call.param("mobile2");
                r.status = !mobile2.isEmpty() && ownerMobiles(s, h.id).contains(mobile2) ? 2 : 1;
                s.residents.add(r);
                JsonObject o = new JsonObject();
                o.addProperty("insert_id", r.id);
                o.addProperty("token", s.newSession(r.id));
                o.addProperty("ca_status", r.status);
                return o;
            }
        });

        // ---- the SMS login ("new user experience") and the WeChat binding ---------------------------------

        // after the SMS code of the mobile was entered right: the account of the mobile (a new one for a new
        // mobile), as [user] without the envelope; [{id: 0, tip}] when the code was not
        b.newApi("external/startExperience", call -> {
            String mobile = call.param("account");
            JsonArray out = new JsonArray();
            synchronized (s) {
                if (!s.smsVerified.remove(mobile + "/" + SMS_REGISTER)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", 0);
                    o.addProperty("tip", "请先获取并填写验证码");
                    out.add(o);
                    return new Backend.Raw(out);
                }
                Store.Resident r = s.residentByMobile(mobile);
                if (r == null) {
                    r = new Store.Resident();
                    r.id = nextResidentId(s);
                    r.mobile = mobile;
                    r.password = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
                    r.name = "";
                    r.nick = "";
                    r.avatar = "";
                    s.residents.add(r);
                }
                JsonObject o = user(s, call, r);
                o.addProperty("token", s.newSession(r.id));
                o.addProperty("passwd", r.password);
                out.add(o);
            }
            return new Backend.Raw(out);
        });

        // WeChat login binding a mobile: true (and bound) when mobile and password are an account's,
        // false when the mobile has no account yet (the app goes on to register it)
        b.newApi("login/checkMobile", call -> {
            synchronized (s) {
                Store.Resident r = s.residentByMobile(call.param("mobile"));
                if (r == null) {
                    return false;
                }
                if (!r.password.equals(call.param("pwd"))) {
                    throw new Backend.ApiError("该手机号已注册，密码错误");
                }
                if (!call.param("unionId").isEmpty()) {
                    s.wechat.put(call.param("unionId"), r.id);
                }
                return true;
            }
        });

        // ---- certification ------------------------------------------------------------------------------

        b.oldApi("city_list", call -> {
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<>();
            synchronized (s) {
                for (Store.Zone z : s.zones) {
                    if (!seen.contains(z.city)) {
                        seen.add(z.city);
                        JsonObject o = new JsonObject();
                        o.addProperty("city", z.city);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        b.oldApi("zone_list", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Store.Zone z : s.zones) {
                    if (z.city.equals(call.param("city"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", z.id);
                        o.addProperty("name", z.name);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // the older profile's zone list: [{zone_id, name}]
        b.oldApi("zone_query", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Store.Zone z : s.zones) {
                    JsonObject o = new JsonObject();
                    o.addProperty("zone_id", z.id);
                    o.addProperty("name", z.name);
                    out.add(o);
                }
            }
            return out;
        });

        // the houses of a zone as the house picker reads them (the old gateway's envelope, code "0")
        b.oldApi("house_code_query_block", call -> {
            synchronized (s) {
                return houseTree(s, call.intParam("zone_id"));
            }
        });

        // the older certification: [] when the house has no registered owner, else the first digits of the
        // owner's mobile for the resident to complete
        b.oldApi("user_confirm_query", call -> {
            synchronized (s) {
                for (Store.Resident r : s.residents) {
                    if (r.houseId == call.intParam("house_id") && r.type == 2 && !r.mobile.equals(call.param("mobile"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("type", 1);
                        o.addProperty("mobile_begin", r.mobile.substring(0, 7));
                        return o;
                    }
                }
                return new JsonArray();
            }
        });

        // a certification submitted again: the household as chosen, waiting to be checked
        b.oldApi("init_castatus_block", call -> {
            synchronized (s) {
                Store.Resident r = me(call);
                if (call.intParam("house_id") > 0) {
                    r.houseId = houseInZone(s, call.intParam("house_id"), call.intParam("zone_id")).id;
                }
                if (call.intParam("type") > 0) {
                    r.type = call.intParam("type");
                }
                if (!call.param("name").isEmpty()) {
                    r.name = call.param("name");
                }
                if (!call.param("rship").isEmpty()) {
                    r.relationship = call.param("rship");
                }
                r.status = 1;
                r.reason = null;
                return affected(1);
            }
        });

        // 1 when the property's roll has the mobile's resident, by that name, in the house they chose: the
        // household is then certified; 0 leaves it waiting for the property to check
        b.newApi("check/houseInfoV2.do", call -> {
            synchronized (s) {
                Store.Resident r = s.residentByMobile(call.param("mobile"));
                if (r == null) {
                    throw new Backend.ApiError("该手机号未注册");
                }
                for (Householder h : s.householders) {
                    if (h.houseId == r.houseId && h.mobile.equals(r.mobile) && h.name.equals(call.param("name"))) {
                        r.name = h.name;
                        r.status = 2;
                        r.reason = null;
                        return 1;
                    }
                }
                return 0;
            }
        });

        // why the certification was refused (the app sends no token here)
        b.newApi("householdV2/notPassAuthenticationReason", call -> {
            synchronized (s) {
                Store.Resident r = s.resident(call.intParam("userId"));
                if (r == null) {
                    throw new Backend.ApiError("用户不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("reason", r.status == 0 && r.reason != null ? r.reason : "");
                return o;
            }
        });

        // ---- the profile --------------------------------------------------------------------------------

        // [profile] of the logged-in resident ([] for anyone else)
        b.oldApi("user", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                Store.Resident me = call.user();
                if (me != null && me.id == call.intParam("id")) {
                    out.add(user(s, call, me));
                }
            }
            return out;
        });

        // one field of the profile: name, hoster, re(lationship), nick (taken: {"status":0}), sex, type, house
        b.oldApi("modfiy_user_block", call -> {
            synchronized (s) {
                Store.Resident r = me(call);
                Map<String, String> p = call.params;
                if (p.containsKey("nick")) {
                    for (Store.Resident x : s.residents) {
                        if (x != r && p.get("nick").equals(x.nick)) {
                            JsonObject taken = new JsonObject();
                            taken.addProperty("status", 0);
                            return taken;
                        }
                    }
                    r.nick = p.get("nick");
                }
                if (p.containsKey("name")) {
                    r.name = p.get("name");
                }
                if (p.containsKey("hoster")) {
                    r.hoster = p.get("hoster");
                }
                if (p.containsKey("re")) {
                    r.relationship = p.get("re");
                }
                if (p.containsKey("sex")) {
                    r.sex = call.intParam("sex");
                }
                if (p.containsKey("type")) {
                    r.type = call.intParam("type");
                }
                if (p.containsKey("house_id")) {
                    r.houseId = houseInZone(s, call.intParam("house_id"), call.intParam("zone_id")).id;
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                return o;
            }
        });

        // the avatar becomes an image the app has uploaded
        b.newApi("home/updateUserImg", call -> {
            Store.Resident r = call.requireUser();
            String img = call.param("img");
            if (img.isEmpty() || s.image(img) == null) {
                throw new Backend.ApiError("图片不存在，请重新上传");
            }
            synchronized (s) {
                r.avatar = img;
            }
            return null;
        });

        // ---- leaving -----------------------------------------------------------------------------------

        b.oldApi("logout", call -> {
            Store.Resident r = call.user();
            s.endSession(call.param("token"));
            return affected(r == null ? 0 : 1);
        });

        // the account is deleted (uid and mobile must be the logged-in resident's)
        b.oldApi("unregister", call -> {
            synchronized (s) {
                Store.Resident r = me(call);
                if (!r.mobile.equals(call.param("mobile"))) {
                    throw new Backend.ApiError("账号信息不符");
                }
                s.residents.remove(r);
                s.wechat.values().removeIf(id -> id == r.id);
                s.endSession(call.param("token"));
                return affected(1);
            }
        });

        b.oldApi("feedback", call -> {
            String content = call.param("content");
            if (content.trim().isEmpty()) {
                throw new Backend.ApiError("反馈内容不能为空");
            }
            synchronized (s) {
                Feedback f = new Feedback();
                f.id = s.feedbacks.size() + 1;
                f.userId = call.intParam("uid");
                f.type = call.intParam("type");
                f.content = content;
                f.appVersion = call.param("app_version");
                f.sysVersion = call.param("sys_version");
                f.deviceType = call.param("device_type");
                f.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                s.feedbacks.add(f);
                JsonObject o = new JsonObject();
                o.addProperty("insert_id", f.id);
                return o;
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------

    private static boolean isMobile(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }

    private static JsonObject affected(int rows) {
        JsonObject o = new JsonObject();
        o.addProperty("affected_rows", rows);
        return o;
    }

    /** The logged-in resident, who must be the uid the request names. */
    private static Store.Resident me(Backend.Call call) throws Backend.ApiError {
        Store.Resident r = call.requireUser();
        if (call.params.containsKey("uid") && call.intParam("uid") != r.id) {
            throw new Backend.ApiError("登录已失效，请重新登录");
        }
        return r;
    }

    /** The reset code sent to an account's mobile, as entered again with reset_init / reset_pwd. */
    private static boolean resetCodeValid(Store s, Backend.Call call) {
        String key = call.param("mobile") + "/" + SMS_RESET;
        String code = s.smsCodes.get(key);
        return s.residentByMobile(call.param("mobile")) != null && s.smsVerified.contains(key)
                && code != null && code.equals(call.param("code"));
    }

    private static int nextResidentId(Store s) {
        int max = 1000;
        for (Store.Resident r : s.residents) {
            max = Math.max(max, r.id);
        }
        return max + 1;
    }

    private static Store.House houseInZone(Store s, int houseId, int zoneId) throws Backend.ApiError {
        Store.House h = s.house(houseId);
        Store.Building b = h == null ? null : s.building(h.buildingId);
        if (b == null || (zoneId > 0 && b.zoneId != zoneId)) {
            throw new Backend.ApiError("请选择房号");
        }
        return h;
    }

    private static List<String> ownerMobiles(Store s, int houseId) {
        List<String> out = new ArrayList<>();
        for (Householder h : s.householders) {
            if (h.houseId == houseId) {
                out.add(h.mobile);
            }
        }
        for (Store.Resident r : s.residents) {
            if (r.houseId == houseId && r.type == 2) {
                out.add(r.mobile);
            }
        }
        return out;
    }

    /** "东苑1幢2单元301室", the way the app writes a house (HouseInfoVo). */
    private static String houseAddress(Store s, int houseId) {
        Store.House h = s.house(houseId);
        Store.Building b = h == null ? null : s.building(h.buildingId);
        if (b == null) {
            return "";
        }
        return b.block + b.buildNum + "幢" + h.doorNum + "单元" + h.houseNum + "室";
    }

    private static String relationship(Store.Resident r) {
        if (r.relationship != null) {
            return r.relationship;
        }
        return r.type == 2 ? "产权人" : r.type == 1 ? "租户" : r.type == 3 ? "家属" : "";
    }

    /** A resident as the profile and the logins answer (avtar: the server path of the image). */
    private static JsonObject user(Store s, Backend.Call call, Store.Resident r) {
        Store.Zone z = s.zoneOf(r);
        String owner = r.hoster == null ? "" : r.hoster;
        for (Store.Resident x : s.residents) {
            if (owner.isEmpty() && x.houseId == r.houseId && x.type == 2) {
                owner = x.name;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("mobile", r.mobile);
        o.addProperty("name", r.name);
        o.addProperty("nick", r.nick);
        o.addProperty("sex", r.sex);
        o.addProperty("avtar", r.avatar == null ? "" : r.avatar);
        o.addProperty("type", r.type);
        o.addProperty("ca_status", r.status);
        o.addProperty("hoster", owner);
        o.addProperty("relationship", relationship(r));
        o.addProperty("house_id", r.houseId);
        o.addProperty("zone_id", z == null ? 0 : z.id);
        o.addProperty("z_name", z == null ? "" : z.name);
        o.addProperty("city", z == null ? "" : z.city);
        o.addProperty("address", (z == null ? "" : z.name) + houseAddress(s, r.houseId));
        o.add("house_info", s.houseInfo(r.houseId));
        o.addProperty("identity", 0);
        o.addProperty("job", r.job == null ? "" : r.job);
        o.addProperty("signature", r.signature == null ? "" : r.signature);
        o.addProperty("nick_opt", r.nickOpt);
        o.addProperty("online", "");
        o.addProperty("offline", "");
        o.addProperty("has_feed", 0);
        o.addProperty("module", "");
        o.add("tabs", new JsonArray());
        o.addProperty("tag", r.tag == null ? "" : r.tag);
        return o;
    }

    /**
     * {code: "0", data: {has_block, block_list: [{block_id, block_name, block_data: {幢: {house_id, house_name,
     * house_data: {单元: {build_id, build_name, build_data: [{house_id, door_num}]}}}}}]}}; has_block 0 = one
     * entry for the zone without 苑 (a three-level choice), 1 = one entry a 苑 (four levels).
     */
    private static JsonObject houseTree(Store s, int zoneId) {
        Map<String, List<Store.Building>> blocks = new LinkedHashMap<>();
        boolean hasBlock = false;
        for (Store.Building b : s.buildings) {
            if (b.zoneId == zoneId) {
                blocks.computeIfAbsent(b.block, k -> new ArrayList<>()).add(b);
                hasBlock |= !b.block.isEmpty();
            }
        }
        JsonObject env = new JsonObject();
        if (blocks.isEmpty()) {
            env.addProperty("code", "1");
            env.addProperty("msg", "该小区暂无房屋信息");
            return env;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<Store.Building>> e : blocks.entrySet()) {
            JsonObject block = new JsonObject();
            JsonObject blockData = new JsonObject();
            for (Store.Building b : e.getValue()) {
                Map<Integer, JsonArray> units = new TreeMap<>();
                for (Store.House h : s.houses) {
                    if (h.buildingId == b.id) {
                        JsonObject room = new JsonObject();
                        room.addProperty("house_id", h.id);
                        room.addProperty("door_num", String.valueOf(h.houseNum));
                        units.computeIfAbsent(h.doorNum, k -> new JsonArray()).add(room);
                    }
                }
                JsonObject houseData = new JsonObject();
                for (Map.Entry<Integer, JsonArray> u : units.entrySet()) {
                    JsonObject unit = new JsonObject();
                    unit.addProperty("build_id", b.id * 100 + u.getKey());
                    unit.addProperty("build_name", u.getKey() + "单元");
                    unit.add("build_data", u.getValue());
                    houseData.add(String.valueOf(u.getKey()), unit);
                }
                JsonObject building = new JsonObject();
                building.addProperty("house_id", b.id);
                building.addProperty("house_name", b.name);
                building.add("house_data", houseData);
                blockData.add(String.valueOf(b.buildNum), building);
            }
            block.addProperty("block_id", e.getValue().get(0).block.isEmpty() ? 0 : s.blockId(e.getValue().get(0)));
            block.addProperty("block_name", e.getKey().isEmpty() ? s.zone(zoneId).name : e.getKey());
            block.add("block_data", blockData);
            list.add(block);
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_block", hasBlock ? 1 : 0);
        data.add("block_list", list);
        env.addProperty("code", "0");
        env.addProperty("msg", "成功");
        env.add("data", data);
        return env;
    }
}
