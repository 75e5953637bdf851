/*
 * Fetches one page of the mails linked to a given mail and flattens each into an Email2AndFro row.
 * request passes its four arguments through requestJson to createArgs, which reads them by
 * position. handleResponseWithCheckVersion then runs a listener that parses data.datalist. Each
 * item is read into Email with Gson and mapped to the mail id, title, a display time and type 0;
 * no size is set, unlike the attachment rows.
 */
package net.quarora.crm.data.entity.email;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.Email;
import net.quarora.crm.data.model.email.Email2AndFro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Email2AndFroListEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/gettoandfromail";
    }

    @Override
    protected String createArgs(Object... objs) {
        String mailid = (String)objs[0];
        int relatedMySelf = (Integer)objs[1];
        int relatedSendOrReceive = (Integer)objs[2];
        int pageindex = (Integer)objs[3];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mailid",mailid);
            jsonObject.put("relatedMySelf",relatedMySelf);
            jsonObject.put("relatedSendOrReceive",relatedSendOrReceive);
            jsonObject.put("pageIndex",pageindex);
            jsonObject.put("pageSize",20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Rows of the last successfully parsed page; each request replaces the list rather than
     * appending to it.
     */
    public List<Email2AndFro> datalist = new ArrayList<>();

    public String request(String mailid, int relatedMySelf, int relatedSendOrReceive, int pageindex){
        return handleResponseWithCheckVersion(requestJson(mailid, relatedMySelf, relatedSendOrReceive, pageindex), new OnResponseCheckVersionListener<Email2AndFroListEntity>() {
            @Override
            public String onSuccess(String json, Email2AndFroListEntity entity) {
                try {
                    JSONObject repjson = new JSONObject(json);
                    JSONObject data = repjson.getJSONObject("data");
                    JSONArray datalist = data.getJSONArray("datalist");
                    // Runs only after data and datalist were read. A reply lacking either key
                    // keeps the earlier rows and returns the parse-failed message; an empty array
                    // leaves the list empty.
                    Email2AndFroListEntity.this.datalist.clear();
                    if(datalist == null || datalist.length() == 0){
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    for (int i = 0;i<datalist.length();i++){
                        JSONObject itemJson = (JSONObject)datalist.get(i);
                        Email model = new Gson().fromJson(itemJson.toString(), Email.class);
                        Email2AndFro temp = new Email2AndFro();
                        temp.setId(model.getMailid());
                        temp.setKey1(model.getTitle());
                        String receivedTime = CoreTimeUtils.parseRecentlyMailDate(model.getReceivedtime());
                        String senTime = CoreTimeUtils.parseRecentlyMailDate(model.getSenttime());
                        // Uses the formatted received time when it is non-empty, otherwise the
                        // sent time. For example, received "" and sent S give key2 = S.
                        if (android.text.TextUtils.isEmpty(receivedTime)){
                            temp.setKey2(senTime);
                        }else {
                            temp.setKey2(receivedTime);
                        }
                        // Type 0 marks mail rows, as opposed to the type 1 attachment rows in
                        // Email2AndFroAttachEntity.
                        temp.setType(0);
                        Email2AndFroListEntity.this.datalist.add(temp);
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
