// Backend stand-in: what a QR code scanned from the home page leads to (new API, envelope).
//   A device code names a spot of the zone (qrId): the devices installed there (equipment/equipmentList.do)
//   and a device's operation log (equipment/operateLogList.do); Store.equipment, Store.equipmentLogs.
//   A parcel pickup code is shown at the post office's counter as "<zoneId>_<time>_<counter>", time in
//   epoch milliseconds: scanning it in time hands the resident's waiting parcels over (postOffice/scan.do).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public final class ScanApi {

    /** A device of the zone, found at the spots whose QR codes it lists. */
    public static class Equipment {
        public int id;
        public int zoneId;
        public List<String> qrIds = new ArrayList<>();
        public String name;
        public String typeAndName;
        public String code;
        public int type;
        public String model;
        public String factory;
        public String level;
        public String installLocation;
        /** "NORMAL", "FAULT", "REPAIRING" */
        public String status;
        public String statusName;
        /** in use since (yyyy-MM-dd) */
        public String useDate;
        public String maintainInfo = "";
        public boolean lost;
    }

    /** One operation on a device. */
    public static class OperateLog {
        public int id;
        public int equipmentId;
        /** yyyy-MM-dd */
        public String day;
        public String type;
        public String result;
        public String operator;
    }

    /** How long a pickup code shown at the counter stays valid. */
    static final long PICKUP_CODE_MS = 5 * 60 * 1000;

    private ScanApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // the devices at the spot a QR code names (DeviceVO list)
        b.newApi("equipment/equipmentList.do", call -> {
            Store.Resident r = call.requireUser();
            String qrId = call.param("qrId");
            if (qrId.isEmpty()) {
                throw new Backend.ApiError("无效的设备二维码");
            }
            JsonArray out = new JsonArray();
            synchronized (s) {
                int zoneId = s.zoneIdOf(r);
                for (Equipment e : s.equipment) {
                    if (e.zoneId != zoneId || !e.qrIds.contains(qrId)) {
                        continue;
                    }
                    JsonObject o = common(e);
                    o.addProperty("name", e.name);
                    o.addProperty("code", e.code);
                    o.addProperty("type", e.type);
                    o.addProperty("installLocation", e.installLocation);
                    o.addProperty("beLost", e.lost ? 1 : 0);
                    OperateLog last = null;
                    for (OperateLog l : s.equipmentLogs) {
                        if (l.equipmentId == e.id && (last == null || l.day.compareTo(last.day) > 0)) {
                            last = l;
                        }
                    }
                    o.addProperty("maintainTime", last == null ? 0
                            : LocalDate.parse(last.day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    JsonArray qr = new JsonArray();
                    for (String q : e.qrIds) {
                        qr.add(q);
                    }
                    o.add("qrIds", qr);
                    out.add(o);
                }
            }
            return out;
        });

        // a device with its operation log, newest first (DeviceDetailVO)
        b.newApi("equipment/operateLogList.do", call -> {
            Store.Resident r = call.requireUser();
            int id = call.intParam("equipmentId");
            synchronized (s) {
                Equipment e = null;
                for (Equipment x : s.equipment) {
                    if (x.id == id && x.zoneId == s.zoneIdOf(r)) {
                        e = x;
                    }
                }
                if (e == null) {
                    throw new Backend.ApiError("设备不存在");
                }
                List<OperateLog> logs = new ArrayList<>();
                for (OperateLog l : s.equipmentLogs) {
                    if (l.equipmentId == id) {
                        logs.add(l);
                    }
                }
                logs.sort((x, y) -> y.day.compareTo(x.day));
                JsonArray arr = new JsonArray();
                for (OperateLog l : logs) {
                    JsonObject o = new JsonObject();
                    o.addProperty("operateId", l.id);
                    o.addProperty("operateDay", l.day);
                    o.addProperty("operateType", l.type);
                    o.addProperty("operateResult", l.result);
                    o.addProperty("operator", l.operator);
                    arr.add(o);
                }
                JsonObject out = new JsonObject();
                out.add("operateCommon", common(e));
                out.add("logs", arr);
                return out;
            }
        });

        // the resident scanned the post office's pickup code: her waiting parcels are handed over
        b.newApi("postOffice/scan.do", call -> {
            Store.Resident r = call.requireUser();
            long shown;
            try {
                shown = Long.parseLong(call.param("time").trim());
            } catch (NumberFormatException e) {
                throw new Backend.ApiError("无效二维码");
            }
            long age = System.currentTimeMillis() - shown;
            if (age < 0 || age > PICKUP_CODE_MS) {
                throw new Backend.ApiError("取件码已过期，请刷新后重新扫码");
            }
            int handed = 0;
            synchronized (s) {
                for (Store.Parcel p : s.parcels) {
                    if (p.houseId == r.houseId && !p.taken) {
                        p.taken = true;
                        handed++;
                    }
                }
            }
            if (handed == 0) {
                throw new Backend.ApiError("您没有待取的快递");
            }
            return handed;
        });
    }

    /** The fields the list and the detail share. */
    private static JsonObject common(Equipment e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("typeAndName", e.typeAndName);
        o.addProperty("model", e.model);
        o.addProperty("factory", e.factory);
        o.addProperty("level", e.level);
        o.addProperty("status", e.status);
        o.addProperty("statusName", e.statusName);
        o.addProperty("maintainInfo", e.maintainInfo);
        o.addProperty("useDateText", e.useDate);
        return o;
    }
}
