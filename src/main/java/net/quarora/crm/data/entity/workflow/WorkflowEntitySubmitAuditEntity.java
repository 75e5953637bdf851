/*
 * Submits an approval decision on a workflow case. request passes the args object to requestJson
 * and returns TAG_SUCCESS through handleResponseWithCheckVersion when the reply succeeds; nothing
 * from the reply is kept. createArgs maps the args fields onto PascalCase body keys and parses
 * casedata into an object. It also rebuilds the files list so that each attachment carries only
 * fileid, filename and filelength.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntitySubmitAuditEntity extends BaseResponseEntity {

    public static class WorkflowEntitySubmitAuditEntityArgs {
        public String caseid;
        public String suggest;
        public String casedata;
        public int choicestatus;
        public String handleuser;
        public int nodenum;
        public String copyuser;
        public String nodeid;
        public String files;
    }

    public String request(WorkflowEntitySubmitAuditEntityArgs args) {
        String response = requestJson(args);
        // The listener is raw-typed, so onSuccess receives a plain BaseResponseEntity.
        return handleResponseWithCheckVersion(response, new OnResponseCheckVersionListener() {
            @Override
            public String onSuccess(String msg, BaseResponseEntity entity) {
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onError(int code, String errmsg) {
            }
        });
    }

    @Override
    protected String createArgs(Object... objects) {
        WorkflowEntitySubmitAuditEntityArgs args = (WorkflowEntitySubmitAuditEntityArgs) objects[0];
        JSONObject obj = new JSONObject();
        try {
            // Null or empty casedata becomes {}. Invalid casedata throws here before any key is
            // written, so the body sent is "{}".
            JSONObject casedata = TextUtils.isEmpty(args.casedata) ? new JSONObject() : new JSONObject(args.casedata);
            obj.put("CaseId", args.caseid);
            obj.put("ChoiceStatus", args.choicestatus);
            obj.put("NodeNum", args.nodenum);
            obj.put("Suggest", args.suggest);
            // copyuser and handleuser are sent as strings, not parsed. With org.json, putting a
            // null value removes the key, so null fields are left out of the body.
            obj.put("CopyUser", args.copyuser);
            obj.put("HandleUser", args.handleuser);
            obj.put("NodeId", args.nodeid);
            obj.put("CaseData", casedata);
            //附件参数
            String fileStr = args.files;
            if(!TextUtils.isEmpty(fileStr)){
                try {
                    JSONArray jsonArray = new JSONArray();
                    // files is parsed with fastjson and then copied into org.json objects, keeping
                    // three keys per element and dropping any others.
                    com.alibaba.fastjson.JSONArray array = JSON.parseArray(fileStr);
                    for(int i=0;i<array.size();i++){
                        String fileid = array.getJSONObject(i).getString("fileid");
                        String filename = array.getJSONObject(i).getString("filename");
                        long filelength = array.getJSONObject(i).getLong("filelength");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileid",fileid);
                        jsonObject.put("filename",filename);
                        jsonObject.put("filelength",filelength);
                        jsonArray.put(jsonObject);
                    }
                    obj.put("files",jsonArray);
                }catch (Exception e){
                    e.printStackTrace();
                    obj.put("files",new JSONArray());
                }
            }else {
                // files is written as an empty array when none are given, so the key is present
                // whenever the earlier keys were written.
                obj.put("files",new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/submitaudit";
    }
}
