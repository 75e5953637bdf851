/*
 * Loads the title and value pairs shown on a relation tab for a record and keeps them in data as
 * EntityListRecord objects. request parses the reply directly. A null reply yields the
 * connection-failure text, and error codes lead to an error message, to re-login or to out-of-date
 * handling. Otherwise data.data is copied row by row.
 */
package net.quarora.crm.data.entity.customize;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeRelateTabListEntity extends BaseResponseEntity {
    /**
     * Reused across calls: it is cleared on each parsed reply and refilled, so it holds rows only
     * from the latest parsed reply.
     */
    public List<EntityListRecord> data = new ArrayList<EntityListRecord>();

    @Override
    protected String createArgs(Object... args) {
        String relid = (String) args[0];
        String recid = (String) args[1];
        JSONObject jsonInputObject = new JSONObject();
        try {
            // request passes relid first and recid second, while the body lists RecId before
            // RelId; swapping the call arguments would swap the ids without any error.
            jsonInputObject.put("RecId", recid);
            jsonInputObject.put("RelId", relid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamicentity/queryreldatasource";
    }

    public String request(String relid,String recid) {
        String json = requestJson(relid,recid);
        try {
            // A null reply means the server could not be reached, and the localized alert string
            // is returned in place of a status.
            if (json == null) {
                return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
            }
            final JSONObject jsonObject = new JSONObject(json);
            error_code = jsonObject.getInt("error_code");
            error_msg = jsonObject.getString("error_msg");
            // On Code_Fail the server's message is returned; the session and out-of-date branches
            // run SystemLogicHelper and return "".
            if (error_code == Code_Fail) {
                return error_msg;
            } else if (error_code == Code_Session) {
                new SystemLogicHelper().runReLogin();
                return "";
            } else if (error_code == Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
                return "";
            }
            final JSONObject dataObject = jsonObject.getJSONObject("data");
            final JSONArray jsonArray = dataObject.getJSONArray("data");
            // The list is cleared only after no error code has stopped the call, so an error reply
            // keeps the previous rows.
            data.clear();
            if (jsonArray == null|| jsonArray.length() == 0) return BaseResponseEntity.TAG_SUCCESS;
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject object = (JSONObject) jsonArray.get(i);
                final EntityListRecord entityBean = new EntityListRecord();
                // Every row needs both title and value. getString throws if either is missing, and
                // the method then returns "" with only the earlier rows added.
                String title = object.getString("title");
                String value = object.getString("value");
                entityBean.setTitle(title);
                entityBean.setValue(value);
                data.add(entityBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return BaseResponseEntity.TAG_SUCCESS;
    }

    /**
     * Plain holder for one row; as an inner class, each instance keeps a reference to the entity
     * that created it.
     */
    public class EntityListRecord {
        private String title;
        private String value;

        public String getValue(){
            return  value;
        }

        public String getTitle(){
            return title;
        }

        public void setTitle(String title){
            this.title = title;
        }

        public void setValue(String value){
            this.value = value;
        }
    }
}
