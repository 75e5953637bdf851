/*
 * Fetches the starred contact list. request sends a constant body from createArgs and passes the
 * result to handleResponseWithCheckVersion. On success the listener copies the parsed list into
 * this instance's data field, where callers read it.
 */
package net.quarora.crm.data.entity.contact;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.contact.FlagRecentContactModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取标星联系人列表
 */
public class ContactsFlagListEntity extends BaseResponseEntity{
    public TempData data;
    public class TempData{
        public List<FlagRecentContactModel> datalist;
    }
    /**
     * 获取标星联系人列表
     */
    public String request(){
        return handleResponseWithCheckVersion(super.requestJson(),new OnResponseCheckVersionListener<ContactsFlagListEntity>() {
            @Override
            public String onSuccess(String message, ContactsFlagListEntity responseEntity) {
                // responseEntity.data must be non-null, or the copy below throws
                // NullPointerException; a fresh TempData is built so this instance holds only the
                // list.
                data = new TempData();
                data.datalist = responseEntity.data.datalist;
                return BaseResponseEntity.TAG_SUCCESS;
            }
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    protected String createArgs(Object... args) {
        // Any arguments are ignored; the first page, PageSize 0 and an empty SearchKey are always
        // sent.
        JSONObject object = new JSONObject();
        try {
            object.put("PageIndex",1);
            object.put("PageSize",0);
            object.put("SearchKey","");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/contact/getflaglinkman";
    }
}
