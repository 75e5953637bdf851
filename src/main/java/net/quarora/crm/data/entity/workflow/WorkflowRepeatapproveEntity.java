/*
 * Resubmits an approval for a flow with updated field data, away from the calling thread. request
 * builds a JSON body of typeid, flowid, relentityid, relrecid and fielddata inside a ThreadUtils
 * CPU task, then passes entity id, flow id and that body string to requestJson. onSuccess reports
 * the result to CallBackListener. createArgs reads those three positional arguments and nests the
 * body under entitymodel beside entityid and flowid.
 */
package net.quarora.crm.data.entity.workflow;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowRepeatapproveEntity extends BaseResponseEntity {

    /**
     * success receives the raw reply text; error receives a fixed message, never the server's.
     */
    public interface CallBackListener {
        void success(String result);

        void error(String msg);
    }

    @Override
    protected String createArgs(Object... objects) {
        String entityid = (String) objects[0];
        String recid = (String) objects[1];
        String fileData = (String) objects[2];
        JSONObject object=new JSONObject();
        try {
            object.put("entityid",entityid);
            object.put("flowid",recid);
            // The third argument must be JSON object text. Otherwise the JSONException leaves
            // entityid and flowid set but no entitymodel.
            object.put("entitymodel",new JSONObject(fileData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public void request(final String entityid, final String flowid
            , String typeid, String relentityid, String relrecid, Map<String, Object> fielddata
            , CallBackListener listener) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Nullable
            @Override
            public String doInBackground() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("typeid", typeid);
                    obj.put("flowid", flowid);
                    obj.put("relentityid", relentityid);
                    obj.put("relrecid", relrecid);
                    JSONObject requestObj = new JSONObject();
                    // fielddata must not be null; a null map throws NullPointerException, which
                    // the JSONException catch does not handle.
                    for (String key : fielddata.keySet()) {
                        requestObj.put(key, fielddata.get(key));
                    }
                    obj.put("fielddata", requestObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // requestJson runs inside doInBackground, so the network call stays off the thread
                // that called request.
                return requestJson(entityid,flowid,obj.toString());
            }

            @Override
            public void onSuccess(@Nullable String result) {
                // With no listener the reply is dropped.
                if(listener==null) return;
                // Success needs a non-empty reply and a handleResponse result, given no listener,
                // of TAG_SUCCESS. Anything else, including an empty reply, goes to error.
                if(!TextUtils.isEmpty(result) && BaseResponseEntity.TAG_SUCCESS.equals(handleResponse(result, null))){
                    listener.success(result);
                }else{
                    listener.error("请求错误");
                }
            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/repeatapprove";
    }
}
