/*
 * Fetches one page of mail attachments matching a keyword, twenty per page, and stores the list in
 * data. Because requestJson is overridden, every call to it, including one made from the base
 * class, goes through handleResponseWithCheckVersion, and that method's result string is returned.
 */
package net.quarora.crm.data.entity.customize;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentFileAttach;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFileAttachListEntity extends BaseResponseEntity {

    public TempData data;
    public class TempData{
        public List<FormFieldContentFileAttach.AttactListModel> datalist;
    }

    @Override
    public String requestJson(Object... args) {
        return handleResponseWithCheckVersion(super.requestJson(args),new OnResponseCheckVersionListener<CustomizeFileAttachListEntity>() {
            @Override
            public String onSuccess(String response,CustomizeFileAttachListEntity entity) {
                // A fresh TempData is built on each success, so data holds only the latest page;
                // entity is the parsed reply, and its datalist reference is taken as is.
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
        String keyword = (String)args[0];
        // args[1] must be a boxed Integer: another type throws ClassCastException and null throws
        // NullPointerException on unboxing. For ("report", 2) the body is
        // {"keyword":"report","pageindex":2,"pagesize":20}.
        int pageIndex = (Integer)args[1];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("keyword", keyword);
            jsonInputObject.put("pageindex", pageIndex);
            jsonInputObject.put("pagesize",20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/mail/getfiles";
    }
}
