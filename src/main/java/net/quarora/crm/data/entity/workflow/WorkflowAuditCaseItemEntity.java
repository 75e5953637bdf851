/*
 * Builds the JSON body for auditing a workflow case item: case id, node number, suggestion text,
 * choice status, and a CaseData list. The list is made by grouping an optional field map by the
 * text before '_', with one entity object per prefix, and each loop pass claims one prefix.
 * makeUrl supplies the audit endpoint.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowAuditCaseItemEntity extends BaseResponseEntity {

    public String data;

    @Override
    protected String createArgs(Object... objects) {
        // A null objects[4] leaves this empty map, so the loop below runs once and CaseData
        // becomes {"data":[{"fields":{}}]}. A non-null map is the caller's own and is emptied by
        // the loop.
        Map<String, Object> data = new HashMap<>();
        String caseid = (String) objects[0];
        // nodenum and choicestatus are unboxed from Integer, so a null at index 1 or 3 throws
        // NullPointerException.
        int nodenum = (int) objects[1];
        String suggest = (String) objects[2];
        int choicestatus = (int) objects[3];
        if(objects[4] != null) {
            data = (Map<String, Object>) objects[4];
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CaseId", caseid);
            jsonObject.put("NodeNum", nodenum);
            jsonObject.put("Suggest", suggest);
            jsonObject.put("ChoiceStatus", choicestatus);

            // 解析数据

            JSONArray dataArray = new JSONArray();

            do {
                String entityid = "";

                JSONObject entity = new JSONObject();
                JSONObject fields = new JSONObject();
                Iterator iterator = data.entrySet().iterator();
                // This marks that the pass has not yet claimed a prefix. Keys of a second prefix
                // are left in the map for the next pass, so the outer loop emits one entity per
                // prefix.
                boolean isfetchedEntityID = true;
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                    // Keys that do not split on '_' (such as "suggest") are dropped and never sent
                    // in CaseData. Without this removal they would stay in the map and the outer
                    // loop would keep repeating.
                    if(entry.getKey().split("_").length < 2){
                        iterator.remove();
                    }
                    String[] strings = entry.getKey().split("_");
                    if (strings.length > 1) {
                        // Only the text between the first and second '_' names the field. A key
                        // such as "_x" matches the empty starting entityid and is added without an
                        // entityid.
                        if (strings[0].equals(entityid)) {
                            fields.put(strings[1], entry.getValue());
                            iterator.remove();
                        } else if (isfetchedEntityID) {
                            entityid = strings[0];
                            entity.put("entityid", entityid);
                            fields.put(strings[1], entry.getValue());
                            iterator.remove();
                            isfetchedEntityID = false;
                        }
                    }
                }
                entity.put("fields", fields);
                dataArray.put(entity);
            } while (data.size() > 0);

            JSONObject casedata = new JSONObject();
            casedata.put("data", dataArray);

            jsonObject.put("CaseData", casedata);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/workflow/auditcaseitem";
    }


}
