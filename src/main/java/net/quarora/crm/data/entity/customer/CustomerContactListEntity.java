/*
 * Loads one page of customer contacts for mail by search key and page index, with the page size
 * fixed at 20. requestJson is overridden so the response runs through
 * handleResponseWithCheckVersion. On success the parsed entity's contact list is copied into a new
 * TempData on this instance.
 */
package net.quarora.crm.data.entity.customer;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.EmailCustContactModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件客户联系人列表
 */
public class CustomerContactListEntity extends BaseResponseEntity {

    /**
     * Replaced with a new TempData on each success; untouched when the request fails or times out.
     */
    public TempData data;

    @Override
    public String requestJson(Object... args) {
        String json = super.requestJson(args);

        return handleResponseWithCheckVersion(json, new OnResponseCheckVersionListener<CustomerContactListEntity>() {
            @Override
            public String onSuccess(String version, CustomerContactListEntity resultEntity) {
                data = new TempData();
                // Only the list reference is copied from the parsed entity into this instance.
                data.datalist = resultEntity.data.datalist;
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/getcustomercontact";
    }

    @Override
    protected String createArgs(Object... args) {
        String searchKey = (String) args[0];
        int PageIndex = (int) args[1];
        // Fixed here, so callers choose only the search key and the page index.
        int PageSize = 20;
        JSONObject obj = new JSONObject();
        try {
            obj.put("SearchKey", searchKey);
            obj.put("PageIndex", PageIndex);
            obj.put("PageSize", PageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public class TempData {
        public List<EmailCustContactModel> datalist;
    }


}
