/*
 * Fetches one page of recent mail contacts, twenty per page, and stores them in data. Because
 * requestJson is overridden, each request passes through handleResponseWithCheckVersion, and that
 * method's result string is returned.
 */
package net.quarora.crm.data.entity.customize;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.EmailCustContactModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeRecentlyContactListEntity extends BaseResponseEntity{

    public TempData data;
    public class TempData{
        public List<EmailCustContactModel> datalist;
    }

    @Override
    public String requestJson(Object... args) {
        return handleResponseWithCheckVersion(super.requestJson(args),new OnResponseCheckVersionListener<CustomizeRecentlyContactListEntity>() {
            @Override
            public String onSuccess(String response,CustomizeRecentlyContactListEntity entity) {
                // A new TempData replaces the old one on each success, so data never mixes pages;
                // the datalist reference comes straight from the parsed entity.
                data = new TempData();
                data.datalist = entity.data.datalist;
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onError(int error, String status) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... args) {
        // The page index must be a boxed Integer; for 3 the body is {"PageIndex":3,"PageSize":20}.
        int pageIndex = (Integer)args[0];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("PageIndex", pageIndex);
            jsonInputObject.put("PageSize",20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/mail/getrecentcontact";
    }
}
