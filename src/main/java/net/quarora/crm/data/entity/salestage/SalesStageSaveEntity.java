/*
 * Saves a record's sales stage step information. createArgs turns nine positional parameters into
 * one JSON body. A stage flag decides what goes in: with flag 0 the body carries the step's info
 * fields and event list, while other flags carry only the dynamic entity data. request posts the
 * body through requestJson and hands the reply to handleResponse with empty callbacks. Callers
 * must keep the parameter order read in createArgs.
 */
package net.quarora.crm.data.entity.salestage;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.SalesStageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 保存销售阶段步骤信息
 *
 */
public class SalesStageSaveEntity extends BaseResponseEntity {
    @Override
    protected String createArgs(Object... params) {
        String recid = (String) params[0];
        String typeid = (String) params[1];
        String salesstageids = (String) params[2];
        String infotypeid = (String) params[3];
        Map<String, String> info = (Map<String, String>) params[4];
        List<SalesStageData.StageEvent> events = (List<SalesStageData.StageEvent>) params[5];
        String dynTypeId = (String)params[6];
        Map<String,String> datadic = (Map<String, String>) params[7];
        // params[8] must be a non-null Integer, because unboxing null throws NullPointerException.
        int salesstageFlag = (Integer) params[8] ;


        JSONObject json =new JSONObject();
        try {
            json.put("recid",recid);
            json.put("typeid",typeid);
            json.put("salesstageids",salesstageids);
            // Flag 3 is sent and handled as 1. For example, an input of 3 gives SalesStageFlag 1
            // and skips the info and event section below.
            if(salesstageFlag==3){
                salesstageFlag=1;
            }
            json.put("SalesStageFlag",salesstageFlag);
            json.put("isweb",0);
            if(salesstageFlag==0){
                JSONObject jsonInfo = new JSONObject();
                // With an empty infotypeid, info is sent as an empty object and the info map is
                // never read, so it may be null. Otherwise info must be non-null.
                if (!TextUtils.isEmpty(infotypeid)){
                    jsonInfo.put("typeid",infotypeid);
                    JSONObject infoData = new JSONObject();
                    for (Map.Entry<String,String>  entry:info.entrySet()) {
                        infoData.put(entry.getKey(),entry.getValue());
                    }
                    jsonInfo.put("fielddata",infoData);
                }
                json.put("info",jsonInfo);

                JSONArray jsonArray = new JSONArray();
                // events must be non-null when the flag is 0. A null entry still adds an empty
                // object, so the array length always equals the list size.
                for (int j=0;j<events.size();j++){
                    JSONObject item = new JSONObject();
                    SalesStageData.StageEvent stageEvent = events.get(j);
                    if (stageEvent!=null){
                        item.put("eventsetid",stageEvent.getEventsetid());
                        item.put("isfinish",stageEvent.getIsfinish());
                        item.put("targetid",stageEvent.getTargetid());

                    }
                    jsonArray.put(item);
                }
                json.put("Event",jsonArray);
            }

            JSONObject jsonDynData = new JSONObject();
            // As with info, an empty dynTypeId leaves this an empty object and datadic is not
            // iterated.
            if (!TextUtils.isEmpty(dynTypeId)){
                jsonDynData.put("TypeId",dynTypeId);
                JSONObject jsonDynFieldData = new JSONObject();
                for (Map.Entry<String,String> entry:datadic.entrySet()) {
                    jsonDynFieldData.put(entry.getKey(),entry.getValue());
                }
                jsonDynData.put("FieldData",jsonDynFieldData);
            }
            // With flag 1, dynentity is added only when datadic has entries, so datadic must be
            // non-null here even if dynTypeId was empty. Flag 0 always adds it, and other values
            // such as 2 never do.
            if (salesstageFlag==1&&datadic.size()>0){
                json.put("dynentity",jsonDynData);
            }else if(salesstageFlag==0){
                json.put("dynentity",jsonDynData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(Object... params) {
        return handleResponse(requestJson(params), new OnResponseListener<SalesStageSaveEntity>() {
            @Override
            public void onSuccess(String responseCode, SalesStageSaveEntity entity) {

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
    protected String makeUrl() {
        return "http://crm.example:701/api/salesstage/savesalesstageinfo";
    }
}
