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
        int type = (Integer) args[0];
        String searchname = (String) args[1];
        int pageIndex = (Integer) args[2];
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("MonthType", type);
            localJSONObject.put("ListType", 1);
            localJSONObject.put("Type", 2);
            localJSONObject.put("SearchName", searchname);
            localJSONObject.put("PageIndex", pageIndex);
            localJSONObject.put("PageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localJSONObject.toString();
    }

    public String request(Object... args) {
        return requestJson(args);
    }

    public TempData data;
    public class TempData {
        public List<AttendanceDALEx> data;
    }
}
