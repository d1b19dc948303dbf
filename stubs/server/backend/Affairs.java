// State of the affairs part of the backend stand-in (Store.affairs, Store.WorkOrder.detail), seeded from
// stubs/server/seed.json: the property's staff and departments, repair and report types, the publish hub's
// entries, the indoor charge standard, and the homeland ("守护家园") items with their votes and comments, and
// the property's tasks. AffairsApi and HomelandApi read and change it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Affairs {

    /** A member of the property's staff. */
    public static class Staff {
        public int id;
        public int zoneId;
        /** the department (Department.id) */
        public int categoryId;
        public String name;
        public String job;
        public String avatar;
        /** can be named in a complaint or praise ("attrCanBeComplaintPraise") */
        public boolean complaintPraise;
    }

    /** A department of the property of a zone. */
    public static class Department {
        public int id;
        public int zoneId;
        public String name;
    }

    /** A kind of repair a zone takes: outdoor (public areas) or indoor (charged, with an appointment). */
    public static class RepairType {
        public String code;
        public int zoneId;
        public String title;
        public String description;
        public String icon;
        public boolean indoor;
    }

    /** A kind of public event a resident can report. */
    public static class ReportType {
        public String value;
        public String text;
        /** the department that handles it */
        public int categoryId;
    }

    /** An entry of the publish hub: "PROPERTY" (to the property) or "FEED" (to the neighbours). */
    public static class PublishEntry {
        public int id;
        public String group;
        public String title;
        public String hint;
        public String icon;
    }

    /** What indoor repairs cost in a zone: a short text and a page of this server with the full list. */
    public static class ChargeStandard {
        public int zoneId;
        public String content;
        public String page;
    }

    /** One line of a work order's progress: by the property (userId 0) or a note of the resident. */
    public static class Step {
        public int userId;
        public String msg;
        public String time;
        public List<String> images = new ArrayList<>();
    }

    /** The resident's evaluation of a finished work order, and the neighbours' "ding" (1) and "cai" (0) on it. */
    public static class Evaluation {
        public int id;
        public int userId;
        public int star;
        public String content;
        public List<String> images = new ArrayList<>();
        public String time;
        public List<Integer> ding = new ArrayList<>();
        public List<Integer> cai = new ArrayList<>();
    }

    /** The rest of a work order (Store.WorkOrder). */
    public static class Detail {
        /** "yyyy-MM-dd HH:mm" */
        public String time;
        /** repair type title, department name or report type text: shown before the text as "#…#" */
        public String category;
        /** repair type code or report type value */
        public String code;
        /** repairs: "100" indoor, "200" outdoor */
        public String big;
        /** indoor repairs: the appointment ("尽快维修" or a time) */
        public String appointment;
        /** complaints and praise: when and where it happened */
        public String happenTime;
        public String address;
        public int departmentId;
        /** complaints and praise: the staff named; repairs: the executors */
        public List<Integer> staffIds = new ArrayList<>();
        /** server image paths */
        public List<String> images = new ArrayList<>();
        public List<Step> steps = new ArrayList<>();
        public Evaluation evaluation;
        /** the work order this one was made from (a praise from a complaint, a complaint about a repair) */
        public int referId;
    }

    /** A homeland item: 1 议事 (discussion, may hold a vote), 2 专题 (subject), 3 爆料 (disclosure). */
    public static class HomelandItem {
        public int id;
        public int zoneId;
        public int type;
        /** the resident who published it; 0 = the property */
        public int userId;
        public String title;
        public String content;
        public String status;
        public boolean stick;
        public String date;
        public int browseCount;
        public int hot;
        public String fromItem;
        public List<String> images = new ArrayList<>();
        public Vote vote;
        public List<HomelandComment> comments = new ArrayList<>();
    }

    public static class Vote {
        public int voteId;
        public String title;
        /** "SINGLE" or "MULTIPLE" */
        public String type;
        public boolean ended;
        public List<VoteOption> options = new ArrayList<>();
    }

    public static class VoteOption {
        public int optionId;
        public String title;
        public List<Integer> voters = new ArrayList<>();
    }

    /** A reply in a homeland item; the property's replies may point at a task, a repair or another item. */
    public static class HomelandComment {
        public int commentId;
        /** 0 = the property */
        public int userId;
        /** the comment it answers, 0 for none */
        public int toCommentId;
        public String content;
        public String date;
        public boolean stick;
        public List<String> images = new ArrayList<>();
        /** "task", "repair" or "item" with the id and name of what the reply points at */
        public String taskType;
        public int taskId;
        public String taskName;
        public int itemId;
        public String itemName;
    }

    /** A task of the property (what a discussion led to). */
    public static class Task {
        public int id;
        public int zoneId;
        public int staffId;
        public String content;
        public String status;
        public String created;
        public String overdue;
        public String finishCondition;
        public boolean emergent;
        public List<String> images = new ArrayList<>();
        public List<Step> steps = new ArrayList<>();
    }

    public List<Staff> staff = new ArrayList<>();
    public List<Department> departments = new ArrayList<>();
    public List<RepairType> repairTypes = new ArrayList<>();
    public List<ReportType> reportTypes = new ArrayList<>();
    public List<PublishEntry> publishEntries = new ArrayList<>();
    public List<ChargeStandard> chargeStandards = new ArrayList<>();
    public List<HomelandItem> homeland = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();

    // ---- look-ups --------------------------------------------------------------------------------------

    public Staff staff(int id) {
        for (Staff x : staff) {
            if (x.id == id) {
                return x;
            }
        }
        return null;
    }

    public Department department(int id) {
        for (Department d : departments) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    public HomelandItem item(int id) {
        for (HomelandItem i : homeland) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    public Task task(int id) {
        for (Task t : tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    // ---- helpers shared by AffairsApi and HomelandApi -----------------------------------------------------

    static final String TIME = "yyyy-MM-dd HH:mm";

    static String now() {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date());
    }

    /** "yyyy-MM-dd HH:mm" as epoch milliseconds (0 when it can't be read). */
    static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }


    /** Server image paths as the absolute addresses the app loads. */
    static JsonArray imageUrls(Backend.Call call, List<String> paths) {
        JsonArray a = new JsonArray();
        for (String p : paths) {
            a.add(call.imageUrl(p));
        }
        return a;
    }

    /** The images the app sends after uploading them: JSON [{"file": path}], empty when none. */
    static List<String> uploadedImages(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return out;
        }
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
            out.add(e.getAsJsonObject().get("file").getAsString());
        }
        return out;
    }
}
