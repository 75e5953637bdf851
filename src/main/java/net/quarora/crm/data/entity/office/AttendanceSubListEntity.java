/*
 * Requests one page of subordinates' attendance for a month selector, optionally filtered by a
 * search name. The raw reply goes back to the caller without being parsed or cached.
 */
package net.quarora.crm.data.entity.office;

import java.util.List;

import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下属考勤列表的请求类
 *
 */
public class AttendanceSubListEntity extends BaseResponseEntity {


    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/attendance/signlist";
    }

    @Override
    protected String createArgs(Object... args) {
        // Arguments are read by position: month type (Integer), search name (String), page index
        // (Integer). Any other order fails the casts with ClassCastException.
        int type = (Integer) args[0];
        String searchname = (String) args[1];
        int pageIndex = (Integer) args[2];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MonthType", type);
            jsonObject.put("ListType", 1);
            jsonObject.put("Type", 2);
            jsonObject.put("SearchName", searchname);
            jsonObject.put("PageIndex", pageIndex);
            jsonObject.put("PageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String request(Object... args) {
        return requestJson(args);
    }

    /**
     * Describes the reply shape, but request itself never fills it.
     */
    public TempData data;
    public class TempData {
        public List<AttendanceDALEx> data;
    }
}
