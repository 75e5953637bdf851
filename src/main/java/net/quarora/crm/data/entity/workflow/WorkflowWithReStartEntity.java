/*
 * Sends a request that moves a workflow case to its reject node and keeps the reply. request
 * passes five strings into the inherited request pipeline, createArgs turns them into the JSON
 * body, and makeUrl supplies the endpoint. On success, the parsed reply's error message and data
 * are copied onto this instance. The params order read in createArgs must match the argument order
 * passed in request.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowWithReStartEntity extends BaseResponseEntity{

    /**
     * Written only from the success callback in request, or through setData.
     */
    String data;

    public String getData(){ return data;}

    public void setData(String data){ this.data = data; }

    @Override
    protected String createArgs(Object... params) {
        // Reads params by position, so callers must pass caseitemid, caseid, casedata, remark and
        // fileattachs in that order. A non-String value throws ClassCastException.
        String caseitemid = (String) params[0];
        String caseid = (String) params[1];
        String casedata = (String) params[2];
        String remark = (String) params[3];
        String fileattachs = (String) params[4];


        // Starts as an empty object, so empty or unparseable casedata is sent as {} instead of
        // being dropped.
        JSONObject jsonObjectcasadata = new JSONObject();
        if(!TextUtils.isEmpty(casedata)){
            try {
                jsonObjectcasadata = new JSONObject(casedata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray jsonArravfile = null;
        try {
            // fastjson checks the text first, and anything that is not a JSON array becomes an
            // empty array. If org.json then rejects the text, the variable stays null, and put
            // with a null value removes the FileAttachs key.
            if(JSON.isValidArray(fileattachs)){
                jsonArravfile = new JSONArray(fileattachs);
            }else{
                jsonArravfile = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("caseitemid", caseitemid);
            jsonObject.put("caseid", caseid);
            jsonObject.put("casedata", jsonObjectcasadata);
            jsonObject.put("remark", remark);
            jsonObject.put("FileAttachs", jsonArravfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }



    public String request(String caseitemid,String caseid,String casedata,String remark,String fileattachs) {
        String jsonData = requestJson(caseitemid,caseid,casedata,remark,fileattachs);
        // Only the success path changes state: error_msg and data are copied from the freshly
        // parsed result onto this instance.
        return handleResponseWithOutCheckVersion(jsonData, new OnResponseListener<WorkflowWithReStartEntity>() {
            @Override
            public void onSuccess(String response, WorkflowWithReStartEntity result) {
                error_msg = result.error_msg;
                setData(result.data);
            }

            @Override
            public void onError(int err_code, String error_msg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://crm.customer.example:701/api/workflow/jumptorejectnode";
    }
}
