// Stands in for the CRM web service's schedule and task answers (api.md §L): invitations waiting for the user, accepted or refused.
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
