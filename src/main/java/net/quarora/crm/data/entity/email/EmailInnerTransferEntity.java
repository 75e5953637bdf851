/*
 * Transfers mails internally to selected users. Three lists (department ids, mail ids and target
 * user ids) are each sent as a JSON array. request returns the result of requestJson without
 * processing it.
 */
package net.quarora.crm.data.entity.email;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailInnerTransferEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/innertransfermail";
    }

    @Override
    protected String createArgs(Object... objs) {
        // The raw List casts accept any list, so objs must come in the order dept ids, mail ids,
        // user ids. Swapped lists are not detected here; they only change which key each array is
        // sent under.
        List<String> mydeptids = (List)objs[0];
        List<String> mailids = (List)objs[1];
        List<Integer> selectuserids = (List)objs[2];
        JSONObject jsonObject = new JSONObject();
        JSONArray mydepts = new JSONArray(mydeptids);
        JSONArray mymails = new JSONArray(mailids);
        JSONArray myids = new JSONArray(selectuserids);
        try {
            jsonObject.put("DeptIds",mydepts);
            jsonObject.put("MailIds", mymails);
            jsonObject.put("TransferUserIds", myids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String request(List<String> mydeptids, List<String> mailids, List<Integer> selectuserids){
        return requestJson(mydeptids,mailids,selectuserids);
    }

}
