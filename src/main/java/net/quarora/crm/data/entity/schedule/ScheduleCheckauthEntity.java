/*
 * Checks, for a comma-separated string of record ids, whether each record is editable. request
 * passes the string to requestJson, which reaches createArgs as params[0]. There the ids are split
 * into a JSON array under the recid key. On success the listener copies the parsed entity's list
 * into data, which holds one AuthResutl per record id with its auth flag.
 */
package net.quarora.crm.data.entity.schedule;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 锁定，根据ID获取是否已有别人锁定
 * 新建日程也调用此接口，recids传空即可
 *
 *
 */
public class ScheduleCheckauthEntity extends BaseResponseEntity {

    /*
    data	    REC	            string类型
    		    auth	        是否允许可编辑,true为可编辑，false为不可编辑
    */
    public List<AuthResutl> data;

    public String request(String recids) {
        return handleResponse(requestJson(recids), new OnResponseListener<ScheduleCheckauthEntity>() {
            @Override
            public void onSuccess(String responseCode, ScheduleCheckauthEntity entity) {
                // Copies the parsed result into this instance. On timeout or error, data keeps
                // whatever it held before.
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


    public class AuthResutl {


        String recid;
        boolean auth;

        public String getRecid() {
            return recid;
        }

        public boolean isAuth() {
            return auth;
        }



    }

    @Override
    protected String createArgs(Object... params) {
        String recids = (String) params[0];
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // A null or empty string sends an empty recid array, the form used for a new schedule.
        // Spaces are kept: "a, b" sends "a" and " b". Trailing empty pieces are dropped, so "a,,"
        // sends only "a".
        if(!TextUtils.isEmpty(recids)) {
            for (String item : recids.split(",")) {
                array.put(item);
            }
        }
        try {
            json.put("recid", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/ScheduleTask/checkauth";
    }
}
