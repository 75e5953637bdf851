/*
 * Sends one locally stored chat message to the chat server and rewrites the local copy with the
 * result. The public request keeps the message and its id in fields, then passes group, receiver,
 * content, content type and chat type to requestJson, in the order createArgs reads them back into
 * a JSON body. On success the local row under the old id is deleted, and the message is saved
 * again under the server's id with status 2, the server version and the send time. On error or
 * timeout it is saved with status 3.
 */
package net.quarora.crm.data.entity.chatmessage;

import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgSendMsgEntity extends BaseResponseEntity {


    /**
     * Filled from the parsed reply; it carries the server-assigned message id, version and send
     * time used on success.
     */
    ChatMessageDALEx.ChatPushMessageModel data;
    /**
     * Holds the local id until a successful reply replaces it with the server's id.
     */
    public String messageid = "";
    public ChatMessageDALEx chatMessageDALEx;

    public String request(ChatMessageDALEx messageDAlex){
        this.messageid = messageDAlex.getChatmsgid();
        this.chatMessageDALEx = messageDAlex;
        return request(messageDAlex.getGroupid(),messageDAlex.getReceivers(),messageDAlex.getChatcon(),messageDAlex.getContype(),messageDAlex.getChattype());
    }
    private String request(String groupid,int friendid,String chatcontent,int contenttype,int chattype){
        return handleResponse(requestJson(groupid,friendid,chatcontent,contenttype,chattype), new OnResponseListener<ChatMsgSendMsgEntity>() {
            @Override
            public void onSuccess(String responsejson, ChatMsgSendMsgEntity entity) {
                if(ChatMsgSendMsgEntity.this.chatMessageDALEx!=null)
                {
                    messageid = entity.data.getMessageid();

                    // The delete must run while the message still carries its old id, because
                    // setChatmsgid below overwrites it and this object can no longer reach that
                    // row.
                    ChatMessageDALEx.get().deleteById(ChatMsgSendMsgEntity.this.chatMessageDALEx.getChatmsgid());
                    ChatMsgSendMsgEntity.this.chatMessageDALEx.setMessageSendStatus(2);
                    ChatMsgSendMsgEntity.this.chatMessageDALEx.setChatmsgid(entity.data.getMessageid());
                    // The server version arrives as a string, so Integer.valueOf throws
                    // NumberFormatException if it is not numeric.
                    ChatMsgSendMsgEntity.this.chatMessageDALEx.setRecversion(Integer.valueOf(entity.data.getRecVersion()));
                    ChatMsgSendMsgEntity.this.chatMessageDALEx.setReccreated(entity.data.getSendTime());
                    ChatMessageDALEx.get().save(ChatMsgSendMsgEntity.this.chatMessageDALEx);
                }
            }
            @Override
            public void onError(int errorcode, String errormsg) {
                // The failure status is saved, so the stored message itself records the failed
                // send.
                ChatMsgSendMsgEntity.this.chatMessageDALEx.setMessageSendStatus(3);
                ChatMessageDALEx.get().save(ChatMsgSendMsgEntity.this.chatMessageDALEx);
            }
            @Override
            public void onTimeout() {
                ChatMsgSendMsgEntity.this.chatMessageDALEx.setMessageSendStatus(3);
                ChatMessageDALEx.get().save(ChatMsgSendMsgEntity.this.chatMessageDALEx);
            }
        });
    }


    @Override
    protected String createArgs(Object... arg) {
        String groupid = (String) arg[0];
        int friendid = (Integer) arg[1];
        String chatcontent = (String) arg[2];
        int contenttype = (Integer) arg[3];
        int chattype = (Integer) arg[4];

        JSONObject respObject = new JSONObject();
        try {
            respObject.put("groupid", groupid);
            respObject.put("friendid", friendid);
            respObject.put("chatcontent", chatcontent);
            respObject.put("contenttype", contenttype);
            respObject.put("chattype", chattype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://chatserver.example:701/api/chat/send";
    }
}
