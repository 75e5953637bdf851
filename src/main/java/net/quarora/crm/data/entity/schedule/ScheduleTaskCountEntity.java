/*
 * Counts finished and unfinished schedules and tasks per day over a date range. request passes the
 * date range, user ids, user type, status and affair type to requestJson in that order, and
 * createArgs maps them onto the JSON body. On success the parsed TempData replaces data. TempData
 * holds per-day ScheduleTaskCount items and can index them by their daytime string.
 */
package net.quarora.crm.data.entity.schedule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已完成、未完成的日程、日程任务数量
 *
 *
 */
public class ScheduleTaskCountEntity extends BaseResponseEntity {

    public TempData data;

    /**
     * AFFAIR_TYPE values go into AffairType, AFFAIR_STATUS values into AffairStatus, and
     * USERTYPE_SUBORDINATE into UserType.
     */
    public static final int AFFAIR_TYPE_SCHEDULE = 1;
    public static final int AFFAIR_TYPE_TASK = 2;
    public static final int AFFAIR_TYPE_SCHEDULETASK = 3;
    public static final int AFFAIR_STATUS_ALL = 0;
    public static final int AFFAIR_STATUS_FINISH = 1;
    public static final int AFFAIR_STATUS_NOFINISH = 2;
    public static final String USERTYPE_SUBORDINATE = "subordinate";

    /**
     * Parameter names differ from the body keys: type becomes UserType, status becomes
     * AffairStatus and affaironoff becomes AffairType. Pass a user type string, an AFFAIR_STATUS
     * value and an AFFAIR_TYPE value.
     */
    public String request(String dateFrom, String dateTo, String userids, String type, int status, int affaironoff) {
        return handleResponse(requestJson(dateFrom, dateTo, userids, type, status, affaironoff), new OnResponseListener<ScheduleTaskCountEntity>() {
            @Override
            public void onSuccess(String responseCode, ScheduleTaskCountEntity entity) {
                // Timeout and error leave data unchanged, so it may still hold a previous result
                // or be null.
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
        String dateFrom = (String) params[0];
        String dateTo = (String) params[1];
        String userids = (String) params[2];
        String userType = (String) params[3];
        int affairStatus = (Integer) params[4];
        int affairType = (Integer) params[5];
        JSONObject json = new JSONObject();
        try {
            json.put("DateFrom", dateFrom);
            json.put("DateTo", dateTo);
            json.put("UserIds", userids);
            json.put("UserType", userType);
            json.put("AffairStatus", affairStatus);
            json.put("AffairType", affairType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/ScheduleTask/getscheduletaskcount";
    }


    public class TempData {
        List<ScheduleTaskCount> uncount;

        public List<ScheduleTaskCount> getUncount() {
            return uncount;
        }

        /**
         * Builds a new map on each call, and a null or empty uncount gives an empty map. Items
         * with the same daytime overwrite each other, so of two entries for one day only the later
         * one is kept.
         */
        public Map<String, ScheduleTaskCount> getUnCountInfoMap() {
            Map<String, ScheduleTaskCount> map = new HashMap<>();
            if (uncount != null && uncount.size() > 0) {
                for (ScheduleTaskCount item : uncount) {
                    map.put(item.getDaytime(), item);
                }
            }
            return map;
        }
    }

    /**
     * Holds one day's figures as parsed from the reply: total and unfinished counts for schedules
     * and for tasks.
     */
    public class ScheduleTaskCount {
        private String daytime;
        private int schedulecount;
        private int taskcount;
        private int unfinishedschedule;
        private int unfinishedtask;

        public int getUnfinishedschedule() {
            return unfinishedschedule;
        }

        public int getUnfinishedtask() {
            return unfinishedtask;
        }

        public String getDaytime() {
            return daytime;
        }

        public int getSchedulecount() {
            return schedulecount;
        }

        public int getTaskcount() {
            return taskcount;
        }

    }
}
