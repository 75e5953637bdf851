/*
 * Marks a task as finished or unfinished. request passes the record id and status to requestJson,
 * and createArgs puts them under RecId and status. The reply goes to handleResponse, whose
 * callbacks do nothing.
 */
package net.quarora.crm.data.entity.schedule;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将任务标记为已完成或未完成
 *
 *
 */
public class TaskFinishEntity extends BaseResponseEntity {

    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_UNFINISHED = 2;

    /**
     * Pass STATUS_FINISHED (1) or STATUS_UNFINISHED (2). The value is sent as given without any
     * check.
     */
    public String request(String recId, int status) {
        return handleResponse(requestJson(recId, status), new OnResponseListener<TaskFinishEntity>() {
            @Override
            public void onSuccess(String responseCode, TaskFinishEntity entity) {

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
        String recId = (String) params[0];
        int status = (Integer) params[1];
        JSONObject json = new JSONObject();
        try {
            json.put("RecId", recId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/ScheduleTask/taskaffairstatus";
    }
}
