// Stands in for the CRM web service's calendar answers: per-day counts of schedules and tasks, who may see a schedule.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import server.CrmServer.Req;

import static server.Api.obj;
import static server.Api.text;

/** Schedules count on the day they start, tasks on the day they end; the users are UserIds (else the caller). */
class ReportScheduleApi {

    private final Store store;

    ReportScheduleApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/ScheduleTask/getscheduletaskcount", false, this::count);
        s.route("/api/ScheduleTask/checkauth", false, this::checkAuth);
    }

    /** A schedule's details are the caller's to see unless it is private (privacy 1) and the caller takes no part in it. */
    private Object checkAuth(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement id : r.arr("recid")) {
            JsonObject o = obj("recid", id.getAsString());
            o.addProperty("auth", false);
            for (JsonObject rec : store.records(ScheduleApi.SCHEDULE)) {
                if (text(rec, "recid").equals(id.getAsString()) && (!"1".equals(text(rec, "privacy")) || takesPart(rec, "," + r.userid + ","))) {
                    o.addProperty("auth", true);
                }
            }
            list.add(o);
        }
        return list;
    }

    private Object count(Req r) {
        String from = r.str("DateFrom").substring(0, 10);
        String to = r.str("DateTo").substring(0, 10);
        String users = "," + (r.str("UserIds").isEmpty() ? String.valueOf(r.userid) : r.str("UserIds")) + ",";
        Map<String, JsonObject> days = new TreeMap<>();
        count(days, ScheduleApi.SCHEDULE, "starttime", "schedule", from, to, users);
        count(days, ScheduleApi.TASK, "endtime", "task", from, to, users);
        JsonArray list = new JsonArray();
        days.values().forEach(list::add);
        return obj("uncount", list);
    }

    private void count(Map<String, JsonObject> days, String entityid, String when, String kind, String from, String to, String users) {
        for (JsonObject rec : store.records(entityid)) {
            String day = text(rec, when).length() < 10 ? "" : text(rec, when).substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0 || !takesPart(rec, users)) {
                continue;
            }
            JsonObject o = days.computeIfAbsent(day, k -> {
                JsonObject n = obj("daytime", k);
                for (String key : new String[]{"schedulecount", "taskcount", "unfinishedschedule", "unfinishedtask"}) {
                    n.addProperty(key, 0);
                }
                return n;
            });
            o.addProperty(kind + "count", o.get(kind + "count").getAsInt() + 1);
            if (!"1".equals(text(rec, "affairstatus"))) {
                o.addProperty("unfinished" + kind, o.get("unfinished" + kind).getAsInt() + 1);
            }
        }
    }

    private static boolean takesPart(JsonObject rec, String users) {
        for (String id : (text(rec, "participant") + "," + text(rec, "reccreator") + "," + text(rec, "recmanager")).split(",")) {
            if (!id.isEmpty() && users.contains("," + id + ",")) {
                return true;
            }
        }
        return false;
    }
}
