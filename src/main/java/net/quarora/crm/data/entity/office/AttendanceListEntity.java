/*
 * Fetches the user's own attendance list for a month selector and saves each returned record
 * locally. request sends the fixed query from createArgs and passes the reply to handleResponse.
 * On success, each parsed record takes the file id of any local row with the same attendance id
 * before it is saved.
 */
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MonthType", type);
            // ListType 0 with page 1 and PageSize -1 differs from the subordinate list, which
            // sends ListType 1 and pages of 20.
            jsonObject.put("ListType", 0);
            jsonObject.put("Type", 2);
            jsonObject.put("SearchName", "");
            jsonObject.put("PageIndex", 1);
            jsonObject.put("PageSize", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String request(Object... args) {
        String str = requestJson(args);
        return handleResponse(str, new OnResponseListener<AttendanceListEntity>() {

            @Override
            public void onSuccess(String data, AttendanceListEntity entity) {
                if (entity.data != null && entity.data.data != null && entity.data.data.length > 0) {
                    for (AttendanceDALEx model : entity.data.data) {
                        // The file id is copied from the existing local row so that saveOrUpdate
                        // keeps the record linked to its local file.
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

    /**
     * Holds the parsed reply. onSuccess checks each level for null, so a missing or empty array
     * saves nothing.
     */
    public TempData data;
    public class TempData {
        public AttendanceDALEx[] data;
    }

}
