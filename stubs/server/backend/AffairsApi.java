// Backend stand-in: the affairs a resident brings to the property (new API, envelope; a few of the old API):
// complaints and praise of a department or staff member, repairs (with the indoor charge standard), reported
// public events, the resident's lists of them, a work order's detail with likes, "ding"/"cai" on its evaluation,
// follow-up notes, evaluations, turning a complaint into praise or complaining about a repair's executors,
// the publish hub's entries and the older task screens. State: Store.workOrders (+ their detail), Store.affairs.
// Also served here, for every screen that uses them: upload/img (the photo upload of every publishing screen,
// kept in the Store and served as server images), home/serverTime.do, askForPayment/getAjOweTip.do and the
// workbench's postoffice call workbench/callPublish.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class AffairsApi {

    private AffairsApi() {
    }

    static void register(Backend b) {
        Store s = b.store();
        Affairs a = s.affairs;

        // ---- shared by every publishing screen ------------------------------------------------------------

        // photos of a post: each file kept under a new server path, answered as [{file}]
        b.newApi("upload/img", call -> {
            call.requireUser();
            if (call.files.isEmpty()) {
                throw new Backend.ApiError("请选择图片");
            }
            JsonArray out = new JsonArray();
            for (Backend.Part p : call.files) {
                int dot = p.fileName.lastIndexOf('.');
                String path = "upload/" + UUID.randomUUID().toString().replace("-", "")
                        + (dot < 0 ? ".jpg" : p.fileName.substring(dot));
                s.putUpload(path, p.bytes);
                JsonObject o = new JsonObject();
                o.addProperty("file", path);
                out.add(o);
            }
            return out;
        });

        // the server's clock (photos taken in the app are stamped with it)
        b.newApi("home/serverTime.do", call -> {
            Date now = new Date();
            JsonObject o = new JsonObject();
            o.addProperty("now", now.getTime());
            o.addProperty("day", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now));
            o.addProperty("time", new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now));
            o.addProperty("nowFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
            return o;
        });

        // the arrears line the "published" page shows ("" when every bill is paid)
        b.newApi("askForPayment/getAjOweTip.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                List<Store.Bill> unpaid = s.unpaidBills(r.houseId);
                if (unpaid.isEmpty()) {
                    return "";
                }
                BigDecimal sum = BigDecimal.ZERO;
                for (Store.Bill bill : unpaid) {
                    sum = sum.add(new BigDecimal(bill.amount));
                }
                return "您家有" + unpaid.size() + "笔费用待缴，共" + sum.toPlainString() + "元，请及时缴纳";
            }
        });

        // a new complaint, praise, repair or report reached the property's workbench: the number waiting there
        b.newApi("workbench/callPublish", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                int zone = s.zoneIdOf(r);
                int waiting = 0;
                for (Store.WorkOrder w : s.workOrders) {
                    Store.Resident owner = s.resident(w.userId);
                    if ("NEW".equals(w.status) && owner != null && s.zoneIdOf(owner) == zone) {
                        waiting++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("waiting", waiting);
                return o;
            }
        });

        // ---- the publish hub ----------------------------------------------------------------------------

        b.newApi("publish/type.do", call -> {
            call.requireUser();
            JsonArray property = new JsonArray();
            JsonArray feed = new JsonArray();
            synchronized (s) {
                for (Affairs.PublishEntry e : a.publishEntries) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.id);
                    o.addProperty("title", e.title);
                    o.addProperty("hint", e.hint);
                    o.addProperty("icon", call.imageUrl(e.icon));
                    ("PROPERTY".equals(e.group) ? property : feed).add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("toProperty", property);
            o.add("toFeed", feed);
            return o;
        });

        // ---- complaints and praise ----------------------------------------------------------------------

        // the departments of the resident's zone
        b.newApi("home/categoryOfZone.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Affairs.Department d : a.departments) {
                    if (d.zoneId == s.zoneIdOf(r)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("categoryId", d.id);
                        o.addProperty("categoryName", d.name);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // the staff one can name, by department: [{categoryId, categoryName, user:[Person]}]
        b.newApi("selectUser/selectUserSimple.do", call -> {
            Store.Resident r = call.requireUser();
            boolean onlyNamed = "attrCanBeComplaintPraise".equals(call.param("filter"));
            List<String> only = new ArrayList<>();
            for (String id : call.param("categoryIdStr").split(",")) {
                if (!id.trim().isEmpty()) {
                    only.add(id.trim());
                }
            }
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Affairs.Department d : a.departments) {
                    if (d.zoneId != s.zoneIdOf(r) || (!only.isEmpty() && !only.contains(String.valueOf(d.id)))) {
                        continue;
                    }
                    JsonArray users = new JsonArray();
                    for (Affairs.Staff st : a.staff) {
                        if (st.categoryId == d.id && (!onlyNamed || st.complaintPraise)) {
                            JsonObject p = new JsonObject();
                            p.addProperty("id", st.id);
                            p.addProperty("name", st.name);
                            p.addProperty("avatarUrl", call.imageUrl(st.avatar));
                            p.addProperty("isOnJob", 1);
                            p.addProperty("jobTitleName", st.job);
                            users.add(p);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("categoryId", d.id);
                    o.addProperty("categoryName", d.name);
                    o.add("user", users);
                    out.add(o);
                }
            }
            return out;
        });

        // a complaint (operateType 2) or praise (1) of a department or of named staff
        b.newApi("appraisal/postAppraisal.do", call -> {
            Store.Resident r = call.requireUser();
            int op = call.intParam("operateType");
            if (op != 1 && op != 2) {
                throw new Backend.ApiError("operateType 须为 1 或 2");
            }
            String what = op == 2 ? "投诉" : "表扬";
            synchronized (s) {
                int zone = s.zoneIdOf(r);
                Store.WorkOrder w = newOrder(s, r, op == 2 ? "COMPLAINT" : "PRAISE", call.param("content"));
                if ("PERSON".equals(call.param("objectType"))) {
                    w.detail.staffIds = staffOf(a, zone, call.param("userIdStr"), true);
                    if (w.detail.staffIds.isEmpty()) {
                        throw new Backend.ApiError("请选择" + what + "个人");
                    }
                    w.detail.departmentId = a.staff(w.detail.staffIds.get(0)).categoryId;
                } else {
                    Affairs.Department d = a.department(call.intParam("zoneCategoryIdStr"));
                    if (d == null || d.zoneId != zone) {
                        throw new Backend.ApiError("请选择" + what + "部门");
                    }
                    w.detail.departmentId = d.id;
                }
                w.detail.images = Affairs.uploadedImages(call.param("images"));
                if (w.title.isEmpty() && w.detail.images.isEmpty()) {
                    throw new Backend.ApiError("请填写" + what + "原因或者上传图片");
                }
                w.detail.category = a.department(w.detail.departmentId).name;
                w.detail.happenTime = fromSeconds(call.param("happenTime"));
                w.detail.address = call.param("happenAddress");
                step(w, 0, op == 2 ? "您的投诉已提交，等待物业受理" : "您的表扬已提交，感谢您对我们工作的肯定");
                s.workOrders.add(w);
                return w.id;
            }
        });

        // ---- repairs ------------------------------------------------------------------------------------

        b.newApi("repair/repairTaskType.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray outdoor = new JsonArray();
            JsonArray indoor = new JsonArray();
            synchronized (s) {
                for (Affairs.RepairType t : a.repairTypes) {
                    if (t.zoneId != s.zoneIdOf(r)) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("code", t.code);
                    o.addProperty("title", t.title);
                    o.addProperty("description", t.description);
                    o.addProperty("icon", call.imageUrl(t.icon));
                    o.addProperty("url", "");
                    (t.indoor ? indoor : outdoor).add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("outdoor", outdoor);
            o.add("indoor", indoor);
            return o;
        });

        b.newApi("repair/household/publishRepair.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Affairs.RepairType type = null;
                for (Affairs.RepairType t : a.repairTypes) {
                    if (t.zoneId == s.zoneIdOf(r) && t.code.equals(call.param("small"))) {
                        type = t;
                    }
                }
                if (type == null) {
                    throw new Backend.ApiError("请选择报修类型");
                }
                Store.WorkOrder w = newOrder(s, r, "REPAIR", call.param("content"));
                if (w.title.isEmpty()) {
                    throw new Backend.ApiError("请填写维修内容");
                }
                if (type.indoor && call.param("delayTime").isEmpty()) {
                    throw new Backend.ApiError("请选择预约维修时间");
                }
                w.detail.category = type.title;
                w.detail.code = type.code;
                w.detail.big = type.indoor ? "100" : "200";
                w.detail.appointment = type.indoor ? call.param("delayTime") : "";
                w.detail.images = Affairs.uploadedImages(call.param("images"));
                step(w, 0, "您的报修已提交，等待派工");
                s.workOrders.add(w);
                return w.id;
            }
        });

        // what indoor repairs cost: a line of text and the full list as a page of this server
        b.newApi("repair/innerChargeStandand.do", call -> {
            Store.Resident r = call.requireUser();
            JsonObject o = new JsonObject();
            synchronized (s) {
                Affairs.ChargeStandard cs = null;
                for (Affairs.ChargeStandard c : a.chargeStandards) {
                    if (c.zoneId == s.zoneIdOf(r)) {
                        cs = c;
                    }
                }
                o.addProperty("hasCharge", cs != null);
                o.addProperty("content", cs == null ? "" : cs.content);
                o.addProperty("url", cs == null ? "" : call.base() + cs.page);
            }
            return o;
        });

        // finished repairs of mine that wait for my evaluation
        b.newApi("v2/sunshine/hasEvaluateRepair.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                return !toEvaluate(s, r).isEmpty();
            }
        });

        b.newApi("v2/sunshine/myRepairEvaList.do", call -> {
            Store.Resident r = call.requireUser();
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                for (Store.WorkOrder w : toEvaluate(s, r)) {
                    all.add(entity(s, call, w, r));
                }
            }
            return call.page(all);
        });

        // ---- my affairs, one work order -----------------------------------------------------------------

        // my complaints / praise / reports / repairs, newest first: SunLightEntity
        b.newApi("v2/sunshine/mySunshineData.do", call -> {
            Store.Resident r = call.requireUser();
            String kind = kindOf(call.param("bizType"));
            if (kind == null) {
                throw new Backend.ApiError("bizType 不正确");
            }
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                for (int i = s.workOrders.size() - 1; i >= 0; i--) {
                    Store.WorkOrder w = s.workOrders.get(i);
                    if (w.userId == r.id && kind.equals(w.kind)) {
                        all.add(entity(s, call, w, r));
                    }
                }
            }
            return call.page(all);
        });

        b.newApi("v2/work/workDetail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.WorkOrder w = visibleOrder(s, r, call.param("detailType"), call.intParam("detailId"));
                return workDetail(s, a, call, w, r);
            }
        });

        // "ding" (type 1) or "cai" (type 0) on an evaluation; the same again takes it back
        b.newApi("biz/declare.do", call -> {
            Store.Resident r = call.requireUser();
            int type = call.intParam("type");
            if (type != 0 && type != 1 || call.param("type").isEmpty()) {
                throw new Backend.ApiError("type 须为 0 或 1");
            }
            synchronized (s) {
                Affairs.Evaluation e = null;
                for (Store.WorkOrder w : s.workOrders) {
                    if (w.detail.evaluation != null && w.detail.evaluation.id == call.intParam("evaluateId")) {
                        e = w.detail.evaluation;
                    }
                }
                if (e == null) {
                    throw new Backend.ApiError("评价不存在");
                }
                List<Integer> mine = type == 1 ? e.ding : e.cai;
                List<Integer> other = type == 1 ? e.cai : e.ding;
                other.remove(Integer.valueOf(r.id));
                if (mine.contains(r.id)) {
                    mine.remove(Integer.valueOf(r.id));
                } else {
                    mine.add(r.id);
                }
            }
            return 1;
        });

        // the resident evaluates a handled work order of theirs (1–5 stars, text, photos)
        b.newApi("biz/evaluate.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.WorkOrder w = ownOrder(s, r, kindOf(call.param("bizType")), call.intParam("bizId"));
                int star = call.intParam("star");
                if (star < 1 || star > 5) {
                    throw new Backend.ApiError("请进行评价");
                }
                List<String> images = Affairs.uploadedImages(call.param("images"));
                if (call.param("content").trim().isEmpty() && images.isEmpty()) {
                    throw new Backend.ApiError("请输入内容或选择照片");
                }
                evaluate(s, w, r, star, call.param("content"), images);
                return w.detail.evaluation.id;
            }
        });

        // follow-up notes of the resident on a repair, a report, a complaint or praise
        b.newApi("repair/household/makeComment.do", call ->
                note(s, call, "REPAIR", call.intParam("repairTaskId"), call.param("content")));
        b.newApi("postThing/msg.do", call ->
                note(s, call, "THING", call.intParam("postThingLogId"), call.param("content")));
        b.newApi("appraisal/makeCommentV2.do", call -> {
            Store.Resident r = call.requireUser();
            int id = call.intParam("appraisalId");
            synchronized (s) {
                Store.WorkOrder w = find(s, id);
                String kind = w != null && "PRAISE".equals(w.kind) ? "PRAISE" : "COMPLAINT";
                return note(s, call, kind, id, call.param("comment"));
            }
        });

        // ---- praise from a complaint or repair, a complaint about a repair's executors ----------------------

        // the staff who handled a work order: [{id, categoryId, userName, jobTitleName, avatar}]
        b.newApi("appraisal/getAssignees", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                Store.WorkOrder w = ownOrder(s, r, null, call.intParam("appraisalId"));
                for (int id : w.detail.staffIds) {
                    Affairs.Staff st = a.staff(id);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", st.id);
                    o.addProperty("categoryId", st.categoryId);
                    o.addProperty("userName", st.name);
                    o.addProperty("jobTitleName", st.job);
                    o.addProperty("avatar", call.imageUrl(st.avatar));
                    out.add(o);
                }
            }
            return out;
        });

        // the executors of a repair one may complain about: [{id, name, job, avatar, categoryId}]
        b.newApi("repair/household/appraisal/target.do", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                Store.WorkOrder w = ownOrder(s, r, "REPAIR", call.intParam("repairTaskId"));
                for (int id : w.detail.staffIds) {
                    Affairs.Staff st = a.staff(id);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", st.id);
                    o.addProperty("name", st.name);
                    o.addProperty("job", st.job);
                    o.addProperty("avatar", call.imageUrl(st.avatar));
                    o.addProperty("categoryId", st.categoryId);
                    out.add(o);
                }
            }
            return out;
        });

        // praise of the staff who handled my complaint or repair: a new praise quoting it
        b.newApi("appraisal/changeAppraisal.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.WorkOrder from = ownOrder(s, r, null, call.intParam("referId"));
                Store.WorkOrder w = newOrder(s, r, "PRAISE", call.param("content"));
                if (w.title.isEmpty()) {
                    throw new Backend.ApiError("请输入内容");
                }
                for (int id : staffOf(a, s.zoneIdOf(r), call.param("userIdStr"), false)) {
                    if (from.detail.staffIds.contains(id)) {
                        w.detail.staffIds.add(id);
                    }
                }
                if (w.detail.staffIds.isEmpty()) {
                    throw new Backend.ApiError("请选择具体人员");
                }
                w.detail.departmentId = a.staff(w.detail.staffIds.get(0)).categoryId;
                w.detail.category = a.department(w.detail.departmentId).name;
                w.detail.happenTime = fromSeconds(call.param("happenTime"));
                w.detail.referId = from.id;
                step(w, 0, "您的表扬已提交，感谢您对我们工作的肯定");
                s.workOrders.add(w);
                return w.id;
            }
        });

        // a complaint about an executor of my repair: a new complaint quoting the repair
        b.newApi("repair/household/appraisal.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.WorkOrder repair = ownOrder(s, r, "REPAIR", call.intParam("repairTaskId"));
                Affairs.Staff st = a.staff(call.intParam("staffId"));
                if (st == null || !repair.detail.staffIds.contains(st.id)) {
                    throw new Backend.ApiError("请选择具体人员");
                }
                Store.WorkOrder w = newOrder(s, r, "COMPLAINT", call.param("content"));
                if (w.title.isEmpty()) {
                    throw new Backend.ApiError("请输入内容");
                }
                w.detail.staffIds.add(st.id);
                w.detail.departmentId = st.categoryId;
                w.detail.category = a.department(st.categoryId).name;
                w.detail.referId = repair.id;
                step(w, 0, "您的投诉已提交，等待物业受理");
                s.workOrders.add(w);
                return w.id;
            }
        });

        // ---- reported public events -----------------------------------------------------------------------

        b.newApi("postThing/contentType.do", call -> {
            call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Affairs.ReportType t : a.reportTypes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("value", t.value);
                    o.addProperty("text", t.text);
                    out.add(o);
                }
            }
            return out;
        });

        b.newApi("postThing/launchForHold.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Affairs.ReportType type = null;
                for (Affairs.ReportType t : a.reportTypes) {
                    if (t.value.equals(call.param("contentType"))) {
                        type = t;
                    }
                }
                if (type == null) {
                    throw new Backend.ApiError("请选择报事类型");
                }
                Store.WorkOrder w = newOrder(s, r, "THING", call.param("content"));
                w.detail.images = Affairs.uploadedImages(call.param("images"));
                if (w.title.isEmpty() && w.detail.images.isEmpty()) {
                    throw new Backend.ApiError("请输入内容或选择照片");
                }
                w.detail.category = type.text;
                w.detail.code = type.value;
                w.detail.departmentId = type.categoryId;
                step(w, 0, "您的报事已提交，等待物业受理");
                s.workOrders.add(w);
                return w.id;
            }
        });

        // ---- the older task screens ---------------------------------------------------------------------

        // my repairs; status 3 = not finished yet, 5 = waiting for payment, none = all
        b.newApi("repair/household/repairTasks.do", call -> {
            Store.Resident r = call.requireUser();
            int status = call.intParam("status");
            List<JsonObject> all = new ArrayList<>();
            synchronized (s) {
                for (int i = s.workOrders.size() - 1; i >= 0; i--) {
                    Store.WorkOrder w = s.workOrders.get(i);
                    int code = statusCode(w);
                    if (w.userId != r.id || !"REPAIR".equals(w.kind)
                            || status == 3 && code >= 5 || status == 5 && code != 5) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", w.id);
                    o.addProperty("status", code);
                    o.addProperty("big", "100".equals(w.detail.big) ? "室内维修" : "公共维修");
                    o.addProperty("small", w.detail.category);
                    o.addProperty("content", w.title);
                    o.addProperty("createTime", String.valueOf(Affairs.millis(w.detail.time)));
                    o.addProperty("avtar", call.imageUrl(r.avatar));
                    o.add("houseInfo", s.houseInfo(r.houseId));
                    o.add("images", Affairs.imageUrls(call, w.detail.images));
                    o.addProperty("delayTime", w.detail.appointment == null ? "" : w.detail.appointment);
                    o.addProperty("updateNotice", statusName(w));
                    all.add(o);
                }
            }
            return call.page(all);
        });

        // old API: my finished repairs not rated yet (s=9), num a page, after the id given (newest first)
        b.oldApi("task_list_yx_block", call -> {
            Store.Resident r = call.requireUser();
            int num = call.intParam("num") > 0 ? call.intParam("num") : 10;
            int before = call.intParam("id");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (int i = s.workOrders.size() - 1; i >= 0 && out.size() < num; i--) {
                    Store.WorkOrder w = s.workOrders.get(i);
                    if (w.userId != r.id || !"REPAIR".equals(w.kind) || !"DONE".equals(w.status)
                            || w.detail.evaluation != null || before > 0 && w.id >= before) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", w.id);
                    o.addProperty("big", "100".equals(w.detail.big) ? "室内维修" : "公共维修");
                    o.addProperty("small", w.detail.category);
                    o.addProperty("content", w.title);
                    o.add("house_info", s.houseInfo(r.houseId));
                    JsonArray imgs = new JsonArray();
                    for (String p : w.detail.images) {
                        imgs.add(p);
                    }
                    o.add("images", imgs);
                    o.addProperty("delay_time", w.detail.appointment == null ? "" : w.detail.appointment);
                    o.addProperty("create_time", Affairs.millis(w.detail.time) / 1000);
                    out.add(o);
                }
            }
            return out;
        });

        // old API: rate a finished repair 好 / 一般 / 差 with a note: {errcode}
        b.oldApi("rate_task", call -> {
            Store.Resident r = call.requireUser();
            String vote = call.param("vote");
            int star = "好".equals(vote) ? 5 : "一般".equals(vote) ? 3 : "差".equals(vote) ? 1 : 0;
            if (star == 0) {
                throw new Backend.ApiError("请选择评价");
            }
            synchronized (s) {
                Store.WorkOrder w = ownOrder(s, r, "REPAIR", call.intParam("tid"));
                evaluate(s, w, r, star, call.param("feedback"), new ArrayList<>());
            }
            JsonObject o = new JsonObject();
            o.addProperty("errcode", 0);
            return o;
        });

        // old API: the rating of a repair: [{vote, note}] or []
        b.oldApi("task_detail", call -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                Store.WorkOrder w = find(s, call.intParam("id"));
                if (w != null && w.detail.evaluation != null) {
                    int star = w.detail.evaluation.star;
                    JsonObject o = new JsonObject();
                    o.addProperty("vote", star >= 4 ? "好" : star == 3 ? "一般" : "差");
                    o.addProperty("note", w.detail.evaluation.content);
                    out.add(o);
                }
            }
            return out;
        });

        // the older detail of a complaint or praise: {appraisal, progress}
        b.newApi("appraisal/appraisalDetail.do", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Store.WorkOrder w = find(s, call.intParam("appraisalId"));
                if (w == null || !"COMPLAINT".equals(w.kind) && !"PRAISE".equals(w.kind)) {
                    throw new Backend.ApiError("事务不存在");
                }
                visibleOrder(s, r, bizType(w.kind), w.id);
                return appraisalDetail(s, a, call, w);
            }
        });
    }

    // ---- work orders ------------------------------------------------------------------------------------

    /** bizType as the app names it → the work order's kind (null for none). */
    static String kindOf(String bizType) {
        switch (bizType == null ? "" : bizType) {
            case "REPAIR":
                return "REPAIR";
            case "COMPLAIN":
                return "COMPLAINT";
            case "PRAISE":
                return "PRAISE";
            case "POST_THING":
                return "THING";
            default:
                return null;
        }
    }

    static String bizType(String kind) {
        switch (kind) {
            case "COMPLAINT":
                return "COMPLAIN";
            case "THING":
                return "POST_THING";
            default:
                return kind;
        }
    }

    private static String kindText(String kind) {
        switch (kind) {
            case "REPAIR":
                return "报修";
            case "COMPLAINT":
                return "投诉";
            case "PRAISE":
                return "表扬";
            default:
                return "报事";
        }
    }

    static String statusName(Store.WorkOrder w) {
        boolean repair = "REPAIR".equals(w.kind);
        switch (w.status == null ? "" : w.status) {
            case "NEW":
                return repair ? "待派工" : "待受理";
            case "DISPATCHED":
                return repair ? "维修中" : "处理中";
            case "REPLIED":
                return "已回复";
            case "PAYING":
                return "待付款";
            case "DONE":
                return "已完成";
            default:
                return w.status;
        }
    }

    /** The older screens' status numbers: 1 new, 3 in hand, 4 replied, 5 waiting for payment, 6 done. */
    private static int statusCode(Store.WorkOrder w) {
        switch (w.status == null ? "" : w.status) {
            case "NEW":
                return 1;
            case "DISPATCHED":
                return 3;
            case "REPLIED":
                return 4;
            case "PAYING":
                return 5;
            default:
                return 6;
        }
    }

    private static Store.WorkOrder find(Store s, int id) {
        for (Store.WorkOrder w : s.workOrders) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    /** A work order the resident may read: one of their own zone (the zone's affairs are public). */
    private static Store.WorkOrder visibleOrder(Store s, Store.Resident r, String bizType, int id) throws Backend.ApiError {
        Store.WorkOrder w = find(s, id);
        String kind = kindOf(bizType);
        if (w == null || kind == null || !kind.equals(w.kind)) {
            throw new Backend.ApiError("事务不存在");
        }
        Store.Resident owner = s.resident(w.userId);
        if (owner == null || s.zoneIdOf(owner) != s.zoneIdOf(r)) {
            throw new Backend.ApiError("无权查看该事务");
        }
        return w;
    }

    /** One of the resident's own work orders (of the kind, when one is given). */
    private static Store.WorkOrder ownOrder(Store s, Store.Resident r, String kind, int id) throws Backend.ApiError {
        Store.WorkOrder w = find(s, id);
        if (w == null || kind != null && !kind.equals(w.kind)) {
            throw new Backend.ApiError("事务不存在");
        }
        if (w.userId != r.id) {
            throw new Backend.ApiError("只能操作自己发布的事务");
        }
        return w;
    }

    private static Store.WorkOrder newOrder(Store s, Store.Resident r, String kind, String text) {
        Store.WorkOrder w = new Store.WorkOrder();
        int id = 0;
        for (Store.WorkOrder x : s.workOrders) {
            id = Math.max(id, x.id);
        }
        w.id = id + 1;
        w.userId = r.id;
        w.kind = kind;
        w.title = text == null ? "" : text.trim();
        w.status = "NEW";
        w.detail.time = Affairs.now();
        return w;
    }

    private static void step(Store.WorkOrder w, int userId, String msg) {
        Affairs.Step st = new Affairs.Step();
        st.userId = userId;
        st.msg = msg;
        st.time = Affairs.now();
        w.detail.steps.add(st);
    }

    /** Staff ids of a comma list that exist in the zone (and may be named, when asked), without repeats. */
    private static List<Integer> staffOf(Affairs a, int zone, String ids, boolean named) {
        List<Integer> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            try {
                Affairs.Staff st = a.staff(Integer.parseInt(id.trim()));
                if (st != null && st.zoneId == zone && (!named || st.complaintPraise) && !out.contains(st.id)) {
                    out.add(st.id);
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return out;
    }

    /** "epoch seconds" (DateUtil.getTimeStamp) → "yyyy-MM-dd HH:mm"; "" when it is not one. */
    private static String fromSeconds(String seconds) {
        try {
            return new SimpleDateFormat(Affairs.TIME, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** My finished repairs without an evaluation, newest first. */
    private static List<Store.WorkOrder> toEvaluate(Store s, Store.Resident r) {
        List<Store.WorkOrder> out = new ArrayList<>();
        for (int i = s.workOrders.size() - 1; i >= 0; i--) {
            Store.WorkOrder w = s.workOrders.get(i);
            if (w.userId == r.id && "REPAIR".equals(w.kind) && "DONE".equals(w.status) && w.detail.evaluation == null) {
                out.add(w);
            }
        }
        return out;
    }

    private static void evaluate(Store s, Store.WorkOrder w, Store.Resident r, int star, String content, List<String> images)
            throws Backend.ApiError {
        if (!"DONE".equals(w.status) && !"REPLIED".equals(w.status)) {
            throw new Backend.ApiError("事务处理完成后才能评价");
        }
        if (w.detail.evaluation != null) {
            throw new Backend.ApiError("您已评价过");
        }
        int id = 0;
        for (Store.WorkOrder x : s.workOrders) {
            if (x.detail.evaluation != null) {
                id = Math.max(id, x.detail.evaluation.id);
            }
        }
        Affairs.Evaluation e = new Affairs.Evaluation();
        e.id = id + 1;
        e.userId = r.id;
        e.star = star;
        e.content = content == null ? "" : content.trim();
        e.images = images;
        e.time = Affairs.now();
        w.detail.evaluation = e;
    }

    /** A note of the resident on their own work order (text and/or photos) joins its progress. */
    private static Object note(Store s, Backend.Call call, String kind, int id, String text) throws Backend.ApiError {
        Store.Resident r = call.requireUser();
        synchronized (s) {
            Store.WorkOrder w = ownOrder(s, r, kind, id);
            List<String> images = Affairs.uploadedImages(call.param("images"));
            String msg = text == null ? "" : text.trim();
            if (msg.isEmpty() && images.isEmpty()) {
                throw new Backend.ApiError("请输入内容或选择图片");
            }
            Affairs.Step st = new Affairs.Step();
            st.userId = r.id;
            st.msg = "业主留言：" + msg;
            st.time = Affairs.now();
            st.images = images;
            w.detail.steps.add(st);
            return w.detail.steps.size();
        }
    }

    /** how many comments biz/commentList.do lists for the thing */
    static int comments(Store s, String bizType, int bizId) {
        int n = 0;
        for (Store.Comment c : s.comments) {
            if (bizType.equals(c.bizType) && c.bizId == bizId) {
                n++;
            }
        }
        return n;
    }

    private static Affairs.Step lastPropertyStep(Store.WorkOrder w) {
        Affairs.Step last = null;
        for (Affairs.Step st : w.detail.steps) {
            if (st.userId == 0) {
                last = st;
            }
        }
        return last;
    }

    /** SunLightEntity: one line of the resident's lists. */
    private static JsonObject entity(Store s, Backend.Call call, Store.WorkOrder w, Store.Resident r) {
        String biz = bizType(w.kind);
        Affairs.Step last = lastPropertyStep(w);
        JsonObject o = new JsonObject();
        o.addProperty("bizType", biz);
        o.addProperty("bizId", w.id);
        o.addProperty("content", w.title);
        o.addProperty("prefixContent", w.detail.category == null ? "" : "#" + w.detail.category + "# ");
        o.add("images", Affairs.imageUrls(call, w.detail.images));
        o.addProperty("handleTime", last == null ? "" : last.time);
        o.addProperty("lastProgressInfo", last == null ? "" : last.msg);
        o.addProperty("rate", w.detail.evaluation == null ? "" : String.valueOf(w.detail.evaluation.star));
        o.addProperty("hasEvaluate", w.detail.evaluation != null);
        o.addProperty("hasLike", s.liked(biz, w.id, r.id));
        o.addProperty("likeCount", s.likeCount(biz, w.id));
        o.addProperty("commentCount", comments(s, biz, w.id));
        return o;
    }

    private static JsonObject workDetail(Store s, Affairs a, Backend.Call call, Store.WorkOrder w, Store.Resident r) {
        String biz = bizType(w.kind);
        boolean mine = w.userId == r.id;
        JsonObject main = new JsonObject();
        JsonArray executors = new JsonArray();
        for (int id : w.detail.staffIds) {
            Affairs.Staff st = a.staff(id);
            JsonObject o = new JsonObject();
            o.addProperty("userName", st.name);
            o.addProperty("categoryName", a.department(st.categoryId).name);
            o.addProperty("avatarUrl", call.imageUrl(st.avatar));
            executors.add(o);
        }
        main.add("executorList", executors);
        main.addProperty("statusName", statusName(w));
        main.addProperty("content", w.title);
        main.addProperty("prefixContent", w.detail.category == null ? "" : "#" + w.detail.category + "# ");
        main.add("imageList", Affairs.imageUrls(call, w.detail.images));
        String happen = w.detail.happenTime != null && !w.detail.happenTime.isEmpty() ? w.detail.happenTime
                : "THING".equals(w.kind) ? w.detail.time : "";
        main.addProperty("happenInfoCreateTime", happen);
        main.addProperty("happenInfoOrderTime", w.detail.appointment == null ? "" : w.detail.appointment);
        main.addProperty("happenInfoCreateAddress", w.detail.address == null ? "" : w.detail.address);
        Store.WorkOrder quoted = w.detail.referId > 0 ? find(s, w.detail.referId) : null;
        if (quoted != null) {
            JsonObject q = new JsonObject();
            q.addProperty("quoteKindText", kindText(quoted.kind));
            q.addProperty("content", quoted.title);
            q.addProperty("quoteBizId", quoted.id);
            q.addProperty("quoteKind", bizType(quoted.kind));
            main.add("quoteContent", q);
        }
        Store.Resident owner = s.resident(w.userId);
        main.addProperty("publishInfo", (owner == null ? "" : owner.nick) + " 发布于 " + w.detail.time);
        main.addProperty("commentCount", comments(s, biz, w.id));
        main.addProperty("likeCount", s.likeCount(biz, w.id));
        main.addProperty("hasLike", s.liked(biz, w.id, r.id));

        JsonObject data = new JsonObject();
        data.add("workDetailMain", main);
        Affairs.Evaluation e = w.detail.evaluation;
        if (e != null) {
            JsonObject ev = new JsonObject();
            ev.addProperty("evaluateId", e.id);
            ev.addProperty("star", e.star);
            ev.addProperty("content", e.content);
            ev.addProperty("likeCount", e.ding.size());
            ev.addProperty("notLikeCount", e.cai.size());
            ev.addProperty("hasDeclare", e.ding.contains(r.id) || e.cai.contains(r.id));
            ev.addProperty("type", e.ding.contains(r.id) ? "1" : e.cai.contains(r.id) ? "0" : "");
            data.add("workEvaluateDTO", ev);
        }
        data.addProperty("hasEvaluate", e != null);
        data.addProperty("youIsPublish", mine);
        JsonArray msgs = new JsonArray();
        for (int i = w.detail.steps.size() - 1; i >= 0; i--) {
            Affairs.Step st = w.detail.steps.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("msg", st.msg);
            o.addProperty("createdTime", st.time);
            o.add("imageList", Affairs.imageUrls(call, st.images));
            msgs.add(o);
        }
        data.add("msgInfoList", msgs);
        data.addProperty("detailType", biz);
        data.addProperty("detailId", w.id);
        JsonArray buttons = new JsonArray();
        boolean handled = "DONE".equals(w.status) || "REPLIED".equals(w.status);
        if (mine && handled && !w.detail.staffIds.isEmpty()
                && ("COMPLAINT".equals(w.kind) || "REPAIR".equals(w.kind))) {
            buttons.add(button(35, "表扬"));
            if ("REPAIR".equals(w.kind)) {
                buttons.add(button(36, "投诉维修人员"));
            }
        }
        data.add("operateButtonList", buttons);
        return data;
    }

    private static JsonObject button(int tagId, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("tagId", tagId);
        o.addProperty("text", text);
        return o;
    }

    /** The older complaint/praise detail: the appraisal and its progress (evaluation as type 4). */
    private static JsonObject appraisalDetail(Store s, Affairs a, Backend.Call call, Store.WorkOrder w) {
        Store.Resident owner = s.resident(w.userId);
        JsonObject ap = new JsonObject();
        ap.addProperty("id", w.id);
        ap.addProperty("realState", statusCode(w));
        ap.addProperty("needstar", w.detail.evaluation == null ? 1 : 0);
        Store.WorkOrder quoted = w.detail.referId > 0 ? find(s, w.detail.referId) : null;
        ap.addProperty("referId", quoted == null ? 0 : quoted.id);
        ap.addProperty("referType", quoted == null ? 0 : "COMPLAINT".equals(quoted.kind) ? 2 : "REPAIR".equals(quoted.kind) ? 1 : 0);
        ap.addProperty("avatar", owner == null ? "" : call.imageUrl(owner.avatar));
        ap.addProperty("nick", owner == null ? "" : owner.nick);
        ap.add("houseInfo", s.houseInfo(owner == null ? 0 : owner.houseId));
        ap.addProperty("createAt", String.valueOf(Affairs.millis(w.detail.time)));
        ap.addProperty("location", w.detail.address == null ? "" : w.detail.address);
        long happen = Affairs.millis(w.detail.happenTime);
        ap.addProperty("date", happen == 0 ? "0" : String.valueOf(happen));
        ap.addProperty("content", w.title);
        JsonArray deps = new JsonArray();
        if (w.detail.staffIds.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("categoryName", w.detail.category);
            deps.add(o);
        }
        for (int id : w.detail.staffIds) {
            Affairs.Staff st = a.staff(id);
            JsonObject o = new JsonObject();
            o.addProperty("categoryName", a.department(st.categoryId).name);
            o.addProperty("userName", st.name);
            o.addProperty("jobTitleName", st.job);
            deps.add(o);
        }
        ap.add("departments", deps);
        ap.add("images", Affairs.imageUrls(call, w.detail.images));
        JsonArray progress = new JsonArray();
        Affairs.Evaluation e = w.detail.evaluation;
        if (e != null) {
            JsonObject o = new JsonObject();
            o.addProperty("type", 4);
            o.addProperty("createAt", String.valueOf(Affairs.millis(e.time)));
            o.addProperty("commenter", (owner == null ? "" : owner.nick) + "：");
            o.addProperty("comment", e.content);
            o.addProperty("rate", e.star);
            o.add("images", Affairs.imageUrls(call, e.images));
            progress.add(o);
        }
        for (int i = w.detail.steps.size() - 1; i >= 0; i--) {
            Affairs.Step st = w.detail.steps.get(i);
            Store.Resident by = st.userId == 0 ? null : s.resident(st.userId);
            JsonObject o = new JsonObject();
            o.addProperty("type", st.userId == 0 ? 1 : 3);
            o.addProperty("createAt", String.valueOf(Affairs.millis(st.time)));
            o.addProperty("commenter", by == null ? "物业：" : by.nick + "：");
            o.addProperty("comment", st.msg);
            o.add("assignee", new JsonArray());
            o.add("images", Affairs.imageUrls(call, st.images));
            progress.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("appraisal", ap);
        data.add("progress", progress);
        return data;
    }
}
