/*
 * Accepts or refuses a schedule or task by record id. request first picks an address from
 * affairType and stores it in url; makeUrl then returns that field, so url must be set before
 * requestJson runs. createArgs sends RecId, AcceptStatus and RejectReason. affairType is used only
 * to choose the address.
 */
package net.quarora.crm.data.entity.schedule;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程接收，拒接
 *
 *
 */
public class ScheduleStatusUpdateEntity extends BaseResponseEntity {

    public static final int AFFAIR_TYPE_SCHEDULE = 1;
    public static final int ACCEPTSTATUS_ACCEPT = 1;
    public static final int ACCEPTSTATUS_REFUSE = 0;

    private String url = "";

    public String request(int affairType, String recId, int acceptStatus, String rejectReason) {
        // Type 1 uses the schedule status address and 2 the task status address. Any other value
        // leaves url unchanged, so it keeps the previous call's address, or the empty string on a
        // first call.
        switch (affairType) {
            case AFFAIR_TYPE_SCHEDULE:
                url = "http://crm.example:701/api/ScheduleTask/schedulestatus";
                break;
            case 2:
                url = "http://crm.example:701/api/ScheduleTask/taskstatus";
                break;
            default:
                break;
        }
        return handleResponse(requestJson(affairType, recId, acceptStatus, rejectReason), new OnResponseListener<ScheduleStatusUpdateEntity>() {
            @Override
            public void onSuccess(String responseCode, ScheduleStatusUpdateEntity entity) {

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
        int type = (Integer) params[0];
        String recId = (String) params[1];
        int acceptStatus = (Integer) params[2];
        String rejectReason = (String) params[3];
        JSONObject json = new JSONObject();
        try {
            json.put("RecId", recId);
            json.put("AcceptStatus", acceptStatus);
            // A null rejectReason leaves RejectReason out of the body, since JSONObject.put with
            // null removes the key.
            json.put("RejectReason", rejectReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected String makeUrl() {
        return url;
    }
}
