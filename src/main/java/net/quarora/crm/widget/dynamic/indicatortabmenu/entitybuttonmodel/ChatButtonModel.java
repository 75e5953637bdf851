/*
 * Opens the chat room tied to the current record, creating the group when needed. A tap first
 * looks for a local chat group for recid. If none is found, it runs a background request, looks
 * locally again, and starts CreatChatTask only when the group is still absent. Each success path
 * ends by starting EntityChatRoomActivity with a group id, using the ids from the last OnRefresh
 * call.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import java.util.Map;

import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.entity.chatgroup.ChatGroupAddEntity;
import net.quarora.crm.data.entity.chatgroup.ChatGroupListEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.chat.EntityChatRoomActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 聊天
 */

public class ChatButtonModel extends TabButtonModel {
    /**
     * Start empty and are overwritten by OnRefresh; a map missing a key leaves the field null, and
     * that null is then sent on in the requests.
     */
    private String entityid = "";
    private String recid = "";
    private String entityName = "";
    /**
     * Kept so that a tap made while a create is running does not start a second one.
     */
    private CreatChatTask createChatTask;

    public ChatButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        entityid = (String) dataMap.get("entityId");
        recid = (String) dataMap.get("recId");
        entityName = (String) dataMap.get("recname");
    }

    @Override
    public void onClick(View v) {
        final ChatGroupDALEx chatdal = ChatGroupDALEx.get().getEntityChatGroup(recid);
        if (chatdal == null) {
            new SimpleTask() {
                @Override
                protected Object doInBackground(String... strings) {
                    // The return value is ignored; onPostExecute reads the local store again to
                    // decide what to do.
                    return new ChatGroupListEntity().request(3, entityid, recid);
                }

                @Override
                protected void onPostExecute(Object s) {
                    ChatGroupDALEx dal = ChatGroupDALEx.get().getEntityChatGroup(recid);
                    if (dal == null) {
                        // Only a RUNNING task blocks; a finished task is replaced by a new one.
                        if (createChatTask != null && (AsyncTask.Status.RUNNING == createChatTask.getStatus())) {
                            return;
                        }
                        createChatTask = new CreatChatTask();
                        createChatTask.startTask();
                    } else {
                        EntityChatRoomActivity.startChatRoomActivity(mContext, EntityChatRoomActivity.class, dal.getChatgroupid());
                    }
                }
            }.startTask();

        } else {
            EntityChatRoomActivity.startChatRoomActivity(mContext, EntityChatRoomActivity.class, chatdal.getChatgroupid());
        }
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    private class CreatChatTask extends SimpleTask {

        /**
         * Held in a field so onPostExecute can read chatGroupid from the same object that made the
         * request.
         */
        private ChatGroupAddEntity addEntity;

        @Override
        protected Object doInBackground(String... params) {
            addEntity = new ChatGroupAddEntity();
            return addEntity.request(mContext, entityName, 3, entityid, recid);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result must be a String code. TAG_SUCCESS opens the new room, and any other code
            // is shown as an error toast, which requires mContext to be a BasicSherlockActivity.
            String respcode = (String) result;
            if (BaseResponseEntity.TAG_SUCCESS.equals(respcode)) {
                EntityChatRoomActivity.startChatRoomActivity(mContext, EntityChatRoomActivity.class, addEntity.chatGroupid);
            } else {
                ((BasicSherlockActivity) mContext).onToastErrorMsg(respcode);
            }
        }
    }
}
