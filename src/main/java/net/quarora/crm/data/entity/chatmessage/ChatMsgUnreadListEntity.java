/*
 * Pulls unread chat messages newer than a locally stored sync version and stores them. createArgs
 * reads the version row keyed UnreadChatMessageSync, using 0 when there is none, and sends it as
 * recversion. On success, each message not yet stored is first saved as either a private or a
 * group unread message. Then every message, new or not, gets the sender's name and status 2 and is
 * saved both as a message and as the recent-chat entry. Last, the sync row is set to the version
 * of the final message in the array, and the next call sends that value.
 */
package net.quarora.crm.data.entity.chatmessage;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.dalex.ChatGroupDALEx;

public class ChatMsgUnreadListEntity extends BaseResponseEntity {

    ChatMessageDALEx[] data;

    public String request(){
        return handleResponse(requestJson(), new OnResponseListener<ChatMsgUnreadListEntity>() {
            @Override
            public void onSuccess(String responsejson, ChatMsgUnreadListEntity entity) {
                if((entity.data!=null) && (entity.data.length>0)) {
                    for (ChatMessageDALEx model : entity.data) {
                        // Existence must be checked before the saves below, because those saves
                        // would make every message exist.
                        boolean isexist = ChatMessageDALEx.get().isExist(model.getChatmsgid());
                        if(!isexist){
                            // A null or empty group id, or one equal to NULLGROUPID, marks a
                            // private chat; any other group id is treated as a group chat.
                            if (TextUtils.isEmpty(model.getGroupid()) ||
                                    model.getGroupid().equals(ChatGroupDALEx.NULLGROUPID)) {
                                /**
                                 * 私聊未读消息
                                 */
                                ChatMessageDALEx.get().savePrivateUnread(model);
                            } else {
                                /**
                                 * 群聊未读消息
                                 */
                                ChatMessageDALEx.get().saveGroupUnread(model);
                            }
                        }
                        // This runs for every message, including ones that already existed
                        // locally.
                        ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(model.getReccreator()+"");
                        if(contact != null){
                            model.setXwsendername(contact.getUsername());
                        }
                        model.setMessageSendStatus(2);

                        ChatMessageDALEx.get().save(model);
                        // Messages are saved in array order, so when several belong to one chat,
                        // the last one in the array is written last.
                        RecentlyMessageDALEx.get().save(model);
                    }

                    VersionDALEx versionDALEx = new VersionDALEx();
                    versionDALEx.setSynckey(VersionDALEx.UnreadChatMessageSync);
                    // This takes the last element's version, not the largest. Versions 5, 9 and 7
                    // store 7.
                    versionDALEx.setRecversion(entity.data[entity.data.length-1].getRecversion());
                    versionDALEx.setVersionid(VersionDALEx.UnreadChatMessageSync);
                    versionDALEx.setVersionname("未读消息配置");
                    versionDALEx.saveOrUpdate();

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
        JSONObject respObject = new JSONObject();
        VersionDALEx version = VersionDALEx.get().queryBySynckey(VersionDALEx.UnreadChatMessageSync);
        // With no stored row, 0 is sent on the first sync.
        int recversion = (version == null) ? 0 : version.getRecversion();
        try {
            respObject.put("recversion", recversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://chatserver.example:701/api/chat/unreadlist";
    }


}
