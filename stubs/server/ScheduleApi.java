// Stands in for the CRM web service's schedule and task answers: invitations waiting for the user, accepted or
// refused; schedules and tasks deleted or left; tasks finished.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CrmServer.Fail;
import server.CrmServer.Req;

/** Schedules and tasks are records of their entities; participant and notconfirmparticipant hold comma-separated user ids. */
class ScheduleApi {

    static final String SCHEDULE = "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d";
    static final String TASK = "10597921-6b57-4064-a0f8-6f7ba52758e0";

    private final Store store;

    ScheduleApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/ScheduleTask/getunconfirmList", false, this::unconfirmed);
        s.route("/api/ScheduleTask/schedulestatus", false, r -> answer(r, SCHEDULE));
        s.route("/api/ScheduleTask/taskstatus", false, r -> answer(r, TASK));
        s.route("/api/ScheduleTask/deleteOrexitschedule", false, this::deleteOrExit);
        s.route("/api/ScheduleTask/taskaffairstatus", false, this::finish);
    }

    /** What the server adds to a new schedule or task: unfinished, and the invited who are not its writer wait for their answer. */
    static void added(JsonObject rec, int userid) {
        if (!rec.has("affairstatus")) {
            rec.addProperty("affairstatus", 0);
        }
        if (!rec.has("notconfirmparticipant")) {
            List<String> invited = ids(rec, "participant");
            invited.remove(String.valueOf(userid));
            rec.addProperty("notconfirmparticipant", String.join(",", invited));
        }
    }

    private JsonObject find(String entityid, String recid) throws Fail {
        for (JsonObject x : store.records(entityid)) {
            if (Api.text(x, "recid").equals(recid)) {
                return x;
            }
        }
        throw new Fail(CrmServer.CODE_FAIL, "记录不存在或已被删除");
    }

    /** OperateType 2 by the writer deletes the schedule or task; anyone else (or OperateType 1) leaves it. */
    private Object deleteOrExit(Req r) throws Fail {
        String entityid = r.num("AffairType", 1) == 2 ? TASK : SCHEDULE;
        JsonObject rec = find(entityid, r.str("RecId"));
        String me = String.valueOf(r.userid);
        if (r.num("OperateType", 2) == 2 && Api.text(rec, "reccreator").equals(me)) {
            store.records(entityid).remove(rec);
            return "";
        }
        List<String> joined = ids(rec, "participant");
        List<String> waiting = ids(rec, "notconfirmparticipant");
        if (!joined.remove(me) & !waiting.remove(me)) {
            throw new Fail(CrmServer.CODE_FAIL, "您不是参与人");
        }
        rec.addProperty("participant", String.join(",", joined));
        rec.addProperty("notconfirmparticipant", String.join(",", waiting));
        rec.addProperty("recupdated", Store.now());
        return "";
    }

    /** status 1 finishes the task, 2 opens it again. */
    private Object finish(Req r) throws Fail {
        JsonObject rec = find(TASK, r.str("RecId"));
        rec.addProperty("affairstatus", r.num("status", 1) == 1 ? 1 : 0);
        rec.addProperty("recupdated", Store.now());
        return "";
    }

    private static List<String> ids(JsonObject rec, String key) {
        List<String> list = new ArrayList<>(Arrays.asList(Api.text(rec, key).split(",")));
        list.remove("");
        return list;
    }

    /** Affairtype 1 schedules, 2 tasks: those that wait for the user's answer. */
    private Object unconfirmed(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rec : store.records(r.num("Affairtype", 1) == 2 ? TASK : SCHEDULE)) {
            if (ids(rec, "notconfirmparticipant").contains(String.valueOf(r.userid))) {
                list.add(rec);
            }
        }
        return list;
    }

    /** AcceptStatus 1 joins the user, 0 refuses with RejectReason (the user leaves the participants). */
    private Object answer(Req r, String entityid) throws Fail {
        JsonObject rec = null;
        for (JsonObject x : store.records(entityid)) {
            if (Api.text(x, "recid").equals(r.str("RecId"))) {
                rec = x;
            }
        }
        String me = String.valueOf(r.userid);
        if (rec == null || !ids(rec, "notconfirmparticipant").contains(me)) {
            throw new Fail(CrmServer.CODE_FAIL, "该邀请已处理或不存在");
        }
        List<String> waiting = ids(rec, "notconfirmparticipant");
        waiting.remove(me);
        rec.addProperty("notconfirmparticipant", String.join(",", waiting));
        if (r.num("AcceptStatus", 1) == 0) {
            List<String> joined = ids(rec, "participant");
            joined.remove(me);
            rec.addProperty("participant", String.join(",", joined));
            JsonObject reason = rec.has("rejectreasons") ? rec.getAsJsonObject("rejectreasons") : new JsonObject();
            reason.addProperty(me, r.str("RejectReason"));
            rec.add("rejectreasons", reason);
        }
        rec.addProperty("recupdated", Store.now());
        return "";
    }
}
