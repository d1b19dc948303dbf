// Backend stand-in: what the app's start calls (splash ad, visitor token, launch count, update check,
// foreground/background reports, hot-fix list).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Registers the app's start-up calls on the Backend, each a handler that reads the request's
 * parameters and answers from the shared Store, synchronizing on it while it walks or changes its
 * lists. Splash, release and patch answers are built from seeded records. Launch counts and
 * foreground or background reports are appended to in-memory lists, and the launch count returned
 * is the user's number of entries there. user_get_info and login_block issue session tokens
 * through the Store; user_get_info ends the presented token before handing out a new one. Bad
 * input is answered with Backend.ApiError.
 */
final class StartApi {

    /** 2100-01-01: the end of an ad that has none */
    private static final long NO_END = 4102444800L;

    private StartApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // the splash ad of the zone: [{banner, start_time, endtime, url}] or []
        b.oldApi("index_flash", call -> {
            int zoneId = call.intParam("zone_id");
            long now = System.currentTimeMillis() / 1000;
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Store.Splash sp : s.splashes) {
                    if ((sp.zoneId == zoneId || sp.zoneId == 0) && (sp.endTime == 0 || sp.endTime > now)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("banner", sp.banner);
                        o.addProperty("start_time", sp.startTime);
                        o.addProperty("endtime", sp.endTime == 0 ? NO_END : sp.endTime);
                        o.addProperty("url", sp.url == null || sp.url.isEmpty() ? "" : b.base() + sp.url);
                        out.add(o);
                        break;
                    }
                }
            }
            return out;
        });

        // a token at start: uid 0 gets a visitor token; a resident whose token is still valid gets it renewed
        b.oldApi("user_get_info", call -> {
            int uid = call.intParam("uid");
            JsonObject o = new JsonObject();
            if (uid <= 0) {
                o.addProperty("house_id", 0);
                o.addProperty("token", s.newSession(0));
                o.add("house_info", s.houseInfo(0));
                return o;
            }
            Store.Resident r = s.residentByToken(call.param("token"), uid);
            if (r == null) {
                throw new Backend.ApiError("登录已失效，请重新登录");
            }
            s.endSession(call.param("token"));
            o.addProperty("house_id", r.houseId);
            o.addProperty("token", s.newSession(r.id));
            o.add("house_info", s.houseInfo(r.houseId));
            return o;
        });

        // log in with mobile + password (the login screen, and the home page's re-login): [user] with a new token
        b.oldApi("login_block", call -> {
            JsonArray out = new JsonArray();
            String token = s.login(call.param("mobile"), call.param("pwd"));
            JsonObject o = new JsonObject();
            if (token == null) {
                o.addProperty("id", 0);
                o.addProperty("tip", "手机号或密码错误");
                out.add(o);
                return out;
            }
            synchronized (s) {
                Store.Resident r = s.residentByMobile(call.param("mobile"));
                Store.Zone z = s.zoneOf(r);
                Store.Resident owner = null;
                for (Store.Resident x : s.residents) {
                    if (x.houseId == r.houseId && x.type == 2) {
                        owner = x;
                    }
                }
                o.addProperty("id", r.id);
                o.addProperty("token", token);
                o.addProperty("mobile", r.mobile);
                o.addProperty("name", r.name);
                o.addProperty("nick", r.nick);
                o.addProperty("sex", r.sex);
                o.addProperty("avtar", call.imageUrl(r.avatar));
                o.addProperty("job", r.job == null ? "" : r.job);
                o.addProperty("signature", r.signature == null ? "" : r.signature);
                o.addProperty("identity", 0);
                o.addProperty("type", r.type);
                o.addProperty("ca_status", r.status);
                o.addProperty("nick_opt", r.nickOpt);
                o.addProperty("online", "");
                o.addProperty("offline", "");
                o.addProperty("hoster", owner == null ? "" : owner.name);
                o.addProperty("relationship", r.type == 2 ? "业主" : "租户");
                o.addProperty("house_id", r.houseId);
                o.addProperty("zone_id", z == null ? 0 : z.id);
                o.addProperty("z_name", z == null ? "" : z.name);
                o.addProperty("city", z == null ? "" : z.city);
                o.add("house_info", s.houseInfo(r.houseId));
                o.addProperty("has_feed", 0);
                for (Store.Feed f : s.feeds) {
                    if (f.userId == r.id) {
                        o.addProperty("has_feed", 1);
                    }
                }
                o.addProperty("module", "");
                o.add("tabs", new JsonArray());
                o.addProperty("tag", r.tag == null ? "" : r.tag);
            }
            out.add(o);
            return out;
        });

        // launch counter of a logged-in user
        b.newApi("consumerHome/ajLive.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                s.launches.add(r.id);
                int count = 0;
                for (int id : s.launches) {
                    if (id == r.id) {
                        count++;
                    }
                }
                return count;
            }
        });

        // the newest release: [{aversion, versionCode, android_url, android_desc, enforce, android_img, ios_img}]
        b.oldApi("version", call -> {
            Store.Release latest = null;
            synchronized (s) {
                for (Store.Release r : s.releases) {
                    if (latest == null || r.versionCode > latest.versionCode) {
                        latest = r;
                    }
                }
            }
            JsonArray out = new JsonArray();
            if (latest != null) {
                JsonObject o = new JsonObject();
                o.addProperty("aversion", latest.aversion);
                o.addProperty("versionCode", latest.versionCode);
                o.addProperty("android_url", call.fileUrl(latest.file));
                o.addProperty("android_desc", latest.desc);
                o.addProperty("enforce", latest.enforce);
                o.addProperty("android_img", call.imageUrl(latest.androidImg));
                o.addProperty("ios_img", call.imageUrl(latest.iosImg));
                out.add(o);
            }
            return out;
        });

        // the app went to the foreground (type 1) or the background (type 2)
        b.oldApi("app_show_hide", call -> {
            int type = call.intParam("type");
            if (type != 1 && type != 2) {
                throw new Backend.ApiError("type 须为 1 或 2");
            }
            Store.AppReport rep = new Store.AppReport();
            rep.uid = call.intParam("uid");
            rep.zoneId = call.intParam("zone_id");
            rep.type = type;
            rep.deviceId = call.param("device_id");
            rep.version = call.param("v");
            rep.time = System.currentTimeMillis() / 1000;
            JsonObject o = new JsonObject();
            synchronized (s) {
                s.appReports.add(rep);
                o.addProperty("insert_id", s.appReports.size());
            }
            return o;
        });

        // hot-fix patches: [{id, if_update, url}]
        b.oldApi("hotupdate_list", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Store.Patch p : s.patches) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", p.id);
                    o.addProperty("if_update", p.ifUpdate);
                    o.addProperty("url", p.file == null || p.file.isEmpty() ? "" : call.fileUrl(p.file));
                    out.add(o);
                }
            }
            return out;
        });
    }
}
