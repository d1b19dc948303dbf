// Backend stand-in: opening doors by phone (old API, raw JSON). The door screen's visit is logged
// (opendoor), and a certified resident gets the virtual keys of the doors she may open (miaodou_get_keys):
// the zone's gates and her own building's doors (Store.doors, seed "doors"). A key is
// {name, community, information, type}; information holds the door-key SDK's fields joined by "&#":
// key id, end of validity, door ssid, door id, door password, the door's Bluetooth address (the SDK
// stand-in's doors use them in plain form).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DoorApi {

    /** A door with the door-key device of the zone. */
    public static class Door {
        public int id;
        public int zoneId;
        /** the building whose residents may open it, 0 = a gate of the zone (every resident) */
        public int buildingId;
        public String name;
        /** the device's Bluetooth address, 12 hex digits */
        public String address;
        /** the device's radio: 0 and 4 one-packet, 2 NRF, 3 CSR */
        public int type;
        public String password;
    }

    /** A resident opened the door screen (opendoor). */
    public static class Visit {
        public int uid;
        public int zoneId;
        public long time;
    }

    /** How long a key handed out now stays valid. */
    private static final long KEY_DAYS = 30;

    private DoorApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        b.oldApi("opendoor", call -> {
            Visit v = new Visit();
            v.uid = call.intParam("uid");
            v.zoneId = call.intParam("zone_id");
            v.time = System.currentTimeMillis();
            JsonObject o = new JsonObject();
            synchronized (s) {
                s.doorVisits.add(v);
                o.addProperty("insert_id", s.doorVisits.size());
            }
            return o;
        });

        // the keys of the resident: [] for nobody logged in, another zone or a household not yet certified
        b.oldApi("miaodou_get_keys", call -> {
            JsonArray out = new JsonArray();
            Store.Resident r = call.user();
            synchronized (s) {
                Store.Zone zone = r == null ? null : s.zoneOf(r);
                if (r == null || r.status != 2 || zone == null || zone.id != call.intParam("zone_id")) {
                    return out;
                }
                Store.House house = s.house(r.houseId);
                String until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis() + KEY_DAYS * 24 * 3600 * 1000));
                for (Door d : s.doors) {
                    if (d.zoneId != zone.id || (d.buildingId != 0 && (house == null || house.buildingId != d.buildingId))) {
                        continue;
                    }
                    String keyId = "K" + d.id + "-" + r.id;
                    JsonObject k = new JsonObject();
                    k.addProperty("name", d.name);
                    k.addProperty("community", zone.name);
                    k.addProperty("information", String.join("&#", keyId, until, "MD" + d.id, String.valueOf(d.id),
                            d.password, d.address));
                    k.addProperty("type", d.type);
                    out.add(k);
                }
            }
            return out;
        });
    }
}
