/*
 * Builds the JSON body for adding an item to a workflow case: case id, node number, handling and
 * copy users, remark, and a CaseData list made by grouping the field map by the text before '_'.
 * Each pass of the outer loop claims one prefix as an entity id and collects every key with that
 * prefix. Keys with other prefixes wait for a later pass. Only createArgs and makeUrl are declared
 * here.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowAddCaseItemEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... objects) {
        String caseid = (String) objects[0];
        int nodenum = (int) objects[1];
        String handleuser = (String) objects[2];
        String copyuser = (String) objects[3];
        String remark = (String) objects[4];
        Map<String, Object> data = (Map<String, Object>) objects[5];

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("CaseId", caseid);
            jsonObject.put("NodeNum", nodenum);
            jsonObject.put("HandleUser", handleuser);
            jsonObject.put("CopyUser", copyuser);
            jsonObject.put("Remark", remark);

            // 解析数据

            JSONArray dataArray = new JSONArray();

            // Example: {"a_name":1,"a_tel":2,"b_age":3} gives
            // [{"entityid":"a","fields":{"name":1,"tel":2}},{"entityid":"b","fields":{"age":3}}],
            // and the order of passes follows map iteration order. An empty map still runs once
            // and yields [{"fields":{}}].
            do {
                String entityid = "";

                JSONObject entity = new JSONObject();
                JSONObject fields = new JSONObject();
                // Consumes the caller's map: matched keys are removed and the loop repeats until
                // the map is empty; keys without text on both sides of '_' are dropped.
                Iterator iterator = data.entrySet().iterator();
                // This is true until the first prefix of this pass is claimed. After that only
                // keys matching entityid are taken, and the rest stay in the map for later passes.
                boolean isfetchedEntityID = true;
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                    String[] strings = entry.getKey().split("_");
                    if (strings.length > 1) {
                        // Only strings[1] is used, so "a_b_c" adds field "b". A key that starts
                        // with '_', such as "_x", has an empty prefix that equals the starting
                        // entityid, so its field is added before any entityid is set.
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
                    } else {
                        iterator.remove();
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
        return "http://server.example:701/api/workflow/addcaseitem";
    }
}
