// Stands in for the CRM web service's attendance calls: clock-in records signed by the app and the month lists.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.CrmServer.Req;

/** Table "attendances": the AttendanceDALEx rows (xwattendanceid, xwattendtype, xwattendtime, location as JSON text, ...) plus userid. */
class AttendanceApi {

    private final Store store;

    AttendanceApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/attendance/sign", false, this::sign);
        s.route("/api/attendance/signlist", false, this::signList);
    }

    private Object sign(Req r) {
        JsonObject me = store.user(r.userid);
        JsonObject a = Api.obj("xwattendanceid", Store.newId());
        a.addProperty("userid", r.userid);
        a.addProperty("username", Api.text(me, "username"));
        a.addProperty("xwattendtype", r.num("SignType", 0));
        a.addProperty("xwattendtime", r.str("SignTime").isEmpty() ? Store.now() : r.str("SignTime"));
        a.addProperty("xwremark", r.str("SignMark"));
        a.addProperty("xwimage", r.str("SignImg"));
        a.addProperty("cardtype", r.num("cardtype", 0));
        a.addProperty("location", r.obj("Locations").toString());
        store.table("attendances").add(a);
        return Api.text(a, "xwattendanceid");
    }

    /** MonthType 0 this month, 1 last month; ListType 0 the caller's own records, 1 those of the caller's department and the departments under it. */
    private Object signList(Req r) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -r.num("MonthType", 0));
        String prefix = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        boolean subordinates = r.num("ListType", 0) == 1;
        List<String> depts = new ArrayList<>();
        depts.add(Api.text(store.user(r.userid), "deptid"));
        for (int i = 0; i < depts.size(); i++) {
            for (JsonObject d : store.table("deptsync")) {
                if (Api.text(d, "ancestor").equals(depts.get(i)) && !depts.contains(Api.text(d, "deptid"))) {
                    depts.add(Api.text(d, "deptid"));
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : store.table("attendances")) {
            int userid = a.get("userid").getAsInt();
            JsonObject u = store.user(userid);
            boolean whose = subordinates ? userid != r.userid && u != null && depts.contains(Api.text(u, "deptid")) : userid == r.userid;
            if (whose && Api.text(a, "xwattendtime").startsWith(prefix) && Api.text(a, "username").contains(r.str("SearchName"))) {
                list.add(a);
            }
        }
        Api.sort(list, "xwattendtime", true);
        JsonArray page = new JsonArray();
        for (JsonObject a : Api.page(list, r.num("PageIndex", 1), r.num("PageSize", 20))) {
            JsonObject row = a.deepCopy();
            JsonObject location = com.google.gson.JsonParser.parseString(Api.text(a, "location")).getAsJsonObject();
            row.addProperty("locationLat", Api.text(location, "lat"));
            row.addProperty("locationLon", Api.text(location, "lon"));
            row.addProperty("locationAddress", Api.text(location, "address"));
            page.add(row);
        }
        return Api.obj("data", page);
    }
}
