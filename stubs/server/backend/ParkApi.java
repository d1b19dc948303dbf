// Backend stand-in: the zone's parking (parking/*): the map of spaces by kind with the counts and the map
// image, my spaces (owned and rented), a space's detail, and an owner putting a space up for rent or sale.
// New API, envelope; the spaces are Store.parkingSpaces (seed "parkingSpaces"), the zone's map image is
// the seed image "park/map-<zoneId>.png".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

public final class ParkApi {

    /** One parking space of a zone. Dates are "yyyy.MM.dd" (the form the app shows), "" for none. */
    public static class Space {
        public int id;
        public int zoneId;
        public String name;
        /** the owning resident, 0 = a public space of the zone */
        public int ownerId;
        /** the resident who rents it now, 0 = none; the lease runs leaseFrom..leaseTo */
        public int tenantId;
        public String leaseFrom = "";
        public String leaseTo = "";
        public boolean canTempPark;
        public boolean locked;
        /** offered for rent from rentStart to rentEnd */
        public boolean canRent;
        public String rentStart = "";
        public String rentEnd = "";
        public String rentRemark = "";
        public boolean canSell;
        public String sellRemark = "";
        /** the corners of the space on the zone's map image: [[x, y], ...] */
        public List<int[]> points = new ArrayList<>();
    }

    /** type of parking/parkingMap.do */
    static final int MAP_PUBLIC = 0;
    static final int MAP_RENT = 1;
    static final int MAP_SALE = 2;
    /** the most a remark may hold (the app's own limit) */
    private static final int MAX_REMARK = 140;

    private static final DateTimeFormatter DOTS = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    private ParkApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // counts of the zone's public spaces and of those offered for rent / for sale, and the map image
        b.newApi("parking/parkingCount.do", call -> {
            int zoneId = zoneOf(s, call.requireUser());
            int common = 0;
            int rent = 0;
            int sell = 0;
            synchronized (s) {
                for (Space p : s.parkingSpaces) {
                    if (p.zoneId != zoneId) {
                        continue;
                    }
                    common += p.ownerId == 0 ? 1 : 0;
                    rent += p.canRent ? 1 : 0;
                    sell += p.canSell ? 1 : 0;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("commonCount", common);
            o.addProperty("canRentCount", rent);
            o.addProperty("canSellCount", sell);
            o.addProperty("zoneParkingImg", call.imageUrl("park/map-" + zoneId + ".png"));
            return o;
        });

        // the spaces of one kind on the map: [{parkingId, parkingName, isSelf, coordinate: [{interceptX, interceptY}]}]
        b.newApi("parking/parkingMap.do", call -> {
            Store.Resident r = call.requireUser();
            int zoneId = zoneOf(s, r);
            int type = call.intParam("type");
            if (type != MAP_PUBLIC && type != MAP_RENT && type != MAP_SALE) {
                throw new Backend.ApiError("车位类型有误");
            }
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Space p : s.parkingSpaces) {
                    boolean shown = type == MAP_PUBLIC ? p.ownerId == 0 : type == MAP_RENT ? p.canRent : p.canSell;
                    if (p.zoneId != zoneId || !shown) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("parkingId", p.id);
                    o.addProperty("parkingName", p.name);
                    o.addProperty("isSelf", p.ownerId == r.id ? 1 : 0);
                    JsonArray coordinate = new JsonArray();
                    for (int[] pt : p.points) {
                        JsonObject c = new JsonObject();
                        c.addProperty("interceptX", pt[0]);
                        c.addProperty("interceptY", pt[1]);
                        coordinate.add(c);
                    }
                    o.add("coordinate", coordinate);
                    out.add(o);
                }
            }
            return out;
        });

