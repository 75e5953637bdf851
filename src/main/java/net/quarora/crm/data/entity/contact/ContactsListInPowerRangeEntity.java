/*
 * Requests a user list filtered by a keyword and returns requestJson's raw result without further
 * handling.
 */
package net.quarora.crm.data.entity.contact;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户权限范围内人员列表
 */
public class ContactsListInPowerRangeEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... args) {
        // The keyword is the only argument read. pageindex and pagesize are fixed at 1 and 100000,
        // and these keys are lower-case, unlike the other entities here.
        String keyword = (String) args[0];
        JSONObject object = new JSONObject();
        try {
            object.put("keyword", keyword);
            object.put("pageindex", 1);
            object.put("pagesize", 100000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String request(Object... args)
    {
        return requestJson(args);
    }

    @Override
    protected String makeUrl()
    {
        return "http://crm.example:701/api/Account/userpowerlst";
    }
}
