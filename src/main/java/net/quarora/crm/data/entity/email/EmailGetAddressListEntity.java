/*
 * Describes the mailbox list request and the shape of its reply: data.datalist holds items, each
 * with an accountid.
 */
package net.quarora.crm.data.entity.email;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailGetAddressListEntity extends BaseResponseEntity {
    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mailset/getmailboxlist";
    }

    @Override
    protected String createArgs(Object... objs) {
        // Ignores objs and always asks for page 1 with 50 entries, so mailboxes beyond the first
        // 50 are never requested.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageindex", 1);
            jsonObject.put("pagesize", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Nested holder that mirrors the reply as data.datalist[].accountid.
     */
    public Data data;

    public class Data{
        public List<DataModel> datalist;
    }

    public class DataModel{
        public String accountid;
    }
}
