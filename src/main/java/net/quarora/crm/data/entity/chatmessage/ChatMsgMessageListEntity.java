/*
 * Fetches one conversation's message list from the chat server, stores the returned messages
 * locally and may refresh that conversation's recent-chat entry. The public request works out the
 * other party from the given message and the current account, keeps the four query values in
 * fields, and hands them to the private request. That method passes them to requestJson in the
 * order createArgs reads them, and handleResponse reports back through the listener. On success
 * every message gets the sender's contact name and send status 2, all are saved in one call, and
 * the newest message replaces the recent-chat entry only when that chat already exists and the
 * fetch is not historical.
 */
package net.quarora.crm.data.entity.chatmessage;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgMessageListEntity extends BaseResponseEntity {

    /**
     * The success handler copies the parsed entity's array into this field, so the messages can be
     * read from this instance.
     */
    public ChatMessageDALEx[] data;

    private String groupid;
    private int friendid;
    private int isHistory;
    private int recversion;

    /**
     * The caller's id comes from a numeric string, so Integer.valueOf throws NumberFormatException
     * if that string is not a number. friendid is always the other party: with account 7, a
     * message created by 7 for 12 gives 12, and a message created by 12 also gives 12.
     */
    public String request(final ChatMessageDALEx model,int ishistory){
        int account = Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount());
        this.groupid = model.getGroupid();
        this.friendid = model.getReccreator() == account ? model.getReceivers() : model.getReccreator();
        this.isHistory = ishistory;
        this.recversion = model.getRecversion();
        return request(groupid, friendid, isHistory, recversion);
    }

    private String request(final String groupid, final int friendid, int ishistory, int recversion){
        return handleResponse(requestJson(groupid,friendid,ishistory,recversion), new OnResponseListener<ChatMsgMessageListEntity>() {
            @Override
            public void onSuccess(String responsejson, ChatMsgMessageListEntity entity) {
                // Checked once before the loop; a chat entry added while the loop runs does not
                // change the decision.
                boolean chatIsExit = RecentlyMessageDALEx.get().isChatExit(groupid, friendid); //聊天框是否已存在
                // A local copy that starts at the baseline version and rises while scanning.
                // Comparing it with the field afterwards shows whether any newer message was
                // found.
                int recversion = ChatMsgMessageListEntity.this.recversion;
                ChatMessageDALEx mainmodel = null;

                ChatMsgMessageListEntity.this.data = entity.data;
                List<ChatMessageDALEx> datalist = new ArrayList<ChatMessageDALEx>();
                // If the array is null or empty, nothing is saved and the recent-chat entry is
                // left alone.
                if(entity.data != null && entity.data.length > 0){
                    for (ChatMessageDALEx model : entity.data) {
                        // Contacts are keyed by the creator id as a string; with no match, the
                        // sender name is left as it came from the server.
                        ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(model.getReccreator()+"");
                        if(contact != null){
                            model.setXwsendername(contact.getUsername());
                        }
                        model.setMessageSendStatus(2);
                        datalist.add(model);

                        /**
                         * 历史消息不再更新聊天框消息列表
                         */
                        if(chatIsExit && isHistory == 0 && recversion < model.getRecversion()){
                            // Keeps the message with the highest version above the baseline. With
                            // baseline 10 and messages at 11, 15 and 13, mainmodel ends at the one
                            // with 15.
                            recversion = model.getRecversion();
                            mainmodel = model;
                        }
                    }


                    // The whole list is stored in one call after the loop, not one message at a
                    // time.
                    ChatMessageDALEx.get().saveOrUpdate(datalist);
                    // This is true only if the loop raised the version, and that also means
                    // mainmodel was set.
                    if(recversion > ChatMsgMessageListEntity.this.recversion){
                        /** 更新聊天框的消息内容 */
                        RecentlyMessageDALEx.get().save(mainmodel);
                    }
                }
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
        String groupid = (String) arg[0];
        // Arguments must arrive as String, Integer, Integer, Integer in this order; any other type
        // throws ClassCastException.
        int friendid = (Integer) arg[1];
        int isHistory = (Integer) arg[2];
        int recversion = (Integer) arg[3];
        JSONObject respObject = new JSONObject();
        // If put fails, the JSONException is only printed and the object is returned with whatever
        // fields were added before the failure.
        try {
            respObject.put("groupid", groupid);
            respObject.put("friendid", friendid);
            respObject.put("ishistory", isHistory);
            respObject.put("recversion", recversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://chatserver.example:701/api/chat/list";
    }


}