        // my spaces: those I own (type 0) and those I rent (type 1), each with its lease
        b.newApi("parking/myParking.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (int type = 0; type <= 1; type++) {
                    for (Space p : s.parkingSpaces) {
                        if ((type == 0 ? p.ownerId : p.tenantId) != r.id) {
                            continue;
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("id", p.id);
                        o.addProperty("parkingName", p.name);
                        o.addProperty("type", type);
                        o.addProperty("rentTime", p.tenantId == 0 ? "" : p.leaseFrom + "-" + p.leaseTo);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // one space, as its owner or any resident of the zone sees it
        b.newApi("parking/detailAJ.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Space p = space(s, r, call.intParam("id"));
                Store.Resident owner = p.ownerId == 0 ? null : s.resident(p.ownerId);
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("parkingName", p.name);
                o.addProperty("ownerType", owner == null ? "小区公共车位" : "业主产权车位");
                o.addProperty("houseCode", owner == null ? "" : s.address(owner.houseId));
                o.addProperty("contact", owner == null ? "物业服务中心" : owner.name);
                o.addProperty("contactMobile", owner == null ? "" : owner.mobile);
                o.addProperty("canTempPark", yesNo(p.canTempPark));
                o.addProperty("isLocked", yesNo(p.locked));
                o.addProperty("canRent", yesNo(p.canRent));
                o.addProperty("rentStartTime", p.canRent ? p.rentStart : "");
                o.addProperty("rentEndTime", p.canRent ? p.rentEnd : "");
                o.addProperty("canSell", yesNo(p.canSell));
                o.addProperty("rentRemark", p.rentRemark);
                o.addProperty("sellRemark", p.sellRemark);
                return o;
            }
        });

        // the rent / sale settings of my space, to edit
        b.newApi("parking/rentSell.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Space p = ownSpace(s, r, call.intParam("id"));
                JsonObject o = new JsonObject();
                o.addProperty("canRent", yesNo(p.canRent));
                o.addProperty("startTime", p.rentStart);
                o.addProperty("endTime", p.rentEnd);
                o.addProperty("rentRemark", p.rentRemark);
                o.addProperty("canSell", yesNo(p.canSell));
                o.addProperty("sellRemark", p.sellRemark);
                return o;
            }
        });

        // put my space up for rent (with the period) and/or for sale, with remarks
        b.newApi("parking/rentSellSaveAJ.do", call -> {
            Store.Resident r = call.requireUser();
            boolean rent = "1".equals(call.param("canRent"));
            boolean sell = "1".equals(call.param("canSell"));
            String rentRemark = call.param("rentRemark").trim();
            String sellRemark = call.param("sellRemark").trim();
            if (rentRemark.length() > MAX_REMARK || sellRemark.length() > MAX_REMARK) {
                throw new Backend.ApiError("说明不能超过" + MAX_REMARK + "字");
            }
            LocalDate start = null;
            LocalDate end = null;
            if (rent) {
                start = date(call.param("startTime"));
                end = date(call.param("endTime"));
                if (start == null || end == null) {
                    throw new Backend.ApiError("请选择出租开始和结束时间");
                }
                if (end.isBefore(start)) {
                    throw new Backend.ApiError("出租结束时间不能早于开始时间");
                }
            }
            synchronized (s) {
                Space p = ownSpace(s, r, call.intParam("id"));
                p.canRent = rent;
                p.rentStart = rent ? start.format(DOTS) : "";
                p.rentEnd = rent ? end.format(DOTS) : "";
                p.rentRemark = rentRemark;
                p.canSell = sell;
                p.sellRemark = sellRemark;
                return p.id;
            }
        });
    }

    private static int zoneOf(Store s, Store.Resident r) throws Backend.ApiError {
        int zoneId = s.zoneIdOf(r);
        if (zoneId == 0) {
            throw new Backend.ApiError("您还不是小区住户");
        }
        return zoneId;
    }

    /** A space of the resident's zone. */
    private static Space space(Store s, Store.Resident r, int id) throws Backend.ApiError {
        int zoneId = zoneOf(s, r);
        for (Space p : s.parkingSpaces) {
            if (p.id == id && p.zoneId == zoneId) {
                return p;
            }
        }
        throw new Backend.ApiError("车位不存在");
    }

    /** A space the resident owns. */
    private static Space ownSpace(Store s, Store.Resident r, int id) throws Backend.ApiError {
        Space p = space(s, r, id);
        if (p.ownerId != r.id) {
            throw new Backend.ApiError("只能设置自己的车位");
        }
        return p;
    }

    /** "2024-06-01" (date picker) or "2024.06.01" (as loaded); null when empty or unreadable. */
    private static LocalDate date(String text) {
        String t = text.trim().replace('.', '-');
        if (t.isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(t);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String yesNo(boolean b) {
        return b ? "是" : "否";
    }
}
