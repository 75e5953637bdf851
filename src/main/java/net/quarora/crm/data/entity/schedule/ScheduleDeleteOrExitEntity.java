/*
 * Deletes a schedule or a task by record id. request always passes operate type 2 to requestJson.
 * createArgs then builds a body of AffairType, RecId and OperateType 2, the delete code by the
 * note in createArgs. The exit code 1 is never sent from this class.
 */
package net.quarora.crm.data.entity.schedule;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程、任务的删除或退出
 *
 *
 */
public class ScheduleDeleteOrExitEntity extends BaseResponseEntity {

    /**
     * These are the values for affairType: 1 for a schedule and 2 for a task. They are sent
     * unchanged as AffairType.
     */
    public static final int AFFAIR_TYPE_SCHEDULE = 1;
    public static final int AFFAIR_TYPE_TASK = 2;

    public String request(int affairType, String recId) {
        return handleResponse(requestJson(affairType, recId, 2), new OnResponseListener<ScheduleDeleteOrExitEntity>() {
            @Override
            public void onSuccess(String responseCode, ScheduleDeleteOrExitEntity entity) {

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
        String recId = (String) params[1];
        int operateType = (Integer) params[2];// 1: 退出  2:删除
        JSONObject json = new JSONObject();
        try {
            json.put("AffairType", affairType);
            json.put("RecId", recId);
            json.put("OperateType", operateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/ScheduleTask/deleteOrexitschedule";
    }
}
