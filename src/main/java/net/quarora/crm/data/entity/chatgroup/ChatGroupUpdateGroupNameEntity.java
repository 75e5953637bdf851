/*
 * Renames a chat group on the server. When the reply has the form "id|name", it updates the local
 * group row and notifies chat observers. Replies that are empty or have no pipe leave local data
 * unchanged.
 */
package net.quarora.crm.data.entity.chatgroup;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.receiver.ChatObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupUpdateGroupNameEntity extends BaseResponseEntity {
    String data;

    public String request(final Context context, final String groupid, final String groupname) {
        return handleResponse(requestJson(groupid, groupname), new BaseResponseEntity.OnResponseListener<ChatGroupUpdateGroupNameEntity>() {
            @Override
            public void onSuccess(String url, ChatGroupUpdateGroupNameEntity entity) {
                if (!TextUtils.isEmpty(entity.data)) {
                    // The reply is split on a literal pipe. For "g1|Sales" the second part,
                    // "Sales", becomes the pinyin name, while the display name is the groupname
                    // the caller sent.
                    String[] tempArray = entity.data.split("\\|");
                    if (tempArray != null && tempArray.length >= 2) {
                        String newGroupName = tempArray[1];
                        // The row is reloaded by the id passed to request, not the id in the
                        // reply, so the first part of the reply is not used.
                        ChatGroupDALEx groupDalex = (ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid);
                        groupDalex.setPinyinname(newGroupName);
                        groupDalex.setChatgroupname(groupname);
                        groupDalex.saveOrUpdate();
                        // Observers are notified only after the new name is saved.
                        ChatObserver.notifySystemMsgAdd(context);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String url) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... params) {
        String groupid = (String) params[0];
        String groupname = (String) params[1];
        JSONObject object = new JSONObject();
        try {
            object.put("groupname", groupname);
            object.put("groupid", groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/chat/updategroup";
    }
}
