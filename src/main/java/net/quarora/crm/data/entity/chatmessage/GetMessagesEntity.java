/*
 * Fetches messages for a message key with a direct HTTP post and saves the ones returned. It
 * builds its own body and parses the reply with Gson instead of going through handleResponse.
 * request returns TAG_SUCCESS when the reply has no error code. It returns the server's error
 * message when error_code is non-empty, and null when the reply is null or empty or when any
 * exception is thrown.
 */
package net.quarora.crm.data.entity.chatmessage;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class GetMessagesEntity extends ResponseEntity{
    /**
     * Gson fills this from the reply field of the same name; it stays null when the reply has no
     * such field.
     */
    ChatMessageDALEx[] response_params;

    /**
     * The group_id argument is written under the key chattype. If JSON building fails, an empty
     * string is returned as the body.
     */
    public String createArgs (String msgKey, int group_id) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_key", msgKey);
            json.put("chattype", group_id);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return json.toString();
    }

    public String request(String msg_key,String action,int group_id) {

        String argumentStr = createArgs(msg_key, group_id);
        String retCode = null;
        try {

            String account="";
            account=CrmAppContext.getInstance().getLastAccount();

            // UUID.fromString throws IllegalArgumentException for a session string that is not a
            // UUID. The catch below turns that into a null result.
            String strJsonData = HttpUtil.interactPostWithServer(
                    "http://chatserver.example:701/api/chat/GetMessages", argumentStr,
                    UUID.fromString(CrmAppContext.getInstance().getLastSession()),
                    account,
                    "");
            if(strJsonData == null || strJsonData.equals("")){
                return retCode;
            }

            GetMessagesEntity getMessagesEntity = new Gson().fromJson(strJsonData, GetMessagesEntity.class);
            // A non-empty error code returns error_msg without saving anything. That value can be
            // null if the reply lacks it.
            if(getMessagesEntity.error_code != null && !getMessagesEntity.error_code.equals("")){
                retCode = getMessagesEntity.error_msg;
                return retCode;
            }else{
                if(getMessagesEntity.response_params!=null)
                    ChatMessageDALEx.get().save(getMessagesEntity.response_params);
            }
            // This is reached both when messages were saved and when response_params was null.
            retCode = BaseResponseEntity.TAG_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            retCode = null;
        }
        return retCode;
    }



}
