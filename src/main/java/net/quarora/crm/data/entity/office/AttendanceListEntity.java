package net.quarora.crm.data.entity.office;

import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤列表的请求类
 *
 */
public class AttendanceListEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/attendance/signlist";
    }

    @Override
    protected String createArgs(Object... args) {
        int type = (Integer) args[0];
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("MonthType", type);
            localJSONObject.put("ListType", 0);
            localJSONObject.put("Type", 2);
            localJSONObject.put("SearchName", "");
            localJSONObject.put("PageIndex", 1);
            localJSONObject.put("PageSize", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localJSONObject.toString();
    }

    public String request(Object... args) {
        String str = requestJson(args);
        return handleResponse(str, new OnResponseListener<AttendanceListEntity>() {

            @Override
            public void onSuccess(String data, AttendanceListEntity entity) {
                if (entity.data != null && entity.data.data != null && entity.data.data.length > 0) {
                    for (AttendanceDALEx model : entity.data.data) {
                        AttendanceDALEx attendance = AttendanceDALEx.get().queryById(model.getXwattendanceid());
                        if (attendance != null) {
                            model.setFileid(attendance.getFileid());
                        }
                        model.setLocation(model.getLocation());
                        model.saveOrUpdate();
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    public TempData data;
    public class TempData {
        public AttendanceDALEx[] data;
    }

}
