/*
 * Tells the chat server which messages in a conversation are still unread locally. request loads
 * the unread message ids for the given group and contact and passes the list to requestJson;
 * createArgs wraps it as a JSON array under chatmsgids. Every listener callback is empty, so
 * nothing local changes here, whatever the outcome.
 */
package net.quarora.crm.data.entity.chatmessage;

import java.util.List;

import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgReadedCallbackEntity extends BaseResponseEntity {

    public String request(String groupid,int fromconcatid){
        List<String> idList = ChatMessageDALEx.get().getUnreadMessageIds(groupid,fromconcatid);
        return handleResponse(requestJson(idList),new OnResponseListener<ChatMsgReadedCallbackEntity>() {
            @Override
            public void onSuccess(String responsejson, ChatMsgReadedCallbackEntity entity) {
            }

            @Override
            public void onError(int errorcode, String errormsg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... arg) {
        // An unchecked cast: the first argument must be the id list. An empty list sends an empty
        // array.
        List<String> idList = (List<String>) arg[0];
        JSONArray jsonArray = new JSONArray();
        JSONObject respObject = new JSONObject();
        try {
            for(int i = 0; i < idList.size(); i++){
                // Writing index i in ascending order keeps the ids in the same order as the list.
                jsonArray.put(i, idList.get(i));
            }
            respObject.put("chatmsgids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://chatserver.example:701/api/chat/readedcallback";
    }

}
