/*
 * Loads one page of weekly entries from the dynamic-entity list endpoint into an in-memory list.
 * request sets IsAdvanceQuery from whether filters exist, sends the body built in createArgs and
 * checks the returned error_code itself. A failure returns error_msg, and session or out-of-date
 * codes hand off to SystemLogicHelper and return an empty string. Otherwise data.pagedata becomes
 * WeeklyListItemModel entries and the success tag is returned.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.office.WeeklyListItemModel;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周的列表的请求接口
 *
 */
public class WeeklylistEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/dynamicentity/list";
    }

    @Override
    protected String createArgs(Object... args) {
        String entityid = (String) args[0];
        String menid = (String) args[1];
        int pageIndex = (Integer) args[2];
        List<AbsFilterModel> filterDatas = (List<AbsFilterModel>) args[3];
        AbsFilterModel[] mFilterModels = (AbsFilterModel[]) args[4];
        // Values are read by position in request's order: entity id, menu id, page index, filter
        // list, filter array, advance flag. A different order fails the casts.
        int advanceQuery = (Integer) args[5];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EntityId", entityid);
            jsonObject.put("MenuId", menid);
            jsonObject.put("ViewType",1);
            jsonObject.put("PageIndex",pageIndex);
            jsonObject.put("PageSize", 20);
            jsonObject.put("IsAdvanceQuery", advanceQuery);
            JSONObject searchData = new JSONObject();
            if (filterDatas != null && filterDatas.size() > 0) {
                for (AbsFilterModel model : filterDatas) {
                    // Filter ids become SearchData keys, and a duplicate id overwrites the earlier
                    // value. A null or empty filter list still sends an empty SearchData object.
                    searchData.put(model.getFilterId(), model.getValue());
                }
            }
            jsonObject.put("SearchData", searchData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String request(String entityid, String menuid, int pageIndex, List<AbsFilterModel> filterDatas, AbsFilterModel[] mFilterModels) {
        int advanceQuery = 0;
        // Example: one filter sets advanceQuery to 1, while no filters leave it at 0.
        if(filterDatas!=null&&filterDatas.size()>0){
            advanceQuery = 1;
        }
        String json = requestJson(entityid, menuid, pageIndex, filterDatas, mFilterModels, advanceQuery);
        if (TextUtils.isEmpty(json)) {
            return "";
        } else {
            try {
                JSONObject ret = new JSONObject(json);
                // The code and message are kept on the entity for callers to read. A missing key
                // throws JSONException, and request then returns an empty string.
                error_code = ret.getInt("error_code");
                error_msg = ret.getString("error_msg");

                if (error_code == Code_Fail) {
                    return error_msg;
                } else if (error_code == Code_Session) {
                    new SystemLogicHelper().runReLogin();
                    return "";
                } else if (error_code == Code_OutOfDate) {
                    new SystemLogicHelper().runOutOfDate();
                    return "";
                } else {


                    // The previous list is cleared before the new page is added, so callers see
                    // only this page. An error partway through leaves just the entries parsed so
                    // far.
                    JSONObject dataObject = ret.getJSONObject("data");
                    JSONArray dataArray = dataObject.getJSONArray("pagedata");
                    //清除本地数据
                    data.clear();
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            data.add(new WeeklyListItemModel(object));
                        }
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return "";
    }

    /**
     * Replaced on each successful request and empty until the first one.
     */
    public List<WeeklyListItemModel> data = new ArrayList();
}
