/*
 * Fetches schedules or tasks that are not yet accepted or refused. request sends the affair type
 * under Affairtype and clears data before handling the reply. handleResponse fills data from the
 * parsed entity on success, so after a timeout or error data stays null rather than keeping an
 * older list.
 */
package net.quarora.crm.data.entity.schedule;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未接收或未拒绝的任务列表
 *
 *
 */
public class ScheduleUnConfirmListEntity extends BaseResponseEntity {

    public static final int AFFAIR_TYPE_SCHEDULE = 1;
    public static final int AFFAIR_TYPE_TASK = 2;
    public static final String USERTYPE_SUBORDINATE = "subordinate";

    public List<ScheduleListModel> data;

    /**
     * affaironoff is sent as the affair type, for example AFFAIR_TYPE_TASK (2).
     */
    public String request(int affaironoff) {
        String result = requestJson(affaironoff);
        data = null;
        return handleResponse(result, new OnResponseListener<ScheduleUnConfirmListEntity>() {
            @Override
            public void onSuccess(String responseCode, ScheduleUnConfirmListEntity entity) {
                data = entity.data;
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(int responseCode, String errMsgStr) {

            }
        });
    }

    @Override
    protected String createArgs(Object... params) {
        int affairType = (Integer) params[0];
        JSONObject json = new JSONObject();
        try {
            // The key is spelled Affairtype with a lower-case t, unlike AffairType in the other
            // schedule requests.
            json.put("Affairtype", affairType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/ScheduleTask/getunconfirmList";
    }
}
