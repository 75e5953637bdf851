/*
 * Loads one level of the mail catalog tree. createArgs packs a catalog name, parent id, type and
 * user id. The listener reads the reply's data as a top-level array, unlike the paged entities in
 * this package, which read data.datalist. Each element is converted to EmailCatalog with Gson and
 * added to datalist.
 */
package net.quarora.crm.data.entity.email;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.EmailCatalog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailCatalogTreeEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mailset/catalogtree";
    }

    @Override
    protected String createArgs(Object... objs) {
        String catalogname = (String)objs[0];
        String parentid = (String)objs[1];
        String catalogType = (String)objs[2];
        int searchuserid = (Integer)objs[3];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CatalogName",catalogname);
            jsonObject.put("ParentId",parentid);
            jsonObject.put("catalogType",catalogType);
            jsonObject.put("searchuserid",searchuserid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Catalogs from the last successful reply; the list is emptied and refilled on each request.
     */
    public List<EmailCatalog> datalist = new ArrayList<>();

    public String request(String catalogname, String parentid, String catalogType, int searchuserid){
        return handleResponseWithCheckVersion(requestJson(catalogname, parentid, catalogType, searchuserid), new OnResponseCheckVersionListener<EmailCatalogTreeEntity>() {
            @Override
            public String onSuccess(String json, EmailCatalogTreeEntity entity) {
                try {
                    JSONObject repjson = new JSONObject(json);
                    JSONArray datalist = repjson.getJSONArray("data");
                    // Cleared only after data was read as an array. A reply without a data array
                    // keeps the earlier list and returns the parse-failed message instead of the
                    // success tag.
                    EmailCatalogTreeEntity.this.datalist.clear();
                    if(datalist == null || datalist.length() == 0){
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    for (int i = 0;i<datalist.length();i++){
                        JSONObject itemJson = (JSONObject)datalist.get(i);
                        EmailCatalogTreeEntity.this.datalist.add(new Gson().fromJson(itemJson.toString(), EmailCatalog.class));
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return CrmAppContext.getContext().getString(R.string.alert_parsedatafailed);
                }
            }

            @Override
            public void onError(int errType, String errMsg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }
}
